/*
 * Loads the app's bundled fonts from the assets folder and hands them out as Typeface objects.
 * Callers take one shared factory from getInstanceFactory and call a named getter, which passes a
 * fixed path under fonts/ to getTypeface. No Typeface is cached, so every getter call reads and
 * builds the font again.
 */
package com.DALLEVAN.gonative.utils.newdis;

import android.graphics.Typeface;

import com.DALLEVAN.gonative.GoNativeApp;

@SuppressWarnings({"ConstantConditions", "unused"})
public class TypefaceFactory {
    // Prefix for every asset path, so CAVIAR_DREAMS resolves to fonts/CaviarDreams.ttf inside the
    // assets.
    private static final String FONTS_PATH = "fonts/";
    private static final String CAVIAR_DREAMS = FONTS_PATH + "CaviarDreams.ttf";
    private static final String CAVIAR_DREAMS_BOLD = FONTS_PATH + "CaviarDreamsBold.ttf";
    private static final String CAVIAR_DREAMS_BOLD_ITALIC = FONTS_PATH + "CaviarDreamsBoldItalic.ttf";
    private static final String CAVIAR_DREAMS_BOLD_TWO = FONTS_PATH + "CaviarDreamsBoldTwo.ttf";
    private static final String CAVIAR_DREAMS_ITALIC = FONTS_PATH + "CaviarDreamsItalic.ttf";
    private static final String CAVIAR_DREAMS_ITALIC_TWO = FONTS_PATH + "CaviarDreamsItalicTwo.ttf";

    private static final String SOURCE_SANS_PRO_LIGHT = FONTS_PATH + "SourceSansPro-Light.otf";
    private static final String SOURCE_SANS_PRO_REGULAR = FONTS_PATH + "SourceSansPro-Regular.otf";
    private static final String SOURCE_SANS_PRO_SEMIBOLD = FONTS_PATH + "SourceSansPro-Semibold.otf";

    private static TypefaceFactory factory;

    // Creates the factory on the first call and returns that same object afterwards; the factory
    // holds no state of its own.
    public static TypefaceFactory getInstanceFactory() {
        if (factory == null) factory = new TypefaceFactory();
        return factory;
    }

    // Reads through the application context from GoNativeApp, so callers need no Context of their
    // own; the file named by srcFontPath must exist in the assets.
    private static Typeface getTypeface(String srcFontPath) {
        return Typeface.createFromAsset(GoNativeApp.getAppContext().getAssets(), srcFontPath);
    }

    // caviar dreams

    public Typeface getCaviarDreamsTypeface() {
        return getTypeface(CAVIAR_DREAMS);
    }

    public Typeface getCaviarDreamsBoldTypeface() {
        return getTypeface(CAVIAR_DREAMS_BOLD);
    }

    public Typeface getCaviarDreamsBoldItalicTypeface() {
        return getTypeface(CAVIAR_DREAMS_BOLD_ITALIC);
    }

    public Typeface getCaviarDreamsBoldTwoTypeface() {
        return getTypeface(CAVIAR_DREAMS_BOLD_TWO);
    }

    public Typeface getCaviarDreamsItalicTypeface() {
        return getTypeface(CAVIAR_DREAMS_ITALIC);
    }

    public Typeface getCaviarDreamsItalicTwoTypeface() {
        return getTypeface(CAVIAR_DREAMS_ITALIC_TWO);
    }


    // source sans pro

    public Typeface getSourceSansProLight() {
        return getTypeface(SOURCE_SANS_PRO_LIGHT);
    }

    public Typeface getSourceSansProRegular() {
        return getTypeface(SOURCE_SANS_PRO_REGULAR);
    }

    public Typeface getSourceSansProSemibold() {
        return getTypeface(SOURCE_SANS_PRO_SEMIBOLD);
    }
}
