package com.flurry.android.ads.sdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int tile_ad_slide_in_anim = 2130772003;
        public static final int tile_ad_slide_out_anim = 2130772004;

        private anim() {
        }
    }

    public static final class attr {
        public static final int adSize = 2130968611;
        public static final int adSizes = 2130968612;
        public static final int adUnitId = 2130968613;
        public static final int font = 2130968957;
        public static final int fontProviderAuthority = 2130968959;
        public static final int fontProviderCerts = 2130968960;
        public static final int fontProviderFetchStrategy = 2130968961;
        public static final int fontProviderFetchTimeout = 2130968962;
        public static final int fontProviderPackage = 2130968963;
        public static final int fontProviderQuery = 2130968964;
        public static final int fontStyle = 2130968965;
        public static final int fontWeight = 2130968967;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099958;
        public static final int notification_icon_bg_color = 2131099959;
        public static final int ripple_material_light = 2131099972;
        public static final int secondary_text_default_material_light = 2131099974;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165285;
        public static final int compat_button_inset_vertical_material = 2131165286;
        public static final int compat_button_padding_horizontal_material = 2131165287;
        public static final int compat_button_padding_vertical_material = 2131165288;
        public static final int compat_control_corner_material = 2131165289;
        public static final int notification_action_icon_size = 2131165548;
        public static final int notification_action_text_size = 2131165549;
        public static final int notification_big_circle_margin = 2131165550;
        public static final int notification_content_margin_start = 2131165551;
        public static final int notification_large_icon_height = 2131165552;
        public static final int notification_large_icon_width = 2131165553;
        public static final int notification_main_column_padding_top = 2131165554;
        public static final int notification_media_narrow_margin = 2131165555;
        public static final int notification_right_icon_size = 2131165556;
        public static final int notification_right_side_padding_top = 2131165557;
        public static final int notification_small_icon_background_padding = 2131165558;
        public static final int notification_small_icon_size_as_large = 2131165559;
        public static final int notification_subtext_size = 2131165560;
        public static final int notification_top_pad = 2131165561;
        public static final int notification_top_pad_large_text = 2131165562;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231232;
        public static final int notification_bg = 2131231233;
        public static final int notification_bg_low = 2131231234;
        public static final int notification_bg_low_normal = 2131231235;
        public static final int notification_bg_low_pressed = 2131231236;
        public static final int notification_bg_normal = 2131231237;
        public static final int notification_bg_normal_pressed = 2131231238;
        public static final int notification_icon_background = 2131231239;
        public static final int notification_template_icon_bg = 2131231240;
        public static final int notification_template_icon_low_bg = 2131231241;
        public static final int notification_tile_bg = 2131231242;
        public static final int notify_panel_notification_icon_bg = 2131231243;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296314;
        public static final int action_divider = 2131296316;
        public static final int action_image = 2131296317;
        public static final int action_text = 2131296323;
        public static final int actions = 2131296324;
        public static final int async = 2131296356;
        public static final int blocking = 2131296367;
        public static final int chronometer = 2131296410;
        public static final int forever = 2131296516;
        public static final int icon = 2131296529;
        public static final int icon_group = 2131296530;
        public static final int info = 2131296600;
        public static final int italic = 2131296603;
        public static final int line1 = 2131296627;
        public static final int line3 = 2131296628;
        public static final int normal = 2131296722;
        public static final int notification_background = 2131296723;
        public static final int notification_main_column = 2131296724;
        public static final int notification_main_column_container = 2131296725;
        public static final int right_icon = 2131296765;
        public static final int right_side = 2131296766;
        public static final int text = 2131296869;
        public static final int text2 = 2131296870;
        public static final int time = 2131296918;
        public static final int title = 2131296919;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361800;
        public static final int status_bar_notification_info_maxnum = 2131361813;
        public static final int tile_ad_activity_animation_time = 2131361814;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492996;
        public static final int notification_action_tombstone = 2131492997;
        public static final int notification_template_custom_big = 2131493004;
        public static final int notification_template_icon_group = 2131493005;
        public static final int notification_template_part_chronometer = 2131493009;
        public static final int notification_template_part_time = 2131493010;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131820618;
        public static final int s1 = 2131820709;
        public static final int s2 = 2131820710;
        public static final int s3 = 2131820711;
        public static final int s4 = 2131820712;
        public static final int s5 = 2131820713;
        public static final int s6 = 2131820714;
        public static final int s7 = 2131820715;
        public static final int status_bar_notification_info_overflow = 2131820717;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886447;
        public static final int TextAppearance_Compat_Notification_Info = 2131886448;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886450;
        public static final int TextAppearance_Compat_Notification_Time = 2131886453;
        public static final int TextAppearance_Compat_Notification_Title = 2131886455;
        public static final int Theme_IAPTheme = 2131886515;
        public static final int Widget_Compat_NotificationActionContainer = 2131886686;
        public static final int Widget_Compat_NotificationActionText = 2131886687;

        private style() {
        }
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130968966, R.attr.fontWeight, 2130969440};

        private styleable() {
        }
    }
}
