/*
 * Wraps the search reply as a list of hits. Each hit carries an image, a name, a one-letter type
 * and an id. What the id refers to depends on the type.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of search.
 */
public class SearchHomeBean {
    /**
     * Starts empty, so a reply without results iterates as no hits.
     */
    private List<ResultListBean> resultList = new ArrayList<>();

    public List<ResultListBean> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultListBean> resultList) {
        this.resultList = resultList;
    }

    /**
     * type: A agency, Z help lesson, P group lesson; id is the agency or lesson id.
     */
    public static class ResultListBean {
        private String image;
        private String name;
        /**
         * Defaults to an empty string, so comparing a hit's type against a letter does not meet
         * null unless the setter was given null.
         */
        private String type = "";
        /**
         * Primitive: a hit without an id reads as 0.
         */
        private int id;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
