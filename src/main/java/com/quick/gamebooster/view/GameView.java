/*
 * A WebView that hosts a script-driven game page. setupSettings turns on JavaScript, DOM storage,
 * file access and the app cache, and installs clients whose page-finished callback marks the view
 * ready. Call loadGame first; startGame sends the START_GAME command through the WebScriptRunner
 * singleton only once a page has finished loading.
 */
package com.quick.gamebooster.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quick.gamebooster.lock.ScriptCommand;
import com.quick.gamebooster.lock.WebScriptRunner;

public class GameView extends WebView{
	private String TAG = "JSGameView"; 
	private Context context;
	private boolean ready;
	GameListener client;
	public GameView(Context context) {
		super(context);
		this.context = context;
		setupSettings();
		
	}
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupSettings();
	}
	
	public void setClient(GameListener client) {
		this.client = client;
	}
	
	public void loadGame(final String url) {
		
		loadUrl(url);
	}
	public void startGame() {
		
		// Before the first page finishes, this call does nothing and nothing is queued.
		if (ready) {
			WebScriptRunner.getInstance().execCommand(this, ScriptCommand.START_GAME);
		}
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupSettings() {
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
        getSettings().setDisplayZoomControls(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        
        setWebChromeClient(new GameChromeClient(this));
        setWebViewClient(new GameWebViewClient(this) {
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		// This flag is never reset, so after the first load, later loads count as ready at
        		// once.
        		ready = true;
        		super.onPageFinished(view, url);
        	}
        });
	}
	
	
}
