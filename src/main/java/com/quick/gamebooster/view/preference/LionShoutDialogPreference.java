/*
 * Preference that opens a list dialog: SingleChoiceDialog when choiceMode is 0, or
 * MultiChoiceDialog when it is 1. The dialog is seeded with the entries that match the current
 * value. On dismissal, onDismiss reads the checked rows back, turns them into entry values and
 * hands them to setValue. setValue persists the string, notifies the change listener and, in
 * single mode, updates the summary. Multiple choices are stored as one comma-joined string and
 * split again when the next dialog opens.
 */
package com.quick.gamebooster.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Log;

import com.quick.gamebooster.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LionShoutDialogPreference extends Preference implements
		DialogInterface.OnDismissListener {

	// 0: single choice, 1: multiple choice
	private int choiceMode;
	private CharSequence[] entries;
	private CharSequence[] entrySummaries;
	/**
	 * When nonzero, a string resource formatted with the selected entry's label as its argument.
	 * When 0, the label itself is the summary.
	 */
	private int summaryResId;

	private CharSequence[] entryValues;
	private String value;
	/**
	 * Makes the first setValue persist even when the value equals the initial null.
	 */
	private boolean valueSet;
	private Dialog dialog;
	private String key;

	@Override
	protected void onClick() {
		// While a dialog is showing, a click opens no second one.
		if (dialog != null && dialog.isShowing()) {
		} else {
			showDialog(null);
		}
	}

	protected void showDialog(Bundle state) {
		// The preference's context must be an Activity, both for this cast and for the isFinishing
		// check below.
		Activity context = (Activity) getContext();
		if (choiceMode == 0) {
			dialog = new SingleChoiceDialog(context, entries, entrySummaries,
					getValueIndex(), key);
		} else if (choiceMode == 1) {
			dialog = new MultiChoiceDialog(context, entries, entrySummaries,
					getValueIndexes(), key);
		} else {
			throw new RuntimeException("Choice mode is invalid.");
		}

		dialog.setOnDismissListener(this);

		// Nothing is shown into a finishing activity. Failures from show are logged, not thrown.
		if (!context.isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				Logger.d("error", Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface d) {
		if (choiceMode == 0) {
			int index = ((SingleChoiceDialog) d).getCheckedIndex();
			// -1 means no row was ever checked, for example when the value matched no entry and
			// the user closed the dialog without tapping. The first entry is then stored.
			if (index == -1) {
				index = 0;

			}
			setValue(entryValues[index].toString());
		} else {
			List<Integer> checkedIndexes = ((MultiChoiceDialog) d)
					.getCheckedIndexes();
			// Example: checked rows [0, 2] with entry values a, b, c build "a,c".
			String tmp = "";
			for (int i = 0; i < checkedIndexes.size(); i++) {
				tmp += entryValues[checkedIndexes.get(i)].toString();
				if (i < checkedIndexes.size() - 1) {
					tmp += ",";
				}
			}
			setValue(tmp);
		}

		// Cleared so the next click can open a fresh dialog.
		dialog = null;
	}

	private int getValueIndex() {
		return findIndexOfValue(value);
	}

	private List<Integer> getValueIndexes() {
		List<Integer> indexes = new ArrayList<Integer>();
		if (value != null) {
			// Parts that match no entry become -1, which checks no row in MultiChoiceDialog.
			String[] array = value.split(",");
			for (String str : array) {
				indexes.add(findIndexOfValue(str));
			}
		}

		return indexes;
	}

	public int findIndexOfValue(String value) {
		if (value != null && entryValues != null) {
			// Because the search runs from the end, the last matching index wins when values are
			// duplicated. A null value, null entry values or no match give -1.
			for (int i = entryValues.length - 1; i >= 0; i--) {
				if (entryValues[i].equals(value)) {
					return i;
				}
			}
		}
		return -1;
	}

	public void setValue(String value) {
		final boolean changed = !TextUtils.equals(this.value, value);
		// Persists on a real change or on the very first call. The listener hears only real
		// changes, and its boolean result does not veto the value.
		if (changed || !valueSet) {
			this.value = value;
			valueSet = true;
			persistString(value);
			if (changed) {
				OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
				if (listener != null) {
					listener.onPreferenceChange(this, value);
				}
			}
		}

		// Only single mode shows the chosen label as the summary. A value with no matching entry
		// clears the summary.
		if (choiceMode == 0) {
			int index = findIndexOfValue(value);
			if (index == -1) {
				setSummary(null);
			} else {
				if (summaryResId == 0) {
					setSummary(entries[index]);
				} else {
					setSummary(getContext().getString(summaryResId,
							entries[index]));
				}
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the stored string is read with the current value as the fallback.
		// Otherwise the XML default from onGetDefaultValue is applied.
		setValue(restoreValue ? getPersistedString(value)
				: (String) defaultValue);
	}

	protected LionShoutDialogPreference() {
		super(null);
	}

}
