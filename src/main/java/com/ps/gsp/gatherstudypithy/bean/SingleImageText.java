package com.ps.gsp.gatherstudypithy.bean;

/**
 * A menu entry: a drawable resource and its label.
 */
public class SingleImageText {
    private int imgId;
    private String text;

    public SingleImageText(int imgResId, String text) {
        this.imgId = imgResId;
        this.text = text;
    }

    public int getImgId() {
        return imgId;
    }

    public String getText() {
        return text;
    }
}
