/*
 * A user's profile as seven strings, in the constructor order name, gender, birthday, email,
 * mobile, district and city. Email and city are stored but have no getter.
 */
package com.dorlenia.suixinguang.model;

/**
 * 用户的个人资料
 */
public class UserInfo {
    private String name;
    private String gender;
    /**
     * Birthday is kept as text, in whatever form the caller passes.
     */
    private String birthday;
    private String email;
    private String mobile;
    private String district;
    private String city;

    public UserInfo(String name, String gender, String birthday, String email, String mobile, String district, String city) {
        this.name = name;
        this.gender = gender;
        this.birthday = birthday;
        this.email = email;
        this.mobile = mobile;
        this.district = district;
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDistrict() {
        return district;
    }
}
