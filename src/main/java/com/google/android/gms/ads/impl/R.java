package com.google.android.gms.ads.impl;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int admob_close_button_black_circle_white_cross = 2131230806;
        public static final int admob_close_button_white_circle_black_cross = 2131230807;
        public static final int admob_close_button_white_cross = 2131230808;
        public static final int offline_dialog_background = 2131231115;
        public static final int offline_dialog_default_icon_42dp = 2131231116;

        private drawable() {
        }
    }

    public static final class id {
        public static final int offline_dialog_advertiser_name = 2131296628;
        public static final int offline_dialog_image = 2131296629;
        public static final int offline_dialog_text = 2131296630;

        private id() {
        }
    }

    public static final class layout {
        public static final int offline_ads_dialog = 2131492992;

        private layout() {
        }
    }

    public static final class string {
        public static final int native_body = 2131755398;
        public static final int native_headline = 2131755399;
        public static final int native_media_view = 2131755400;
        public static final int notifications_permission_confirm = 2131755405;
        public static final int notifications_permission_decline = 2131755406;
        public static final int notifications_permission_title = 2131755407;
        public static final int offline_dialog_image_description = 2131755408;
        public static final int offline_dialog_text = 2131755409;
        public static final int offline_notification_title = 2131755410;
        public static final int offline_notification_title_with_advertiser = 2131755411;
        public static final int offline_opt_in_confirm = 2131755412;
        public static final int offline_opt_in_decline = 2131755413;
        public static final int offline_opt_in_message = 2131755414;
        public static final int offline_opt_in_title = 2131755415;
        public static final int s1 = 2131755432;
        public static final int s2 = 2131755433;
        public static final int s3 = 2131755434;
        public static final int s4 = 2131755435;
        public static final int s5 = 2131755436;
        public static final int s6 = 2131755437;
        public static final int s7 = 2131755438;
        public static final int watermark_label_prefix = 2131755460;

        private string() {
        }
    }
}
