package com.game.utils;

/**
 * Static settings read at each use, so a change applies to the next request or row.
 */
public class GameConfigs {
	/** Whether ranking rows show the rank name before the integral, with a grade. */
	public static boolean openRank = false;
	/** The unit or title shown with each ranking row's integral. */
	public static String rankName = "";
	/** The community server's address, ending with "/". */
	public static String serverUrl = "http://localhost:8090/";
}
