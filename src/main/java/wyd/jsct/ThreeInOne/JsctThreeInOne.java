/*
 * Concrete payment bridge. initSDK moves to the main thread, where init starts the loader SDK for
 * the activity. init then installs WydThreeInOneMainThreadRunnable as the pay runnable that
 * JsctPay requires and reports "0" under initSdk.
 */
package wyd.jsct.ThreeInOne;

import android.app.ProgressDialog;

import com.unicom.dcLoader.Utils;

import wyd.jsct.JsctLinker;

public class JsctThreeInOne extends JsctLinker {

	
	private ProgressDialog mProgressDialog;
		
	public JsctThreeInOne(long cppObjAddr) {
		super(cppObjAddr);
	}

	public void initSDK(final String arg) {
		runOnMainThread(new PassportInitMainThreadRunnable( this, arg ) {			
			@Override
			public void run() {
				//wyd自定义wyd初始化sdk的jsonArg			
				this.m_jsctLinker.init(m_jsonArg);	
			}
		});
	}
	
	 public void init( String arg )
	{	
		Utils.getInstances().initSDK(thisActivity, 1);
		m_pJsctPayRunnable = new WydThreeInOneMainThreadRunnable();
		callback("initSdk", String.format("%d", SUCCESS));
		
	}
	 public void dismissProgressDialog() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

	/**
	 * Carries the bridge and the raw JSON argument into the anonymous runnable that initSDK posts.
	 */
	abstract class PassportInitMainThreadRunnable implements Runnable{
		
		JsctThreeInOne m_jsctLinker;
		protected String m_jsonArg;

		PassportInitMainThreadRunnable(JsctThreeInOne jsctLinker, String jsonArg) 
		{
			m_jsctLinker = jsctLinker;
			m_jsonArg = jsonArg;
		}	
	}
}
