package com.zalvatra.common;

public final class R {

    private R() {}

    public static final class anim {
        public static int dialog_enter = 2130771996;
        public static int dialog_exit = 2130771997;
        public static int fade_in = 2130771998;
        public static int fade_out = 2130771999;
        public static int slide_in_left = 2130772016;
        public static int slide_in_right = 2130772017;
        public static int slide_out_left = 2130772018;
        public static int slide_out_right = 2130772019;
        public static int zoom_in = 2130772020;
        public static int zoom_out = 2130772021;

        private anim() {}
    }

    public static final class attr {
        public static int checked_resource = 2130968779;
        public static int in_animation = 2130969233;
        public static int metaButtonBarButtonStyle = 2130969474;
        public static int metaButtonBarStyle = 2130969475;
        public static int out_animation = 2130969562;
        public static int spinningCircleColor = 2130969730;
        public static int spinningDrawable = 2130969731;
        public static int spinningDrawablePadding = 2130969732;
        public static int unchecked_resource = 2130970000;

        private attr() {}
    }

    public static final class color {
        public static int black_overlay = 2131099682;
        public static int colorAccent = 2131099697;
        public static int colorBlack = 2131099698;
        public static int colorBlue = 2131099699;
        public static int colorGray = 2131099700;
        public static int colorOrange = 2131099702;
        public static int colorPrimary = 2131099703;
        public static int colorPrimaryDark = 2131099704;
        public static int colorWhite = 2131099705;

        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int button_height = 2131165268;
        public static int button_width = 2131165269;
        public static int button_width_d2 = 2131165270;
        public static int divider_height = 2131165340;
        public static int dlg_confirm_button_width = 2131165341;
        public static int dlg_info_close_padding = 2131165342;
        public static int dlg_info_header_height = 2131165343;
        public static int dlg_info_header_padding = 2131165344;
        public static int dlg_info_header_padding_top = 2131165345;
        public static int dlg_info_info_padding = 2131165346;
        public static int dlg_info_info_padding_top = 2131165347;
        public static int dlg_info_margin = 2131165348;
        public static int dlg_info_margin_top = 2131165349;
        public static int dlg_play_list_button_height = 2131165350;
        public static int dlg_play_list_button_width = 2131165351;
        public static int price_card_height = 2131166267;
        public static int price_card_width = 2131166268;
        public static int price_card_width_with_label = 2131166269;
        public static int price_holder_padding = 2131166270;
        public static int text_size_action_label = 2131166282;
        public static int text_size_copy_right_label = 2131166283;
        public static int text_size_info_label = 2131166284;
        public static int text_size_play_list_item = 2131166286;
        public static int text_size_progress_label = 2131166287;
        public static int text_size_title_action_label = 2131166288;
        public static int thumb_size = 2131166289;
        public static int toolbar_button_height = 2131166291;
        public static int toolbar_button_width = 2131166292;
        public static int toolbar_button_width_long = 2131166293;

        private dimen() {}
    }

    public static final class drawable {
        public static int ask_later = 2131230839;
        public static int best_value = 2131230842;
        public static int confirm_action_background_blue = 2131230871;
        public static int confirm_action_background_orange = 2131230872;
        public static int dialog_background = 2131230878;
        public static int esc = 2131230879;
        public static int five_stars = 2131230961;
        public static int fon_app_candy = 2131230962;
        public static int ic_btn_close = 2131230968;
        public static int ic_btn_facebook = 2131230970;
        public static int ic_btn_instagram = 2131230972;
        public static int ic_btn_rateus = 2131230982;
        public static int ic_btn_twitter = 2131230987;
        public static int ic_logo_header = 2131231005;
        public static int no = 2131231080;
        public static int seven_days = 2131231097;
        public static int subscription_footer = 2131231099;
        public static int subscription_header = 2131231100;
        public static int three_days = 2131231102;
        public static int yes = 2131231109;

        private drawable() {}
    }

    public static final class id {
        public static int bestValue = 2131361901;
        public static int btn_esc = 2131361908;
        public static int btn_five = 2131361909;
        public static int btn_later = 2131361910;
        public static int btn_no = 2131361911;
        public static int btn_yes = 2131361912;
        public static int btns = 2131361913;
        public static int copyrightInfoLabel = 2131361950;
        public static int cvTop = 2131361958;
        public static int dlg_confirm_action_left_btn = 2131361980;
        public static int dlg_confirm_action_message = 2131361981;
        public static int dlg_confirm_action_right_btn = 2131361982;
        public static int dlg_confirm_action_title = 2131361983;
        public static int dlg_confirm_buttons = 2131361984;
        public static int dlg_confirm_header = 2131361985;
        public static int dlg_info_actions_root = 2131361986;
        public static int dlg_info_close = 2131361987;
        public static int dlg_info_facebook_root = 2131361988;
        public static int dlg_info_header_root = 2131361989;
        public static int dlg_info_instagram_root = 2131361990;
        public static int dlg_info_rateus_root = 2131361991;
        public static int dlg_info_text = 2131361992;
        public static int dlg_info_twitter_root = 2131361993;
        public static int download_overlay = 2131361999;
        public static int download_progress_bar = 2131362000;
        public static int download_progress_text = 2131362001;
        public static int download_status_text = 2131362002;
        public static int download_title = 2131362003;
        public static int imageView = 2131362133;
        public static int linearLayout = 2131362157;
        public static int linearLayout3 = 2131362158;
        public static int ph_annual = 2131362279;
        public static int ph_month = 2131362280;
        public static int rate_btns = 2131362289;
        public static int rootSubscription = 2131362301;
        public static int subs = 2131362370;
        public static int subs_text = 2131362371;
        public static int title = 2131362408;
        public static int tv_period_billed = 2131362428;
        public static int tv_period_total = 2131362429;
        public static int tv_price = 2131362430;
        public static int tv_trial = 2131362431;

        private id() {}
    }

    public static final class layout {
        public static int dialog_confirm_action = 2131558449;
        public static int dialog_confirm_buttons = 2131558450;
        public static int dialog_confirm_header = 2131558451;
        public static int dialog_download = 2131558452;
        public static int dialog_info = 2131558453;
        public static int dialog_info_actions = 2131558454;
        public static int dialog_info_message = 2131558455;
        public static int dialog_rate = 2131558457;
        public static int dialog_rate_message = 2131558458;
        public static int download_progress_overlay = 2131558459;
        public static int price_holder = 2131558543;
        public static int subscription_layout = 2131558548;

        private layout() {}
    }

    public static final class string {
        public static int annual_billed = 2131886108;
        public static int annual_total = 2131886109;
        public static int blue = 2131886112;
        public static int confirm_message = 2131886149;
        public static int confirm_title = 2131886150;
        public static int dlg_confirm_delete_message = 2131886153;
        public static int dlg_confirm_delete_title = 2131886154;
        public static int dlg_confirm_negative_btn = 2131886155;
        public static int dlg_confirm_positive_btn = 2131886156;
        public static int dlg_info_message = 2131886157;
        public static int download_complete = 2131886158;
        public static int download_failed = 2131886159;
        public static int download_paused = 2131886162;
        public static int download_text = 2131886163;
        public static int downloading_status = 2131886164;
        public static int downloading_title = 2131886165;
        public static int external_dir = 2131886221;
        public static int info_follow_us = 2131886232;
        public static int info_like_us = 2131886233;
        public static int info_rate_us = 2131886234;
        public static int info_see_more = 2131886235;
        public static int monthly = 2131886276;
        public static int monthly_billed = 2131886277;
        public static int moving_sd_text = 2131886278;
        public static int not_enouth_free_space = 2131886348;
        public static int orange = 2131886355;
        public static int play_error = 2131886361;
        public static int price_annual = 2131886365;
        public static int price_month = 2131886366;
        public static int price_month_clear = 2131886367;
        public static int rate_text = 2131886369;
        public static int rate_title = 2131886370;
        public static int server_error = 2131886375;
        public static int subscribe_message = 2131886380;
        public static int url_facebook = 2131886383;
        public static int url_instagram = 2131886384;
        public static int url_rateus = 2131886385;
        public static int url_twitter = 2131886386;
        public static int verify_internet = 2131886387;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int BaseAppTheme = 2131951907;
        public static int Button = 2131951909;
        public static int CopyrightInfoLabel = 2131951915;
        public static int CustomTextAppearance = 2131951916;
        public static int DialogAnimations = 2131951917;
        public static int FullscreenActionBarStyle = 2131951951;
        public static int InfoActionButton = 2131951953;
        public static int InfoActionButtonRoot = 2131951954;
        public static int InfoLabel = 2131951955;
        public static int MessageInfoLabel = 2131951976;
        public static int NoMarginsDialogTheme = 2131951984;
        public static int PlayListActionButton = 2131951999;
        public static int PlayListActionButtonLong = 2131952000;
        public static int PlayerButton = 2131952001;
        public static int ProgressLabel = 2131952002;
        public static int Theme_AppCompat_Translucent = 2131952289;
        public static int TitleInfoLabel = 2131952494;
        public static int VideoPlayListItem = 2131952496;

        private style() {}
    }

    public static final class styleable {
        public static int AnimatedButton_in_animation = 0x00000000;
        public static int AnimatedButton_out_animation = 0x00000001;
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0x00000000;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 0x00000001;
        public static int CheckButton_checked_resource = 0x00000000;
        public static int CheckButton_in_animation = 0x00000001;
        public static int CheckButton_out_animation = 0x00000002;
        public static int CheckButton_unchecked_resource = 0x00000003;
        public static int SpinningView_spinningCircleColor = 0x00000000;
        public static int SpinningView_spinningDrawable = 0x00000001;
        public static int SpinningView_spinningDrawablePadding = 0x00000002;
        public static int[] AnimatedButton = { 2130969233, 2130969562 };
        public static int[] ButtonBarContainerTheme = { 2130969474, 2130969475 };
        public static int[] CheckButton = { 2130968779, 2130969233, 2130969562, 2130970000 };
        public static int[] SpinningView = { 2130969730, 2130969731, 2130969732 };

        private styleable() {}
    }
}
