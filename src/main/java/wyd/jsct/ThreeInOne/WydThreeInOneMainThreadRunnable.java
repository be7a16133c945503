/*
 * Performs one purchase on the main thread for JsctLinker.JsctPay. initJsctPay must run first to
 * supply the JSON argument, activity, bridge and debug flag. run then parses the product
 * identifiers and starts billing with mHandler. The handler turns each BillingUtils result message
 * into a JsctPay callback with Result 0 (success), -1 (failure) or 1 (cancel), and shows a toast
 * when the debug flag is 1.
 */
package wyd.jsct.ThreeInOne;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fendedor.sqsjb.BillingUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.jsct.JsctLinker;
import wyd.jsct.WydJsctPayRunnable;

public class WydThreeInOneMainThreadRunnable extends WydJsctPayRunnable{
	public static final int SUCCESS = 0;  
    public static final int FAILED = -1;  
    public static final int CANCEL = 1; 
	public Activity  thisActivity;
	
	public JsctThreeInOne m_pJsctLinker;
	
	public String m_arg;
	
	public int m_bIsDebug;
	
	/**
	 * The bridge is cast to JsctThreeInOne, so passing any other JsctLinker subclass throws
	 * ClassCastException.
	 */
	public void initJsctPay(String arg, Activity _thisActivity, JsctLinker _jsctLinker, int isDebug)
	{
		// arg is the AccNumber string taken from JsctPay, which run parses as a JSON object.
		m_arg = arg;
		this.thisActivity = _thisActivity;
		this.m_bIsDebug = isDebug;
		this.m_pJsctLinker = (JsctThreeInOne)_jsctLinker;
	}
	
	public void run() {
		String AppId = "";
		String AppKey = "";
		String CM_Code = "";
		String UN_Code = "";
		String CT_Code = "";
		// All five keys are required: if any one is missing, parsing throws, billing is skipped,
		// and this method sends no callback.
		boolean bIsFailed=false;
		try {
			JSONObject params = new JSONObject(m_arg);
			AppId = params.getString("AppId");
			AppKey = params.getString("AppKey");
			CM_Code = params.getString("CM_Code");
			UN_Code = params.getString("UN_Code");
			CT_Code = params.getString("CT_Code");
			Log.e("AppId:", AppId);
			Log.e("CM_Code:", CM_Code);
			Log.e("UN_Code:", UN_Code);
			Log.e("CT_Code:", CT_Code);
		} catch (JSONException e) {
			e.printStackTrace();
			bIsFailed = true;
		}
		if(!bIsFailed)
		{
			// The result arrives later as a message to mHandler; the codes are passed in CM, CT,
			// UN order.
			BillingUtils.getInstance(thisActivity, mHandler).billing(AppId, AppKey,  CM_Code ,  CT_Code ,  UN_Code);
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object;
	 * JsctThreeInOne.init creates it on the main thread, so messages are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BillingUtils.CM_SUCCESS:{
				// msg.obj is used only for the toast text; the reported result depends on msg.what
				// alone.
				String result = (String) msg.obj;//错误信息
				if(m_bIsDebug == 1)
				Toast.makeText(thisActivity, result, Toast.LENGTH_LONG).show();
				m_pJsctLinker.callback("JsctPay", String.format("{\"Result\":\"%d\"}", SUCCESS));
			}
				break;
			case BillingUtils.CM_FAIL:{
				String result = (String) msg.obj;// 错误信息
				if(m_bIsDebug == 1)
				Toast.makeText(thisActivity, result, Toast.LENGTH_LONG).show();
				m_pJsctLinker.callback("JsctPay", String.format("{\"Result\":\"%d\"}", FAILED));
			}
				break;
			// These three cases show fixed toast texts instead of reading msg.obj.
			case BillingUtils.UN_SUCCESS:{
				// 支付成功
				/*上线一定要删除!测试是方便了解支付成功还是失败*/
				if(m_bIsDebug == 1)
				Toast.makeText(thisActivity, "支付成功", Toast.LENGTH_LONG).show();
				
				m_pJsctLinker.callback("JsctPay", String.format("{\"Result\":\"%d\"}", SUCCESS));
			}
				break;
			case BillingUtils.UN_FAIL:{
				// 支付失败
				/*上线一定要删除!测试是方便了解支付成功还是失败*/
				if(m_bIsDebug == 1)
				Toast.makeText(thisActivity, "支付失败", Toast.LENGTH_LONG).show();
				
				m_pJsctLinker.callback("JsctPay", String.format("{\"Result\":\"%d\"}", FAILED));
			}
				break;
			case BillingUtils.UN_CANCEL:{
				// 支付取消
				/*上线一定要删除!测试是方便了解支付成功还是失败*/
				if(m_bIsDebug == 1)
				Toast.makeText(thisActivity, "支付取消", Toast.LENGTH_LONG).show();
				
				m_pJsctLinker.callback("JsctPay", String.format("{\"Result\":\"%d\"}", CANCEL));
			}
				break;
			// These three cases read the item alias from msg.obj for the toast.
			case BillingUtils.CT_SUCCESS: {
				String alias = (String)msg.obj;
				/*上线一定要删除!测试是方便了解支付成功还是失败*/
				if(m_bIsDebug == 1)
				Toast.makeText(thisActivity, "道具("+alias+")支付成功。", Toast.LENGTH_LONG).show();
				
				m_pJsctLinker.callback("JsctPay", String.format("{\"Result\":\"%d\"}", SUCCESS));
				break;
			}
				
			case BillingUtils.CT_FAIL:{
				String alias = (String)msg.obj;
				/*上线一定要删除!测试是方便了解支付成功还是失败*/
				if(m_bIsDebug == 1)
				Toast.makeText(thisActivity, "道具("+alias+")支付失败", Toast.LENGTH_LONG).show();
				
				m_pJsctLinker.callback("JsctPay", String.format("{\"Result\":\"%d\"}", FAILED));
				
				break;
			}
				
			case BillingUtils.CT_CANCEL:{
				String alias = (String)msg.obj;
				/*上线一定要删除!测试是方便了解支付成功还是失败*/
				if(m_bIsDebug == 1)
					Toast.makeText(thisActivity, "道具("+alias+")支付操作被取消。", Toast.LENGTH_LONG).show();
				m_pJsctLinker.callback("JsctPay", String.format("{\"Result\":\"%d\"}", CANCEL));
				break;
			}
			// Unrecognized codes send no callback to native code.
			default:
				break;
			}
		}
	};    
	
}
