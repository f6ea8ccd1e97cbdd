/*
 * Binds the ad rule response through fastjson into a wrapper whose data carries the switches and
 * thresholds for serving ads. The getters follow bean naming, so isHasAd and isSdkJudge bind to
 * the keys hasAd and sdkJudge, and every other JSON key is its setter's property name.
 */
package com.zeus.sdk.ad.module;

import com.alibaba.fastjson.JSON;

/**
 * 广告投放规则，服务端返回 {"data": {...}}
 */
public class AdRule {

    private Rule data;

    public Rule getData() {
        return data;
    }

    public void setData(Rule data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public static class Rule {

        /**
         * Absent booleans read as false, so a response without hasAd makes isHasAd return false.
         */
        private boolean hasAd;
        private boolean sdkJudge;
        /**
         * 使用时长门槛（分钟）
         */
        private int timeThreshold;
        /**
         * 服务端记录的付费总额（分）
         */
        private int userPay;
        /**
         * 付费门槛（分），0为不限
         */
        private int payThreshold;
        /**
         * Hermes广告比例（百分比）
         */
        private int recommendRatio;

        public boolean isHasAd() {
            return hasAd;
        }

        public void setHasAd(boolean hasAd) {
            this.hasAd = hasAd;
        }

        public boolean isSdkJudge() {
            return sdkJudge;
        }

        public void setSdkJudge(boolean sdkJudge) {
            this.sdkJudge = sdkJudge;
        }

        public int getTimeThreshold() {
            return timeThreshold;
        }

        public void setTimeThreshold(int timeThreshold) {
            this.timeThreshold = timeThreshold;
        }

        /**
         * Amount is in fen, as the field's comment says. For example, 600 stands for 6.00 yuan,
         * the same unit as PluginTools.getAmount.
         */
        public int getUserPay() {
            return userPay;
        }

        public void setUserPay(int userPay) {
            this.userPay = userPay;
        }

        public int getPayThreshold() {
            return payThreshold;
        }

        public void setPayThreshold(int payThreshold) {
            this.payThreshold = payThreshold;
        }

        /**
         * Absent int fields read 0, so a response without recommendRatio gives 0 percent, and
         * likewise for both thresholds.
         */
        public int getRecommendRatio() {
            return recommendRatio;
        }

        public void setRecommendRatio(int recommendRatio) {
            this.recommendRatio = recommendRatio;
        }

        @Override
        public String toString() {
            // Serializes only the rule, while the wrapper's toString nests it under data.
            return JSON.toJSONString(this);
        }
    }
}
