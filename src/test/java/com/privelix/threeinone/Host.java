package com.privelix.threeinone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fendedor.sqsjb.BillingUtils;
import com.game.base.GameMResource;
import com.game.net.ConnectedReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cppgame.ShadowWydExtenderBase;
import wyd.android.ui.WZLocation;

/** What the tests share: the game's start, and waiting for what comes back. */
final class Host {

	/** Starts the launcher activity as Android does, with the process's singletons new. */
	static ThreeInOneActivity start() throws Exception {
		// Static fields holding their own class's instance survive between tests in Robolectric's
		// sandbox. Nulling them makes the new activity build them again.
		for (Class<?> type : new Class<?>[] { BillingUtils.class, ConnectedReceiver.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// Drops any listening and recorded native calls left by an earlier test, so Host.call sees
		// only this test's.
		WZLocation.stopLocation();
		ShadowWydExtenderBase.clear();
		// Granted up front, so the launcher's phone-state and location calls are permitted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		return Robolectric.buildActivity(ThreeInOneActivity.class).setup().get();
	}

	/** A ranking row's rank number, name and integral, as it shows them. */
	static String text(View row) {
		StringBuilder text = new StringBuilder();
		for (String id : new String[] { "game_rank_item_tv_num", "game_rank_item_tv_name", "game_rank_item_tv_integral" }) {
			// Fields are joined by single spaces, e.g. "1 游客2 50分".
			text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(
					GameMResource.getIdByName(row.getContext(), "id", id))).getText());
		}
		return text.toString();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms make the ten seconds. Idling first runs what was posted to the main
		// thread before each check. A timeout returns false; callers here ignore it and fail on
		// their assertions.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The next native call the C++ game received, or null after ten seconds. */
	static String call() throws InterruptedException {
		String[] call = new String[1];
		await(() -> {
			try {
				// Polls without blocking, so await keeps idling the main looper that callbacks may
				// be posted to. An interrupt counts as not yet, and each call taken leaves the
				// queue.
				return (call[0] = ShadowWydExtenderBase.nextCall(0)) != null;
			} catch (InterruptedException e) {
				return false;
			}
		});
		return call[0];
	}
}
