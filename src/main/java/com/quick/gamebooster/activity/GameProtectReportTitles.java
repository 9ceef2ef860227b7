/*
 * Fixed map from the "parent_type" origins that GameProtectActivity recognises to the analytics
 * event names it logs.
 */
package com.quick.gamebooster.activity;

import java.util.HashMap;

final class GameProtectReportTitles extends HashMap<String,String> {
	GameProtectReportTitles() {
		this.put("from_data_page", "游戏保护锦囊-数据页");
		this.put("from_notification", "游戏保护锦囊-通知栏");
	}
}
