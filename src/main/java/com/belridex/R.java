package com.belridex;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int searchDefaultColor = 0x7f070000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
    }
    public static final class drawable {
        public static final int about_icon = 0x7f020000;
        public static final int arrow_down = 0x7f020001;
        public static final int arrow_left = 0x7f020002;
        public static final int arrow_up = 0x7f020003;
        public static final int default_6 = 0x7f020004;
        public static final int default_bg = 0x7f020005;
        public static final int down = 0x7f020006;
        public static final int down_arrow = 0x7f020007;
        public static final int ic_launcher = 0x7f020008;
        public static final int left_arrow = 0x7f020009;
        public static final int left_right = 0x7f02000a;
        public static final int logo = 0x7f02000b;
        public static final int logo_main = 0x7f02000c;
        public static final int logo_main_lr = 0x7f02000d;
        public static final int pause_image = 0x7f02000e;
        public static final int play_image = 0x7f02000f;
        public static final int repeat = 0x7f020010;
        public static final int rounded_field = 0x7f020011;
        public static final int search_icon = 0x7f020012;
        public static final int snapmusic_ready = 0x7f020013;
        public static final int star_active = 0x7f020014;
        public static final int star_inactive = 0x7f020015;
        public static final int up_arrow = 0x7f020016;
    }
    public static final class id {
        public static final int about_content = 0x7f0a0003;
        public static final int about_header = 0x7f0a0001;
        public static final int about_layout = 0x7f0a0000;
        public static final int about_scroll = 0x7f0a0002;
        public static final int action_about = 0x7f0a0027;
        public static final int action_hidden = 0x7f0a0028;
        public static final int activeGenre = 0x7f0a000c;
        public static final int artistView = 0x7f0a0010;
        public static final int button1 = 0x7f0a000d;
        public static final int button2 = 0x7f0a000e;
        public static final int callsignView = 0x7f0a0011;
        public static final int editText1 = 0x7f0a0024;
        public static final int genre_layout = 0x7f0a0014;
        public static final int hidden_content = 0x7f0a0019;
        public static final int hidden_header = 0x7f0a0017;
        public static final int hidden_layout = 0x7f0a0016;
        public static final int hidden_scroll = 0x7f0a0018;
        public static final int imageView1 = 0x7f0a0007;
        public static final int imageView2 = 0x7f0a0008;
        public static final int imageView3 = 0x7f0a0009;
        public static final int imageView4 = 0x7f0a000a;
        public static final int layout_main = 0x7f0a0005;
        public static final int main_loading = 0x7f0a0013;
        public static final int main_onnow = 0x7f0a000b;
        public static final int predict_content = 0x7f0a001b;
        public static final int predict_layout = 0x7f0a001a;
        public static final int scroll_genre_layout = 0x7f0a0020;
        public static final int searchButton = 0x7f0a001f;
        public static final int searchText = 0x7f0a001e;
        public static final int search_layout = 0x7f0a001c;
        public static final int search_progress = 0x7f0a001d;
        public static final int snapmusicReady = 0x7f0a0012;
        public static final int sub_genre_layout = 0x7f0a0015;
        public static final int sub_main = 0x7f0a0006;
        public static final int sub_search_layout = 0x7f0a0021;
        public static final int termsText = 0x7f0a0004;
        public static final int terms_layout = 0x7f0a0022;
        public static final int terms_scroll = 0x7f0a0023;
        public static final int titleView = 0x7f0a000f;
        public static final int word_text = 0x7f0a0026;
        public static final int word_title = 0x7f0a0025;
    }
    public static final class layout {
        public static final int about_layout = 0x7f030000;
        public static final int activity_main = 0x7f030001;
        public static final int genre_layout = 0x7f030002;
        public static final int hidden_layout = 0x7f030003;
        public static final int predict_layout = 0x7f030004;
        public static final int search_layout = 0x7f030005;
        public static final int terms_layout = 0x7f030006;
        public static final int widget_layout = 0x7f030007;
    }
    public static final class menu {
        public static final int main = 0x7f090000;
    }
    public static final class string {
        public static final int about_text = 0x7f050008;
        public static final int action_about = 0x7f050003;
        public static final int action_hidden = 0x7f050004;
        public static final int action_settings = 0x7f050002;
        public static final int app_name = 0x7f050001;
        public static final int com_crashlytics_android_build_id = 0x7f050000;
        public static final int hello_world = 0x7f050005;
        public static final int hidden_text = 0x7f050007;
        public static final int searchDefault = 0x7f050006;
        public static final int terms_text = 0x7f050009;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }
    public static final class xml {
        public static final int load_fade = 0x7f040000;
        public static final int widget_provider = 0x7f040001;
    }
}
