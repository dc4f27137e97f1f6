/*
 * Models a three-level region tree as nested beans: each top-level entry holds second-level
 * entries, and each of those holds third-level entries. Every level has a numeric code and a full
 * name. Every level's toString returns that name, so the entries can be handed straight to a
 * picker. Lists start empty, so walking a reply that omits a level yields no items instead of a
 * null.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getPcdList: province -> city -> district. toString() gives fullName for the picker.
 */
public class PcdBean {
    /**
     * Empty by default. Iterating it right after construction or after a reply without the key
     * does nothing, unless setResultList is given null.
     */
    private List<ResultListBean> resultList = new ArrayList<>();

    public List<ResultListBean> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultListBean> resultList) {
        this.resultList = resultList;
    }

    /**
     * Top level. Its list holds the next level down.
     */
    public static class ResultListBean {
        private int code;
        private String fullName = "";
        private List<ListBeanX> list = new ArrayList<>();

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public List<ListBeanX> getList() {
            return list;
        }

        public void setList(List<ListBeanX> list) {
            this.list = list;
        }

        /**
         * Returns only the name, never the code. A picker that shows this object displays the name
         * and the caller looks up code itself.
         */
        @Override
        public String toString() {
            return fullName;
        }

        /**
         * Middle level, shaped like its parent but holding ListBean children.
         */
        public static class ListBeanX {
            private int code;
            private String fullName = "";
            private List<ListBean> list = new ArrayList<>();

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getFullName() {
                return fullName;
            }

            public void setFullName(String fullName) {
                this.fullName = fullName;
            }

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            @Override
            public String toString() {
                return fullName;
            }

            /**
             * Leaf level: code and name only, with no child list.
             */
            public static class ListBean {
                private int code;
                private String fullName = "";

                public int getCode() {
                    return code;
                }

                public void setCode(int code) {
                    this.code = code;
                }

                public String getFullName() {
                    return fullName;
                }

                public void setFullName(String fullName) {
                    this.fullName = fullName;
                }

                @Override
                public String toString() {
                    return fullName;
                }
            }
        }
    }
}
