/*
 * Drives JsctThreeInOne and reads each answer it sends back to the game through Host.call as the
 * address, the method and the message. A pay call needs initSDK first. The billing path follows
 * the SIM's subscriber ID and an online config switch, and each shadowed payment SDK's next answer
 * is set before paying. Toasts are checked as the text the player would see.
 */
package com.privelix.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;

import com.umeng.analytics.game.UMGameAgent;
import com.unicom.dcLoader.Utils;

import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wyd.jsct.ThreeInOne.JsctThreeInOne;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private Activity activity;
	private JsctThreeInOne billing;

	@Before
	public void start() throws Exception {
		activity = Host.start();
		// 7 is only an address; it leads every answer string below.
		billing = new JsctThreeInOne(7);
	}

	private void init() throws Exception {
		billing.initSDK("{}");
		// The answer names the method initSdk, spelled unlike the Java call.
		assertEquals("7 initSdk 0", Host.call());
	}

	/**
	 * Sets both inputs a payment needs here: the subscriber ID on the shadowed TelephonyManager
	 * and a "true" switch under the given key in Umeng's online config.
	 */
	private void simCard(String imsi, String configKey) {
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		activity.getSharedPreferences(UMGameAgent.ONLINE_CONFIG, Context.MODE_PRIVATE).edit()
				.putString(configKey, "true").commit();
	}

	private String pay(int isDebug) throws Exception {
		// AccNumber is itself a JSON object sent as text, holding the app id and key and one
		// product code per carrier; isDebug is 0 or 1.
		String accNumber = new JSONObject().put("AppId", "300008").put("AppKey", "KEY").put("CM_Code", "30000801")
				.put("UN_Code", "001").put("CT_Code", "TOOL1").toString();
		billing.JsctPay(new JSONObject().put("AccNumber", accNumber).put("isDebug", isDebug).toString());
		return Host.call();
	}

	@Test
	public void chinaMobileOrdersAfterItsInitAndAPaidOrderAnswersZero() throws Exception {
		init();
		simCard("460001234567890", "cm_3003");
		SMSPurchase.setNextAnswer(SMSPurchase.ORDER_OK);
		// Result 0 means paid; the trade id in the toast begins with the AppId but its remainder
		// varies, hence startsWith.
		assertEquals("7 JsctPay {\"Result\":\"0\"}", pay(1));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("订购结果：订购成功,Paycode:30000801,tradeid:300008-"));
	}

	@Test
	public void anUnpaidOrderAnswersMinusOneWithoutAToastOutOfDebug() throws Exception {
		init();
		simCard("460021234567890", "cm_3003");
		// With no next answer set and isDebug 0, the order answers -1 and the latest toast is
		// still the one from init, so no failure toast was shown.
		assertEquals("7 JsctPay {\"Result\":\"-1\"}", pay(0));
		assertEquals("初始化结果：初始化成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chinaUnicomCancelledAnswersOne() throws Exception {
		init();
		simCard("460011234567890", "un_00012243");
		Utils.setNextAnswer(Utils.CANCELLED);
		// A cancelled payment answers 1, apart from the -1 of a failure.
		assertEquals("7 JsctPay {\"Result\":\"1\"}", pay(1));
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chinaTelecomFailedAnswersMinusOne() throws Exception {
		init();
		simCard("460031234567890", "ct_10000000");
		EgamePay.setNextAnswer(EgamePay.FAILED);
		assertEquals("7 JsctPay {\"Result\":\"-1\"}", pay(1));
		assertEquals("道具(TOOL1)支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCarrierSwitchedOffOnlineAnswersMinusOne() throws Exception {
		init();
		// Only the subscriber ID is set, with no online config switch, so the payment answers -1.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId("460011234567890");
		assertEquals("7 JsctPay {\"Result\":\"-1\"}", pay(1));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jsctPayBeforeInitSdkFails() throws Exception {
		// Before initSDK the answer carries null and an error key in place of the usual message.
		assertEquals("7 JsctPay null {\"m_pJsctPayRunnable is null. Result\":\"-1\"}", pay(0));
	}

	@Test
	public void isNetworkConnectedAnswersTheSimSerialNumber() throws Exception {
		// The answer is the SIM serial number: "" while none is set, the number once it is set,
		// and -1 once the active network is gone.
		billing.isNetworkConnected("{}");
		assertEquals("7 isNetworkConnected ", Host.call());
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimSerialNumber("89860012345678901234");
		billing.isNetworkConnected("{}");
		assertEquals("7 isNetworkConnected 89860012345678901234", Host.call());
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		billing.isNetworkConnected("{}");
		assertEquals("7 isNetworkConnected -1", Host.call());
	}
}
