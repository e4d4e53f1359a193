/*
 * A ProgressDialog subclass adding nothing; its constructor only passes the context on.
 */
package aldaza.rdp.widget;

import android.app.ProgressDialog;
import android.content.Context;

//会话连接时的进度对话框
public class ProgressDialog2 extends ProgressDialog {

	public ProgressDialog2(Context context) {
		super(context);
	}
}
