// The locker library's other name for its keypad callbacks (thirdparty.locker.view.KeypadListener);
// the same callbacks as PasswordViewListener.
package thirdparty.locker.view;

public interface KeypadListener extends PasswordViewListener {
}
