/*
 * Static bridge between a Cocos2d-x game and the location singleton, reporting every outcome
 * through native callbacks run on the GL thread. setActivity must come first, because it hands the
 * Activity to the location class and registers a Handler that turns each position update into
 * JSON. getCoordinate and getlocation report directly through the same callback path. They use
 * result 1 for success and 0 for failure.
 */
package wyd.android.ui;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

import wyd.android.location.LocationAndroid;

public class WZLocation {
	private static final int RESULT_TRUE = 1;
	private static final int RESULT_FALSE = 0;
	private static final String TAG = "WZLocation";
	private static Activity m_activity = null;
	private static Handler m_handler = null;

	private static final void printLog(String strContent) {
		if (strContent.length() > 0) {
			Log.i(TAG, strContent);
		}
	}

	public static void setActivity(Activity activity) {
		m_activity = activity;
		LocationAndroid.setActivity(m_activity);

		// The Handler is bound to the calling thread's Looper, so that thread needs one. Listener
		// updates arrive here and are reported as {"Longitude":x,"Latitude":y}.
		m_handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LocationAndroid.MSGTYPE_LOCATIONUPDATE:
					Location location = (Location) msg.obj;
					String strJson = "{\"Longitude\":"
							+ location.getLongitude() + ",\"Latitude\":"
							+ location.getLatitude() + "}";
					printLog("strJson: " + strJson);
					callbackOnGLThread(RESULT_TRUE, strJson);
					break;
				default:
					break;
				}
			}
		};

		LocationAndroid.getInstance().registerHandler(m_handler);
	}

	public static void getCoordinate() {
		double[] dLoc = new double[3];
		// An empty coordinate string means no fix was available. On success, the same fix also
		// reaches the registered Handler, so the success callback can fire twice.
		if (LocationAndroid.getInstance().getCoordinate(dLoc).equals("")) {
			printLog("- -");
			callbackOnGLThread(RESULT_FALSE, "Please enable location services");
		} else {
			printLog("^ ^");
			String strJson = "{\"Longitude\":" + dLoc[0] + ",\"Latitude\":"
					+ dLoc[1] + "}";
			printLog("strJson: " + strJson);

			callbackOnGLThread(RESULT_TRUE, strJson);
		}
	}

	public static void getlocation(double longitude, double latitude) {

		// Built as latitude,longitude, the reverse of the parameter order, to match the form
		// getAddress puts into its query.
		String strLatLng = latitude + "," + longitude;
		String strAddress = LocationAndroid.getInstance().getAddress(strLatLng);
		if (strAddress.equals("")) {
			callbackOnGLThread(RESULT_FALSE, "Please check network state");
		} else {
			printLog("strAddress: " + strAddress);
			callbackOnGLThread(RESULT_TRUE, strAddress);
		}
	}

	public static void stopLocation() {
		LocationAndroid.getInstance().stopListener();
	}

	public static boolean isRunning() {
		return LocationAndroid.getInstance().isRunning();
	}

	/**
	 * Drops the result when no Activity is set or when it is not a Cocos2dxActivity; otherwise it
	 * queues the result on the GL thread.
	 */
	private static void callbackOnGLThread(final int nResult, final String strInfo) {
		if (m_activity != null && m_activity instanceof Cocos2dxActivity) {
			final Cocos2dxActivity activity = (Cocos2dxActivity) m_activity;

			activity.runOnGLThread(new WZCallbackRunnable(nResult, strInfo));
		}
	}

	private static class WZCallbackRunnable implements Runnable {
		private int m_nResult = 0;
		private String m_strInfo = null;
		public WZCallbackRunnable(final int nResult, final String strInfo) {
			m_nResult = nResult;
			m_strInfo = strInfo;
		}

		@Override
		public void run() {
			// A null or empty message selects the native call that takes no string.
			if (m_strInfo != null && m_strInfo.length() > 0) {
				onDidFinishWithMessage(m_nResult, m_strInfo);
			} else {
				onDidFinish(m_nResult);
			}
		}
	}

	private static native void onDidFinishWithMessage(int nResult, String strMsg);
	private static native void onDidFinish(int nResult);
}
