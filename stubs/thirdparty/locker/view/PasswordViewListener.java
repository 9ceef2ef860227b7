// Small replacement for the locker library's keypad callbacks (thirdparty.locker.view
// .PasswordViewListener). The digit callbacks get the whole entry typed so far.
package thirdparty.locker.view;

public interface PasswordViewListener {

    /** A new entry begins: its first digit was tapped. */
    void onStart();

    void onNumberButton(String password);

    void onBackButton();

    void onBackButtonLong();

    void onOkButton();

    void onOkButtonLong();
}
