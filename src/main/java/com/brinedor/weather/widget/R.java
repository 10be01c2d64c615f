package com.brinedor.weather.widget;

public final class R {
    public static final class anim {
        public static final int anim=0x7f050000;
        public static final int hold=0x7f050001;
        public static final int right=0x7f050002;
    }
    public static final class attr {
        public static final int viewRadio=0x7f010000;
        public static final int layoutManager=0x7f010001;
        public static final int spanCount=0x7f010002;
        public static final int reverseLayout=0x7f010003;
        public static final int stackFromEnd=0x7f010004;
        public static final int typeface=0x7f010005;
    }
    public static final class color {
        public static final int back_80=0x7f0a0000;
        public static final int clock_gray=0x7f0a0001;
        public static final int colorAccent=0x7f0a0002;
        public static final int colorPrimary=0x7f0a0003;
        public static final int colorPrimaryDark=0x7f0a0004;
        public static final int color_ligth_day=0x7f0a0005;
        public static final int color_night_day=0x7f0a0006;
        public static final int night_widget=0x7f0a0007;
        public static final int temp_color=0x7f0a0008;
        public static final int transparent=0x7f0a0009;
        public static final int transparent_60p=0x7f0a000a;
        public static final int transparent_80p=0x7f0a000b;
        public static final int transparent_black_20=0x7f0a000c;
        public static final int white=0x7f0a000d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int widget_height=0x7f090001;
        public static final int widget_width=0x7f090002;
        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f090003;
        public static final int item_touch_helper_swipe_escape_max_velocity=0x7f090004;
        public static final int item_touch_helper_swipe_escape_velocity=0x7f090005;
    }
    public static final class drawable {
        public static final int bg_widget=0x7f020000;
        public static final int divider_betwenner=0x7f020001;
        public static final int main_backgroud=0x7f020002;
        public static final int step=0x7f020003;
        public static final int weather_widget1=0x7f020004;
        public static final int weather_widget2=0x7f020005;
        public static final int weather_widget_bg=0x7f020006;
        public static final int weather_widget_button=0x7f020007;
        public static final int weather_widget_day=0x7f020008;
        public static final int weather_widget_week=0x7f020009;
        public static final int widget_backgroud=0x7f02000a;
        public static final int widget_night=0x7f02000b;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation=0x7f0b0000;
        public static final int roboto_bold=0x7f0b0001;
        public static final int roboto_light=0x7f0b0002;
        public static final int roboto_medium=0x7f0b0003;
        public static final int roboto_regular=0x7f0b0004;
        public static final int activity_main=0x7f0b0005;
        public static final int back=0x7f0b0020;
        public static final int bt=0x7f0b000b;
        public static final int daily_btn_back=0x7f0b0007;
        public static final int fragment_item_already_down=0x7f0b0012;
        public static final int fragment_item_down=0x7f0b0011;
        public static final int fragment_item_img=0x7f0b000f;
        public static final int fragment_widget_title=0x7f0b0010;
        public static final int img_widget=0x7f0b0009;
        public static final int iv_icon=0x7f0b0018;
        public static final int iv_refresh=0x7f0b001a;
        public static final int iv_setting=0x7f0b0019;
        public static final int iv_temp=0x7f0b0016;
        public static final int ll_left=0x7f0b0015;
        public static final int loading_error=0x7f0b001d;
        public static final int progressbar=0x7f0b001b;
        public static final int re_backgroud=0x7f0b0013;
        public static final int re_main=0x7f0b0014;
        public static final int recyclerview=0x7f0b000e;
        public static final int scrollview=0x7f0b0008;
        public static final int textClock=0x7f0b001e;
        public static final int toolbar1=0x7f0b0006;
        public static final int tv_add=0x7f0b000d;
        public static final int tv_city=0x7f0b001c;
        public static final int tv_down=0x7f0b000a;
        public static final int tv_min_max=0x7f0b0017;
        public static final int tv_sucess=0x7f0b000c;
        public static final int video=0x7f0b0023;
        public static final int widget1=0x7f0b0021;
        public static final int widget2=0x7f0b0022;
        public static final int widget_video=0x7f0b001f;
    }
    public static final class layout {
        public static final int activity_main=0x7f040000;
        public static final int item=0x7f040001;
        public static final int splash=0x7f040002;
        public static final int weather_widget=0x7f040003;
        public static final int widget_video=0x7f040004;
    }
    public static final class mipmap {
        public static final int add_widget=0x7f030000;
        public static final int back=0x7f030001;
        public static final int backgroud=0x7f030002;
        public static final int before_clock=0x7f030003;
        public static final int betweener=0x7f030004;
        public static final int bg=0x7f030005;
        public static final int brokenclouds=0x7f030006;
        public static final int clear=0x7f030007;
        public static final int downloaded=0x7f030008;
        public static final int fewclouds=0x7f030009;
        public static final int fog=0x7f03000a;
        public static final int hazy=0x7f03000b;
        public static final int ic_launcher=0x7f03000c;
        public static final int icon_download=0x7f03000d;
        public static final int icon_store=0x7f03000e;
        public static final int line=0x7f03000f;
        public static final int nt_clear=0x7f030010;
        public static final int nt_fewclouds=0x7f030011;
        public static final int nt_scatteredclouds=0x7f030012;
        public static final int rain=0x7f030013;
        public static final int refresh_morning=0x7f030014;
        public static final int refresh_night=0x7f030015;
        public static final int scatteredclouds=0x7f030016;
        public static final int setting_morning=0x7f030017;
        public static final int setting_night=0x7f030018;
        public static final int snow=0x7f030019;
        public static final int splash_logo=0x7f03001a;
        public static final int tanchuang_default=0x7f03001b;
        public static final int tstorms=0x7f03001c;
        public static final int weather_logo=0x7f03001d;
        public static final int widget_backgroud=0x7f03001e;
        public static final int widget_backgroud_night=0x7f03001f;
        public static final int widget_bigshow=0x7f030020;
    }
    public static final class raw {
        public static final int widget=0x7f070000;
    }
    public static final class string {
        public static final int activated=0x7f080000;
        public static final int btn_tip_active=0x7f080001;
        public static final int down_text=0x7f080002;
        public static final int how_to_use=0x7f080003;
        public static final int main_click=0x7f080004;
        public static final int main_down=0x7f080005;
        public static final int one_down=0x7f080006;
        public static final int one_step=0x7f080007;
        public static final int tip_actived_widget=0x7f080008;
        public static final int two_step=0x7f080009;
        public static final int weather_widget=0x7f08000a;
        public static final int weather_widget_loadingError=0x7f08000b;
        public static final int app_name=0x7f08000c;
        public static final int com_crashlytics_android_build_id=0x7f08000d;
        public static final int api_base_url=0x7f08000e;
    }
    public static final class style {
        public static final int AppTheme=0x7f0c0000;
        public static final int AppTheme_Splash=0x7f0c0001;
        public static final int TextShadowStyle=0x7f0c0002;
    }
    public static final class styleable {
        public static final int[] RatioImageView={
            0x7f010000
        };
        public static final int RatioImageView_viewRadio=0;
        public static final int[] RecyclerView={
            0x010100c4, 0x010100f1, 0x7f010001, 0x7f010002,
            0x7f010003, 0x7f010004
        };
        public static final int RecyclerView_android_orientation=0;
        public static final int RecyclerView_android_descendantFocusability=1;
        public static final int RecyclerView_layoutManager=2;
        public static final int RecyclerView_reverseLayout=4;
        public static final int RecyclerView_spanCount=3;
        public static final int RecyclerView_stackFromEnd=5;
        public static final int[] RobotoTextView={
            0x7f010005
        };
        public static final int RobotoTextView_typeface=0;
    };
    public static final class xml {
        public static final int weatherwidget=0x7f060000;
    }
}
