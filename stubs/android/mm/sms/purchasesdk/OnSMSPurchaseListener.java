// Stand-in for China Mobile MM's SMS purchase SDK (no real billing here): its listener.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);
}
