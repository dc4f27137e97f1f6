/*
 * Models the detail of one help order, combining its status code, countdown and lesson data with
 * the list of parents who have helped so far. The status, the helper list and each helper's avatar
 * start as empty values rather than null, so a detail with missing fields can still be read and
 * compared.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getHelpOrderDetail. number = helpers still needed; surplusTime in seconds.
 */
public class HelpOrderDetail {
    /**
     * Starts as the empty string, which matches no status code, until setStatus runs.
     */
    private String status = "";
    private int number;
    /**
     * Only setSurplusTime changes this value; nothing in this class counts it down as time passes.
     */
    private int surplusTime;
    private String lessonImg;
    private String lessonName;
    private String lessonCost;
    /**
     * Starts empty; helpers keep the order of the list given to the setter, and the getter returns
     * that same list rather than a copy.
     */
    private List<ParentDetailListBean> parentDetailList = new ArrayList<>();
    private String phone;
    private int helpId;
    private int lessonId;
    private String url;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(int surplusTime) {
        this.surplusTime = surplusTime;
    }

    public String getLessonImg() {
        return lessonImg;
    }

    public void setLessonImg(String lessonImg) {
        this.lessonImg = lessonImg;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getLessonCost() {
        return lessonCost;
    }

    public void setLessonCost(String lessonCost) {
        this.lessonCost = lessonCost;
    }

    public List<ParentDetailListBean> getParentDetailList() {
        return parentDetailList;
    }

    public void setParentDetailList(List<ParentDetailListBean> parentDetailList) {
        this.parentDetailList = parentDetailList;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getHelpId() {
        return helpId;
    }

    public void setHelpId(int helpId) {
        this.helpId = helpId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A helper; an empty headImgUrl shows the unknown avatar.
     */
    public static class ParentDetailListBean {
        /**
         * Defaults to the empty string rather than null, so an isEmpty() check on a helper built
         * without an avatar returns true instead of throwing.
         */
        private String headImgUrl = "";
        private int parentId;

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }

        public int getParentId() {
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }
    }
}
