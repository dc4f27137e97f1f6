/*
 * Holds one child's profile as private fields with a getter and setter each, and no logic; the
 * region appears both as names and as codes.
 */
package com.ps.gsp.gatherstudypithy.bean;

/**
 * Data of getMyChildInfo. isDefault "1" = default child; province/city/area are region codes.
 */
public class ChildInfo {
    private String studentName;
    private String phone;
    private String address;
    /**
     * These are display names for the region. The codes in province, city and area are separate
     * fields, and nothing here keeps the two in step.
     */
    private String provinceName;
    private String cityName;
    private String areaName;
    /**
     * Primitive, so an unset age reads as 0, not null.
     */
    private int age;
    /**
     * A String, so compare it with "1".equals(isDefault), which also copes with null, rather than
     * numerically.
     */
    private String isDefault;
    /**
     * Primitive codes default to 0 when never set.
     */
    private int province;
    private int city;
    private int area;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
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

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }
}
