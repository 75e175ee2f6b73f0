/*
 * Supplies a fixed list of 24 colour choices: transparent first, black second, then 22 colours
 * parsed from hex strings.
 */
package com.pribenia.codee.maker.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {

    /**
     * Shared by every caller. It is filled on first use and handed out directly, so changes a
     * caller makes to the returned list are seen by all later callers.
     */
    private static final List<Integer> colors = new ArrayList<>();

    public static List<Integer> getColors() {
        // Fills the list only while it is empty, so repeated calls return the same entries in the
        // same order without duplicates. Index 0 is transparent and index 1 is black.
        if (colors.isEmpty()) {
            // 加入透明
            colors.add(Color.TRANSPARENT);
            // 加入黑色
            colors.add(Color.BLACK);
            colors.add(Color.parseColor("#FA6400"));
            colors.add(Color.parseColor("#F7B500"));
            colors.add(Color.parseColor("#6DD400"));
            colors.add(Color.parseColor("#44D7B6"));
            colors.add(Color.parseColor("#32C5FF"));
            colors.add(Color.parseColor("#0091FF"));
            colors.add(Color.parseColor("#B620E0"));
            colors.add(Color.parseColor("#6236FF"));
            colors.add(Color.parseColor("#FF63D3"));
            colors.add(Color.parseColor("#0067F7"));
            colors.add(Color.parseColor("#0030D4"));
            colors.add(Color.parseColor("#FF3800"));
            colors.add(Color.parseColor("#4B73FC"));
            colors.add(Color.parseColor("#7B00F1"));
            colors.add(Color.parseColor("#6D7278"));
            colors.add(Color.parseColor("#FF684F"));
            colors.add(Color.parseColor("#FFB763"));
            colors.add(Color.parseColor("#DEF700"));
            colors.add(Color.parseColor("#00F157"));
            colors.add(Color.parseColor("#E535FF"));
            colors.add(Color.parseColor("#FC4B82"));
            colors.add(Color.parseColor("#0041F1"));
        }
        return colors;
    }
}
