/*
 * Binds a list of rank entries to rows that show the position, the nickname, a score line and an
 * avatar, with layout and view IDs looked up by name at run time through GameMResource. Rows are
 * recycled through a ViewHolder kept in the view tag. The type given to the constructor decides
 * whether the score line shows the integral or the wave count. Avatars come from the shared bitmap
 * cache or are handed to a loader when missing.
 */
package com.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameRank;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

public class GameRankAdapter extends BaseAdapter{
	
	/**
	 * Kept by reference; the adapter neither copies nor changes the list.
	 */
	private ArrayList<GameRank.RankData> mRes;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Scratch field reused by handlerImage for each cache lookup; it holds no state between rows.
	 */
	private Bitmap mBitmap;
	private GameImageBitmapCache ibc;
	private int mType;
	
	public GameRankAdapter(Context context, ArrayList<GameRank.RankData> ranks, int type){
		mRes = ranks;
		mInflater= LayoutInflater.from(context);
		ibc = GameImageBitmapCache.getInstance();
		mContext = context;
		mType = type;
	}

	@Override
	public int getCount() {
		return mRes.size();
	}

	@Override
	public Object getItem(int position) {
		return mRes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		TextView tv_name;
		ImageView icon_head;
		TextView tv_num;
		TextView tv_integral;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row pays for inflating and the four name-based ID lookups; a recycled row
		// takes its holder from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_list_item"), null);
			holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_item_tv_name"));
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_item_icon_head"));
			holder.tv_num = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_item_tv_num"));
			holder.tv_integral = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_item_tv_integral"));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		GameRank.RankData data = mRes.get(position);
		// Rank numbers start at 1, so position 0 shows "1"; appending "" makes it text so setText
		// does not treat the int as a resource ID.
		holder.tv_num.setText(position+1+"");
		holder.tv_name.setText(data.getNickname());
		// Type 0 shows the integral, with GameConfigs.rankName before it or after it depending on
		// openRank; any other type shows the wave count.
		if (mType == 0) {
			if (GameConfigs.openRank) {
				holder.tv_integral.setText(GameConfigs.rankName
						+ data.getIntegral()+ " 评级S");
			} else {
				holder.tv_integral.setText(data.getIntegral()
						+ GameConfigs.rankName);
			}
		}else{
			holder.tv_integral.setText("生存波数"+data.getWave());
		}
		
		handlerImage(holder.icon_head, data);
		return convertView;
	}
	
	private void handlerImage(ImageView icon, GameRank.RankData data) {
		// Resetting to the default head first keeps a recycled row from showing the previous
		// entry's avatar while a new one loads.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_default_head"));
		String path = data.getAvatar();
		if(!TextUtils.isEmpty(path)){

			mBitmap = ibc.getBitmap(path);
			if(mBitmap == null){
				// Each cache miss creates a new loader that is given the ImageView and the path.
				GameImageLoader il = new GameImageLoader(icon, mContext, 1012);
				il.execute(path);
			}else{
				icon.setImageBitmap(mBitmap);
			}
		}
		
	}

}
