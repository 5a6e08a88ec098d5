/*
 * Extends ServerResponse with the current Category, a Category array, brand names as Strings and a
 * GoodsEntry array; all four are plain fields set as given.
 */
package com.gardatra.egou.response;

import com.gardatra.egou.ServerResponse;
import com.gardatra.egou.entity.Category;

/**
 * The goods of a category, with its sibling categories and its brands.
 */
public class CategoryDetailResponse extends ServerResponse {

    private Category nowCate;

    /**
     * Each Category keeps id 0 when its id was missing, so two such entries share an id and differ
     * only by name.
     */
    private Category[] categories;

    /**
     * Brands are bare Strings with no ids.
     */
    private String[] brands;

    private GoodsEntry[] goodsEntries;

    public Category getNowCate() {
        return nowCate;
    }

    public void setNowCate(Category nowCate) {
        this.nowCate = nowCate;
    }

    public Category[] getCategories() {
        return categories;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public String[] getBrands() {
        return brands;
    }

    public void setBrands(String[] brands) {
        this.brands = brands;
    }

    public GoodsEntry[] getGoodsEntries() {
        return goodsEntries;
    }

    public void setGoodsEntries(GoodsEntry[] goodsEntries) {
        this.goodsEntries = goodsEntries;
    }
}
