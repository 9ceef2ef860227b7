/*
 * Forwards page load failures and completion to the GameView's listener when one is set, and keeps
 * every link navigation inside the WebView.
 */
package com.quick.gamebooster.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class GameWebViewClient extends WebViewClient {

    GameWebViewClient(GameView client) {
        gameView = client;
    }

    final GameView gameView;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(gameView.client != null){
            gameView.client.onLoadFail();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        if(gameView.client != null){
            gameView.client.onLoadFinish();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load each URL itself.
        return false;
    }
}
