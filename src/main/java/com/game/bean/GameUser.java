package com.game.bean;

/** The signed-in player, as the community server names it. */
public class GameUser {
	/**
	 * Taken from the login answer with optString, so either value is "" when the server leaves it
	 * out.
	 */
	public String uid;
	public String nickname;

	public GameUser(String uid, String nickname) {
		this.uid = uid;
		this.nickname = nickname;
	}
}
