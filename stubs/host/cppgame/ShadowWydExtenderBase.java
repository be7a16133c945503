// Stand-in for the C++ game's side of the native callbacks (the game itself is not rebuilt here):
// under Robolectric this shadow answers WydExtenderBase.callbackByMethodName and, through
// ShadowWZLocation, WZLocation's natives. Each call is printed and recorded in order.
package cppgame;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import wyd.adapter.WydExtenderBase;

@Implements(WydExtenderBase.class)
public class ShadowWydExtenderBase {
	private static final LinkedBlockingQueue<String> CALLS = new LinkedBlockingQueue<String>();

	static void record(String call) {
		System.out.println("C++ game received: " + call);
		CALLS.add(call);
	}

	/** The next call the game received, waiting up to the given time for it; null if none came. */
	public static String nextCall(long millis) throws InterruptedException {
		return CALLS.poll(millis, TimeUnit.MILLISECONDS);
	}

	public static void clear() {
		CALLS.clear();
	}

	@Implementation
	protected static void callbackByMethodName(long cppObjAddr, String methodName, String msg) {
		record(cppObjAddr + " " + methodName + " " + msg);
	}
}
