/*
 * Callback for a tapped text view, passing tid, commentid, position and commentname.
 */
package com.telterio.ccd.module.circle;

import android.view.View;

public interface TextViewClickInterface {
	public void OnClick(View v ,int tid, int commentid, int position ,String commentname);
}
