// Stand-in for androidx.core's R: the real AAR resolves, but its classes.jar holds no R (an app's
// build makes it from the AAR's resources). Its styleable tables, called members only. Each table
// lists its attribute ids in ascending order; the index constants point into it.
package androidx.core;

import app.resid.AttrIds;

public final class R {
    public static final class styleable {
        public static final int[] ColorStateListItem = { android.R.attr.color, android.R.attr.alpha, AttrIds.alpha };
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;

        public static final int[] FontFamily = { AttrIds.fontProviderAuthority, AttrIds.fontProviderCerts,
                AttrIds.fontProviderFetchStrategy, AttrIds.fontProviderFetchTimeout, AttrIds.fontProviderPackage,
                AttrIds.fontProviderQuery };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = { android.R.attr.font, android.R.attr.fontWeight,
                android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, AttrIds.font,
                AttrIds.fontStyle, AttrIds.fontVariationSettings, AttrIds.fontWeight, AttrIds.ttcIndex };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
    }
}
