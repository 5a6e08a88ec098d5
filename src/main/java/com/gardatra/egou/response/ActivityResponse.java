/*
 * Extends ServerResponse with the promotion's goods array and a Meta of thumbnail, header, footer,
 * bgcolor and name.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

/**
 * A promotion: its goods and its page data.
 */
public class ActivityResponse extends ServerResponse {

    /**
     * Null until set; a caller iterating it should test for null first.
     */
    private GoodsEntry[] entries;

    private Meta info;

    public GoodsEntry[] getEntries() {
        return entries;
    }

    public void setEntries(GoodsEntry[] entries) {
        this.entries = entries;
    }

    public Meta getInfo() {
        return info;
    }

    public void setInfo(Meta info) {
        this.info = info;
    }

    /**
     * A non-static inner class, so each Meta needs an enclosing ActivityResponse; outside the
     * class it is built with response.new Meta().
     */
    public class Meta {

        private String thumbnail;

        private String header;

        private String footer;

        /**
         * A colour as text, stored as given; this class does not parse it.
         */
        private String bgcolor;

        private String name;

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getFooter() {
            return footer;
        }

        public void setFooter(String footer) {
            this.footer = footer;
        }

        public String getBgcolor() {
            return bgcolor;
        }

        public void setBgcolor(String bgcolor) {
            this.bgcolor = bgcolor;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
