// Stand-in for the C++ game's side of WZLocation's native callbacks (see ShadowWydExtenderBase).
package cppgame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import wyd.android.ui.WZLocation;

@Implements(WZLocation.class)
public class ShadowWZLocation {

	@Implementation
	protected static void onDidFinishWithMessage(int nResult, String strMeg) {
		ShadowWydExtenderBase.record("onDidFinishWithMessage " + nResult + " " + strMeg);
	}

	@Implementation
	protected static void onDidFinish(int nResult) {
		ShadowWydExtenderBase.record("onDidFinish " + nResult);
	}
}
