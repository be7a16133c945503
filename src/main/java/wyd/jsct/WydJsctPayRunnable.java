/*
 * Pay task whose inputs must be supplied through initJsctPay before it runs.
 */
package wyd.jsct;

import android.app.Activity;

public abstract class WydJsctPayRunnable implements Runnable{

	
	public abstract void initJsctPay(String arg, Activity _thisActivity, JsctLinker _jsctLinker, int isDebug);

	
}
