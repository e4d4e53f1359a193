/*
 * LeftButtonClickListener and RightButtonClickListener call these when their button is clicked.
 */
package aldaza.rdp.widget;

//标题栏按钮回调，由各界面设置
public interface TitleBarListener {

	void onLeftButtonClick();

	void onRightButtonClick();
}
