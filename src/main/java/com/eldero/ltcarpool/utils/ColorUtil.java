package com.eldero.ltcarpool.utils;

import android.graphics.Color;

import java.util.Random;

public class ColorUtil {

    private static final Random RANDOM = new Random();

    /** An opaque colour, not too light, so white toast text stays readable. */
    public static int randomColor() {
        return Color.rgb(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200));
    }
}
