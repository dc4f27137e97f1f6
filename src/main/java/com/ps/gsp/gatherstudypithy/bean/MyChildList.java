/*
 * Models the list of a parent's children, each entry holding a name, a phone, an age, a numeric id
 * and a flag that marks the default child. The list starts empty, but the fields inside each entry
 * have no defaults, so strings stay null and numbers stay 0 until set.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getStudentList.
 */
public class MyChildList {
    private List<MyChildListBean> myChildList = new ArrayList<>();

    public List<MyChildListBean> getMyChildList() {
        return myChildList;
    }

    public void setMyChildList(List<MyChildListBean> myChildList) {
        this.myChildList = myChildList;
    }

    /**
     * isDefault is "1" or "0".
     */
    public static class MyChildListBean {
        private String studentName;
        private String phone;
        private int age;
        /**
         * The flag is a string, not a boolean, and is null until set, so compare with
         * "1".equals(isDefault) rather than calling equals on the field.
         */
        private String isDefault;
        private int studentId;

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(String isDefault) {
            this.isDefault = isDefault;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }
    }
}
