package com.torralia.android.app.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from assets, each loaded once.
 */
public final class Fonts {

    private static final Map<String, Typeface> sFonts = new HashMap<>();

    private Fonts() {
    }

    /**
     * fontName is the font's path inside assets, e.g. "fonts/Roboto-Light.ttf".
     */
    public static synchronized Typeface getFont(Context context, String fontName) {
        Typeface typeface = sFonts.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            sFonts.put(fontName, typeface);
        }
        return typeface;
    }
}
