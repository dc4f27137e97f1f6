/*
 * Serializable holder for lesson, agency and group fields; implementing Serializable lets a whole
 * instance travel in an Intent extra or Bundle between screens. Every field is set only through
 * its setter, with no validation. Price, cost and collageNumber are Strings here, unlike the int
 * collageNumber in CourseInfo, so copying between the two needs a conversion.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.io.Serializable;

public class PinTuanPreOrderInfo implements Serializable{
    private String lessonName;
    private String lessonPrice;
    private String lessonCost;
    private String lessonImg;
    private String agencyName;
    private String type;
    /**
     * 团号
     */
    private int collageId = -1;

    /**
     * 拼团人数
     */
    private String collageNumber;

    /**
     * Unlike collageId, lessonId has no sentinel and reads 0 when unset.
     */
    private int lessonId;

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getLessonPrice() {
        return lessonPrice;
    }

    public void setLessonPrice(String lessonPrice) {
        this.lessonPrice = lessonPrice;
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

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getCollageNumber() {
        return collageNumber;
    }

    public void setCollageNumber(String collageNumber) {
        this.collageNumber = collageNumber;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns -1 until setCollageId is called, because the field starts at -1 rather than 0;
     * comparing against -1 tells an unset id from an assigned one.
     */
    public int getCollageId() {
        return collageId;
    }

    public void setCollageId(int collageId) {
        this.collageId = collageId;
    }
}
