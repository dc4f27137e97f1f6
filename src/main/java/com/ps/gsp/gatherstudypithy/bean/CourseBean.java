/*
 * Wraps the home course list: a list of LessonListBean entries, each a plain set of lesson fields
 * with getters and setters and no logic.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getHomeCourseList.
 */
public class CourseBean {
    /**
     * Starts empty, so an unset list iterates zero times rather than throwing.
     */
    private List<LessonListBean> lessonList = new ArrayList<>();

    public List<LessonListBean> getLessonList() {
        return lessonList;
    }

    public void setLessonList(List<LessonListBean> lessonList) {
        this.lessonList = lessonList;
    }

    /**
     * lessonType: T001 group-buy, T002 help.
     */
    public static class LessonListBean {
        private String lessonImg;
        private String lessonName;
        /**
         * Price and browseNumber are Strings; parse them before any arithmetic.
         */
        private String price;
        private String browseNumber;
        /**
         * Defaults to "" so lessonType.equals(...) works when never set; a null passed to the
         * setter undoes that.
         */
        private String lessonType = "";
        /**
         * An int here, though LessonCollageBean.collageNumber in CourseDetail is a String, so
         * moving the value between them needs a conversion.
         */
        private int collageNumber;
        /**
         * 0 until set.
         */
        private int lessonId;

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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getBrowseNumber() {
            return browseNumber;
        }

        public void setBrowseNumber(String browseNumber) {
            this.browseNumber = browseNumber;
        }

        public String getLessonType() {
            return lessonType;
        }

        public void setLessonType(String lessonType) {
            this.lessonType = lessonType;
        }

        public int getCollageNumber() {
            return collageNumber;
        }

        public void setCollageNumber(int collageNumber) {
            this.collageNumber = collageNumber;
        }

        public int getLessonId() {
            return lessonId;
        }

        public void setLessonId(int lessonId) {
            this.lessonId = lessonId;
        }
    }
}
