/*
 * Holds the user's avatar url and parent name as settable fields, read and written through plain
 * getters and setters.
 */
package com.ps.gsp.gatherstudypithy.bean;

public class UserInfo {
    private String headImgUrl;
    private String parentName;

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
}
