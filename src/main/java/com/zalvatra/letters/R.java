package com.zalvatra.letters;

public final class R {
    private R() {
    }

    public static final class id {
        public static int activity_main_btn_home = 2131361864;
        public static int activity_main_btn_info = 2131361865;
        public static int activity_main_btn_sound = 2131361867;
        public static int fragment_video_player = 2131362100;
        public static int game_fragment = 2131362106;
        public static int image = 2131362132;
        public static int subscription_letters = 2131362373;
        public static int topLevelRelativeLayout = 2131362413;
        public static int video_fragment = 2131362440;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_letters = 2131558428;
        public static int activity_splash_letters = 2131558431;

        private layout() {
        }
    }

    public static final class raw {
        public static int a = 2131820544;
        public static int a_voice = 2131820545;
        public static int b = 2131820546;
        public static int b_voice = 2131820547;
        public static int c = 2131820549;
        public static int c_voice = 2131820550;
        public static int d_voice = 2131820553;
        public static int e_voice = 2131820554;
        public static int f_voice = 2131820555;
        public static int g_voice = 2131820558;
        public static int h_voice = 2131820559;
        public static int i_voice = 2131820560;
        public static int j_voice = 2131820561;
        public static int k_voice = 2131820562;
        public static int l_voice = 2131820564;
        public static int letters_music = 2131820565;
        public static int m_voice = 2131820566;
        public static int n_voice = 2131820567;
        public static int o_voice = 2131820568;
        public static int p_voice = 2131820569;
        public static int q_voice = 2131820570;
        public static int r_voice = 2131820571;
        public static int s_voice = 2131820572;
        public static int splash = 2131820573;
        public static int splash_voice = 2131820574;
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

    public static final class string {
        public static int app_name = 2131886110;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886129;
        public static int com_google_firebase_crashlytics_version_control_info = 2131886130;
        public static int default_web_client_id = 2131886152;
        public static int download_letters_message = 2131886161;
        public static int firebase_database_url = 2131886224;
        public static int gcm_defaultSenderId = 2131886225;
        public static int google_api_key = 2131886226;
        public static int google_app_id = 2131886227;
        public static int google_crash_reporting_api_key = 2131886228;
        public static int google_storage_bucket = 2131886229;
        public static int project_id = 2131886368;

        private string() {
        }
    }

    public static final class style {
        public static int Button = 2131951909;
        public static int GdxTheme = 2131951952;
        public static int SplashTheme = 2131952111;

        private style() {
        }
    }
}
