package am.widget.gradienttabstrip;

public final class R {
    public static final class attr {
        public static final int font = 2130772247;
        public static final int fontProviderAuthority = 2130772240;
        public static final int fontProviderCerts = 2130772243;
        public static final int fontProviderFetchStrategy = 2130772244;
        public static final int fontProviderFetchTimeout = 2130772245;
        public static final int fontProviderPackage = 2130772241;
        public static final int fontProviderQuery = 2130772242;
        public static final int fontStyle = 2130772246;
        public static final int fontWeight = 2130772248;
        public static final int gtsBackground = 2130772253;
        public static final int gtsCenterGap = 2130772272;
        public static final int gtsDrawablePadding = 2130772252;
        public static final int gtsInterval = 2130772254;
        public static final int gtsMinItemWidth = 2130772255;
        public static final int gtsTagBackground = 2130772258;
        public static final int gtsTagMargin = 2130772264;
        public static final int gtsTagMarginBottom = 2130772268;
        public static final int gtsTagMarginLeft = 2130772265;
        public static final int gtsTagMarginRight = 2130772267;
        public static final int gtsTagMarginTop = 2130772266;
        public static final int gtsTagMinHeight = 2130772271;
        public static final int gtsTagMinSizeMode = 2130772269;
        public static final int gtsTagMinWidth = 2130772270;
        public static final int gtsTagPadding = 2130772259;
        public static final int gtsTagPaddingBottom = 2130772263;
        public static final int gtsTagPaddingLeft = 2130772260;
        public static final int gtsTagPaddingRight = 2130772262;
        public static final int gtsTagPaddingTop = 2130772261;
        public static final int gtsTagTextColor = 2130772257;
        public static final int gtsTagTextSize = 2130772256;
        public static final int gtsTextColor = 2130772251;
        public static final int gtsTextSize = 2130772250;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131492864;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131623936;
        public static final int notification_icon_bg_color = 2131624067;
        public static final int ripple_material_light = 2131624086;
        public static final int secondary_text_default_material_light = 2131624090;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131361918;
        public static final int compat_button_inset_vertical_material = 2131361919;
        public static final int compat_button_padding_horizontal_material = 2131361920;
        public static final int compat_button_padding_vertical_material = 2131361921;
        public static final int compat_control_corner_material = 2131361922;
        public static final int notification_action_icon_size = 2131362073;
        public static final int notification_action_text_size = 2131362074;
        public static final int notification_big_circle_margin = 2131362075;
        public static final int notification_content_margin_start = 2131361818;
        public static final int notification_large_icon_height = 2131362076;
        public static final int notification_large_icon_width = 2131362077;
        public static final int notification_main_column_padding_top = 2131361819;
        public static final int notification_media_narrow_margin = 2131361820;
        public static final int notification_right_icon_size = 2131362078;
        public static final int notification_right_side_padding_top = 2131361816;
        public static final int notification_small_icon_background_padding = 2131362079;
        public static final int notification_small_icon_size_as_large = 2131362080;
        public static final int notification_subtext_size = 2131362081;
        public static final int notification_top_pad = 2131362082;
        public static final int notification_top_pad_large_text = 2131362083;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837725;
        public static final int notification_bg = 2130837726;
        public static final int notification_bg_low = 2130837727;
        public static final int notification_bg_low_normal = 2130837728;
        public static final int notification_bg_low_pressed = 2130837729;
        public static final int notification_bg_normal = 2130837730;
        public static final int notification_bg_normal_pressed = 2130837731;
        public static final int notification_icon_background = 2130837732;
        public static final int notification_template_icon_bg = 2130837923;
        public static final int notification_template_icon_low_bg = 2130837924;
        public static final int notification_tile_bg = 2130837733;
        public static final int notify_panel_notification_icon_bg = 2130837734;
    }

    public static final class id {
        public static final int Always = 2131755087;
        public static final int OnlyHasText = 2131755088;
        public static final int action_container = 2131755518;
        public static final int action_divider = 2131755525;
        public static final int action_image = 2131755519;
        public static final int action_text = 2131755520;
        public static final int actions = 2131755533;
        public static final int async = 2131755083;
        public static final int blocking = 2131755084;
        public static final int chronometer = 2131755208;
        public static final int forever = 2131755085;
        public static final int icon = 2131755112;
        public static final int icon_group = 2131755534;
        public static final int info = 2131755530;
        public static final int italic = 2131755086;
        public static final int line1 = 2131755018;
        public static final int line3 = 2131755019;
        public static final int normal = 2131755042;
        public static final int notification_background = 2131755532;
        public static final int notification_main_column = 2131755527;
        public static final int notification_main_column_container = 2131755526;
        public static final int right_icon = 2131755531;
        public static final int right_side = 2131755528;
        public static final int tag_transition_group = 2131755028;
        public static final int text = 2131755029;
        public static final int text2 = 2131755030;
        public static final int time = 2131755529;
        public static final int title = 2131755033;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131558409;
    }

    public static final class layout {
        public static final int notification_action = 2130968721;
        public static final int notification_action_tombstone = 2130968722;
        public static final int notification_template_custom_big = 2130968729;
        public static final int notification_template_icon_group = 2130968730;
        public static final int notification_template_part_chronometer = 2130968734;
        public static final int notification_template_part_time = 2130968735;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131296274;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131427446;
        public static final int TextAppearance_Compat_Notification_Info = 2131427447;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427655;
        public static final int TextAppearance_Compat_Notification_Time = 2131427450;
        public static final int TextAppearance_Compat_Notification_Title = 2131427452;
        public static final int Widget_Compat_NotificationActionContainer = 2131427454;
        public static final int Widget_Compat_NotificationActionText = 2131427455;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130772240, 2130772241, 2130772242, 2130772243, 2130772244, 2130772245};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130772246, 2130772247, 2130772248};
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int GradientTabStrip_gtsBackground = 3;
        public static final int GradientTabStrip_gtsCenterGap = 22;
        public static final int GradientTabStrip_gtsDrawablePadding = 2;
        public static final int GradientTabStrip_gtsInterval = 4;
        public static final int GradientTabStrip_gtsMinItemWidth = 5;
        public static final int GradientTabStrip_gtsTagBackground = 8;
        public static final int GradientTabStrip_gtsTagMargin = 14;
        public static final int GradientTabStrip_gtsTagMarginBottom = 18;
        public static final int GradientTabStrip_gtsTagMarginLeft = 15;
        public static final int GradientTabStrip_gtsTagMarginRight = 17;
        public static final int GradientTabStrip_gtsTagMarginTop = 16;
        public static final int GradientTabStrip_gtsTagMinHeight = 21;
        public static final int GradientTabStrip_gtsTagMinSizeMode = 19;
        public static final int GradientTabStrip_gtsTagMinWidth = 20;
        public static final int GradientTabStrip_gtsTagPadding = 9;
        public static final int GradientTabStrip_gtsTagPaddingBottom = 13;
        public static final int GradientTabStrip_gtsTagPaddingLeft = 10;
        public static final int GradientTabStrip_gtsTagPaddingRight = 12;
        public static final int GradientTabStrip_gtsTagPaddingTop = 11;
        public static final int GradientTabStrip_gtsTagTextColor = 7;
        public static final int GradientTabStrip_gtsTagTextSize = 6;
        public static final int GradientTabStrip_gtsTextColor = 1;
        public static final int GradientTabStrip_gtsTextSize = 0;
        public static final int[] GradientTabStrip = new int[]{2130772250, 2130772251, 2130772252, 2130772253, 2130772254, 2130772255, 2130772256, 2130772257, 2130772258, 2130772259, 2130772260, 2130772261, 2130772262, 2130772263, 2130772264, 2130772265, 2130772266, 2130772267, 2130772268, 2130772269, 2130772270, 2130772271, 2130772272};
    }
}
