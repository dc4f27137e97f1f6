/*
 * Models the home banner list: each entry pairs an image url and a type code with a nested tap
 * target holding a web url, an agency id and a lesson id side by side. This class does not say
 * which target field applies; that follows from the type code. The target keeps its ids as
 * strings, so callers that need numbers must parse them.
 */
package com.ps.gsp.gatherstudypithy.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of getBannerData.
 */
public class HomeBannerBean {
    private List<BannerListBean> bannerList = new ArrayList<>();

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerListBean> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * bannerType: T01 link, T02 agency store, T03 group lesson, T04 help lesson.
     */
    public static class BannerListBean {
        private String imgUrl;
        /**
         * Starts as the empty string, so comparing it with a type code on an entry that lacks one
         * returns false rather than throwing.
         */
        private String bannerType = "";
        /**
         * Left null when not set, so the tap target must be checked before its url or ids are
         * read.
         */
        private BannerUrlBean bannerUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getBannerType() {
            return bannerType;
        }

        public void setBannerType(String bannerType) {
            this.bannerType = bannerType;
        }

        public BannerUrlBean getBannerUrl() {
            return bannerUrl;
        }

        public void setBannerUrl(BannerUrlBean bannerUrl) {
            this.bannerUrl = bannerUrl;
        }

        /**
         * The tap target; ids are kept as text.
         */
        public static class BannerUrlBean {
            private String url;
            private String agencyId;
            private String lessonId;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getAgencyId() {
                return agencyId;
            }

            public void setAgencyId(String agencyId) {
                this.agencyId = agencyId;
            }

            public String getLessonId() {
                return lessonId;
            }

            public void setLessonId(String lessonId) {
                this.lessonId = lessonId;
            }
        }
    }
}
