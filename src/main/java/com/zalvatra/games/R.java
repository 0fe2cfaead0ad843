package com.zalvatra.games;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int metaButtonBarButtonStyle = 2130969474;
        public static int metaButtonBarStyle = 2130969475;

        private attr() {
        }
    }

    public static final class color {
        public static int ascent_color = 2131099677;
        public static int black_overlay = 2131099682;
        public static int colorAccent = 2131099697;
        public static int colorBlack = 2131099698;
        public static int colorBlue = 2131099699;
        public static int colorGrey = 2131099701;
        public static int colorOrange = 2131099702;
        public static int colorPrimary = 2131099703;
        public static int colorPrimaryDark = 2131099704;
        public static int colorWhite = 2131099705;
        public static int disabled_color = 2131099759;
        public static int gold = 2131099771;
        public static int list_bg_color = 2131099774;
        public static int primary_color = 2131100603;
        public static int primary_color_dark = 2131100604;
        public static int row_bg_color = 2131100615;
        public static int row_header_bg_color = 2131100616;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int button_height = 2131165268;
        public static int button_width = 2131165269;
        public static int button_width_d2 = 2131165270;
        public static int card_view_card_corner_radius = 2131165271;
        public static int card_view_card_elevation = 2131165272;
        public static int card_view_margin = 2131165273;
        public static int control_button_height = 2131165285;
        public static int control_button_width = 2131165286;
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
        public static int double_padding = 2131165352;
        public static int header_gap = 2131165391;
        public static int image_margin = 2131165399;
        public static int row_gap = 2131166271;
        public static int single_padding = 2131166272;
        public static int sku_details_row_description_text_size = 2131166273;
        public static int sku_details_row_header_height = 2131166274;
        public static int sku_details_row_height = 2131166275;
        public static int sku_details_row_padding = 2131166276;
        public static int sku_details_row_text_size = 2131166277;
        public static int text_size_action_label = 2131166282;
        public static int text_size_copy_right_label = 2131166283;
        public static int text_size_info_label = 2131166284;
        public static int text_size_info_label_big = 2131166285;
        public static int text_size_play_list_item = 2131166286;
        public static int text_size_progress_label = 2131166287;
        public static int text_size_title_action_label = 2131166288;
        public static int thumb_size = 2131166289;
        public static int title_margin = 2131166290;
        public static int toolbar_button_height = 2131166291;
        public static int toolbar_button_width = 2131166292;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int home_btn = 2131230965;
        public static int ic_btn_sound_off = 2131230985;
        public static int ic_btn_sound_on = 2131230986;
        public static int info_btn = 2131231018;
        public static int next_btn = 2131231079;

        private drawable() {
        }
    }

    public static final class id {
        public static int activity_main_btn_home = 2131361864;
        public static int activity_main_btn_info = 2131361865;
        public static int activity_main_btn_sound = 2131361867;
        public static int button_drive = 2131361915;
        public static int button_purchase = 2131361916;
        public static int free_or_premium = 2131362103;
        public static int game_fragment = 2131362106;
        public static int gas_gauge = 2131362107;
        public static int image = 2131362132;
        public static int movie_texture_view = 2131362199;
        public static int screen_main = 2131362309;
        public static int screen_wait = 2131362310;
        public static int subscription_letters = 2131362373;
        public static int topLevelRelativeLayout = 2131362413;
        public static int video_fragment = 2131362440;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_letters = 2131558428;
        public static int fragment_play_movie = 2131558470;

        private layout() {
        }
    }

    public static final class raw {
        public static int a_voice = 2131820545;
        public static int b_voice = 2131820547;
        public static int c_voice = 2131820550;
        public static int d_voice = 2131820553;
        public static int e_voice = 2131820554;
        public static int f_voice = 2131820555;
        public static int g_voice = 2131820558;
        public static int h_voice = 2131820559;
        public static int i_voice = 2131820560;
        public static int j_voice = 2131820561;
        public static int k_voice = 2131820562;
        public static int keep = 2131820563;
        public static int l_voice = 2131820564;
        public static int letters_music = 2131820565;
        public static int m_voice = 2131820566;
        public static int n_voice = 2131820567;
        public static int o_voice = 2131820568;
        public static int p_voice = 2131820569;
        public static int q_voice = 2131820570;
        public static int r_voice = 2131820571;
        public static int s_voice = 2131820572;
        public static int t_voice = 2131820575;
        public static int u_voice = 2131820576;
        public static int v_voice = 2131820577;
        public static int w_voice = 2131820578;
        public static int x_voice = 2131820579;
        public static int y_voice = 2131820580;
        public static int z_voice = 2131820581;
        public static int zed_voice = 2131820582;

        private raw() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int BaseAppTheme = 2131951907;
        public static int BaseButtonStyle = 2131951908;
        public static int Button = 2131951909;
        public static int ButtonControl = 2131951910;
        public static int ButtonStyle = 2131951911;
        public static int CopyrightInfoLabel = 2131951915;
        public static int DialogAnimations = 2131951917;
        public static int DriveButtonStyle = 2131951918;
        public static int FullscreenActionBarStyle = 2131951951;
        public static int GdxTheme = 2131951952;
        public static int InfoActionButton = 2131951953;
        public static int InfoActionButtonRoot = 2131951954;
        public static int InfoLabel = 2131951955;
        public static int MessageInfoLabel = 2131951976;
        public static int MessageInfoLabelBig = 2131951977;
        public static int NoMarginsDialogTheme = 2131951984;
        public static int PlayListActionButton = 2131951999;
        public static int PlayerButton = 2131952001;
        public static int ProgressLabel = 2131952002;
        public static int Theme_AppCompat_Translucent = 2131952289;
        public static int TitleInfoLabel = 2131952494;
        public static int ToolbarStyle = 2131952495;
        public static int VideoPlayListItem = 2131952496;

        private style() {
        }
    }

    public static final class styleable {
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int[] ButtonBarContainerTheme = {R.attr.metaButtonBarButtonStyle, R.attr.metaButtonBarStyle};

        private styleable() {
        }
    }
}
