/*
 * Base for payment bridges that parses a JSON argument from native code and hands the account
 * number and debug flag to a subclass-provided pay runnable. That runnable runs on the main
 * thread, and results go back to native code on the GL thread through callback. Subclasses must
 * assign m_pJsctPayRunnable (JsctThreeInOne does this in init) before JsctPay is called; otherwise
 * JsctPay reports a failure. isNetworkConnected reports the SIM serial number when a network is
 * available.
 */
package wyd.jsct;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;

public abstract class JsctLinker extends WydExtenderSP {
	public static final String TAG = "WydJsctPay";  
	
    public static final int SUCCESS = 0;  
    public static final int FAILED = -1;  
    public static final int CANCEL = 1; 
    
    public WydJsctPayRunnable m_pJsctPayRunnable = null;
    
    protected int m_bIsDebug;
    /**
     * Captured when the instance is constructed, so it holds whatever getActivity returned at that
     * moment.
     */
    protected  Activity thisActivity = this.getActivity();
    
    protected String m_AccNumber = null;
    
    protected boolean m_bIsFailed = false;
    
	public JsctLinker(long cppObjAddr) {
		super(cppObjAddr);
	}

	
	@Override
	public String getVersion() {
		return "1.1.2";
	}
	
	/**
	 * Moves to the GL thread before calling callbackByMethodName, so native code receives results
	 * on that thread whichever thread reported them.
	 */
	public void callback(final String methodName, final String msg)
	{
		runOnGLThread(new WydJsctCallbackRunnable(methodName, msg) {
			@Override
			public void run() {
				Log.i(TAG, m_methodName);
				Log.i(TAG, m_msg);
				callbackByMethodName(m_cppObjectAddr, m_methodName, m_msg);
				
			}
		});
	}
	
	@Override
	public void JsctPay(String arg)
	{
		// 解析参数arg	
		try {
			JSONObject params = new JSONObject(arg);
			// A missing AccNumber throws here, so isDebug is never read and m_bIsDebug keeps its
			// previous value.
			m_AccNumber = params.getString("AccNumber");
			System.out.printf("AccNumber=%s\n", m_AccNumber);
			
			m_bIsDebug = params.getInt("isDebug");
			
		} catch (JSONException e) {
			e.printStackTrace();
			m_bIsFailed = true;
		}
		
		if(m_pJsctPayRunnable == null)
		{
			callback("JsctPay null", String.format("{\"m_pJsctPayRunnable is null. Result\":\"%d\"}", FAILED));
		}
		else
		{
			// Runs even when parsing failed; in that case the failure callback below is sent in
			// addition.
			m_pJsctPayRunnable.initJsctPay(m_AccNumber, thisActivity, this, m_bIsDebug);
			runOnMainThread(m_pJsctPayRunnable);
		}
		
		if(m_bIsFailed)
		{
			callback("JsctPay m_bIsFailed", String.format("{\"m_bIsFailed is false.Result\":\"%d\"}", FAILED));
		}
	}
	
	@Override
	public void isNetworkConnected(String arg)
	{
		// With no activity, no callback is sent at all.
		if(thisActivity != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager)thisActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// Replies under isNetworkConnected with the SIM serial (or "" when there is none) if a
			// network is available, and with "-1" from FAILED otherwise.
			if(mNetworkInfo != null && mNetworkInfo.isAvailable())
			{
				TelephonyManager tManager = (TelephonyManager)thisActivity.getSystemService(Context.TELEPHONY_SERVICE);//通过Context.getSystemService(Context.TELEPHONY_SERVICE)获得TelephonyManager对象
				if(tManager.getSimSerialNumber() != null)
				{
					Log.i("ABC", tManager.getSimSerialNumber());
					callback("isNetworkConnected", tManager.getSimSerialNumber());
				}
				else
				{
					Log.i("ABC", "");
					callback("isNetworkConnected", "");
				}

			}
			else
			{
				callback("isNetworkConnected", String.format("%d", FAILED));
			}
		}
	}
	
}
