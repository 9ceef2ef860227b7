/*
 * Relays WebView events to the GameView's GameListener, when one is set: load progress, the page
 * title, and game start and game over signals carried in JavaScript alerts.
 */
package com.quick.gamebooster.view;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quick.gamebooster.lock.Callback;
import com.quick.gamebooster.lock.CallbackParser;

import org.json.JSONObject;

class GameChromeClient extends WebChromeClient {

		GameChromeClient(GameView client) {
			gameView = client;
		}

		final GameView gameView;

	@Override
	    public void onProgressChanged(WebView view, int newProgress) {
			if(gameView.client != null){
				gameView.client.onGameLoading(newProgress);
			}

	    }

	 @Override
	 public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result){
			if(gameView.client != null) {
				JSONObject object = new JSONObject();
				// object is handed to the parser and afterwards read for "params". That value goes
				// to onGameOver, or null if it is missing or not a JSONObject.
				Callback type = CallbackParser.getInstance().parseCallback(message, object);
				JSONObject params = null;
				switch (type) {
					case GAME_STARTED:
						gameView.client.onGameStart();
						break;
					case GAME_OVER:
						{
							try {
								params = (JSONObject) object.get("params");
							} catch (Exception e) {
                            }

							gameView.client.onGameOver(params);
						}
						break;
					default:
						break;
				}
			}
			// The alert is always confirmed and true is returned, so no dialog is shown and the
			// page's script carries on, whether or not a listener exists.
			result.confirm();
			return true;
	 }

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if(gameView.client != null) {
			gameView.client.onReceiveTitle(title);
		}
	}
}
