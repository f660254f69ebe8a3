package org.cocos2dx.lua.sdk;

/**
 * Keys for the SDK views built by SDKViewManager.
 */
public enum SDKViewEnum {
    VIEW_REG, // 注册
    VIEW_LOGIN, // 登录
    VIEW_BIND_EMAIL, // 绑定邮箱
    VIEW_RESET_PASSWORD, // 修改密码
    VIEW_USER_CENTER, // 用户中心
    /**
     * Kept outside the view map by showLoading.
     */
    VIEW_LOADING, // 登录中..
}
