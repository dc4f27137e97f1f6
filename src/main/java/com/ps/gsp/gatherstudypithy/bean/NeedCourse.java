/*
 * Holds two option lists: price choices as plain strings and lesson categories as entries with a
 * name and a numeric id. Both lists start empty, so they can be shown as empty choices before any
 * data is set.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getBackNeedCourse.
 */
public class NeedCourse {
    private List<String> priceList = new ArrayList<>();
    private List<LessonCategoryListBean> lessonCategoryList = new ArrayList<>();

    public List<String> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<String> priceList) {
        this.priceList = priceList;
    }

    public List<LessonCategoryListBean> getLessonCategoryList() {
        return lessonCategoryList;
    }

    public void setLessonCategoryList(List<LessonCategoryListBean> lessonCategoryList) {
        this.lessonCategoryList = lessonCategoryList;
    }

    public static class LessonCategoryListBean {
        private String categoryName;
        /**
         * Defaults to 0 when unset, so 0 cannot be told apart from a real category id of 0.
         */
        private int id;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
