/*
 * JavaScript calls that WebScriptRunner evaluates in a WebView, each paired with a numeric id for
 * lookup.
 */
package com.quick.gamebooster.lock;

public enum ScriptCommand {
	START_GAME(1, "startGame()"),
	PAUSE_GAME(2, "pauseGame()");

	private int id;
	private String command;

	private ScriptCommand(final int id, final String command) {
		this.id = id;
		this.command = command;
	}

	public int getId() {
		return this.id;
	}

	public String getCommand(){ return this.command;}
}
