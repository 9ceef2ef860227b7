// Small replacement for the locker library's keypad (thirdparty.locker.view.PasswordView): digits
// 1 to 9 and 0 in four rows, with a delete key and an OK key beside the 0. A digit is added to the
// entry and the whole entry goes to the listener; delete takes off the last digit and a long press
// on it clears the entry.
package thirdparty.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PasswordView extends LinearLayout {

    private static final String DELETE = "\u232B";
    private static final String OK = "OK";

    private final List<Button> buttons = new ArrayList<Button>();
    private final LinearLayout lastRow;
    private String password = "";
    private PasswordViewListener listener;
    private boolean tactileFeedback;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", DELETE, "0", OK };
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            row.addView(createKey(keys[i]), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        lastRow = row;
    }

    private Button createKey(final String key) {
        Button button = new Button(getContext());
        button.setText(key);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback(v);
                onKey(key);
            }
        });
        if (!Character.isDigit(key.charAt(0))) {
            button.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    feedback(v);
                    if (DELETE.equals(key)) {
                        password = "";
                        if (listener != null) listener.onBackButtonLong();
                    } else if (listener != null) {
                        listener.onOkButtonLong();
                    }
                    return true;
                }
            });
        }
        buttons.add(button);
        return button;
    }

    private void feedback(View v) {
        if (tactileFeedback) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    private void onKey(String key) {
        if (DELETE.equals(key)) {
            if (password.length() > 0) {
                password = password.substring(0, password.length() - 1);
            }
            if (listener != null) listener.onBackButton();
        } else if (OK.equals(key)) {
            if (listener != null) listener.onOkButton();
        } else {
            boolean starting = password.length() == 0;
            password += key;
            if (listener != null) {
                if (starting) listener.onStart();
                listener.onNumberButton(password);
            }
        }
    }

    public void setListener(PasswordViewListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public void clearPassword() {
        password = "";
    }

    /** Colours the key labels with the colour (or colour state list) resource given. */
    public void setButtonTextColors(int colorRes) {
        for (Button button : buttons) {
            button.setTextColor(getResources().getColorStateList(colorRes));
        }
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** Puts the OK key on the left of the 0 and the delete key on its right, or back again. */
    public void setSwitchButtons(boolean switched) {
        View left = lastRow.getChildAt(0);
        boolean isSwitched = OK.equals(((Button) left).getText().toString());
        if (switched != isSwitched) {
            View right = lastRow.getChildAt(2);
            lastRow.removeView(left);
            lastRow.removeView(right);
            lastRow.addView(right, 0, left.getLayoutParams());
            lastRow.addView(left, right.getLayoutParams());
        }
    }
}
