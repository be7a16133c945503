/*
 * Declares the string-argument entry points every payment bridge supplies: initSDK,
 * isNetworkConnected and JsctPay; otherMethod does nothing unless overridden.
 */
package wyd.jsct;

import wyd.adapter.WydExtenderBase;

public abstract class WydExtenderSP extends WydExtenderBase {

	public WydExtenderSP(long cppObjAddr) {
		super(cppObjAddr);
	}

	public abstract void initSDK(String arg);
	public void otherMethod(String arg)
	{
		
	}
	public abstract void isNetworkConnected(String arg);
	
	public abstract void JsctPay(String arg);
	
	
}
