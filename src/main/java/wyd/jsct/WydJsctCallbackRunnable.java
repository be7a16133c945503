/*
 * Base for Runnables that carry a callback's method name and message.
 */
package wyd.jsct;

public abstract class WydJsctCallbackRunnable implements Runnable {

	protected String m_methodName;
	protected String m_msg;

	public WydJsctCallbackRunnable(String methodName, String msg) {
		m_methodName = methodName;
		m_msg = msg;
	}
}
