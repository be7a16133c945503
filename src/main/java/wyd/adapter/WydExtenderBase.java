package wyd.adapter;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base of the Java extenders that the C++ game creates. Each keeps the address of its C++ object,
 * which every callback hands back to the game.
 */
public abstract class WydExtenderBase {
	/**
	 * One activity shared by every extender. The last setActivity call wins.
	 */
	private static Activity m_activity = null;

	protected long m_cppObjectAddr;

	public WydExtenderBase(long cppObjAddr) {
		m_cppObjectAddr = cppObjAddr;
	}

	public abstract String getVersion();

	public static void setActivity(Activity activity) {
		m_activity = activity;
	}

	public static Activity getActivity() {
		return m_activity;
	}

	public void runOnMainThread(Runnable runnable) {
		m_activity.runOnUiThread(runnable);
	}

	public void runOnGLThread(Runnable runnable) {
		((Cocos2dxActivity) m_activity).runOnGLThread(runnable);
	}

	/**
	 * cppObjAddr must be an address the game handed to an extender's constructor.
	 */
	public static native void callbackByMethodName(long cppObjAddr, String methodName, String msg);
}
