package com.jalvelia.android.newproducts.common.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces from the app's assets, loaded once and cached. Index 0 is the icon font.
 */
public class FontsLoader {

    private static final String[] FONT_FILES = { "fonts/iconfont.ttf" };

    private static final Typeface[] typefaces = new Typeface[FONT_FILES.length];

    public static synchronized Typeface getTypeface(Context context, int index) {
        if (typefaces[index] == null) {
            typefaces[index] = Typeface.createFromAsset(context.getAssets(), FONT_FILES[index]);
        }
        return typefaces[index];
    }
}
