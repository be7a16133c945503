// Stand-in for China Unicom's pay SDK (no real billing here). A payment answers unpaid (flag 2)
// unless a test's own call to setNextAnswer sets the flag of the next answer (9 paid, 3 cancelled);
// before initSDK it always fails. Results arrive later on the main thread.
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils {
	public static final int PAID = 9;
	public static final int FAILED = 2;
	public static final int CANCELLED = 3;

	private static final Utils sInstance = new Utils();
	private static int sNextAnswer = FAILED;
	private boolean mInitialised = false;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String error);
	}

	public static Utils getInstances() {
		return sInstance;
	}

	public static void setNextAnswer(int flag) {
		sNextAnswer = flag;
	}

	public void initSDK(Context context, int mode) {
		mInitialised = true;
	}

	public void pay(Context context, final String vaccode, final UnipayPayResultListener listener) {
		final int flag = mInitialised ? sNextAnswer : FAILED;
		final String error = mInitialised ? (flag == FAILED ? "未支付" : "") : "未初始化";
		sNextAnswer = FAILED;
		new Handler(Looper.getMainLooper()).post(() -> listener.PayResult(vaccode, flag, error));
	}
}
