/*
 * Holds agency category labels as a list of entries carrying only a label name; the list starts
 * empty, so it can be iterated before any labels are set.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getInstitutionCategoryTagList.
 */
public class InstitutionTag {
    private List<LabelListBean> labelList = new ArrayList<>();

    public List<LabelListBean> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<LabelListBean> labelList) {
        this.labelList = labelList;
    }

    public static class LabelListBean {
        private String labelName;

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }
    }
}
