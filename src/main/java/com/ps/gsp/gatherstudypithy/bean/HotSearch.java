/*
 * Holds the hot search labels as a list of entries that each carry only a label name; the list
 * starts empty, so it can be iterated before any labels are set.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getHotSearchList.
 */
public class HotSearch {
    private List<HotLabelListBean> hotLabelList = new ArrayList<>();

    public List<HotLabelListBean> getHotLabelList() {
        return hotLabelList;
    }

    public void setHotLabelList(List<HotLabelListBean> hotLabelList) {
        this.hotLabelList = hotLabelList;
    }

    public static class HotLabelListBean {
        private String labelName;

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }
    }
}
