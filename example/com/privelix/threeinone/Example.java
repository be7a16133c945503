package com.privelix.threeinone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cppgame.ShadowWydExtenderBase;
import wyd.ds.um.DsUM;
import wyd.jsct.ThreeInOne.JsctThreeInOne;
import wyd.sega.community.Community;

/**
 * Does the C++ game's part under Robolectric: starts the launcher activity, creates one extender of
 * each kind with an address, calls each with JSON and prints what the game hears back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Example.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void game() throws InterruptedException {
		Robolectric.buildActivity(ThreeInOneActivity.class).setup();

		DsUM analytics = new DsUM(0x1001);
		analytics.initSDK("{}");
		analytics.startLevel("{\"id\": \"level-1\"}");
		System.out.println("DsUM " + analytics.getVersion() + " recorded startLevel level-1");

		JsctThreeInOne billing = new JsctThreeInOne(0x2002);
		billing.initSDK("{}");
		billing.isNetworkConnected("{}");

		Community community = new Community(0x3003);
		community.updateConfig("{}");
		shadowOf(Looper.getMainLooper()).idle();

		for (int i = 0; i < 3; i++) {
			ShadowWydExtenderBase.nextCall(10000);
		}
	}
}
