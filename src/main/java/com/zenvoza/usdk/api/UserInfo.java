/*
 * Immutable id and token that the game gets with LOGIN_SUCCESS and from getCurrentUser.
 */
package com.zenvoza.usdk.api;

public class UserInfo {

    private final String userId;
    private final String token;

    public UserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
