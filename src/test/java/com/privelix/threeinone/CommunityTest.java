/*
 * Robolectric tests of the community bridge. Each test starts the game activity fresh through
 * Host.start, serves a new in-memory CommunityServer on a free port as GameConfigs.serverUrl, and
 * drives one Community. Results are read back either as toasts or as native callbacks recorded by
 * the shadow and taken with Host.call.
 */
package com.privelix.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.game.GameMainPage;
import com.game.base.GameMResource;
import com.game.bean.GameUser;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import servers.CommunityServer;
import wyd.sega.community.Community;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	private Activity activity;
	private Community community;
	private CommunityServer server;

	@Before
	public void start() throws Exception {
		activity = Host.start();
		// Port 0 lets the system pick a free port, and url() reports the port it got, so the URL
		// must be read after the server is built.
		server = new CommunityServer(0);
		GameConfigs.serverUrl = server.url();
		// The recorded native call is the object address, the method name and the message, so this
		// 5 comes back as the first word of the answer at the end of
		// updateConfigAnswersTheShieldValue.
		community = new Community(5);
	}

	@After
	public void stop() {
		server.stop();
	}

	private String upload(String json) throws Exception {
		// Counting toasts first means an older toast cannot end the wait. If no new toast appears
		// within ten seconds, the latest older text is returned and the assertion fails on it.
		int shown = ShadowToast.shownToastCount();
		community.upload(json);
		Host.await(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void updateConfigAnswersTheShieldValue() throws Exception {
		// The UMGameAgent stub reads its online config from this store, so "1" becomes the Result
		// that updateConfig reports.
		activity.getSharedPreferences(UMGameAgent.ONLINE_CONFIG, Context.MODE_PRIVATE).edit()
				.putString("shield", "1").commit();
		community.updateConfig("");
		assertEquals("5 updateConfig {\"Result\":\"1\"}", Host.call());
	}

	@Test
	public void uploadsSignInGuestsAndTheRankingListsThemBestFirst() throws Exception {
		// With no saved user, the first upload signs in with an empty name, so the server creates
		// guest 游客1 with uid 1.
		assertEquals("上传成功", upload("{\"count\": 30}"));
		assertNotNull(GameUserManager.getUserinfo(activity));
		// Clearing this store makes the next upload sign in again, which registers a second guest,
		// 游客2, scored 50.
		activity.getSharedPreferences("game_user", Context.MODE_PRIVATE).edit().clear().commit();
		assertEquals("上传成功", upload("{\"count\": 50}"));

		community.StartActivity("");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		GameMainPage page = Robolectric.buildActivity(GameMainPage.class, intent).setup().get();
		ListView list = page.findViewById(GameMResource.getIdByName(page, "id", "game_main_list_rank"));
		// The ranking fills in asynchronously, so the test runs the looper until both rows exist.
		// The server sorts by score, highest first, which puts 50 above 30.
		Host.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("1 游客2 50分", Host.text(list.getAdapter().getView(0, null, list)));
		assertEquals("2 游客1 30分", Host.text(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void uploadSaysWhatWentWrong() throws Exception {
		// The server never issued uid 99, so storing the score fails with "unknown player".
		GameUserManager.saveUserinfo(activity, new GameUser("99", "stranger"));
		assertEquals("上传失败", upload("{\"count\": 10}"));
		assertEquals("请输入积分", upload("{\"count\": -1}"));

		activity.getSharedPreferences("game_user", Context.MODE_PRIVATE).edit().clear().commit();
		// With no saved user and the server gone, the sign-in itself fails before any score is
		// sent.
		server.stop();
		assertEquals("登录失败", upload("{\"count\": 10}"));
	}
}
