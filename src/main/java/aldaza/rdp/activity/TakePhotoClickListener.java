/*
 * Closes the sync choice dialog and asks a camera app for a picture, with the code SYNC_TAKE_PHOTO
 * so the session activity can tell it from a file pick.
 */
package aldaza.rdp.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

//同步文件：拍一张照片
class TakePhotoClickListener implements View.OnClickListener {
	private final SessionFormActivity activity;

	TakePhotoClickListener(SessionFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), SessionFormActivity.SYNC_TAKE_PHOTO);
	}
}
