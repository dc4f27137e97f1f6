/*
 * Holds one order's reply data as plain fields with getters and setters, filled from the reply and
 * read back for display. The fields cover payment status and trade type, the pay countdown, agency
 * and lesson details, student contact, remark and the order code and date. No method validates,
 * converts or links one field to another.
 */
package com.ps.gsp.gatherstudypithy.bean;

/**
 * Data of getOrderDetail. payTime is seconds left to pay, 0 once expired or paid.
 */
public class OrderDetail {
    /**
     * Starts as an empty string rather than null, so a reply without a status still reads as a
     * non-null value unless the setter is given null.
     */
    private String status = "";
    private String tradeType;
    private int payTime;
    private String lessonImg;
    /**
     * Also starts empty instead of null, like status.
     */
    private String agencyName = "";
    private String agencyPhone;
    private String lessonName;
    /**
     * The cost and price are kept as the reply's text. No number parsing or rounding happens here,
     * so any formatting is up to the view.
     */
    private String lessonCost;
    private String lessonPrice;
    /**
     * Primitive, so it reads 0 when the reply leaves it out.
     */
    private int collageNumber;
    private String studentName;
    private String studentPhone;
    private String remark;
    private String orderCode;
    /**
     * Stored as the reply's string. It is not parsed into a date type.
     */
    private String orderDate;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public int getPayTime() {
        return payTime;
    }

    /**
     * No range check: whatever value is given is stored, including a negative one.
     */
    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public String getLessonImg() {
        return lessonImg;
    }

    public void setLessonImg(String lessonImg) {
        this.lessonImg = lessonImg;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getAgencyPhone() {
        return agencyPhone;
    }

    public void setAgencyPhone(String agencyPhone) {
        this.agencyPhone = agencyPhone;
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

    public String getLessonPrice() {
        return lessonPrice;
    }

    public void setLessonPrice(String lessonPrice) {
        this.lessonPrice = lessonPrice;
    }

    public int getCollageNumber() {
        return collageNumber;
    }

    public void setCollageNumber(int collageNumber) {
        this.collageNumber = collageNumber;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }
}
