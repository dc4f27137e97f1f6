package com.ps.gsp.gatherstudypithy.bean;

/**
 * A grade of the fixed list in MyUtils; the id is sent as "grade", 0 = any.
 */
public class Grade {
    private String gradeName;
    private int gradeId;

    public Grade(String gradeName, int gradeId) {
        this.gradeName = gradeName;
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public int getGradeId() {
        return gradeId;
    }
}
