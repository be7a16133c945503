/*
 * Checks the DsUM analytics extender through what the Umeng layer logs under its tag. The tests
 * cover each call's event and parsed values, the defaults used for bad JSON, and the update dialog
 * driven by stored release data. Each test starts the host activity and clears the log, so that
 * only its own calls are compared.
 */
package com.privelix.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.game.UMGameAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import wyd.ds.um.DsUM;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private Activity activity;
	private DsUM analytics;

	@Before
	public void start() throws Exception {
		activity = Host.start();
		analytics = new DsUM(1);
		ShadowLog.clear();
	}

	private List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UMGameAgent.TAG)) {
			events.add(item.msg);
		}
		return events;
	}

	@Test
	public void eachCallRecordsItsEventWithTheValuesOfItsJson() {
		analytics.setDebugMode("{\"debug\": true}");
		analytics.initSDK("{}");
		analytics.startLevel("{\"id\": \"1-1\"}");
		analytics.finishLevel("{\"id\": \"1-1\"}");
		analytics.failLevel("{\"id\": \"1-2\"}");
		analytics.pay("{\"money\": \"100.0\", \"item\": \"gem\", \"price\": \"10.0\"}");
		analytics.buy("{\"item\": \"sword\", \"price\": 5}");
		analytics.use("{\"item\": \"potion\", \"price\": 2.5}");
		analytics.onEvent("{\"even\": \"share\"}");
		// One call can log more than one event: initSDK gives init with the package name and then
		// updateOnlineConfig 0. The 1s in pay, buy and use are not in the JSON, and the integer
		// price 5 is logged as 5.0.
		assertEquals(Arrays.asList("setDebugMode true", "init com.privelix.threeinone", "updateOnlineConfig 0",
				"startLevel 1-1", "finishLevel 1-1", "failLevel 1-2", "pay 100.0 gem 1 10.0 1",
				"buy sword 1 5.0", "use potion 1 2.5", "onEvent share"), events());
	}

	@Test
	public void malformedJsonStillRecordsTheEventWithTheDefaults() {
		analytics.setDebugMode("debug");
		analytics.startLevel("{id");
		analytics.pay("[]");
		analytics.onEvent("");
		// Bad JSON still logs the event, with false for debug, "" for ids and names, and 0.0 for
		// amounts, while pay keeps its two 1s.
		assertEquals(Arrays.asList("setDebugMode false", "startLevel ", "pay 0.0  1 0.0 1", "onEvent "), events());
	}

	@Test
	public void handlerUpdateShowsTheDialogOnlyForANewerRelease() throws Exception {
		analytics.handlerUpdate();
		Host.await(() -> true);
		// With no stored newer release, no dialog may appear.
		assertNull(ShadowDialog.getLatestDialog());

		// Storing version_code 2 in the update store makes the next handlerUpdate show a dialog
		// titled with the stored version and holding the update log.
		activity.getSharedPreferences(UmengUpdateAgent.STORE, Context.MODE_PRIVATE).edit()
				.putInt("version_code", 2).putString("version", "1.1").putString("update_log", "新关卡").commit();
		analytics.handlerUpdate();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("发现新版本 1.1", dialog.getTitle().toString());
		assertEquals("新关卡", dialog.getMessage().toString());
	}
}
