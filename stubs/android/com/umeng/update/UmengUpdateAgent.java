// Stand-in for Umeng's update SDK (not rebuilt here). The newest release is read from the local
// store "umeng_update" (SharedPreferences: version_code, version, update_log), which stands in for
// the update server. Status 0: a newer release; 1: none; 2: not on Wi-Fi while only Wi-Fi is allowed.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	public static final String STORE = "umeng_update";

	private static boolean sOnlyWifi = true;
	private static boolean sAutoPopup = true;
	private static UmengUpdateListener sListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(final Context context) {
		int status = 1;
		UpdateResponse response = null;
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
		if (sOnlyWifi && (network == null || network.getType() != ConnectivityManager.TYPE_WIFI)) {
			status = 2;
		} else if (store.getInt("version_code", 0) > installedVersionCode(context)) {
			status = 0;
			response = new UpdateResponse(store.getString("version", ""), store.getString("update_log", ""));
		}
		final int updateStatus = status;
		final UpdateResponse updateInfo = response;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(updateStatus, updateInfo);
				}
				if (sAutoPopup && updateStatus == 0) {
					showUpdateDialog(context, updateInfo);
				}
			}
		});
	}

	private static long installedVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("确定", null)
				.show();
	}
}
