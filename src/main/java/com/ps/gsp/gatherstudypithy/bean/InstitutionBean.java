/*
 * Models a list of agencies, each with an image, a name, a description, a numeric id and its own
 * list of label entries. Both the outer list and each agency's label list start empty rather than
 * null, so nested iteration works when labels are absent. The getters return the stored lists
 * themselves, so edits made through them change this object.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getInstitutionList.
 */
public class InstitutionBean {
    private List<ParentAgencyListBean> parentAgencyList = new ArrayList<>();

    public List<ParentAgencyListBean> getParentAgencyList() {
        return parentAgencyList;
    }

    public void setParentAgencyList(List<ParentAgencyListBean> parentAgencyList) {
        this.parentAgencyList = parentAgencyList;
    }

    public static class ParentAgencyListBean {
        private String agencyImg;
        private String agencyName;
        private String agencyDesc;
        /**
         * Empty by default, so an agency with no labels yields zero label entries; each entry
         * carries just a name, which stays null if not set.
         */
        private List<AgencyLabelListBean> agencyLabelList = new ArrayList<>();
        /**
         * A numeric id, unlike the string ids kept in the banner tap target type.
         */
        private int agencyId;

        public String getAgencyImg() {
            return agencyImg;
        }

        public void setAgencyImg(String agencyImg) {
            this.agencyImg = agencyImg;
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

        public List<AgencyLabelListBean> getAgencyLabelList() {
            return agencyLabelList;
        }

        public void setAgencyLabelList(List<AgencyLabelListBean> agencyLabelList) {
            this.agencyLabelList = agencyLabelList;
        }

        public int getAgencyId() {
            return agencyId;
        }

        public void setAgencyId(int agencyId) {
            this.agencyId = agencyId;
        }

        public static class AgencyLabelListBean {
            private String labelName;

            public String getLabelName() {
                return labelName;
            }

            public void setLabelName(String labelName) {
                this.labelName = labelName;
            }
        }
    }
}
