/*
 * Holds one url string, null until setUrl is called.
 */
package com.ps.gsp.gatherstudypithy.bean;

public class UploadImageBack {
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
