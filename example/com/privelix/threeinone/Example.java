/*
 * Starts a local community server and stores its address in GameConfigs.serverUrl before the
 * activity exists, so every later request goes there. The activity comes next because the
 * extenders work through it. The analytics, billing and community calls then follow, with the main
 * looper idled by hand so that posted work runs.
 */
package com.privelix.threeinone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.utils.GameConfigs;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cppgame.ShadowWydExtenderBase;
import servers.CommunityServer;
import wyd.ds.um.DsUM;
import wyd.jsct.ThreeInOne.JsctThreeInOne;
import wyd.sega.community.Community;

/**
 * Does the C++ game's part under Robolectric: starts the launcher activity, creates one extender of
 * each kind with an address, calls each with JSON and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Each failure's trace is printed first; the exit code is 0 only when every test passed, else
	 * 1.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Example.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void game() throws Exception {
		CommunityServer server = new CommunityServer(0);
		GameConfigs.serverUrl = server.url();
		Robolectric.buildActivity(ThreeInOneActivity.class).setup();

		// The hex numbers are only distinct addresses that tell the extenders' answers apart.
		DsUM analytics = new DsUM(0x1001);
		analytics.initSDK("{}");
		analytics.startLevel("{\"id\": \"level-1\"}");
		for (ShadowLog.LogItem event : ShadowLog.getLogsForTag(UMGameAgent.TAG)) {
			System.out.println("Umeng recorded: " + event.msg);
		}

		JsctThreeInOne billing = new JsctThreeInOne(0x2002);
		billing.initSDK("{}");
		billing.isNetworkConnected("{}");

		Community community = new Community(0x3003);
		community.updateConfig("{}");
		community.upload("{\"count\": 100}");
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowWydExtenderBase.nextCall(10000);
		}
		// Polls at most 100 times, 50 ms apart (about 5 s), and stops once a toast has been shown.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Community says: " + ShadowToast.getTextOfLatestToast());
		server.stop();
	}
}
