package com.game.base;

import android.content.Context;

/** Looks the app's resources up by type and name, so the SDK needs no R class. */
public class GameMResource {

	/**
	 * Returns 0 when the package has no resource of that type and name.
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
