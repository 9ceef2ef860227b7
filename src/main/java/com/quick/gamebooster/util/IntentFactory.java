/*
 * Builds an explicit intent for a class with an empty parent_type extra, adding
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.quick.gamebooster.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentFactory {
	public static Intent createActivityStartIntent(Context context, Class clazz) {
		Intent intent = new Intent(context, clazz);
		intent.putExtra("parent_type", "");
		if (!Activity.class.isAssignableFrom(context.getClass())) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return intent;
	}
}
