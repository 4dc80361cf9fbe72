/*
 * One row of a person or product list, built by one of two constructors that fill different
 * fields. Whatever a constructor skips keeps Java's default of 0, false or null.
 */
package com.dorlenia.suixinguang.model;

/**
 * 列表里的一个人或宝贝
 */
public class PersonAndProduction {
    private int id;
    private String name;
    private String category;
    private boolean skRmd;
    private int likeCount;
    private int price;
    private String imagePath;
    private int storeId;
    private String storeName;

    /** 用户收藏的宝贝 */
    public PersonAndProduction(int id, String name, int storeId, String storeName, String category, String imagePath) {
        // Leaves skRmd false and likeCount and price at 0, so getPrice returns 0 for saved
        // entries.
        this.id = id;
        this.name = name;
        this.storeId = storeId;
        this.storeName = storeName;
        this.category = category;
        this.imagePath = imagePath;
    }

    /** 店铺的作品、猜你喜欢 */
    public PersonAndProduction(int id, String name, String category, boolean skRmd, int likeCount, int price, String imagePath) {
        // Leaves storeId at 0 and storeName null. Neither of them has a getter, and likeCount has
        // none either.
        this.id = id;
        this.name = name;
        this.category = category;
        this.skRmd = skRmd;
        this.likeCount = likeCount;
        this.price = price;
        this.imagePath = imagePath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public boolean getSkRmd() {
        return skRmd;
    }

    public int getPrice() {
        return price;
    }

    public String getImagePath() {
        return imagePath;
    }
}
