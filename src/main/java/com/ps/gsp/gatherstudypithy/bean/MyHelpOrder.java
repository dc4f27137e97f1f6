/*
 * Models the parent's own help-free orders: each entry holds the lesson image, name and price
 * text, a helper count, help and lesson ids, and a url. The outer list starts empty while the
 * entry fields have no defaults, so strings are null and ints are 0 until set.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getMyFreeList.
 */
public class MyHelpOrder {
    private List<MyHelpFreeOrdersListBean> myHelpFreeOrdersList = new ArrayList<>();

    public List<MyHelpFreeOrdersListBean> getMyHelpFreeOrdersList() {
        return myHelpFreeOrdersList;
    }

    public void setMyHelpFreeOrdersList(List<MyHelpFreeOrdersListBean> myHelpFreeOrdersList) {
        this.myHelpFreeOrdersList = myHelpFreeOrdersList;
    }

    /**
     * number = helpers still needed; url = share page base.
     */
    public static class MyHelpFreeOrdersListBean {
        private String lessonImg;
        private String lessonName;
        /**
         * The price is text, so its formatting is kept exactly as received and it has to be parsed
         * before any arithmetic.
         */
        private String lessonPrice;
        private int number;
        /**
         * helpId and lessonId are separate ints that default to 0, so a value of 0 cannot tell an
         * unset id from a real id of 0.
         */
        private int helpId;
        private int lessonId;
        /**
         * Stored as given; this class neither joins it with helpId or lessonId nor checks it.
         */
        private String url;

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

        public String getLessonPrice() {
            return lessonPrice;
        }

        public void setLessonPrice(String lessonPrice) {
            this.lessonPrice = lessonPrice;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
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
    }
}
