/*
 * Holds one pushed message: its numeric id, title, JSON content body and an integer read flag, all
 * set by the constructor and kept in public fields.
 */
package com.telterio.ccd.mipush;

import org.json.JSONObject;

public class MsgContent {

    public long id = 0;

    public String title = "";

    public int isread = 0;

    public JSONObject content;

    public MsgContent(long id, String title, JSONObject content, int isread) {
        super();
        this.id = id;
        this.title = title;
        this.isread = isread;
        this.content = content;
    }

}
