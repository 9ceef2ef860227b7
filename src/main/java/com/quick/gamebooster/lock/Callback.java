/*
 * Callback kinds, each tied to the numeric id that CallbackParser reads from a callback string.
 */
package com.quick.gamebooster.lock;

public enum Callback {
	INVALID_COMMAND(-1),
	GAME_STARTED(1),
	GAME_OVER(2);

	private int id;

	private Callback(final int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}
}
