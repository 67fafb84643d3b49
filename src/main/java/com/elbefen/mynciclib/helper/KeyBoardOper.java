/*
 * Opens, hides and queries the soft keyboard through InputMethodManager.
 */
package com.elbefen.mynciclib.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开、关闭与状态
 */
public class KeyBoardOper {

	public static void showKeyBoard(Context context, EditText editText) {
		// Focus comes first because the input method serves the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 输入框获得焦点并打开键盘
	 */
	public static void editTextShowKeyBoard(EditText editText) {
		// Makes the field focusable in both modes first, so requestFocus can succeed on a field
		// that was not focusable.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		showKeyBoard(editText.getContext(), editText);
	}

	public static void hideKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window works here, since only its window token is used.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 当前窗口的焦点控件是否连着输入法
	 */
	public static boolean isKeyBoardOpen(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (context instanceof Activity) {
			View focus = ((Activity) context).getCurrentFocus();
			return focus != null && imm.isActive(focus);
		}
		// Without an Activity there is no focused view to ask about, so the manager's general
		// state is used.
		return imm.isActive();
	}
}
