/*
 * Binds the channel params response through fastjson. The wrapper's data holds the app id and one
 * id per ad slot, plus the splash title and description. Fields are filled through the setters, so
 * JSON keys must match the property names, and any absent key leaves its field null.
 */
package com.zeus.sdk.ad.module;

import com.alibaba.fastjson.JSON;

/**
 * 渠道广告参数（应用id和各广告位id），服务端返回 {"data": {...}}
 */
public class AdParam {

    private Param data;

    public Param getData() {
        return data;
    }

    public void setData(Param data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Serializes the whole wrapper with the params nested under data. fastjson leaves null
        // fields out by default.
        return JSON.toJSONString(this);
    }

    public static class Param {

        /**
         * cpAppId is the app id. Each of the other ids names one slot; for example, bannerId is
         * used for banners and videoId for videos.
         */
        private String cpAppId;
        private String splashId;
        private String splashTitle;
        private String splashDesc;
        private String bannerId;
        private String interstitialId;
        private String videoId;
        private String nativeId;

        public String getCpAppId() {
            return cpAppId;
        }

        public void setCpAppId(String cpAppId) {
            this.cpAppId = cpAppId;
        }

        public String getSplashId() {
            return splashId;
        }

        public void setSplashId(String splashId) {
            this.splashId = splashId;
        }

        public String getSplashTitle() {
            return splashTitle;
        }

        public void setSplashTitle(String splashTitle) {
            this.splashTitle = splashTitle;
        }

        public String getSplashDesc() {
            return splashDesc;
        }

        public void setSplashDesc(String splashDesc) {
            this.splashDesc = splashDesc;
        }

        public String getBannerId() {
            return bannerId;
        }

        public void setBannerId(String bannerId) {
            this.bannerId = bannerId;
        }

        public String getInterstitialId() {
            return interstitialId;
        }

        public void setInterstitialId(String interstitialId) {
            this.interstitialId = interstitialId;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getNativeId() {
            return nativeId;
        }

        public void setNativeId(String nativeId) {
            this.nativeId = nativeId;
        }
    }
}
