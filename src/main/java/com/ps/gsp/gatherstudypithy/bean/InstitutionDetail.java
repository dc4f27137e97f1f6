/*
 * Models one agency's detail page: a banner image, the name, descriptions of the agency and of its
 * teachers, phone, address, a status code and two image lists, one for the agency and one for its
 * teachers. The two image entry types are separate classes with the same single field, so a list
 * of one cannot be passed where the other is expected even though they hold the same data. The
 * status and both lists start as empty values, so a detail that lacks them can still be checked
 * and iterated.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getInstitutionDetail; status "S00" = store banned.
 */
public class InstitutionDetail {
    private String agencyBannerImgUrl;
    private String agencyName;
    private String agencyDesc;
    private String agencyTeacherDesc;
    private String phone;
    private String address;
    /**
     * Starts as the empty string and only setStatus changes it, so comparing it with "S00" gives
     * false until a status is supplied.
     */
    private String status = "";
    /**
     * Starts empty; each entry holds only a banner image url, and the getter returns this list
     * itself rather than a copy.
     */
    private List<AgencyImageListBean> agencyImageList = new ArrayList<>();
    private List<AgencyTeacherImageListBean> agencyTeacherImageList = new ArrayList<>();

    public String getAgencyBannerImgUrl() {
        return agencyBannerImgUrl;
    }

    public void setAgencyBannerImgUrl(String agencyBannerImgUrl) {
        this.agencyBannerImgUrl = agencyBannerImgUrl;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getAgencyDesc() {
        return agencyDesc;
    }

    public void setAgencyDesc(String agencyDesc) {
        this.agencyDesc = agencyDesc;
    }

    public String getAgencyTeacherDesc() {
        return agencyTeacherDesc;
    }

    public void setAgencyTeacherDesc(String agencyTeacherDesc) {
        this.agencyTeacherDesc = agencyTeacherDesc;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<AgencyImageListBean> getAgencyImageList() {
        return agencyImageList;
    }

    public void setAgencyImageList(List<AgencyImageListBean> agencyImageList) {
        this.agencyImageList = agencyImageList;
    }

    public List<AgencyTeacherImageListBean> getAgencyTeacherImageList() {
        return agencyTeacherImageList;
    }

    public void setAgencyTeacherImageList(List<AgencyTeacherImageListBean> agencyTeacherImageList) {
        this.agencyTeacherImageList = agencyTeacherImageList;
    }

    public static class AgencyImageListBean {
        private String bannerImgUrl;

        public String getBannerImgUrl() {
            return bannerImgUrl;
        }

        public void setBannerImgUrl(String bannerImgUrl) {
            this.bannerImgUrl = bannerImgUrl;
        }
    }

    public static class AgencyTeacherImageListBean {
        private String bannerImgUrl;

        public String getBannerImgUrl() {
            return bannerImgUrl;
        }

        public void setBannerImgUrl(String bannerImgUrl) {
            this.bannerImgUrl = bannerImgUrl;
        }
    }
}
