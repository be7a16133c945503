// Stand-in for China Telecom's Egame pay SDK (no real billing here). A payment answers unpaid
// (FAILED) unless a test's own call to setNextAnswer sets the next answer. Results arrive later on
// the main thread.
package cn.egame.terminal.paysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class EgamePay {
	public static final int PAID = 0;
	public static final int FAILED = -1;
	public static final int CANCELLED = 1;

	private static int sNextAnswer = FAILED;

	public static void setNextAnswer(int answer) {
		sNextAnswer = answer;
	}

	public static void pay(Context context, final String alias, final EgamePayListener listener) {
		final int answer = sNextAnswer;
		sNextAnswer = FAILED;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (answer == PAID) {
				listener.paySuccess(alias);
			} else if (answer == CANCELLED) {
				listener.payCancel(alias);
			} else {
				listener.payFailed(alias, answer);
			}
		});
	}
}
