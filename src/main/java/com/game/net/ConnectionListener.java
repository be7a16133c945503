package com.game.net;

import android.content.Context;
import android.content.Intent;

/** Told of each connectivity broadcast that ConnectedReceiver receives. */
public interface ConnectionListener {
	/**
	 * Called from ConnectedReceiver.onReceive, for every listener still reachable at that moment.
	 */
	void onReceive(Context context, Intent intent);
}
