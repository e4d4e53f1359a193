/*
 * Rdp forwards each native callback here after updating its own bitmap or session info.
 */
package aldaza.rdp.util;

//远程会话的事件回调，由引擎线程调用
public interface SessionEventListener {

	void onEvent(int code);

	void onProgress(int progress, int direction);

	void onStatus(int code, String status);

	void onMessage(String msg);
}
