// Stand-in for Umeng's game analytics SDK (not rebuilt here): each event is written to the log
// under the tag "UMGameAgent" with its values. The online config params come from the local store
// "umeng_online_config" (SharedPreferences), which stands in for the online-config server.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
	public static final String TAG = "UMGameAgent";
	public static final String ONLINE_CONFIG = "umeng_online_config";

	private static void record(String event) {
		Log.i(TAG, event);
	}

	public static void init(Context context) {
		record("init " + context.getPackageName());
	}

	public static void setDebugMode(boolean debug) {
		record("setDebugMode " + debug);
	}

	public static void updateOnlineConfig(Context context) {
		record("updateOnlineConfig " + context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getAll().size());
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void startLevel(String level) {
		record("startLevel " + level);
	}

	public static void finishLevel(String level) {
		record("finishLevel " + level);
	}

	public static void failLevel(String level) {
		record("failLevel " + level);
	}

	public static void pay(double money, String item, int number, double price, int source) {
		record("pay " + money + " " + item + " " + number + " " + price + " " + source);
	}

	public static void buy(String item, int number, double price) {
		record("buy " + item + " " + number + " " + price);
	}

	public static void use(String item, int number, double price) {
		record("use " + item + " " + number + " " + price);
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent " + eventId);
	}
}
