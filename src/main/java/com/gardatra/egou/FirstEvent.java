/*
 * Carries a goods id, its new cart number and a from string from the poster to EventBus
 * subscribers; all three are fixed at construction.
 */
package com.gardatra.egou;

/**
 * EventBus event posted when the cart number of a goods item changes.
 */
public class FirstEvent {

    private int id;

    private int number;

    private String from;

    public FirstEvent(int id, int number, String from) {
        this.id = id;
        this.number = number;
        this.from = from;
    }

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }
}
