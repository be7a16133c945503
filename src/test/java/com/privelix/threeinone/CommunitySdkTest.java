/*
 * Sends HttpHandler requests to a JDK HttpServer on a free local port. Its answer echoes the
 * method, a running hit count and the request body, so each assertion shows both what was sent and
 * how many requests reached the server. Special paths give a 500, a gzip body or a real PNG. fetch
 * turns the handler's listener into a blocking call. The later tests cover connectivity broadcasts
 * and how GameRankAdapter builds rows and loads avatars.
 */
package com.privelix.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.game.adapter.GameRankAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameRank;
import com.game.net.HttpHandler;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** HttpHandler and GameRankAdapter as the community SDK uses them, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySdkTest {
	/**
	 * JUnit makes a new instance for each test, so the count starts at 1 in every test.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private Activity activity;
	private HttpServer server;
	private String url;

	@Before
	public void start() throws Exception {
		activity = Host.start();
		// Port 0 takes any free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Counting and reading the body happen for every path, so a 500 or gzip request also
			// moves the count.
			byte[] body = (exchange.getRequestMethod() + " " + hits.incrementAndGet() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// Only /fail answers 500; it still carries the echo body, so a test can count the
			// tries.
			int status = path.equals("/fail") ? 500 : 200;
			if (path.equals("/gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				// Closing the stream before the bytes are taken writes the gzip trailer; without
				// that the body would be cut short.
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write("压缩的内容".getBytes(StandardCharsets.UTF_8));
				}
				body = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			} else if (path.equals("/avatar.png")) {
				// Read from the source tree, so the tests must run with the project folder as the
				// working directory.
				body = Files.readAllBytes(Paths.get("src/main/res/drawable/game_default_head.png"));
			}
			// The body is never empty and its length is known, so it is sent with a fixed
			// Content-Length.
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * The URL given to setRequest, not the constructor's "test", is the one fetched, as the echo
	 * answers show.
	 */
	private HttpHandler handler(String path, HttpHandler.HttpRequestType type, HttpHandler.CacheType cache) {
		HttpHandler handler = new HttpHandler("test", activity) {
		};
		handler.setRequest(url + path, type);
		handler.setCache(cache);
		return handler;
	}

	/** Status, status line and body that the handler's listener got. */
	private Object[] fetch(HttpHandler handler) throws Exception {
		// The listener may fire on another thread, so answers pass through a queue; the body
		// becomes a String there, and null stays null.
		LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();
		handler.setHttpHandlerListener((status, line, body) -> answers.add(new Object[] { status, line,
				body == null ? null : new String(body, StandardCharsets.UTF_8) }));
		handler.execute();
		// Waits at most 30 s, so a listener that never fires fails at assertNotNull instead of
		// hanging.
		Object[] answer = answers.poll(30, TimeUnit.SECONDS);
		assertNotNull(answer);
		return answer;
	}

	@Test
	public void getAndPostWithFormParametersOrRawData() throws Exception {
		// The counts trace the order: GET 1, form POST 2, raw POST 3, gzip 4 (its body is
		// replaced, so the count is not shown) and the upper-case scheme 5.
		assertEquals("GET 1 ", fetch(handler("/a", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.NOCACHE))[2]);
		HttpHandler form = handler("/a", HttpHandler.HttpRequestType.POST, HttpHandler.CacheType.NOCACHE);
		form.addPostParameter("name", "玩家");
		// Form parameters win over raw data: the body sent is the form, percent-encoded as UTF-8,
		// and "ignored" never reaches the server.
		form.setPostData("ignored".getBytes());
		assertEquals("POST 2 name=%E7%8E%A9%E5%AE%B6", fetch(form)[2]);
		HttpHandler raw = handler("/a", HttpHandler.HttpRequestType.POST, HttpHandler.CacheType.NOCACHE);
		raw.setPostData("raw=1".getBytes());
		assertEquals("POST 3 raw=1", fetch(raw)[2]);
		// The gzip answer comes back decoded.
		assertEquals("压缩的内容", fetch(handler("/gzip", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.NOCACHE))[2]);
		HttpHandler upperCase = handler("/a", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.NOCACHE);
		upperCase.setRequest(url.replace("http://", "HTTP://") + "/a", HttpHandler.HttpRequestType.GET);
		assertEquals("GET 5 ", fetch(upperCase)[2]);
	}

	@Test
	public void cachedAnswersComeBackAs200WithoutTheNetwork() throws Exception {
		// ONE_DAY stores the 200 answer. With the network gone, the same URL comes from the cache
		// as 200 with its own status line and the first count, while a URL never fetched gets 503
		// and no body.
		assertEquals("GET 1 ", fetch(handler("/c", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.ONE_DAY))[2]);
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(Arrays.asList(200, "Http catch 200 OK.", "GET 1 "),
				Arrays.asList(fetch(handler("/c", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.ONE_DAY))));
		assertEquals(Arrays.asList(503, "Network Close", null),
				Arrays.asList(fetch(handler("/d", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.ONE_DAY))));
	}

	@Test
	public void manualCacheIsStoredOnlyBySaveCache() throws Exception {
		// MANUAL_CACHE_DAY stores nothing by itself, so the second fetch reaches the server again
		// (count 2); only after saveCache under the full URL does the next fetch return the saved
		// bytes.
		assertEquals("GET 1 ", fetch(handler("/m", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.MANUAL_CACHE_DAY))[2]);
		HttpHandler second = handler("/m", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.MANUAL_CACHE_DAY);
		assertEquals("GET 2 ", fetch(second)[2]);
		second.saveCache(url + "/m", "saved".getBytes());
		assertEquals("saved", fetch(handler("/m", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.MANUAL_CACHE_DAY))[2]);
	}

	@Test
	public void non200IsRetriedAndTheLastStatusReportedButNotCached() throws Exception {
		// Each fetch tries a 500 three times, so the counts read 3 and then 6; that the second
		// fetch reached the server shows the failure was not cached.
		Object[] answer = fetch(handler("/fail", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.ONE_DAY));
		assertEquals(500, answer[0]);
		assertEquals("GET 3 ", answer[2]);
		answer = fetch(handler("/fail", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.ONE_DAY));
		assertEquals(Arrays.asList(500, "GET 6 "), Arrays.asList(answer[0], answer[2]));
	}

	@Test
	public void theCarrierProxyIsUsedOnMobileNetworksOnly() throws Exception {
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			// 7 is the byte length of "proxied".
			exchange.sendResponseHeaders(200, 7);
			exchange.getResponseBody().write("proxied".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		proxy.start();
		// The standard http.proxy properties point at a second server; they are cleared in finally
		// so that later tests are not sent through it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		try {
			assertEquals("proxied", fetch(handler("/a", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.NOCACHE))[2]);
			shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// Once the active network is Wi-Fi, the request goes straight to the server, and count
			// 1 shows that the proxied request never reached it.
			assertEquals("GET 1 ", fetch(handler("/a", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.NOCACHE))[2]);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			proxy.stop(0);
		}
	}

	@Test
	public void lostConnectivityReachesTheHandlersThatReleaseTheBoundNetwork() {
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// Binds the process first, so the check below can see the binding released.
		connectivity.bindProcessToNetwork(connectivity.getActiveNetwork());
		HttpHandler listening = handler("/a", HttpHandler.HttpRequestType.GET, HttpHandler.CacheType.NOCACHE);
		// The broadcast reports lost connectivity; idling the main looper delivers it to the
		// registered receiver.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(connectivity.getBoundNetworkForProcess());
		assertNotNull(listening); // kept reachable: the receiver holds its listeners weakly
	}

	private View row(GameRankAdapter adapter, int position) {
		// With no view to reuse, each call builds a new row.
		return adapter.getView(position, null, null);
	}

	private ImageView head(View row) {
		return row.findViewById(GameMResource.getIdByName(activity, "id", "game_rank_item_icon_head"));
	}

	@Test
	public void rankRowsShowTheIntegralOrTheWave() {
		// rankName and openRank are static and set before each adapter is made; openRank is reset
		// at the end for later tests.
		ArrayList<GameRank.RankData> ranks = new ArrayList<GameRank.RankData>(Arrays.asList(
				new GameRank.RankData("甲", 120, 7, ""), new GameRank.RankData("乙", 80, 5, "")));
		GameConfigs.rankName = "分";
		GameConfigs.openRank = false;
		// Position 1 shows as rank 2, and with openRank off the integral is followed by rankName.
		// With it on, rankName comes first and a grade is added (S for 120). The adapter's third
		// argument 1 shows the wave in place of the integral.
		assertEquals("2 乙 80分", Host.text(row(new GameRankAdapter(activity, ranks, 0), 1)));
		GameConfigs.openRank = true;
		assertEquals("1 甲 分120 评级S", Host.text(row(new GameRankAdapter(activity, ranks, 0), 0)));
		assertEquals("1 甲 生存波数7", Host.text(row(new GameRankAdapter(activity, ranks, 1), 0)));
		GameConfigs.openRank = false;
	}

	@Test
	public void avatarsComeFromTheCacheOrAreLoadedElseTheDefaultHead() throws Exception {
		Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		GameImageBitmapCache.getInstance().putBitmap(url + "/cached.png", cached);
		// The three rows cover the avatar cases: an empty URL gives the default head drawable, a
		// URL already cached shows that bitmap at once, and any other URL is loaded from the
		// server.
		ArrayList<GameRank.RankData> ranks = new ArrayList<GameRank.RankData>(Arrays.asList(
				new GameRank.RankData("甲", 3, 0, ""), new GameRank.RankData("乙", 2, 0, url + "/cached.png"),
				new GameRank.RankData("丙", 1, 0, url + "/avatar.png")));
		GameRankAdapter adapter = new GameRankAdapter(activity, ranks, 0);
		assertEquals(GameMResource.getIdByName(activity, "drawable", "game_default_head"),
				shadowOf(head(row(adapter, 0)).getDrawable()).getCreatedFromResId());
		// == checks that it is the very Bitmap that was cached.
		assertTrue(((BitmapDrawable) head(row(adapter, 1)).getDrawable()).getBitmap() == cached);
		ImageView loading = head(row(adapter, 2));
		// The load is asynchronous, so this waits until the bitmap is both in the cache and shown
		// in the row's view.
		assertTrue(Host.await(() -> GameImageBitmapCache.getInstance().getBitmap(url + "/avatar.png") != null
				&& ((BitmapDrawable) loading.getDrawable()).getBitmap() == GameImageBitmapCache.getInstance().getBitmap(url + "/avatar.png")));
	}
}
