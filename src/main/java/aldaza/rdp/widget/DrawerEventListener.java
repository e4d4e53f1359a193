/*
 * Single callback taking an integer event code such as KEYBOARD_HIDDEN.
 */
package aldaza.rdp.widget;

//adjustLayout 的事件回调，如软键盘收起
public interface DrawerEventListener {

	void onEvent(int code);
}
