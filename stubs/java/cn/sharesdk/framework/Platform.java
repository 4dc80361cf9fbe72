// Stand-in for ShareSDK's share platform; Android's share chooser has no platforms of its own.
package cn.sharesdk.framework;

public class Platform {
    public static class ShareParams {
    }
}
