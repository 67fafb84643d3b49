/*
 * Click callback that receives the dialog, the clicked view and a string.
 */
package com.elbefen.mynciclib.lib;

import android.app.Dialog;
import android.view.View;

public interface BaseDialogListener {
	void OnClick(Dialog dialog, View view, String editTextStr);
}
