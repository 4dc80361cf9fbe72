/*
 * Holds one 精选 entry as plain mutable data: image path, id, serial number, title, short content,
 * linked store id, like count and publish time. Three constructors fill different subsets of these
 * fields. Getters and setters then read or replace each field one at a time, with no checks or
 * conversion.
 */
package com.dorlenia.suixinguang.model;

/**
 * 精选 model
 */

public class Choiceness {

    private String imagePath;//展示图片
    private int id;//项目ID
    private int serialNumber;//编号
    private String title;//标题
    private String content;//内容简略
    private int relatedStoreID;//关联商家ID
    private int likeCount;//点赞数
    /**
     * Kept as a raw string; nothing here parses or validates the time format.
     */
    private String createAt;//发布时间

    /**
     * Leaves content null and relatedStoreID 0 until their setters are called. Note that
     * serialNumber comes before title here, unlike the four-argument constructor.
     */
    public Choiceness(String imagePath, int id, int serialNumber, String title, int likeCount, String createAt) {
        this.imagePath = imagePath;
        this.id = id;
        this.serialNumber = serialNumber;
        this.title = title;
        this.likeCount = likeCount;
        this.createAt = createAt;
    }

    /**
     * Shortest form: content and createAt stay null, and likeCount and relatedStoreID stay 0. The
     * argument order differs from the other constructors, with title before serialNumber.
     */
    public Choiceness(String imagePath, int id, String title, int serialNumber) {
        this.imagePath = imagePath;
        this.id = id;
        this.title = title;
        this.serialNumber = serialNumber;
    }

    /**
     * Sets every field.
     */
    public Choiceness(String imagePath, int id, int serialNumber, String title, String content,
                      int relatedStoreID, int likeCount, String createAt) {
        this.imagePath = imagePath;
        this.id = id;
        this.serialNumber = serialNumber;
        this.title = title;
        this.content = content;
        this.relatedStoreID = relatedStoreID;
        this.likeCount = likeCount;
        this.createAt = createAt;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRelatedStoreID() {
        return relatedStoreID;
    }

    public void setRelatedStoreID(int relatedStoreID) {
        this.relatedStoreID = relatedStoreID;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

}
