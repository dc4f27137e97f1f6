/*
 * Plain data holder for one course entry: six private fields, each with a getter and a setter, and
 * no other logic. The int fields lessonId and collageNumber read 0, and the four String fields
 * read null, until their setters run. lessonCost is kept as text, so callers format or parse it
 * themselves.
 */
package com.ps.gsp.gatherstudypithy.bean;

public class CourseInfo {
    private int lessonId;
    private String lessonName;
    private String agencyName;
    private String lessonImg;
    private int collageNumber;
    private String lessonCost;

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getLessonImg() {
        return lessonImg;
    }

    public void setLessonImg(String lessonImg) {
        this.lessonImg = lessonImg;
    }

    public int getCollageNumber() {
        return collageNumber;
    }

    public void setCollageNumber(int collageNumber) {
        this.collageNumber = collageNumber;
    }

    public String getLessonCost() {
        return lessonCost;
    }

    public void setLessonCost(String lessonCost) {
        this.lessonCost = lessonCost;
    }
}
