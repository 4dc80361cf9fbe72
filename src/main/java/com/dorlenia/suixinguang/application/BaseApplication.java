/*
 * Runs once when the app process starts, before any activity. It restores the saved login through
 * UserSomething.initUser, then sets up the shared ImageLoader with default settings so list
 * screens can call displayImage.
 */
package com.dorlenia.suixinguang.application;

import android.app.Application;

import com.dorlenia.suixinguang.dao.UserSomething;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动：读出保存的登录信息，初始化图片加载
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UserSomething.initUser(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
