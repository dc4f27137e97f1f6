/*
 * Holds the course category list; each entry pairs an int id with a display name, with no logic.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getCourseCategoryList.
 */
public class CourseCategory {
    /**
     * Starts empty, so reading it before it is set yields no categories.
     */
    private List<LessonCategoryListBean> lessonCategoryList = new ArrayList<>();

    public List<LessonCategoryListBean> getLessonCategoryList() {
        return lessonCategoryList;
    }

    public void setLessonCategoryList(List<LessonCategoryListBean> lessonCategoryList) {
        this.lessonCategoryList = lessonCategoryList;
    }

    public static class LessonCategoryListBean {
        private int id;
        private String categoryName;

        /**
         * Leaves id 0 and categoryName null until the setters run.
         */
        public LessonCategoryListBean() {
        }

        /**
         * Fills both fields at once, for entries built in code rather than through setters.
         */
        public LessonCategoryListBean(int id, String categoryName) {
            this.id = id;
            this.categoryName = categoryName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }
    }
}
