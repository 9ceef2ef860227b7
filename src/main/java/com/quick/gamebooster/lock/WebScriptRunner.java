/*
 * Runs ScriptCommand JavaScript in a WebView through a lazily created singleton that also builds
 * an id-to-command table. execCommand returns false below KitKat, where evaluateJavascript is
 * unavailable; otherwise it evaluates the script and discards the result.
 */
package com.quick.gamebooster.lock;

import android.os.Build;
import android.util.SparseArray;
import android.webkit.WebView;

public class WebScriptRunner {
	private SparseArray commandsById;
	private static volatile WebScriptRunner sInstance;

	private WebScriptRunner() {
		commandsById = new SparseArray();
		for (ScriptCommand c : ScriptCommand.values()) {
			commandsById.put(c.getId(), c);
		}
	}

	public static WebScriptRunner getInstance() {
		if (sInstance == null) {
			synchronized (WebScriptRunner.class) {
				if (sInstance == null) {
					sInstance = new WebScriptRunner();
				}
			}
		}
		return sInstance;
	}

	public boolean execCommand(WebView webView, final ScriptCommand command){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(command.getCommand(), null);
			return true;
		}else{
			return false;
		}
	}
}
