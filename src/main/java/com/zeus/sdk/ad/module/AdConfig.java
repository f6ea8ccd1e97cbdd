/*
 * Binds the ad config response through fastjson. The wrapper holds data, Config holds one list per
 * ad type, and each EventType pairs a scene name with a percentage. fastjson fills the fields
 * through the setters, so each JSON key must match a setter's property name.
 */
package com.zeus.sdk.ad.module;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 广告配置：每种广告类型下各场景的展示概率，服务端返回 {"data": {...}}
 */
public class AdConfig {

    private Config data;

    public Config getData() {
        return data;
    }

    public void setData(Config data) {
        this.data = data;
    }

    public static class Config {

        /**
         * A list whose key is absent from the response stays null, not empty, so readers have to
         * check for null.
         */
        private List<EventType> splash;
        private List<EventType> interstitial;
        private List<EventType> video;
        private List<EventType> banner;
        private List<EventType> stream;

        public List<EventType> getSplash() {
            return splash;
        }

        public void setSplash(List<EventType> splash) {
            this.splash = splash;
        }

        public List<EventType> getInterstitial() {
            return interstitial;
        }

        public void setInterstitial(List<EventType> interstitial) {
            this.interstitial = interstitial;
        }

        public List<EventType> getVideo() {
            return video;
        }

        public void setVideo(List<EventType> video) {
            this.video = video;
        }

        public List<EventType> getBanner() {
            return banner;
        }

        public void setBanner(List<EventType> banner) {
            this.banner = banner;
        }

        public List<EventType> getStream() {
            return stream;
        }

        public void setStream(List<EventType> stream) {
            this.stream = stream;
        }

        @Override
        public String toString() {
            // Serializes through the getters, and fastjson's default settings leave null lists out
            // of the output.
            return JSON.toJSONString(this);
        }

        /**
         * 场景及其展示概率（百分比）
         */
        public static class EventType {

            /**
             * Bound from the JSON key sence as spelled. ratio stays 0 when absent; for example, 30
             * means a 30 percent chance for that scene.
             */
            private String sence;
            private int ratio;

            public String getSence() {
                return sence;
            }

            public void setSence(String sence) {
                this.sence = sence;
            }

            public int getRatio() {
                return ratio;
            }

            public void setRatio(int ratio) {
                this.ratio = ratio;
            }
        }
    }
}
