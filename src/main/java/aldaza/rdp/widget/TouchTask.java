package aldaza.rdp.widget;

import android.view.MotionEvent;

import java.util.TimerTask;

/**
 * Sends the cursor's latest position as one mouse move; a drag schedules one at a time, so the
 * engine gets at most one move per delay however fast the finger reports.
 */
class TouchTask extends TimerTask {
	private final RdpView view;

	TouchTask(RdpView view) {
		this.view = view;
	}

	@Override
	public void run() {
		synchronized (view.lock) {
			// This is cleared before sending, so a drag arriving meanwhile schedules the next move
			// instead of being lost.
			view.touchTask = null;
		}
		view.sendMouseEvent(MotionEvent.ACTION_MOVE, 0);
	}
}
