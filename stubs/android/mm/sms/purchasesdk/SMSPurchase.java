// Stand-in for China Mobile MM's SMS purchase SDK (no real billing here). Init succeeds once the
// app info is set. An order answers unpaid (ORDER_FAILED) unless a test's own call to
// setNextAnswer sets the code of the next answer. Results arrive later on the main thread.
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int INIT_FAILED = 101;
	public static final int ORDER_OK = 1001;
	public static final int ORDER_FAILED = 1101;

	private static SMSPurchase sInstance;
	private static int sNextAnswer = ORDER_FAILED;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mAppId;
	private int mOrders = 0;

	public static synchronized SMSPurchase getInstance() {
		if (sInstance == null) {
			sInstance = new SMSPurchase();
		}
		return sInstance;
	}

	public static void setNextAnswer(int code) {
		sNextAnswer = code;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case INIT_FAILED:
			return "初始化失败：缺少应用信息";
		case ORDER_OK:
			return "订购成功";
		default:
			return "订购失败（" + code + "）";
		}
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		final int code = mAppId == null || mAppId.isEmpty() ? INIT_FAILED : INIT_OK;
		mMainHandler.post(() -> listener.onInitFinish(code));
	}

	public void smsOrder(Context context, final String payCode, final OnSMSPurchaseListener listener, String userData) {
		final int code = sNextAnswer;
		sNextAnswer = ORDER_FAILED;
		final HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("Paycode", payCode);
		extra.put("TradeID", mAppId + "-" + (++mOrders));
		mMainHandler.post(() -> listener.onBillingFinish(code, extra));
	}
}
