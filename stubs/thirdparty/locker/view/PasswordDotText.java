// Small replacement for the locker library's password display (thirdparty.locker.view
// .PasswordDotText): a text view that shows one dot for each character of the text it is given.
package thirdparty.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PasswordDotText extends TextView {

    public PasswordDotText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; text != null && i < text.length(); i++) {
            dots.append('\u25CF');
        }
        super.setText(dots, type);
    }
}
