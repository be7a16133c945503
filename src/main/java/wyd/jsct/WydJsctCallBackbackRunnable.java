package wyd.jsct;

public abstract class WydJsctCallBackbackRunnable implements Runnable {

	protected String m_methodName;
	protected String m_string;

	public WydJsctCallBackbackRunnable(String methodName, String msg) {
		m_methodName = methodName;
		m_string = msg;
	}
}
