/*
 * Models the city picker data as nested plain beans: groups of cities, each city with its
 * districts. Lists start as empty ArrayLists, so getters return non-null lists until a setter
 * replaces them, possibly with null. CityAdapter reads each city's name for rows and its initial
 * for sticky headers.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getCity: resultList[0] holds the hot cities, then one group per initial letter.
 * ListBean is also stored locally as JSON (SharedUtils location_list).
 */
public class CityBean {
    /**
     * A null passed to setResultList makes getResultList return null, so loops over it then need a
     * guard.
     */
    private List<ResultListBean> resultList = new ArrayList<>();

    public List<ResultListBean> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultListBean> resultList) {
        this.resultList = resultList;
    }

    public static class ResultListBean {
        /**
         * Group letter. Cities carry their own initial as well, and CityAdapter groups by the
         * city's copy, not this one.
         */
        private String initial;
        private List<ListBean> list = new ArrayList<>();

        public String getInitial() {
            return initial;
        }

        public void setInitial(String initial) {
            this.initial = initial;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * A city; code is the 6-digit area code, 0 = not located.
         */
        public static class ListBean {
            private int code;
            /**
             * CityAdapter shows this value as the row text.
             */
            private String name;
            private String fullName;
            /**
             * Must appear in the letters list given to CityAdapter, or the row's header id becomes
             * -1.
             */
            private String initial;
            /**
             * Districts of the city; empty unless set.
             */
            private List<AreaListBean> areaList = new ArrayList<>();

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getFullName() {
                return fullName;
            }

            public void setFullName(String fullName) {
                this.fullName = fullName;
            }

            public String getInitial() {
                return initial;
            }

            public void setInitial(String initial) {
                this.initial = initial;
            }

            public List<AreaListBean> getAreaList() {
                return areaList;
            }

            public void setAreaList(List<AreaListBean> areaList) {
                this.areaList = areaList;
            }

            /**
             * A district of the city.
             */
            public static class AreaListBean {
                /**
                 * Same code, name and fullName shape as ListBean, one level down.
                 */
                private int code;
                private String name;
                private String fullName;

                public int getCode() {
                    return code;
                }

                public void setCode(int code) {
                    this.code = code;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getFullName() {
                    return fullName;
                }

                public void setFullName(String fullName) {
                    this.fullName = fullName;
                }
            }
        }
    }
}
