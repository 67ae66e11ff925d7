package com.dorlavik.javafx.utils;

import javafx.scene.paint.Color;

public class FxColor {

    /**
     * "#rrggbb", or "#rrggbbaa" with alpha.
     */
    public static String toHtml(Color color, boolean withAlpha) {
        String html = String.format("#%02x%02x%02x", toByte(color.getRed()), toByte(color.getGreen()), toByte(color.getBlue()));
        return withAlpha ? html + String.format("%02x", toByte(color.getOpacity())) : html;
    }

    /**
     * Parses "#rrggbb" or "#rrggbbaa"; throws IllegalArgumentException on other text.
     */
    public static Color toFxColor(String html) {
        return Color.web(html);
    }

    private static int toByte(double component) {
        return (int) Math.round(component * 255);
    }
}
