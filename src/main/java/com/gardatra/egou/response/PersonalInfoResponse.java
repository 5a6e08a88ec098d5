/*
 * Wraps the signed-in user's profile in one UserInfo held by the response. UserInfo is a
 * non-static inner class, so each instance is tied to an enclosing PersonalInfoResponse. Points
 * and coupon count arrive boxed and are narrowed into primitives, with nulls skipped.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

/**
 * The signed-in user's name, picture, points and coupon count.
 */
public class PersonalInfoResponse extends ServerResponse {

    private UserInfo info;

    public UserInfo getInfo() {
        return info;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    /**
     * Points arrive as a decimal and are kept whole; a null (not a number in the answer) keeps 0.
     */
    public class UserInfo {

        private String userName;

        private String headImgUrl;

        /**
         * A long, so point totals beyond the int range still fit.
         */
        private long points;

        private int hongCount;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }

        public long getPoints() {
            return points;
        }

        /**
         * longValue() drops the fraction toward zero, so 12.9 becomes 12 and -3.7 becomes -3; NaN
         * becomes 0, and values beyond the long range clamp to its limits.
         */
        public void setPoints(Double points) {
            if (points != null) {
                this.points = points.longValue();
            }
        }

        public int getHongCount() {
            return hongCount;
        }

        public void setHongCount(Integer hongCount) {
            if (hongCount != null) {
                this.hongCount = hongCount;
            }
        }
    }
}
