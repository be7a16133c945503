package com.game.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * Loads an avatar off the UI thread, keeps it in GameImageBitmapCache and shows it in the view
 * through a main-thread message of the given what. A failed load leaves the view as it is.
 */
public class GameImageLoader {

	private final ImageView mImageView;
	private final Context mContext;
	private final int mWhat;
	/**
	 * Bound to the main looper, so the view is set on the UI thread whichever thread the request
	 * answers on.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Every message is handled the same way. mWhat only tags the message.
			mImageView.setImageBitmap((Bitmap) msg.obj);
		}
	};

	public GameImageLoader(ImageView imageView, Context context, int what) {
		mImageView = imageView;
		mContext = context;
		mWhat = what;
	}

	public void execute(final String url) {
		GameAuxiliaryUtils.request(mContext, url, (status, statusLine, body) -> {
			// A non-200 status, a null body or bytes BitmapFactory cannot decode give null.
			// Nothing is then cached or shown.
			Bitmap bitmap = status == 200 && body != null ? BitmapFactory.decodeByteArray(body, 0, body.length) : null;
			if (bitmap != null) {
				// Cached before the message is posted, so the bitmap is in the cache by the time
				// the view shows it.
				GameImageBitmapCache.getInstance().putBitmap(url, bitmap);
				mHandler.obtainMessage(mWhat, bitmap).sendToTarget();
			}
		});
	}
}
