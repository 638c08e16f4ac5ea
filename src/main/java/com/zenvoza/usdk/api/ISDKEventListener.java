/*
 * Codes 21 to 26 with their data, which is null where none is noted.
 */
package com.zenvoza.usdk.api;

/**
 * Set by the game on the plugin to hear its events.
 */
public interface ISDKEventListener {

    int LOGIN_SUCCESS = 21; // data: UserInfo
    int LOGIN_FAILED = 22; // data: message
    int LOGOUT = 23;
    int PAY_SUCCESS = 24;
    int PAY_FAILED = 25; // data: message
    int PAY_CANCEL = 26;

    /**
     * Called on the thread of sendEvent; events sent while no listener is set are dropped.
     */
    void onEvent(int code, Object data);
}
