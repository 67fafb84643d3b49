/*
 * Callback that receives the dialog, the clicked view and an item position.
 */
package com.elbefen.mynciclib.lib;

import android.app.Dialog;
import android.view.View;

public interface BaseDialogChooseListener {
	void OnItemClick(Dialog dialog, View view, int postion);
}
