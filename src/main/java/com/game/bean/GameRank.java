/*
 * Turns the server's ranking JSON into RankData rows, one per element of "list" and in the same
 * order.
 */
package com.game.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A ranking as the community server answers it: {"code":0,"list":[{...}, ...]}, best first. */
public class GameRank {

	public static ArrayList<RankData> parse(String json) throws JSONException {
		ArrayList<RankData> list = new ArrayList<RankData>();
		// getJSONArray throws when "list" is missing or is not an array, so the whole parse fails;
		// an empty array gives an empty list.
		JSONArray rows = new JSONObject(json).getJSONArray("list");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// opt getters fill missing fields, so an absent nickname or avatar becomes "" and an
			// absent integral or wave becomes 0, and the row is still kept.
			list.add(new RankData(row.optString("nickname"), row.optInt("integral"),
					row.optInt("wave"), row.optString("avatar")));
		}
		return list;
	}

	public static class RankData {
		private final String nickname;
		private final int integral;
		private final int wave;
		private final String avatar;

		public RankData(String nickname, int integral, int wave, String avatar) {
			this.nickname = nickname;
			this.integral = integral;
			this.wave = wave;
			this.avatar = avatar;
		}

		public String getNickname() {
			return nickname;
		}

		public int getIntegral() {
			return integral;
		}

		public int getWave() {
			return wave;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
