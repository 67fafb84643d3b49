/*
 * Connects a MyKeyboardView_Num to an EditText: the constructor registers a key listener on the
 * pad, and each key string it reports is inserted at the cursor or, for the delete key, removes
 * the character before it. setType shows "X" on the pad's extra key for TYPE_IDCARD and blanks it
 * otherwise; showKeyboard, hideKeyboard and isShowKeyboard only switch or read the pad's
 * visibility.
 */
package com.telterio.ccd.view.keynumber;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * Types into an EditText from a MyKeyboardView_Num. Type 0 is a phone number (digits only),
 * type 1 an ID-card number (digits and X).
 */
public class CustomKeyboard_Num {

    public interface KeyListener {
        void onkeydel();
    }

    public static final int TYPE_PHONE = 0;
    public static final int TYPE_IDCARD = 1;

    private Context context;
    private MyKeyboardView_Num keyboardView;
    private EditText editText;
    private int type;
    private KeyListener keyListener;

    public CustomKeyboard_Num(Context context, MyKeyboardView_Num keyboardView, EditText editText, int type) {
        this.context = context;
        this.keyboardView = keyboardView;
        this.editText = editText;
        // Must run after keyboardView is assigned, as setType writes to the pad.
        setType(type);
        keyboardView.setOnNumKeyListener(new MyKeyboardView_Num.OnNumKeyListener() {
            @Override
            public void onKey(String key) {
                inputKey(key);
            }
        });
    }

    private void inputKey(String key) {
        if (editText == null) return;
        Editable editable = editText.getText();
        // A missing cursor gives -1, clamped to 0 so input goes to the start of the text.
        int start = Math.max(editText.getSelectionStart(), 0);
        if (MyKeyboardView_Num.KEY_DELETE.equals(key)) {
            // Nothing is deleted at the start of the text, yet the delete listener still fires.
            if (editable.length() > 0 && start > 0) {
                editable.delete(start - 1, start);
            }
            if (keyListener != null) keyListener.onkeydel();
        } else {
            editable.insert(start, key);
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setType(int type) {
        this.type = type;
        keyboardView.setExtraKey(type == TYPE_IDCARD ? "X" : "");
    }

    public void setOnkeyDelListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    public boolean isShowKeyboard() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }
}
