package com.game.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The one receiver of connectivity broadcasts. It hands each one on to the listeners that are
 * still alive.
 */
public class ConnectedReceiver extends BroadcastReceiver {

	private static ConnectedReceiver sInstance;
	private final ConnectivityManager mConnMgr;
	/**
	 * Weak keys: a listener drops out once nothing else refers to it, so listeners never remove
	 * themselves. The synchronized wrapper guards the WeakHashMap, which is not thread-safe.
	 */
	private final Set<ConnectionListener> mListeners = Collections.synchronizedSet(
			Collections.newSetFromMap(new WeakHashMap<ConnectionListener, Boolean>()));

	private ConnectedReceiver(Context context) {
		mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Registered once, on the application context, so it outlives any activity. sInstance is never
	 * cleared.
	 */
	public static synchronized ConnectedReceiver getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ConnectedReceiver(context.getApplicationContext());
			context.getApplicationContext().registerReceiver(sInstance,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		return sInstance;
	}

	public void addListener(ConnectionListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectionListener[] listeners;
		// Iterating a synchronized set needs its lock. Copying under the lock lets listeners run
		// without it and lets others add listeners meanwhile.
		synchronized (mListeners) {
			listeners = mListeners.toArray(new ConnectionListener[0]);
		}
		for (ConnectionListener listener : listeners) {
			listener.onReceive(context, intent);
		}
	}

	public ConnectivityManager getConnectivityManager() {
		return mConnMgr;
	}

	/** Releases the network that the process was bound to, so requests take the default one. */
	public void stopUsingNetworkFeature() {
		mConnMgr.bindProcessToNetwork(null);
	}
}
