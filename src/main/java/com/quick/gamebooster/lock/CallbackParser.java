/*
 * Turns a callback string of the form id##json into a Callback value, using an id-to-Callback
 * table built once by a lazily created singleton. The number before the separator selects the
 * Callback, and a JSON object after it, if present, is attached to the caller's rootObj under
 * "params".
 */
package com.quick.gamebooster.lock;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.TraceUtils;

import org.json.JSONObject;

public class CallbackParser {

	private SparseArray callbacksById;
	private static volatile CallbackParser sInstance;

	private CallbackParser() {
		callbacksById = new SparseArray();
		for (Callback c : Callback.values()) {
			callbacksById.put(c.getId(), c);
		}
	}

	public static CallbackParser getInstance() {
		if (sInstance == null) {
			synchronized (CallbackParser.class) {
				if (sInstance == null) {
					sInstance = new CallbackParser();
				}
			}
		}
		return sInstance;
	}

	public Callback parseCallback(String callbackStr, JSONObject rootObj){
		Callback commandType = Callback.INVALID_COMMAND;

		// A string without "##" yields INVALID_COMMAND even when it is a bare number: "1" gives
		// INVALID_COMMAND, while "1##" gives GAME_STARTED.
		if (!TextUtils.isEmpty(callbackStr) && callbackStr.contains("##")) {
			String[] callbackStrArry = callbackStr.split("##");

			if (callbackStrArry.length >= 1) {
				// A non-numeric prefix makes Integer.valueOf throw NumberFormatException, and this
				// line is outside the try block.
				int id = Integer.valueOf(callbackStrArry[0]);
				// An id missing from the table makes SparseArray.get return null, so "5##{}"
				// returns null rather than INVALID_COMMAND.
				commandType = (Callback)callbacksById.get(id);

				// String.split drops trailing empty parts, so "2##" has length 1 and attaches no
				// params. A string with a second "##" splits into more than two parts and also
				// attaches none. "2##{\"a\":1}" returns GAME_OVER and puts {"a":1} into rootObj.
				if (callbackStrArry.length == 2) {
					try{
						JSONObject callbackParams = new JSONObject(callbackStrArry[1]);
						rootObj.put("params", callbackParams);
					}catch (Exception e){
						Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
					}
				}
			}
		}

		return commandType;
	}
}
