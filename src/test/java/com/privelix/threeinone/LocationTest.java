/*
 * Robolectric tests of the location bridge. GPS state and fixes are driven through the
 * ShadowLocationManager, and geocoding is answered by a local GeocodeServer. Every answer reaches
 * the game as a recorded native call of the form "onDidFinishWithMessage <result> <message>",
 * where 1 carries JSON and 0 carries a plain-text request to the player. Host.call takes these
 * calls one at a time, in the order they arrived.
 */
package com.privelix.threeinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import servers.GeocodeServer;
import wyd.android.location.LocationAndroid;
import wyd.android.ui.WZLocation;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	private Activity activity;
	private ShadowLocationManager gps;
	private GeocodeServer geocoder;

	@Before
	public void start() throws Exception {
		activity = Host.start();
		// Through this shadow the tests can switch providers on and off, set the last known fix
		// and push new fixes to registered listeners.
		gps = shadowOf(activity.getSystemService(LocationManager.class));
		// Port 80 is HTTP's default. A new server is bound here for each test, and the @After
		// method must stop it, or the next test's bind to the same port would fail.
		geocoder = new GeocodeServer(80);
	}

	@After
	public void stop() {
		geocoder.stop();
	}

	/**
	 * Only latitude and longitude are set, and the provider is GPS, the one whose state each test
	 * switches.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void getCoordinateAnswersTheLastGpsFixElseAsksForLocationServices() throws Exception {
		// Three cases in turn: the provider is off, then it is on but has no fix, which gives the
		// same message; then a last known fix, which is answered as JSON with Longitude first.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		WZLocation.getCoordinate();
		assertEquals("onDidFinishWithMessage 0 Please enable location services", Host.call());
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		WZLocation.getCoordinate();
		assertEquals("onDidFinishWithMessage 0 Please enable location services", Host.call());
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9, 116.4));
		WZLocation.getCoordinate();
		assertEquals("onDidFinishWithMessage 1 {\"Longitude\":116.4,\"Latitude\":39.9}", Host.call());
	}

	@Test
	public void laterFixesReachTheGameUntilStopLocation() throws Exception {
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Without a fix the call answers 0 but leaves its listener registered. That is why the
		// simulated fix that follows still reaches the game and isRunning is true.
		WZLocation.getCoordinate();
		assertEquals("onDidFinishWithMessage 0 Please enable location services", Host.call());
		gps.simulateLocation(fix(31.2, 121.5));
		assertEquals("onDidFinishWithMessage 1 {\"Longitude\":121.5,\"Latitude\":31.2}", Host.call());
		assertTrue(WZLocation.isRunning());

		// After stopLocation the listener is gone, so the next simulated fix produces no call by
		// itself.
		WZLocation.stopLocation();
		assertFalse(WZLocation.isRunning());
		gps.simulateLocation(fix(23.1, 113.3));
		WZLocation.getCoordinate();
		gps.simulateLocation(fix(23.2, 113.2));
		// The stopped listener missed the first fix: getCoordinate reports it directly and through the
		// handler, then the registered-again listener reports the next one.
		assertEquals("onDidFinishWithMessage 1 {\"Longitude\":113.3,\"Latitude\":23.1}", Host.call());
		assertEquals("onDidFinishWithMessage 1 {\"Longitude\":113.3,\"Latitude\":23.1}", Host.call());
		assertEquals("onDidFinishWithMessage 1 {\"Longitude\":113.2,\"Latitude\":23.2}", Host.call());
	}

	@Test
	public void getlocationAnswersTheNearestPlaceElseAsksForTheNetwork() throws Exception {
		WZLocation.getlocation(116.3, 39.8);
		// The prefix "onDidFinishWithMessage 1 " is 25 characters long: 22 for the method name,
		// plus a space, the result digit and a space. substring(25) therefore leaves only the
		// JSON.
		String answer = Host.call();
		assertTrue(answer.startsWith("onDidFinishWithMessage 1 "));
		assertEquals("中国北京市", new JSONObject(answer.substring(25)).getJSONArray("results")
				.getJSONObject(0).getString("formatted_address"));

		// With no active network, the request is refused with a message instead of reaching the
		// server.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		WZLocation.getlocation(116.3, 39.8);
		assertEquals("onDidFinishWithMessage 0 Please check network state", Host.call());
	}

	@Test
	public void getLatlngAnswersTheCoordinatesOfTheAddress() throws Exception {
		// The server decodes the address and matches it as a prefix of a table name, so "上海" finds
		// "上海市".
		JSONObject location = new JSONObject(LocationAndroid.getInstance().getLatlng(URLEncoder.encode("上海", "UTF-8")))
				.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
		// The values are the table's own, so the tolerance only absorbs the double round trip
		// through JSON.
		assertEquals(31.2304, location.getDouble("lat"), 1e-9);
		assertEquals(121.4737, location.getDouble("lng"), 1e-9);
		// "Atlantis" prefixes no table name, so the answer has an empty results array and the
		// status ZERO_RESULTS.
		assertEquals("ZERO_RESULTS", new JSONObject(LocationAndroid.getInstance().getLatlng("Atlantis")).getString("status"));
	}
}
