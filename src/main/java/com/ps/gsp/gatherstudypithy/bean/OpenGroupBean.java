/*
 * Models the list of open groups: each entry holds an avatar url, a team name, a member count, a
 * numeric group id and an order code. The list starts empty, but the entry fields have no
 * defaults, so strings are null and numbers are 0 until set.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getOpenGroupList.
 */
public class OpenGroupBean {
    private List<OpenGroupListBean> openGroupList = new ArrayList<>();

    public List<OpenGroupListBean> getOpenGroupList() {
        return openGroupList;
    }

    public void setOpenGroupList(List<OpenGroupListBean> openGroupList) {
        this.openGroupList = openGroupList;
    }

    /**
     * number = members still needed; orderCode = the caller's unpaid order in this group, or "".
     */
    public static class OpenGroupListBean {
        private String headImgUrl;
        private String teamName;
        private int number;
        private int collageId;
        /**
         * Has no default, so when never set it is null rather than the empty string; an emptiness
         * check should test for null first.
         */
        private String orderCode;

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getCollageId() {
            return collageId;
        }

        public void setCollageId(int collageId) {
            this.collageId = collageId;
        }

        public String getOrderCode() {
            return orderCode;
        }

        public void setOrderCode(String orderCode) {
            this.orderCode = orderCode;
        }
    }
}
