package com.quick.gamebooster.view;

import android.text.Editable;

/**
 * The afterTextChanged and onTextChanged parts of TextWatcher; beforeTextChanged has no
 * counterpart.
 */
public interface TextChangeListener {
	/**
	 * 对应 {@link android.text.TextWatcher#afterTextChanged(Editable)}
	 */
	public void afterTextChanged(Editable s);

	/**
	 * 对应 {@link android.text.TextWatcher#onTextChanged(CharSequence, int ,
	 * int , int )}
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count);
}
