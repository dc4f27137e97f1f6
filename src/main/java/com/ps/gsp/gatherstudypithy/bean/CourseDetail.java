/*
 * Holds a course detail in one of two shapes, each a plain bean of lesson, agency and media fields
 * with no logic. Both parts start null, so only the part that was set can be read. The shapes
 * share many field names but are separate classes. LessonCollageBean reuses
 * HelpLessonBean.ImageListBean for its image lists, so both shapes depend on that one nested type.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getCourseDetail: lessonCollage for a T001 lesson, helpLesson for a T002 one.
 */
public class CourseDetail {
    /**
     * Null until set, like helpLesson below; check the part you read before dereferencing it.
     */
    private LessonCollageBean lessonCollage;
    private HelpLessonBean helpLesson;

    public LessonCollageBean getLessonCollage() {
        return lessonCollage;
    }

    public void setLessonCollage(LessonCollageBean lessonCollage) {
        this.lessonCollage = lessonCollage;
    }

    public HelpLessonBean getHelpLesson() {
        return helpLesson;
    }

    public void setHelpLesson(HelpLessonBean helpLesson) {
        this.helpLesson = helpLesson;
    }

    /**
     * orderCode is "" unless this user has an unpaid order; payTime is seconds left to pay.
     */
    public static class LessonCollageBean {
        private String lessonName;
        /**
         * Money values are Strings; parse them before comparing or adding.
         */
        private String lessonCost;
        private String lessonPrice;
        /**
         * These four counts are Strings too, so convert them before doing any arithmetic with
         * them.
         */
        private String collageNumber;
        private String groupSpellNumber;
        private String groupActualNumber;
        private String openGroupNumber;
        /**
         * An int flag, 0 until set; HelpLessonBean has a field of the same name and type.
         */
        private int isPress;
        /**
         * Free text with no default, so it is null until set; HelpLessonBean.message behaves the
         * same.
         */
        private String message;
        /**
         * The "" default lets isEmpty() test for no pending order without a null check, unless the
         * setter is given null.
         */
        private String orderCode = "";
        /**
         * To show it as minutes and seconds, 125 gives 125 / 60 = 2 and 125 % 60 = 5, that is
         * 2:05.
         */
        private int payTime;
        private String lessonDesc;
        private String agencyDesc;
        /**
         * Typed with HelpLessonBean.ImageListBean, so changing that nested class changes both
         * beans.
         */
        private List<HelpLessonBean.ImageListBean> descImageList = new ArrayList<>();
        private List<HelpLessonBean.ImageListBean> imageList = new ArrayList<>();
        /**
         * A single URL, separate from the two image lists.
         */
        private String coverImageUrl;
        /**
         * Primitive ids, like agencyId below, read 0 until set.
         */
        private int lessonId;
        private String agencyName;
        /**
         * Defaults to "", whereas HelpLessonBean.phone starts null, so code shared between the two
         * shapes must handle both.
         */
        private String phone = "";
        private int agencyId;

        public String getLessonName() {
            return lessonName;
        }

        public void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

        public String getLessonCost() {
            return lessonCost;
        }

        public void setLessonCost(String lessonCost) {
            this.lessonCost = lessonCost;
        }

        public String getLessonPrice() {
            return lessonPrice;
        }

        public void setLessonPrice(String lessonPrice) {
            this.lessonPrice = lessonPrice;
        }

        public String getCollageNumber() {
            return collageNumber;
        }

        public void setCollageNumber(String collageNumber) {
            this.collageNumber = collageNumber;
        }

        public String getGroupSpellNumber() {
            return groupSpellNumber;
        }

        public void setGroupSpellNumber(String groupSpellNumber) {
            this.groupSpellNumber = groupSpellNumber;
        }

        public String getGroupActualNumber() {
            return groupActualNumber;
        }

        public void setGroupActualNumber(String groupActualNumber) {
            this.groupActualNumber = groupActualNumber;
        }

        public String getOpenGroupNumber() {
            return openGroupNumber;
        }

        public void setOpenGroupNumber(String openGroupNumber) {
            this.openGroupNumber = openGroupNumber;
        }

        public int getIsPress() {
            return isPress;
        }

        public void setIsPress(int isPress) {
            this.isPress = isPress;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getOrderCode() {
            return orderCode;
        }

        public void setOrderCode(String orderCode) {
            this.orderCode = orderCode;
        }

        public int getPayTime() {
            return payTime;
        }

        public void setPayTime(int payTime) {
            this.payTime = payTime;
        }

        public String getLessonDesc() {
            return lessonDesc;
        }

        public void setLessonDesc(String lessonDesc) {
            this.lessonDesc = lessonDesc;
        }

        public String getAgencyDesc() {
            return agencyDesc;
        }

        public void setAgencyDesc(String agencyDesc) {
            this.agencyDesc = agencyDesc;
        }

        public List<HelpLessonBean.ImageListBean> getDescImageList() {
            return descImageList;
        }

        public void setDescImageList(List<HelpLessonBean.ImageListBean> descImageList) {
            this.descImageList = descImageList;
        }

        public List<HelpLessonBean.ImageListBean> getImageList() {
            return imageList;
        }

        public void setImageList(List<HelpLessonBean.ImageListBean> imageList) {
            this.imageList = imageList;
        }

        public String getCoverImageUrl() {
            return coverImageUrl;
        }

        public void setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
        }

        public int getLessonId() {
            return lessonId;
        }

        public void setLessonId(int lessonId) {
            this.lessonId = lessonId;
        }

        public String getAgencyName() {
            return agencyName;
        }

        public void setAgencyName(String agencyName) {
            this.agencyName = agencyName;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getAgencyId() {
            return agencyId;
        }

        public void setAgencyId(int agencyId) {
            this.agencyId = agencyId;
        }
    }

    /**
     * The second shape: it lacks lessonCost, the group counts, orderCode, payTime, coverImageUrl
     * and agencyName, and it adds number.
     */
    public static class HelpLessonBean {
        private String lessonName;
        /**
         * A count kept as a String, like the group counts in LessonCollageBean.
         */
        private String number;
        private String lessonPrice;
        /**
         * Same int flag as LessonCollageBean.isPress, 0 until set.
         */
        private int isPress;
        private String message;
        private String lessonDesc;
        private String agencyDesc;
        /**
         * Both lists start empty, so iterating them before they are set is harmless.
         */
        private List<ImageListBean> descImageList = new ArrayList<>();
        private List<ImageListBean> imageList = new ArrayList<>();
        /**
         * Primitive, so it reads 0 until set.
         */
        private int lessonId;
        /**
         * No default, so this is null until set, unlike the "" in LessonCollageBean.
         */
        private String phone;
        private int agencyId;

        public String getLessonName() {
            return lessonName;
        }

        public void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getLessonPrice() {
            return lessonPrice;
        }

        public void setLessonPrice(String lessonPrice) {
            this.lessonPrice = lessonPrice;
        }

        public int getIsPress() {
            return isPress;
        }

        public void setIsPress(int isPress) {
            this.isPress = isPress;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getLessonDesc() {
            return lessonDesc;
        }

        public void setLessonDesc(String lessonDesc) {
            this.lessonDesc = lessonDesc;
        }

        public String getAgencyDesc() {
            return agencyDesc;
        }

        public void setAgencyDesc(String agencyDesc) {
            this.agencyDesc = agencyDesc;
        }

        public List<ImageListBean> getDescImageList() {
            return descImageList;
        }

        public void setDescImageList(List<ImageListBean> descImageList) {
            this.descImageList = descImageList;
        }

        public List<ImageListBean> getImageList() {
            return imageList;
        }

        public void setImageList(List<ImageListBean> imageList) {
            this.imageList = imageList;
        }

        public int getLessonId() {
            return lessonId;
        }

        public void setLessonId(int lessonId) {
            this.lessonId = lessonId;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getAgencyId() {
            return agencyId;
        }

        public void setAgencyId(int agencyId) {
            this.agencyId = agencyId;
        }

        /**
         * An image path; one containing "mp4" is a video.
         */
        public static class ImageListBean {
            /**
             * Null until set, so a test like imageUrl.contains("mp4") throws on an unset entry;
             * guard it first.
             */
            private String imageUrl;

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }
        }
    }
}
