/*
 * Models the parent's order list: each entry holds the order date and code, numeric order and
 * lesson ids, lesson name, image, cost and price text, student name and phone, a pay time, a
 * status code and the agency phone. The list starts empty, and both status and agency phone start
 * as the empty string, while every other entry field has no default. Nothing here validates values
 * or links the status to payTime.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getMyOrderList.
 */
public class MyOrder {
    private List<OrderListBean> orderList = new ArrayList<>();

    public List<OrderListBean> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderListBean> orderList) {
        this.orderList = orderList;
    }

    /**
     * status: S01 unpaid, S02 paying, S0A done, S00 expired, R01 refunding, R0A refunded.
     */
    public static class OrderListBean {
        private String orderDate;
        private String lessonName;
        private String studentName;
        private String studentPhone;
        /**
         * Cost and price are two separate text fields; neither is parsed or compared here, so
         * which one is shown is up to the code that reads this entry.
         */
        private String lessonCost;
        private String lessonPrice;
        private String lessonImg;
        /**
         * Empty by default, so it matches none of the status codes until setStatus runs, and
         * comparisons on it do not throw.
         */
        private String status = "";
        /**
         * An int that is 0 when never set; this class does not state its unit.
         */
        private int payTime;
        private int lessonId;
        private String orderCode;
        private int orderId;
        /**
         * Defaults to the empty string, so checks such as isEmpty() work on entries that never
         * received a phone.
         */
        private String agencyPhone = "";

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

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getStudentPhone() {
            return studentPhone;
        }

        public void setStudentPhone(String studentPhone) {
            this.studentPhone = studentPhone;
        }

        public String getLessonCost() {
            return lessonCost;
        }

        public void setLessonCost(String lessonCost) {
            this.lessonCost = lessonCost;
        }

        public String getLessonPrice() {
            return lessonPrice;
        }

        public void setLessonPrice(String lessonPrice) {
            this.lessonPrice = lessonPrice;
        }

        public String getLessonImg() {
            return lessonImg;
        }

        public void setLessonImg(String lessonImg) {
            this.lessonImg = lessonImg;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getPayTime() {
            return payTime;
        }

        public void setPayTime(int payTime) {
            this.payTime = payTime;
        }

        public int getLessonId() {
            return lessonId;
        }

        public void setLessonId(int lessonId) {
            this.lessonId = lessonId;
        }

        public String getOrderCode() {
            return orderCode;
        }

        public void setOrderCode(String orderCode) {
            this.orderCode = orderCode;
        }

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public String getAgencyPhone() {
            return agencyPhone;
        }

        public void setAgencyPhone(String agencyPhone) {
            this.agencyPhone = agencyPhone;
        }
    }
}
