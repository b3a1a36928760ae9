package uni.UNI2770E01;

public final class R {
    public static final class drawable {
        public static int splash = 2131165492;
        public static int splash_for_android11 = 2131165493;
        public static int icon = 2131165439;
        private drawable() {
        }
    }
    public static final class style {
        public static int DCloudActivityTheme = 2131755172;
        public static int DCloudSplashTheme = 2131755174;
        public static int DCloudActivityWithSPlashTheme = 2131755173;
        public static int DCloudTranslucentTheme = 2131755177;
        private style() {
        }
    }
    public static final class string {
        public static int dcloud_permission_read_phone_state_message = 2131689720;
        public static int app_name = 2131689500;
        public static int dcloud_privacy_prompt_refuse_button_text = 2131689742;
        public static int dcloud_privacy_prompt_accept_button_text = 2131689739;
        public static int dcloud_privacy_prompt_message = 2131689741;
        public static int dcloud_privacy_prompt_title = 2131689743;
        public static int dcloud_permission_write_external_storage_message = 2131689721;
        private string() {
        }
    }

    private R() {
    }
}
