// Stand-in for ShareSDK, the sharing service, which can't be had here. Sharing goes through
// Android's own share chooser (OnekeyShare.show), so there is nothing to start or stop.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
