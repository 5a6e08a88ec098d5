/*
 * Nests the category tree three levels deep: an array of Level1Category with id and name, and an
 * array of Level2Category that each carry a list of Level3Category with id, name and thumbnail.
 * All three are non-static inner classes, so each needs an enclosing GoodsCategoryResponse to be
 * built.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;

/**
 * The category tree: the first level, and under the current one its second and third levels.
 * A null id (not a number in the answer) keeps 0.
 */
public class GoodsCategoryResponse extends ServerResponse {

    /**
     * A missing id reads 0, so a nowCateId of 0 cannot be told apart from an answer without one.
     */
    private int nowCateId;

    /**
     * Only the first level sits here; the second and third hang under level2Categories.
     */
    private Level1Category[] categories;

    private Level2Category[] level2Categories;

    public int getNowCateId() {
        return nowCateId;
    }

    public void setNowCateId(Integer nowCateId) {
        if (nowCateId != null) {
            this.nowCateId = nowCateId;
        }
    }

    public Level1Category[] getCategories() {
        return categories;
    }

    public void setCategories(Level1Category[] categories) {
        this.categories = categories;
    }

    public Level2Category[] getLevel2Categories() {
        return level2Categories;
    }

    public void setLevel2Categories(Level2Category[] level2Categories) {
        this.level2Categories = level2Categories;
    }

    public class Level1Category {

        private int id;

        private String name;

        public int getId() {
            return id;
        }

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
    }

    /**
     * Holds a second-level name and its third-level entries.
     */
    public class Level2Category {

        private int id;

        private String name;

        /**
         * Named list though it is an array; null until set, so check it before iterating.
         */
        private Level3Category[] list;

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

        public Level3Category[] getList() {
            return list;
        }

        public void setList(Level3Category[] list) {
            this.list = list;
        }
    }

    public class Level3Category {

        private int id;

        private String name;

        /**
         * Stored as given; null until set.
         */
        private String thumbnail;

        public int getId() {
            return id;
        }

        /**
         * A null keeps the earlier value; each level's setId works the same way.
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
