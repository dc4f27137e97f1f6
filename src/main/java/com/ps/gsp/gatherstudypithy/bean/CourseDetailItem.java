/*
 * Groups one section's heading, body text and image entries into one object, reusing the image
 * entry type nested in CourseDetail; all three fields stay null until their setters run.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.List;

/**
 * One section of a lesson detail page: a title, a text and its images.
 */
public class CourseDetailItem {
    private String itemName;
    private String introduce;
    /**
     * The setter keeps the list it is given and the getter returns that same list, so changes made
     * through either one are seen by both.
     */
    private List<CourseDetail.HelpLessonBean.ImageListBean> imageList;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public List<CourseDetail.HelpLessonBean.ImageListBean> getImageList() {
        return imageList;
    }

    public void setImageList(List<CourseDetail.HelpLessonBean.ImageListBean> imageList) {
        this.imageList = imageList;
    }
}
