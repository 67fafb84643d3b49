/*
 * Declares one callback that gives its implementer an update's content as a string.
 */
package com.elbefen.mynciclib.helper;

public interface UpdateInterface {
    void getUpdateContent(String content);
}
