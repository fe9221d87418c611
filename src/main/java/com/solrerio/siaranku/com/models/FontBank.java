package com.solrerio.siaranku.com.models;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontBank {

    /**
     * Typefaces already made, by asset path. Every view and adapter row asks for its font, so each
     * file is read from the assets only once.
     */
    static HashMap<String, Typeface> fonts = new HashMap<>();

    /**
     * Returns the typeface in the asset file at name (the full asset path held in fnt_rbt_r or
     * fnt_rbt_b, e.g. fonts/Roboto-Regular.ttf).
     */
    public static Typeface getRbt(Context context, String name) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
