package com.telterio.ccd.module.circle;

/**
 * One cell of the publish screen's image grid: type "data" is a chosen image at path, type
 * "addimg" is the add button.
 */
public class ImgFileContent {
    private String type;
    private int id;
    private String path;

    public ImgFileContent(String type, int id, String path) {
        this.type = type;
        this.id = id;
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
