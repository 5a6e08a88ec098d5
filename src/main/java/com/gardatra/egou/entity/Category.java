/*
 * One category with its id and name, as used for the current category and the sibling list of a
 * category page.
 */
package com.gardatra.egou.entity;

public class Category {

    private int id;

    private String name;

    public int getId() {
        return id;
    }

    /**
     * A null id (not a number in the answer) keeps 0.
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
}
