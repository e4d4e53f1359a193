package aldaza.rdp.activity;

import aldaza.rdp.util.Rdp;

/**
 * Waits until the engine's file-sync channel is open, then marks the session ready to sync.
 * reset() wakes it to check again at once.
 */
class SyncThread extends Thread {
	static final long CHECK_INTERVAL = 1000;
	private final SessionFormActivity activity;

	SyncThread(SessionFormActivity activity) {
		this.activity = activity;
		// A daemon thread, so one still polling does not keep the process alive.
		setDaemon(true);
	}

	void reset() {
		interrupt();
	}

	@Override
	public void run() {
		// Stops when sync is ready or when sessionState becomes -1.
		while (!activity.syncReady && -1 != activity.sessionState) {
			if (Rdp.nativeSyncReady()) {
				activity.syncReady = true;
				return;
			}
			try {
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				// reset: check again now
			}
		}
	}
}
