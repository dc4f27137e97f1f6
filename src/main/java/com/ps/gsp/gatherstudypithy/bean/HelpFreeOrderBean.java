/*
 * Wraps the list of help-zone lessons in one object, with each entry carrying a lesson's image,
 * name, numeric id and a draw count. The outer list starts empty rather than null, so callers can
 * iterate it when no entries were supplied.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getHelpZoneList.
 */
public class HelpFreeOrderBean {
    /**
     * Starts as an empty list; the setter replaces it by reference and can store null, after which
     * the getter returns null.
     */
    private List<LessonHelpListBean> lessonHelpList = new ArrayList<>();

    public List<LessonHelpListBean> getLessonHelpList() {
        return lessonHelpList;
    }

    public void setLessonHelpList(List<LessonHelpListBean> lessonHelpList) {
        this.lessonHelpList = lessonHelpList;
    }

    public static class LessonHelpListBean {
        private String lessonImg;
        private String lessonName;
        private int drawNumber;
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

        public int getDrawNumber() {
            return drawNumber;
        }

        public void setDrawNumber(int drawNumber) {
            this.drawNumber = drawNumber;
        }

        public int getLessonId() {
            return lessonId;
        }

        public void setLessonId(int lessonId) {
            this.lessonId = lessonId;
        }
    }
}
