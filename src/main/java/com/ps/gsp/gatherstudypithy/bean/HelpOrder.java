/*
 * Models a list of help orders, each entry describing one order's lesson, cost, status code,
 * count, ids, share url, agency phone and the avatars of the parents who joined it. Lists at both
 * levels start empty and status starts as the empty string, so a freshly built entry can be
 * iterated and compared on status without null checks. The nested entry types only hold data: no
 * getter copies or validates anything.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getMyZlOrderList.
 */
public class HelpOrder {
    /**
     * The getter returns this list by reference, so callers that add or remove entries change this
     * object's list directly.
     */
    private List<HelpOrderListBean> helpOrderList = new ArrayList<>();

    public List<HelpOrderListBean> getHelpOrderList() {
        return helpOrderList;
    }

    public void setHelpOrderList(List<HelpOrderListBean> helpOrderList) {
        this.helpOrderList = helpOrderList;
    }

    /**
     * status: S01 sharing, S0A done, S00 expired.
     */
    public static class HelpOrderListBean {
        private String orderDate;
        private String lessonName;
        /**
         * The cost is kept as text, not a number, so its formatting is kept exactly as received
         * and it must be parsed before any arithmetic.
         */
        private String lessonCost;
        private String lessonImg;
        private int lessonId;
        /**
         * Defaults to the empty string, so comparing it with a status code such as "S0A" on an
         * entry whose status was never set gives false instead of throwing; setStatus(null)
         * removes that guarantee.
         */
        private String status = "";
        private int number;
        private int helpId;
        private String url;
        private String agencyPhone;
        private int orderId;
        /**
         * Starts empty, so an order with no joined parents yields an empty list; each entry holds
         * only an avatar url, which stays null when not provided.
         */
        private List<ParentDetailListBean> parentDetailList = new ArrayList<>();

        public String getOrderDate() {
            return orderDate;
        }

        public void setOrderDate(String orderDate) {
            this.orderDate = orderDate;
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

        public String getLessonImg() {
            return lessonImg;
        }

        public void setLessonImg(String lessonImg) {
            this.lessonImg = lessonImg;
        }

        public int getLessonId() {
            return lessonId;
        }

        public void setLessonId(int lessonId) {
            this.lessonId = lessonId;
        }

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

        public int getHelpId() {
            return helpId;
        }

        public void setHelpId(int helpId) {
            this.helpId = helpId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAgencyPhone() {
            return agencyPhone;
        }

        public void setAgencyPhone(String agencyPhone) {
            this.agencyPhone = agencyPhone;
        }

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public List<ParentDetailListBean> getParentDetailList() {
            return parentDetailList;
        }

        public void setParentDetailList(List<ParentDetailListBean> parentDetailList) {
            this.parentDetailList = parentDetailList;
        }

        public static class ParentDetailListBean {
            private String headImgUrl;

            public String getHeadImgUrl() {
                return headImgUrl;
            }

            public void setHeadImgUrl(String headImgUrl) {
                this.headImgUrl = headImgUrl;
            }
        }
    }
}
