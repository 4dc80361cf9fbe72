/*
 * A product's details as the one constructor sets them. Only category, name, stock, intro and
 * price can be read back, and the images list starts empty for callers to fill.
 */
package com.dorlenia.suixinguang.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝贝（产品）
 */
public class Production {
    private String category;
    private int id;
    private String name;
    private int storeId;
    private String storeCategory;
    /**
     * Stock is kept as text, not as a number.
     */
    private String stock;
    private String intro;
    private String tags;
    private int likeCount;
    private int price;
    /**
     * Public and mutable. The constructor never adds to it, so it stays empty until code outside
     * this class adds images.
     */
    public List<Image> images = new ArrayList<>();

    public Production(String category, int id, String name, int storeId, String storeCategory, String stock,
                      String intro, String tags, int likeCount, int price) {
        this.category = category;
        this.id = id;
        this.name = name;
        this.storeId = storeId;
        this.storeCategory = storeCategory;
        this.stock = stock;
        this.intro = intro;
        this.tags = tags;
        this.likeCount = likeCount;
        this.price = price;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getStock() {
        return stock;
    }

    public String getIntro() {
        return intro;
    }

    public int getPrice() {
        return price;
    }
}
