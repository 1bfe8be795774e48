package am.widget.basetabstrip;

public final class R {
    public static final class attr {
        public static final int font = 0x7f010117;
        public static final int fontProviderAuthority = 0x7f010110;
        public static final int fontProviderCerts = 0x7f010113;
        public static final int fontProviderFetchStrategy = 0x7f010114;
        public static final int fontProviderFetchTimeout = 0x7f010115;
        public static final int fontProviderPackage = 0x7f010111;
        public static final int fontProviderQuery = 0x7f010112;
        public static final int fontStyle = 0x7f010116;
        public static final int fontWeight = 0x7f010118;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f0c0000;
    }
    public static final class color {
        public static final int notification_action_color_filter = 0x7f0e0000;
        public static final int notification_icon_bg_color = 0x7f0e0083;
        public static final int ripple_material_light = 0x7f0e0096;
        public static final int secondary_text_default_material_light = 0x7f0e009a;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f0a007e;
        public static final int compat_button_inset_vertical_material = 0x7f0a007f;
        public static final int compat_button_padding_horizontal_material = 0x7f0a0080;
        public static final int compat_button_padding_vertical_material = 0x7f0a0081;
        public static final int compat_control_corner_material = 0x7f0a0082;
        public static final int notification_action_icon_size = 0x7f0a0119;
        public static final int notification_action_text_size = 0x7f0a011a;
        public static final int notification_big_circle_margin = 0x7f0a011b;
        public static final int notification_content_margin_start = 0x7f0a001a;
        public static final int notification_large_icon_height = 0x7f0a011c;
        public static final int notification_large_icon_width = 0x7f0a011d;
        public static final int notification_main_column_padding_top = 0x7f0a001b;
        public static final int notification_media_narrow_margin = 0x7f0a001c;
        public static final int notification_right_icon_size = 0x7f0a011e;
        public static final int notification_right_side_padding_top = 0x7f0a0018;
        public static final int notification_small_icon_background_padding = 0x7f0a011f;
        public static final int notification_small_icon_size_as_large = 0x7f0a0120;
        public static final int notification_subtext_size = 0x7f0a0121;
        public static final int notification_top_pad = 0x7f0a0122;
        public static final int notification_top_pad_large_text = 0x7f0a0123;
    }
    public static final class drawable {
        public static final int notification_action_background = 0x7f0200dd;
        public static final int notification_bg = 0x7f0200de;
        public static final int notification_bg_low = 0x7f0200df;
        public static final int notification_bg_low_normal = 0x7f0200e0;
        public static final int notification_bg_low_pressed = 0x7f0200e1;
        public static final int notification_bg_normal = 0x7f0200e2;
        public static final int notification_bg_normal_pressed = 0x7f0200e3;
        public static final int notification_icon_background = 0x7f0200e4;
        public static final int notification_template_icon_bg = 0x7f0201a3;
        public static final int notification_template_icon_low_bg = 0x7f0201a4;
        public static final int notification_tile_bg = 0x7f0200e5;
        public static final int notify_panel_notification_icon_bg = 0x7f0200e6;
    }
    
    public static final class id {
        public static final int action_container = 0x7f1001fe;
        public static final int action_divider = 0x7f100205;
        public static final int action_image = 0x7f1001ff;
        public static final int action_text = 0x7f100200;
        public static final int actions = 0x7f10020d;
        public static final int async = 0x7f10004b;
        public static final int blocking = 0x7f10004c;
        public static final int chronometer = 0x7f1000c8;
        public static final int forever = 0x7f10004d;
        public static final int icon = 0x7f100068;
        public static final int icon_group = 0x7f10020e;
        public static final int info = 0x7f10020a;
        public static final int italic = 0x7f10004e;
        public static final int line1 = 0x7f10000a;
        public static final int line3 = 0x7f10000b;
        public static final int normal = 0x7f100022;
        public static final int notification_background = 0x7f10020c;
        public static final int notification_main_column = 0x7f100207;
        public static final int notification_main_column_container = 0x7f100206;
        public static final int right_icon = 0x7f10020b;
        public static final int right_side = 0x7f100208;
        public static final int tag_transition_group = 0x7f100014;
        public static final int text = 0x7f100015;
        public static final int text2 = 0x7f100016;
        public static final int time = 0x7f100209;
        public static final int title = 0x7f100019;
    }
    public static final class integer{
        public static final int status_bar_notification_info_maxnum = 0x7f0d0009;
    }
    public static final class layout {
        public static final int notification_action = 0x7f040091;
        public static final int notification_action_tombstone = 0x7f040092;
        public static final int notification_template_custom_big = 0x7f040099;
        public static final int notification_template_icon_group = 0x7f04009a;
        public static final int notification_template_part_chronometer = 0x7f04009e;
        public static final int notification_template_part_time = 0x7f04009f;
    }
    
    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f090012;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0b0076;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0b0077;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0b0147;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0b007a;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0b007c;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0b007e;
        public static final int Widget_Compat_NotificationActionText = 0x7f0b007f;
    }
    public static final class styleable{

        public static final int[] FontFamily = {
            0x7f010110, 0x7f010111, 0x7f010112, 0x7f010113,
                0x7f010114, 0x7f010115
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;

        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f010116,
                0x7f010117, 0x7f010118
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
