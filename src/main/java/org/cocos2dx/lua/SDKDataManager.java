/*
 * Process-wide static login state for email, uid, token and the guest and login flags; reset()
 * returns every field to an empty string or false.
 */
package org.cocos2dx.lua;

public class SDKDataManager {
    public static String _email = "";
    public static String _uid = "";
    public static String _token = "";
    public static boolean _isGuest = false;
    public static boolean _isLogin = false;

    public static void reset() {
        _email = "";
        _uid = "";
        _token = "";
        _isGuest = false;
        _isLogin = false;
    }
}
