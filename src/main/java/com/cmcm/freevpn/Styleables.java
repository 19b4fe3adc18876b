/*
 * Gathers a fixed set of R.id and R.styleable values under one class, so screens refer to
 * Styleables.Id or Styleables.Styleable rather than to R. Each field is set from R when the class
 * initializes.
 */
package com.cmcm.freevpn;

/**
 * Names of the view ids and styleable arrays that the screens read through this class; each one
 * is the resource that aapt generates in R.
 */
public final class Styleables {

    /**
     * Each id equals its R.id counterpart, so findViewById finds the same view with either. The
     * values can change with every resource build, so they must be read from here or from R, never
     * hard-coded.
     */
    public static final class Id {
        public static final int about_adchoice = R.id.about_adchoice;
        public static final int about_copyright = R.id.about_copyright;
        public static final int about_policy = R.id.about_policy;
        public static final int about_thanks_content = R.id.about_thanks_content;
        public static final int ad_description_txt = R.id.ad_description_txt;
        public static final int ad_title_txt = R.id.ad_title_txt;
        public static final int app_name = R.id.app_name;
        public static final int black_friday_banner_main = R.id.black_friday_banner_main;
        public static final int header_layout = R.id.header_layout;
        public static final int layout_divider2 = R.id.layout_divider2;
        public static final int regions_lv = R.id.regions_lv;
        public static final int select_location_close = R.id.select_location_close;
        public static final int select_location_layout = R.id.select_location_layout;
        public static final int splash_logo = R.id.splash_logo;
        public static final int titleBar = R.id.titleBar;
        public static final int version_code_txt = R.id.version_code_txt;
        public static final int vpn_not_available_layout = R.id.vpn_not_available_layout;
    }

    /**
     * Only the array reference is assigned, so these are the very arrays in R.styleable. They pass
     * to obtainStyledAttributes exactly like the R arrays, and writing to an element changes R's
     * array too.
     */
    public static final class Styleable {
        public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
        public static final int[] DailyCheckInView = R.styleable.DailyCheckInView;
        public static final int[] TitleBar = R.styleable.TitleBar;
        public static final int[] AutoFitTextView = R.styleable.AutoFitTextView;
        public static final int[] RoundCornerTextView = R.styleable.RoundCornerTextView;
    }
}
