/*
 * Stores and reads the signed-in player in private preferences, where the presence of a uid marks
 * that someone is signed in.
 */
package com.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.bean.GameUser;

/** Keeps the signed-in player in the preferences "game_user". */
public class GameUserManager {
	private static final String STORE = "game_user";

	public static GameUser getUserinfo(Context context) {
		SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
		String uid = store.getString("uid", null);
		// Without a uid there is no player, whatever nickname is stored; a missing nickname reads
		// as "".
		return uid == null ? null : new GameUser(uid, store.getString("nickname", ""));
	}

	public static void saveUserinfo(Context context, GameUser user) {
		// commit writes before it returns; its boolean result is ignored.
		context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
				.putString("uid", user.uid).putString("nickname", user.nickname).commit();
	}
}
