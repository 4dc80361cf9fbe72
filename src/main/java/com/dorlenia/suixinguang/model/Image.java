/*
 * Holds one picture's path, id, name, format, size and main flag as set by the constructor. Only
 * the path can be read back, through getPath.
 */
package com.dorlenia.suixinguang.model;

/**
 * 图片
 */
public class Image {
    private String path;
    private int id;
    private String name;
    private String format;
    private int width;
    private int height;
    private boolean isMain;

    public Image(String path, int id, String name, String format, int width, int height, boolean isMain) {
        this.path = path;
        this.id = id;
        this.name = name;
        this.format = format;
        this.width = width;
        this.height = height;
        this.isMain = isMain;
    }

    public String getPath() {
        return path;
    }
}
