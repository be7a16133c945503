/*
 * Builds the ranking screen from resources found by name and binds the adapter to an empty list
 * before the request goes out, so rows appear only when the answer arrives.
 */
package com.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.game.adapter.GameRankAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameRank;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;

import java.util.ArrayList;

/** The community's ranking screen: loads the server's ranking and lists it, best first. */
public class GameMainPage extends Activity {

	private final ArrayList<GameRank.RankData> mRanks = new ArrayList<GameRank.RankData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GameMResource.getIdByName(this, "layout", "game_layout_main"));
		ListView list = (ListView) findViewById(GameMResource.getIdByName(this, "id", "game_main_list_rank"));
		final GameRankAdapter adapter = new GameRankAdapter(this, mRanks, 0);
		list.setAdapter(adapter);
		// Both outcomes go through runOnUiThread, so the list and the toast are touched only on
		// the UI thread.
		GameAuxiliaryUtils.request(this, GameConfigs.serverUrl + "rank", (status, statusLine, body) -> {
			try {
				// The status is not read here: any body holding a "list" array fills the list, and
				// anything else, a null body included, throws and ends in the toast.
				final ArrayList<GameRank.RankData> ranks = GameRank.parse(new String(body, "UTF-8"));
				runOnUiThread(() -> {
					mRanks.addAll(ranks);
					adapter.notifyDataSetChanged();
				});
			} catch (Exception e) {
				runOnUiThread(() -> GameAuxiliaryUtils.toast(this, "排行榜加载失败"));
			}
		});
	}
}
