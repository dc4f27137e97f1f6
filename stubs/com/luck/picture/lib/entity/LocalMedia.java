// Stand-in for the picture selector's LocalMedia (com.luck.picture.lib.entity): one picked image,
// copied to a local file. There is no cropping or compressing here, so every path names that file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return path;
    }

    public String getCutPath() {
        return path;
    }
}
