/*
 * Immutable theme made of an id and two colours held as packed colour ints; the tests compare them
 * with Color.parseColor results.
 */
package com.rennetor.item;

/**
 * A gradient theme: the two colours that SharedPref.setThemeColors stores.
 */
public class ItemTheme {

    private String id;
    private int firstColor, secondColor;

    public ItemTheme(String id, int firstColor, int secondColor) {
        this.id = id;
        this.firstColor = firstColor;
        this.secondColor = secondColor;
    }

    public int getFirstColor() {
        return firstColor;
    }

    public int getSecondColor() {
        return secondColor;
    }
}
