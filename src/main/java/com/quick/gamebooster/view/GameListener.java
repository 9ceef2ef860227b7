/*
 * Callbacks a host receives for page title, loading, and game start and end.
 */
package com.quick.gamebooster.view;

import org.json.JSONObject;

public interface GameListener {
	public void onReceiveTitle(String title);
	public void onLoadFinish();
	public void onLoadFail();
	public void onGameLoading(double i);
	public void onGameStart();
	public void onGameOver(JSONObject result);
}
