/*
 * The current user's session. The constructor takes the id, token and SMS token, and setters can
 * change each field later; name starts null and the coordinates start at 0.0 until something sets
 * them.
 */
package com.dorlenia.suixinguang.model;

/**
 * 当前用户：登录信息、短信令牌和定位得到的位置
 */
public class User {
    private String id;
    private String token;
    private String smsToken;
    private String name;
    /**
     * Location writes latitude and longitude here from the position it finds, and reads them back
     * to pass to its callback.
     */
    private double latitude;
    private double longitude;

    public User(String id, String token, String smsToken) {
        this.id = id;
        this.token = token;
        this.smsToken = smsToken;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
