/*
 * A text field whose soft-keyboard input goes through a DirectInputConnection in place of the
 * default connection; both constructors only pass their arguments to EditText.
 */
package aldaza.rdp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class DirectEditText extends EditText {

	public DirectEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DirectEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * The view is passed twice, as both constructor arguments, and outAttrs is not filled here.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// 使用直接通信输入链接
		return new DirectInputConnection(this, this);
	}
}
