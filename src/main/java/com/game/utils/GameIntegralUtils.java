package com.game.utils;

import android.content.Context;
import android.os.Handler;

import com.game.bean.GameUser;

public class GameIntegralUtils {

	/** Uploads the signed-in player's integral, then sends 1023 to the handler, or 1024 when it fails. */
	public static void UploadIntegral(Context context, int integral, final Handler handler) {
		GameUser user = GameUserManager.getUserinfo(context);
		// Without a stored player no request is made, and 1024 is sent at once.
		if (user == null) {
			handler.sendEmptyMessage(1024);
			return;
		}
		// Success needs status 200 and code 0 in the answer.
		GameAuxiliaryUtils.request(context, GameConfigs.serverUrl + "integral",
				(status, statusLine, body) -> handler.sendEmptyMessage(
						GameAuxiliaryUtils.answer(status, body) != null ? 1023 : 1024),
				"uid", user.uid, "integral", String.valueOf(integral));
	}
}
