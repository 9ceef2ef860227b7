/*
 * Two states of the shortcut grid: in EDIT, tapping a game removes it from the grid; otherwise,
 * tapping boosts it.
 */
package com.quick.gamebooster.activity;

enum EditMode {
	NORMAL, EDIT
}
