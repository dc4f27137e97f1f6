/*
 * Models an agency's lesson list, each entry holding an image, a name, a numeric id and a type
 * code that separates the two lesson kinds. The list starts empty and type starts as the empty
 * string, so entries can be listed and their type compared before every field is set.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getInstitutionCourseList.
 */
public class InstitutionCourseBean {
    private List<LessonListBean> lessonList = new ArrayList<>();

    public List<LessonListBean> getLessonList() {
        return lessonList;
    }

    public void setLessonList(List<LessonListBean> lessonList) {
        this.lessonList = lessonList;
    }

    /**
     * type: T001 group-buy, T002 help.
     */
    public static class LessonListBean {
        private String lessonImg;
        private String lessonName;
        /**
         * Empty until set, which matches neither type code, so an entry with no type falls into
         * neither kind.
         */
        private String type = "";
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

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getLessonId() {
            return lessonId;
        }

        public void setLessonId(int lessonId) {
            this.lessonId = lessonId;
        }
    }
}
