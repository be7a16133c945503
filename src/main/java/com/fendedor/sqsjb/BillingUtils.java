/*
 * Routes an in-game purchase to one of three carrier billing SDKs, chosen by the prefix of the
 * SIM's subscriber ID, and reports each outcome to the caller's Handler as a message code.
 * billing() reads a channel string from manifest metadata or an asset file and checks a remote
 * config flag keyed by carrier prefix plus channel. It then either starts that SDK's payment or
 * shows a toast and posts a failure code. The SMS path runs in two steps: smsInit reports through
 * IAPListener to the internal mHandler, which then places the order, and the order result returns
 * through IAPListener to mHandlerMain.
 */
package com.fendedor.sqsjb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.umeng.analytics.game.UMGameAgent;
import com.unicom.dcLoader.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

@SuppressLint({"SimpleDateFormat","HandlerLeak"})
public class BillingUtils {
	private static BillingUtils utils = null;
	// Set only on the SMS path of billing(); mHandler reads both once initialisation finishes.
	private SMSPurchase purchase;
	private IAPListener mListener;
	private Context mContext;
	// Caller-supplied Handler that receives every result code below; msg.obj carries a text or the
	// pay alias, and Unicom results send empty messages.
	private Handler mHandlerMain;
	

	public static final int BILL_START = 10001;
	
	public static final int CM_SUCCESS = 10002;
	public static final int CM_FAIL = 10003;
	
	public static final int UN_SUCCESS=10004;
	public static final int UN_FAIL=10005;
	public static final int UN_CANCEL=10006;
	
	// Internal code that IAPListener.onInitFinish posts to mHandler, not to the caller's Handler.
	public static final int INIT_FINISH = 10000;
	
	public static final int CT_SUCCESS = 10007;
	public static final int CT_FAIL = 10008;
	public static final int CT_CANCEL = 10009;
	// The first call fixes the Context and Handler; later calls return the same instance and
	// ignore their arguments.
	public static BillingUtils getInstance(Context context, Handler handler){
		if(utils == null){
			utils = new BillingUtils(context, handler);
		}
		return utils;
	}
	private BillingUtils(Context context, Handler handler){
		mContext = context;
		mHandlerMain = handler;
		
	}
	// cmmm_appId, cmmm_appKey and cmmm_payCode serve only the SMS path, un_vaccode only the Unicom
	// path and ut_payAlias only the Egame path. A null subscriber ID, or a prefix that matches
	// none of the branches, posts nothing at all.
	public void billing(final String cmmm_appId, String cmmm_appKey, final String cmmm_payCode, final String ut_payAlias, final String un_vaccode){
		final TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		if(null != imsi){
			if(imsi.startsWith("46000") || imsi.startsWith("46002")){
				String c = getCmChannel();
				// Drops the first character of the MM_CHANNEL value, so a value "A12" looks up the
				// key "cm_12".
				c = c.substring(1,c.length());
				// Boolean.parseBoolean yields false for a missing value or anything other than
				// "true", so the carrier stays disabled unless the remote parameter says true.
				boolean enabled = Boolean.parseBoolean(UMGameAgent.getConfigParams(mContext, "cm_"+c));
				System.out.println(c);
				if (enabled) {
					purchase = SMSPurchase.getInstance();
					// The listener carries the pay code so that onInitFinish can hand it back to
					// mHandler together with the init result.
					mListener = new IAPListener(mHandler, cmmm_payCode);
					purchase.setAppInfo(cmmm_appId, cmmm_appKey);
					// Only initialises the SDK here; the order itself is placed from mHandler once
					// INIT_FINISH arrives.
					handlerCmmm();
				} else {
					Toast.makeText(mContext, "暂不支持移动计费", Toast.LENGTH_LONG).show();
					mHandlerMain.obtainMessage(CM_FAIL, "暂不支持移动计费")
					.sendToTarget();
				}
			}else if(imsi.startsWith("46001")){//联通支付
				String c = getUnChannel();
				boolean enabled = Boolean.parseBoolean(UMGameAgent.getConfigParams(mContext, "un_"+c));
				if(enabled){
					handlerUnicom(un_vaccode);
				}else{
					Toast.makeText(mContext, "暂不支持联通计费", Toast.LENGTH_LONG).show();
					mHandlerMain.obtainMessage(UN_FAIL, "暂不支持联通计费")
					.sendToTarget();
				}
			}else if(imsi.startsWith("46003")){//电信支付
				String c = getUtChannel();
				boolean enabled = Boolean.parseBoolean(UMGameAgent.getConfigParams(mContext, "ct_"+c));
				if(enabled){
					handlerUT(ut_payAlias);
				}else{
					Toast.makeText(mContext, "暂不支持电信计费", Toast.LENGTH_LONG).show();
					// Unlike the other two disabled branches, this one sends an empty string
					// instead of a message text.
					mHandlerMain.obtainMessage(CT_FAIL, "").sendToTarget();
				}
			}
		}

	}
	
	// Concatenates every line of the asset premessable.txt with no separators; on a read error it
	// returns whatever was read so far, possibly an empty string.
	private String getUnChannel(){
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(mContext.getResources().getAssets().open("premessable.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null){
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	// Returns the MM_CHANNEL metadata string, or an empty string when that value is empty or the
	// package lookup fails.
	private String getCmChannel(){
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			String string = appInfo.metaData.getString("MM_CHANNEL");
			if(!TextUtils.isEmpty(string)){
				return string;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	// Reads EGAME_CHANNEL as an int, so a missing key gives "0"; the empty fallback is returned
	// after NameNotFoundException.
	private String getUtChannel(){
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			String s = String.valueOf(appInfo.metaData.getInt("EGAME_CHANNEL"));
			if(!TextUtils.isEmpty(s)){
				return s;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	// Receives INIT_FINISH from IAPListener; msg.obj is "reason text,payCode", which is split at
	// the comma into the toast text and the code passed to smsOrder.
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_FINISH:
				String result = (String) msg.obj;
				String re_code=result.split(",")[0];
				String payCode=result.split(",")[1];
				Toast.makeText(mContext, re_code, Toast.LENGTH_LONG).show();
				// Uses the purchase and mListener stored by the latest SMS-path billing() call.
				purchase.smsOrder(mContext, payCode, mListener, "test");
				break;
			}
		}
	};
	private void handlerCmmm() {
		purchase.smsInit(mContext, mListener);
	}

	private void handlerUT(String alias){
		// Each Egame callback maps to CT_SUCCESS, CT_FAIL or CT_CANCEL with the alias as msg.obj;
		// the error code from payFailed is not passed on.
		EgamePay.pay(mContext, alias, new EgamePayListener() {
			@Override
			public void paySuccess(String alias) {
				mHandlerMain.obtainMessage(CT_SUCCESS, alias)
				.sendToTarget();
			}
			
			@Override
			public void payFailed(String alias, int errorInt) {
				mHandlerMain.obtainMessage(CT_FAIL, alias)
				.sendToTarget();
			}

			@Override
			public void payCancel(String alias) {
				mHandlerMain.obtainMessage(CT_CANCEL, alias)
				.sendToTarget();
			}
		});
	}
	private void handlerUnicom(String vaccode) {
		Utils.getInstances().pay(mContext, vaccode, new Utils.UnipayPayResultListener() {
			@Override
			public void PayResult(String paycode, int flag, String error){
				
				// Flags 9 and 15 both post UN_SUCCESS, 2 posts UN_FAIL and prints the code and
				// error, and 3 posts UN_CANCEL; any other flag posts nothing.
				if (flag == 9) {
					mHandlerMain.sendEmptyMessage(UN_SUCCESS);
				}
				
				if (15 == flag) {
					mHandlerMain.sendEmptyMessage(UN_SUCCESS);
					
				} else if (2 == flag) {
					mHandlerMain.sendEmptyMessage(UN_FAIL);
					System.out.println("paycode:" + paycode + " error："
							+ error);
				} else if (3 == flag) {//支付取消
					mHandlerMain.sendEmptyMessage(UN_CANCEL);
				}
			}
		});
	}
	// Bridges the SMS SDK callbacks: init results go to the Handler passed to the constructor, and
	// billing results go straight to the outer mHandlerMain.
	public class IAPListener implements OnSMSPurchaseListener {
		private final String TAG = "IAPListener";
		private Handler iapHandler;
		private String payCode;

		public IAPListener(Handler handler, String payCode) {
			iapHandler = handler;
			this.payCode = payCode;
		}

		@Override
		public void onInitFinish(int code) {
			Log.d(TAG, "Init finish, status code = " + code);
			String result = "初始化结果：" + SMSPurchase.getReason(code);
			// Joins the reason text and the pay code with a comma, the format that mHandler splits
			// apart again.
			iapHandler.obtainMessage(INIT_FINISH, result+","+payCode).sendToTarget();
		}

		@Override
		public void onBillingFinish(int code, HashMap info) {
			Log.d(TAG, "billing finish, status code = " + code);
			String result = "订购结果：订购成功";
			// Codes 1001 and 1214 count as success; ",Paycode:" and ",tradeid:" are appended only
			// for non-blank values, and a null info map posts nothing.
			if (code == 1001 || code == 1214) {
				if (info != null) {
					String paycode = (String) info.get("Paycode");
					if (paycode != null && paycode.trim().length() != 0) {
						result += ",Paycode:" + paycode;
					}
					String tradeID = (String) info.get("TradeID");
					if (tradeID != null && tradeID.trim().length() != 0) {
						result += ",tradeid:" + tradeID;
					}
					mHandlerMain.obtainMessage(CM_SUCCESS, result)
					.sendToTarget();
				}
			} else {
				// Any other code posts CM_FAIL with the SDK's reason text for that code.
				result = "订购结果：" + SMSPurchase.getReason(code);
				mHandlerMain.obtainMessage(CM_FAIL, result)
				.sendToTarget();
			}
		}
	}

}
