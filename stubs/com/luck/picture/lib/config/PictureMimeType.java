// Stand-in for the picture selector's PictureMimeType (com.luck.picture.lib.config).
package com.luck.picture.lib.config;

public class PictureMimeType {
    public static final String PNG = ".png";

    public static int ofImage() {
        return 1;
    }
}
