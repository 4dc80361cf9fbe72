/*
 * Mutable record for one person, tied to a store by storeId, with category, title, specialty,
 * intro, tags, price and like count, plus an attached images list. Two constructors fill either a
 * short or a full set of the scalar fields. Setters and getters then change or read those fields
 * one at a time, with no validation. toString renders the scalar fields for logging or debugging.
 */
package com.dorlenia.suixinguang.model;

import java.util.ArrayList;
import java.util.List;

public class Person {
    private int id;
    private String category;
    private String name;
    private int storeId;
    private String storeCategory;
    private String title;
    private String specialty;
    private String intro;
    private String tags;
    private double price;
    /**
     * The public images list below is created empty with each instance, so it starts non-null.
     * Callers can add to it or replace it directly; neither constructor nor toString touches it.
     */
    private int likeCount;
    // 额外的属性
    public List<Image> images = new ArrayList<>();

    /**
     * Short form: storeId stays 0, and storeCategory, title, specialty, intro and tags stay null.
     * Code that reads these through the getters on such an instance must handle those nulls.
     */
    public Person(int id, String category, String name, int likeCount, double price) {
        this.id = id;
        this.category = category;
        this.name = name;
        this.likeCount = likeCount;
        this.price = price;
    }

    /**
     * Full form covering every scalar field. Argument order must match exactly, because several
     * adjacent parameters share the String type and would be swapped silently.
     */
    public Person(int id, String category, String name, int storeId, String storeCategory, String title, String specialty, String intro, String tags, double price, int likeCount) {
        this.id = id;
        this.category = category;
        this.name = name;
        this.storeId = storeId;
        this.storeCategory = storeCategory;
        this.title = title;
        this.specialty = specialty;
        this.intro = intro;
        this.tags = tags;
        this.price = price;
        this.likeCount = likeCount;
    }

    /**
     * Null strings print as 'null' inside the quotes, for example name='null'. The images list is
     * left out.
     */
    @Override
    public String toString() {
        return "Person{" +
                "id=" + id +
                ", category='" + category + '\'' +
                ", name='" + name + '\'' +
                ", storeId=" + storeId +
                ", storeCategory='" + storeCategory + '\'' +
                ", title='" + title + '\'' +
                ", specialty='" + specialty + '\'' +
                ", intro='" + intro + '\'' +
                ", tags='" + tags + '\'' +
                ", price=" + price +
                ", likeCount=" + likeCount +
                "}";
    }

    public void setId(int id) { this.id = id; }

    public void setCategory(String category) { this.category = category; }

    public void setName(String name) { this.name = name; }

    public void setStoreId(int storeId) { this.storeId = storeId; }

    public void setStoreCategory(String storeCategory) { this.storeCategory = storeCategory; }

    public void setTitle(String title) { this.title = title; }

    public void setSpecialty(String specialty) { this.specialty = specialty; }

    public void setIntro(String intro) { this.intro = intro; }

    public void setTags(String tags) { this.tags = tags; }

    public void setPrice(double price) { this.price = price; }

    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getStoreCategory() {
        return storeCategory;
    }

    public String getTitle() {
        return title;
    }

    public String getSpecialty() {
        return specialty;
    }

    public String getIntro() {
        return intro;
    }

    public String getTags() {
        return tags;
    }

    public double getPrice() {
        return price;
    }

    public int getLikeCount() {
        return likeCount;
    }

}
