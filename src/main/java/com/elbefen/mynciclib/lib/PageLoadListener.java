/*
 * Single-method callback that receives an int position.
 */
package com.elbefen.mynciclib.lib;

public interface PageLoadListener {
	void PageStart(int position);
}
