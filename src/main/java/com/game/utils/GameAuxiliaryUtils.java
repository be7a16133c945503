package com.game.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.game.bean.GameUser;
import com.game.net.HttpHandler;

import org.json.JSONObject;

/**
 * Requests, toasts and sign-in for the community SDK.
 */
public class GameAuxiliaryUtils {

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Through HttpHandler without a cache: a GET, or a POST of the form's name and value pairs when
	 * there are some.
	 */
	public static void request(Context context, String url, HttpHandler.HttpHandlerListener listener,
			String... form) {
		HttpHandler handler = new HttpHandler(url, context) {
		};
		// An empty form means a GET.
		handler.setRequest(url, form.length == 0 ? HttpHandler.HttpRequestType.GET : HttpHandler.HttpRequestType.POST);
		handler.setCache(HttpHandler.CacheType.NOCACHE);
		// The form is read as name and value pairs. An odd last element is skipped.
		for (int i = 0; i + 1 < form.length; i += 2) {
			handler.addPostParameter(form[i], form[i + 1]);
		}
		handler.setHttpHandlerListener(listener);
		handler.execute();
	}

	/** The server's JSON answer when the request got a 200 with code 0, or null. */
	static JSONObject answer(int status, byte[] body) {
		try {
			JSONObject json = new JSONObject(new String(body, "UTF-8"));
			// A non-200 status, a code other than 0, no code, a null body and unparsable text all
			// give null.
			return status == 200 && json.getInt("code") == 0 ? json : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Signs in at the community server (an empty name asks for a new guest player) and stores the
	 * player, then sends 0 to the handler, or 1 when it fails. The dialog, if any, is dismissed.
	 */
	public static void login(final Activity activity, final Handler handler, String name, String password,
			int from, final Dialog dialog) {
		request(activity, GameConfigs.serverUrl + "login", (status, statusLine, body) -> {
			JSONObject json = answer(status, body);
			// The player is stored before the message is sent, so its receiver finds it through
			// getUserinfo.
			if (json != null) {
				GameUserManager.saveUserinfo(activity,
						new GameUser(json.optString("uid"), json.optString("nickname")));
			}
			if (dialog != null) {
				// runOnUiThread runs the dismissal at once when already on the UI thread, else
				// posts it.
				activity.runOnUiThread(dialog::dismiss);
			}
			handler.sendEmptyMessage(json != null ? 0 : 1);
		}, "name", name, "password", password, "from", String.valueOf(from));
	}
}
