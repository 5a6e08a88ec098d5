/*
 * Carries the older home page answer as three arrays of item types on top of the shared server
 * response. Goods use the top-level GoodsEntry type, while banners and promotions are non-static
 * inner classes, so each of their instances holds a reference to an enclosing IndexPageResponse
 * and can only be built through one. Arrays are stored and returned as given, without copying, so
 * changes made through a getter's array show in the response.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

/**
 * The home page of the older version: hot goods, banners and promotions.
 */
public class IndexPageResponse extends ServerResponse {

    private GoodsEntry[] entries;

    private Advertisement[] advertisements;

    private Activity[] activities;

    public GoodsEntry[] getEntries() {
        return entries;
    }

    public void setEntries(GoodsEntry[] entries) {
        this.entries = entries;
    }

    public Advertisement[] getAdvertisements() {
        return advertisements;
    }

    public void setAdvertisements(Advertisement[] advertisements) {
        this.advertisements = advertisements;
    }

    public Activity[] getActivities() {
        return activities;
    }

    public void setActivities(Activity[] activities) {
        this.activities = activities;
    }

    /**
     * A banner; type says what typeId names (1 goods, 2 promotion, 3 and 4 category, 5 news).
     */
    public class Advertisement {

        private int id;

        private String image;

        private String link;

        /**
         * Read as a pair with typeId: type 1 with typeId 42 points at goods 42, while type 2 with
         * the same typeId points at promotion 42.
         */
        private int type;

        private int typeId;

        /**
         * Boxed so a null id is skipped and the field keeps its earlier value, 0 on a new banner.
         */
        public void setId(Integer id) {
            if (id != null) {
                this.id = id;
            }
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getTypeId() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }
    }

    /**
     * A promotion tile; like Advertisement it is an inner class and needs an enclosing response to
     * be created.
     */
    public class Activity {

        private int id;

        private String name;

        private String thumbnail;

        public int getId() {
            return id;
        }

        /**
         * Same null guard as the banner id: setId(null) after setId(3) keeps 3.
         */
        public void setId(Integer id) {
            if (id != null) {
                this.id = id;
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
