/*
 * Holds the logged-in parent's id, avatar url, name and access token as plain strings with no
 * defaults, so each stays null until its setter runs.
 */
package com.ps.gsp.gatherstudypithy.bean;

/**
 * Data of login; userId empty means logged out.
 */
public class LoginBean {
    /**
     * Null until set, which differs from the empty string, so an emptiness check on a new instance
     * needs a null check first.
     */
    private String userId;
    private String headImgUrl;
    private String parentName;
    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
