package com.zalvatra.player;

public final class R {
    private R() {
    }

    public static final class array {
        public static int video_files = 2130903041;

        private array() {
        }
    }

    public static final class attr {
        public static int metaButtonBarButtonStyle = 2130969474;
        public static int metaButtonBarStyle = 2130969475;
        public static int spinningCircleColor = 2130969730;
        public static int spinningDrawable = 2130969731;
        public static int spinningDrawablePadding = 2130969732;

        private attr() {
        }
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

        private color() {
        }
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

        private dimen() {
        }
    }

    public static final class drawable {
        public static int circle_mask = 2131230851;
        public static int ic_btn_clear = 2131230967;
        public static int ic_btn_done = 2131230969;
        public static int ic_btn_info = 2131230971;
        public static int ic_btn_lock = 2131230973;
        public static int ic_btn_market = 2131230974;
        public static int ic_btn_play = 2131230975;
        public static int ic_btn_play_list = 2131230976;
        public static int ic_btn_player_done = 2131230977;
        public static int ic_btn_player_next = 2131230978;
        public static int ic_btn_player_pause = 2131230979;
        public static int ic_btn_player_play = 2131230980;
        public static int ic_btn_player_prev = 2131230981;
        public static int ic_btn_select_all = 2131230983;
        public static int ic_btn_shuffle = 2131230984;
        public static int ic_btn_sound_off = 2131230985;
        public static int ic_btn_sound_on = 2131230986;
        public static int ic_btn_unlock = 2131230988;
        public static int ic_btn_zoom_in = 2131230989;
        public static int ic_btn_zoom_out = 2131230990;
        public static int ic_delete = 2131230999;
        public static int ic_downoload = 2131231000;
        public static int ic_home_main = 2131231003;
        public static int ic_notification = 2131231014;
        public static int ic_play_player = 2131231015;
        public static int ic_progress = 2131231016;
        public static int question_mark_icon = 2131231094;
        public static int rate_text = 2131231095;
        public static int rounded_stroke_bg = 2131231096;
        public static int sound_on_off_drawable = 2131231098;
        public static int thumb_image = 2131231103;
        public static int video_items_checked = 2131231106;
        public static int video_items_unchecked = 2131231107;
        public static int video_play_list_item_background = 2131231108;

        private drawable() {
        }
    }

    public static final class id {
        public static int activity_main_btn_home = 2131361864;
        public static int activity_main_btn_info = 2131361865;
        public static int activity_main_btn_play_list = 2131361866;
        public static int activity_main_btn_sound = 2131361867;
        public static int activity_main_btn_zoom = 2131361868;
        public static int activity_main_root = 2131361869;
        public static int activity_main_scroll_items = 2131361870;
        public static int centerItem = 2131361925;
        public static int dlg_play_list_clear = 2131361994;
        public static int dlg_play_list_done = 2131361995;
        public static int dlg_play_list_items = 2131361996;
        public static int dlg_play_list_play = 2131361997;
        public static int dlg_play_list_shuffle = 2131361998;
        public static int fragment_video_player = 2131362100;
        public static int fragment_video_player_root = 2131362101;
        public static int fragment_video_view = 2131362102;
        public static int iv_image = 2131362143;
        public static int leftItem = 2131362149;
        public static int left_button_container = 2131362151;
        public static int maskItem = 2131362163;
        public static int rightItem = 2131362296;
        public static int rootItems = 2131362300;
        public static int server_error = 2131362329;
        public static int subscription = 2131362372;
        public static int video_item_image_view = 2131362441;
        public static int video_item_number_sm_tv = 2131362442;
        public static int video_item_number_tv = 2131362443;
        public static int video_item_state = 2131362444;
        public static int video_item_state_progress = 2131362445;
        public static int video_item_title = 2131362446;
        public static int video_item_title_root = 2131362447;
        public static int video_item_view = 2131362448;
        public static int video_list_fragment = 2131362449;
        public static int video_list_recycler_view = 2131362450;
        public static int video_play_list_item_id = 2131362451;
        public static int video_play_list_item_title = 2131362452;
        public static int video_player_controls = 2131362453;
        public static int video_player_done = 2131362454;
        public static int video_player_done_root = 2131362455;
        public static int video_player_lock = 2131362456;
        public static int video_player_lock_controls = 2131362457;
        public static int video_player_lock_message = 2131362458;
        public static int video_player_next = 2131362459;
        public static int video_player_next_root = 2131362460;
        public static int video_player_play_pause = 2131362461;
        public static int video_player_play_pause_root = 2131362462;
        public static int video_player_prev = 2131362463;
        public static int video_player_prev_root = 2131362464;
        public static int video_player_root = 2131362465;
        public static int video_player_thumbnail = 2131362466;
        public static int video_player_volume = 2131362467;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_player = 2131558429;
        public static int activity_preferences = 2131558430;
        public static int activity_video_player = 2131558432;
        public static int dialog_play_list = 2131558456;
        public static int fragment_video_list = 2131558471;
        public static int fragment_video_player = 2131558472;
        public static int scroll_items = 2131558544;
        public static int video_item = 2131558550;
        public static int video_object = 2131558551;
        public static int video_play_list_item = 2131558552;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static int videos = 2131755011;

        private plurals() {
        }
    }

    public static final class raw {
        public static int bg = 2131820548;

        private raw() {
        }
    }

    public static final class string {
        public static int annual_billed = 2131886108;
        public static int annual_total = 2131886109;
        public static int content_file_provider_authority = 2131886151;
        public static int download_item = 2131886160;
        public static int external_dir = 2131886221;
        public static int monthly = 2131886276;
        public static int monthly_billed = 2131886277;
        public static int moving_sd_text = 2131886278;
        public static int moving_sd_title = 2131886279;
        public static int not_enouth_free_space = 2131886348;
        public static int notification_channel_description = 2131886349;
        public static int notification_channel_name = 2131886350;
        public static int notification_downloading_finished_message = 2131886351;
        public static int notification_downloading_finished_title = 2131886352;
        public static int notification_downloading_message = 2131886353;
        public static int notification_downloading_title = 2131886354;
        public static int play_item = 2131886362;
        public static int preference_key_move_external = 2131886363;
        public static int preference_key_store_external = 2131886364;
        public static int price_annual = 2131886365;
        public static int price_month = 2131886366;
        public static int price_month_clear = 2131886367;
        public static int server_error = 2131886375;
        public static int store_external = 2131886379;
        public static int subscribe_message = 2131886380;
        public static int subscription_subs = 2131886381;
        public static int subscription_title = 2131886382;
        public static int video_player_tab_and_hold = 2131886388;

        private string() {
        }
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
        public static int PlayerButton = 2131952001;
        public static int ProgressLabel = 2131952002;
        public static int Theme_AppCompat_Translucent = 2131952289;
        public static int TitleInfoLabel = 2131952494;
        public static int VideoPlayListItem = 2131952496;

        private style() {
        }
    }

    public static final class styleable {
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int SpinningView_spinningCircleColor;
        public static int SpinningView_spinningDrawable = 1;
        public static int SpinningView_spinningDrawablePadding = 2;
        public static int[] ButtonBarContainerTheme = {2130969474, 2130969475};
        public static int[] SpinningView = {2130969730, 2130969731, 2130969732};

        private styleable() {
        }
    }

    public static final class xml {
        public static int content_delivery_paths = 2132082689;
        public static int preferences = 2132082694;

        private xml() {
        }

    }

}
