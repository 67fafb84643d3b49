/*
 * Pairs a key string with a content string in two public fields.
 */
package com.elbefen.mynciclib.helper;

public class WebServiceData {
    public String key = "";
    public String content = "";
    public WebServiceData(String key, String content){
        this.key = key;
        this.content = content;
    }
}
