/*
 * Wraps a single-line EditText that fills the width and shows the platform's search hint, forwards
 * its text changes to a TextChangeListener, and gives the current text as a trimmed, lower-cased
 * search key.
 */
package com.quick.gamebooster.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A one-line search box. Its screen filters the list on each change of the text.
 */
public class SearchView extends LinearLayout {

    private final EditText editText;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(android.R.string.search_go);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each call adds another watcher and keeps earlier ones, so calling it twice sends every
     * change to both listeners.
     */
    public void setSearchViewListener(final TextChangeListener listener) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.afterTextChanged(s);
            }
        });
    }

    /**
     * Trimmed and lower-cased, as the screens match it against lower-cased app names.
     */
    public String getSearchKey() {
        // Lower-casing follows the default locale; "  Candy " gives "candy".
        return editText.getText().toString().trim().toLowerCase();
    }
}
