/*
 * A shop record filled to three depths by three constructors. One builds a saved shop with just
 * id, name, category and one image. One builds list rows with place, coordinates, price and like
 * count. The third serves the detail page: it chains to the list constructor and adds the rest.
 * Fields a constructor skips keep their defaults, which is null for strings and Boolean flags and
 * 0 for numbers.
 */
package com.dorlenia.suixinguang.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺。坐标 X 是经度，Y 是纬度。
 */
public class Shop {
    private int id;
    private String name;
    private String subName;
    private String openTime;
    private String telephone;
    private String brand;
    private String area;
    private String address;
    private String intro;
    private String activities;
    /**
     * Boolean wrappers, unlike primitives, start as null when a constructor does not set them.
     */
    private Boolean active;
    private String country;
    private String city;
    private String district;
    private String tags;
    private double coordinateX;
    private double coordinateY;
    private int avgPrice;
    private String spec;
    private int likeCount;
    private String category;
    private Boolean isFavor;
    private Boolean isLike;
    public List<Image> images = new ArrayList<>();

    /** 用户收藏的店铺，只有一张图 */
    public Shop(int id, String name, String imagePath, String category) {
        this.id = id;
        this.name = name;
        this.category = category;
        // The one image gets id 0, no name or format, a size of 0 × 0 and the main flag set.
        images.add(new Image(imagePath, 0, null, null, 0, 0, true));
    }

    /** 店铺列表 */
    public Shop(int id, String name, String subName, String country, String city, String district, String tags,
                double coordinateX, double coordinateY, int avgPrice, String spec, int likeCount) {
        // Leaves images empty and category null. For shops built here, getOpenTime, getTelephone,
        // getAddress and getActivities return null.
        this.id = id;
        this.name = name;
        this.subName = subName;
        this.country = country;
        this.city = city;
        this.district = district;
        this.tags = tags;
        this.coordinateX = coordinateX;
        this.coordinateY = coordinateY;
        this.avgPrice = avgPrice;
        this.spec = spec;
        this.likeCount = likeCount;
    }

    /** 店铺详情 */
    public Shop(int id, String name, String subName, String openTime, String telephone, String brand, String area,
                String address, String intro, String activities, Boolean active, String country, String city,
                String district, String tags, double coordinateX, double coordinateY, int avgPrice, String spec,
                int likeCount, String category, Boolean isFavor, Boolean isLike) {
        // this(...) must come first in a Java constructor, so the list fields are set before the
        // detail-only ones.
        this(id, name, subName, country, city, district, tags, coordinateX, coordinateY, avgPrice, spec, likeCount);
        this.openTime = openTime;
        this.telephone = telephone;
        this.brand = brand;
        this.area = area;
        this.address = address;
        this.intro = intro;
        this.activities = activities;
        this.active = active;
        this.category = category;
        this.isFavor = isFavor;
        this.isLike = isLike;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getAddress() {
        return address;
    }

    public String getActivities() {
        return activities;
    }

    public String getTags() {
        return tags;
    }

    public double getCoordinateX() {
        return coordinateX;
    }

    public double getCoordinateY() {
        return coordinateY;
    }

    public int getAvgPrice() {
        return avgPrice;
    }

    public String getSpec() {
        return spec;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Unboxes isLike, so it throws NullPointerException unless the shop came from the detail
     * constructor with a non-null isLike.
     */
    public boolean isLike() {
        return isLike;
    }
}
