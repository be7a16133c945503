/*
 * Reads the device position from the GPS provider and keeps the latest fix in one process-wide
 * instance. It also offers HTTP geocoding helpers. A caller must set the static Activity first.
 * getCoordinate then registers a listener on the main looper, once, and returns the last known GPS
 * fix if there is one. Every fix, whether from getCoordinate or from the listener, goes through
 * setLocation. setLocation stores the coordinates, marks the object running and forwards the
 * Location to any registered Handler. The network helpers check connectivity first and return an
 * empty string when offline.
 */
package wyd.android.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LocationAndroid {
	private static final String TAG = "LocationAndroid";
	/**
	 * Value placed in Message.what for each new position sent to the registered Handler.
	 */
	public static final int MSGTYPE_LOCATIONUPDATE = 0x0001;
	private LocationManager m_locationManager;
	private String m_strProvider;
	private MyLocationListener m_locationListener = null;
	/**
	 * Set to true by each stored fix and to false by stopListener; isRunning reports it.
	 */
	private boolean m_bRunning = false;
	private double m_dLongitude = 0.0;
	private double m_dLatitude = 0.0;
	private double m_dAltitude = 0.0;
	/**
	 * Static, so it can be set apart from the instance. Every system-service lookup goes through
	 * it, so it must be set before getCoordinate or the network helpers do any work.
	 */
	private static Activity m_activity = null;
	/**
	 * Created eagerly when the class loads, so getInstance needs no lazy check and always returns
	 * this same object.
	 */
	private static LocationAndroid locationAndroid = new LocationAndroid();
	private Handler msgHandler = null;

	/**
	 * Empty strings are skipped, so nothing is logged for them.
	 */
	private static final void printLog(String strContent) {
		if (strContent.length() > 0) {
			Log.i(TAG, strContent);
		}
	}

	public static synchronized LocationAndroid getInstance() {
		return locationAndroid;
	}

	public static void setActivity(Activity activity) {
		m_activity = activity;
	}

	public void registerHandler(Handler handler) {
		msgHandler = handler;
	}

	/**
	 * Does nothing until registerHandler supplies a Handler. The Location is passed as-is in
	 * msg.obj and is handled on the Handler's own thread.
	 */
	private void sendMsg(Location location) {
		if (msgHandler != null) {
			Message msg = new Message();
			msg.what = MSGTYPE_LOCATIONUPDATE;
			msg.obj = location;
			msgHandler.sendMessage(msg);
		}
	}

	/**
	 * Shared path for both the cached fix and the listener callbacks: it copies longitude,
	 * latitude and altitude into the fields, then notifies the Handler.
	 */
	private void setLocation(Location location) {
		m_dLongitude = location.getLongitude();
		m_dLatitude = location.getLatitude();
		m_dAltitude = location.getAltitude();
		m_bRunning = true;
		sendMsg(location);
		printLog("curLocation: Longitude = " + m_dLongitude + ", Latitude = "
				+ m_dLatitude + ", Altitude = " + m_dAltitude);
	}

	/**
	 * Fills dLatLngArray in the order longitude, latitude, altitude, so the array needs at least
	 * three slots. It returns "latitude,longitude"; for example, latitude 31.2 and longitude 121.5
	 * give "31.2,121.5". An empty return means no Activity, GPS disabled or no cached fix, and in
	 * those cases the array is left untouched.
	 */
	public String getCoordinate(double[] dLatLngArray) {
		String strRet = "";

		if (m_activity == null) {
			printLog("m_activity is null");
			return strRet;
		}

		printLog("start getting Coordinate");
		// 获取 LocationManager 实例
		m_locationManager = (LocationManager) m_activity
				.getSystemService(Context.LOCATION_SERVICE);
		printLog("getSystemService 'LocationManager' OK");

		// 方式1：GPS提供程序
		m_strProvider = LocationManager.GPS_PROVIDER;
		// The listener is registered only once until stopListener clears it. It asks for updates
		// at least 1000 ms apart with no minimum distance. Delivery uses the main looper, so the
		// callbacks run on the UI thread.
		if (m_locationListener == null) {
			m_locationListener = new MyLocationListener();
			m_locationManager.requestLocationUpdates(m_strProvider, 1000, 0,
					m_locationListener, m_activity.getMainLooper());
		}
		// Even when this check fails, the listener stays registered, so a later fix still reaches
		// setLocation and the Handler.
		if (m_locationManager.isProviderEnabled(m_strProvider)) {
			// 获取最后一次确定位置，该地址确定位置的时间可能久远
			Location location = m_locationManager
					.getLastKnownLocation(m_strProvider);
			if (location != null) {
				printLog("Method 1: GPS_PROVIDER");
				// setLocation also sends this fix to the Handler, so both a registered Handler and
				// this caller receive it.
				setLocation(location);
				dLatLngArray[0] = m_dLongitude;
				dLatLngArray[1] = m_dLatitude;
				dLatLngArray[2] = m_dAltitude;
				strRet = m_dLatitude + "," + m_dLongitude;
				return strRet;
			}
		}

		return strRet;
	}

	/**
	 * m_locationManager is assigned in getCoordinate, which must have run for a listener to exist
	 * here. Clearing the listener lets the next getCoordinate register a new one.
	 */
	public void stopListener() {
		if (m_locationListener != null) {
			m_locationManager.removeUpdates(m_locationListener);
			m_locationListener = null;
		}
		m_bRunning = false;
	}

	public boolean isRunning() {
		return m_bRunning;
	}

	/**
	 * True only when an Activity is set and the active network is both available and connected.
	 */
	private boolean getNetState() {
		boolean bRet = false;
		if (m_activity != null) {
			ConnectivityManager cm = (ConnectivityManager) m_activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					printLog("Network State: "
							+ info.getState().toString());
					bRet = info.isConnected();
				}
			}
		}
		return bRet;
	}

	private String getAddressByGeoPoint(Location location) {
		if (!getNetState()) {
			printLog("network is not available");
			return "";
		}

		StringBuilder stringBuilder = new StringBuilder();
		Geocoder geocoder = new Geocoder(m_activity.getBaseContext(),
				Locale.getDefault());
		List<Address> lstAddr = null;

		try {
			lstAddr = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
		} catch (IOException e) {
			printLog("Exception: " + e.getMessage());
		}

		if (lstAddr != null && lstAddr.size() > 0) {
			Address address = lstAddr.get(0);
			if (address.getAddressLine(1) != null) {
				stringBuilder.append(address.getAddressLine(1)).append(" ");
			}
			if (address.getAddressLine(2) != null) {
				stringBuilder.append(address.getAddressLine(2)).append(" ");
			}
			stringBuilder.append(" ±" + location.getAccuracy() + "米");
		}

		printLog("stringBuilder: " + stringBuilder.toString());
		return stringBuilder.toString();
	}

	/**
	 * Sends a form-encoded POST, casting each map value to String. With a null or empty map, the
	 * request goes out with no body. I/O and protocol errors are printed and leave the result
	 * null, so callers must check for null.
	 */
	private HttpResponse post(Map<String, Object> params, String url) {
		printLog("post, URL=" + url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);
		request.addHeader("charset", HTTP.UTF_8);
		request.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");

		HttpResponse response = null;

		if (params != null && params.size() > 0) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// 将Map存储的键值对取出来追加到List中
			for (String key : params.keySet()) {
				nvps.add(new BasicNameValuePair(key, (String) params.get(key)));
			}
			// 追加参数
			try {
				request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

				// 发送请求返回请求响应
				response = httpClient.execute(request);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else {
			try {
				response = httpClient.execute(request);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return response;
	}

	/**
	 * Returns the response body as text. It returns an empty string when offline, when post gives
	 * null or when reading the body fails.
	 */
	private String getValues(Map<String, Object> params, String strUrl) {
		String strRet = "";

		if (!getNetState()) {
			printLog("network is not available");
			return strRet;
		}

		HttpResponse response = post(params, strUrl);
		if (response != null) {
			try {
				strRet = EntityUtils.toString(response.getEntity());
				response.removeHeaders("operator");
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		printLog("Response: " + strRet);
		return strRet;
	}

	/**
	 * Issues a GET to strUrl and logs the body and any results array. Exceptions of every kind are
	 * caught and printed.
	 */
	private void getLocationFromNet(String strUrl) {
		if (!getNetState()) {
			printLog("network is not available");
			return;
		}

		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(strUrl);
			HttpResponse response = client.execute(request);
			String strResult = EntityUtils.toString(response.getEntity());

			printLog("getLocationFromNet: " + strResult);

			JSONObject jsonresult = new JSONObject(strResult);
			if (jsonresult.optJSONArray("results") != null) {
				printLog("jsonresult: " + jsonresult.toString());
				jsonresult.optJSONArray("results")
						.optJSONObject(0).optString("address");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * strLatLng goes into the query unchanged and must be "latitude,longitude", the form
	 * getCoordinate returns. getValues sends it as a POST with no form body and returns the raw
	 * JSON text.
	 */
	public String getAddress(String strLatLng) {
		String strUrl = "http://maps.google.com/maps/api/geocode/json?latlng="
				+ strLatLng + "&language=zh-CN&sensor=false";
		return getValues(null, strUrl);
	}

	/**
	 * Same request shape as getAddress, with the address string placed in the query as given.
	 */
	public String getLatlng(String strAddress) {
		String strUrl = "http://maps.google.com/maps/api/geocode/json?address="
				+ strAddress + "&language=zh-CN&sensor=false";
		return getValues(null, strUrl);
	}

	// 定义一个位置监听器
	private class MyLocationListener implements LocationListener {

		// 位置发生改变后调用
		public void onLocationChanged(Location location) {
			// Runs on the main looper passed to requestLocationUpdates; null fixes are ignored.
			printLog("onLocationChanged");
			if (location != null) {
				setLocation(location);
			}
		}

		// provider 被用户关闭后调用
		public void onProviderDisabled(String provider) {
			printLog("onProviderDisabled: " + provider);
		}

		// provider 被用户开启后调用
		public void onProviderEnabled(String provider) {
			printLog("onProviderEnabled: " + provider);
		}

		// provider 状态变化时调用
		public void onStatusChanged(String provider, int status, Bundle extras) {
			printLog("onStatusChanged, provider=" + provider + "status="
					+ status);
		}

	}

}
