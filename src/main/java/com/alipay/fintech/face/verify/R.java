package com.alipay.fintech.face.verify;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int borderHeight = 2130968657;
        public static final int borderImage = 2130968658;
        public static final int borderSpacing = 2130968659;
        public static final int borderWidth = 2130968660;
        public static final int holeHCenter = 2130968907;
        public static final int holeHeight = 2130968908;
        public static final int holeLeft = 2130968909;
        public static final int holeTop = 2130968910;
        public static final int holeVCenter = 2130968911;
        public static final int holeWidth = 2130968912;
        public static final int rectHCenter = 2130969128;
        public static final int rectHeight = 2130969129;
        public static final int rectLeft = 2130969130;
        public static final int rectTop = 2130969131;
        public static final int rectVCenter = 2130969132;
        public static final int rectWidth = 2130969133;
        public static final int zface_background_color = 2130969314;
        public static final int zface_color_bg_width = 2130969315;
        public static final int zface_end_angle = 2130969316;
        public static final int zface_gradient_color_end = 2130969317;
        public static final int zface_gradient_color_start = 2130969318;
        public static final int zface_max = 2130969319;
        public static final int zface_progress_shader = 2130969320;
        public static final int zface_round_color = 2130969321;
        public static final int zface_round_progress_color = 2130969322;
        public static final int zface_round_width = 2130969323;
        public static final int zface_start_angle = 2130969324;
        public static final int zface_style = 2130969325;
        public static final int zface_text_color = 2130969326;
        public static final int zface_text_is_displayable = 2130969327;
        public static final int zface_text_size = 2130969328;

        private attr() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131099716;
        public static final int colorPrimary = 2131099719;
        public static final int colorPrimaryDark = 2131099720;
        public static final int ocr_background_gray = 2131099859;
        public static final int ocr_black_text = 2131099860;
        public static final int ocr_blue = 2131099861;
        public static final int ocr_gray_line = 2131099862;
        public static final int ocr_gray_text = 2131099863;
        public static final int ocr_white = 2131099864;
        public static final int text_button_selector = 2131099895;
        public static final int toyger_circle_background = 2131099899;
        public static final int toyger_circle_gradient_color_end = 2131099900;
        public static final int toyger_circle_gradient_color_start = 2131099901;
        public static final int toyger_circle_pattern_border = 2131099902;
        public static final int toyger_circle_progress_background = 2131099903;
        public static final int toyger_circle_progress_foreground = 2131099904;
        public static final int toyger_circle_top_tip = 2131099905;
        public static final int toyger_message_box_color_black = 2131099906;
        public static final int toyger_message_box_color_blue = 2131099907;

        private color() {
        }
    }

    public static final class dimen {
        public static final int comm_action_bar_height = 2131165277;
        public static final int comm_margin_size_10 = 2131165278;
        public static final int comm_margin_size_20 = 2131165279;
        public static final int comm_margin_size_30 = 2131165280;
        public static final int comm_margin_size_40 = 2131165281;
        public static final int comm_margin_size_60 = 2131165282;
        public static final int comm_margin_size_80 = 2131165283;
        public static final int comm_normal_font_size = 2131165284;
        public static final int comm_normal_mid_font_size = 2131165285;
        public static final int comm_normal_small_font_size = 2131165286;
        public static final int comm_ocr_button_large_size = 2131165287;
        public static final int comm_ocr_button_size = 2131165288;
        public static final int comm_ocr_button_small_size = 2131165289;
        public static final int comm_title_font_size = 2131165290;
        public static final int fab_height = 2131165353;
        public static final int fab_margin = 2131165354;
        public static final int fab_width = 2131165355;
        public static final int input_num_size = 2131165374;
        public static final int margin_left = 2131165378;
        public static final int margin_size_60 = 2131165379;
        public static final int toyger_circle_surfaceview_height = 2131165565;
        public static final int toyger_circle_surfaceview_width = 2131165566;
        public static final int toyger_circle_tips_margin_top = 2131165567;
        public static final int zoloz_back_progress_height = 2131165568;
        public static final int zoloz_back_progress_width = 2131165569;
        public static final int zoloz_container_height = 2131165570;
        public static final int zoloz_container_margin_top = 2131165571;
        public static final int zoloz_container_width = 2131165572;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int alert_round_shape = 2131230812;
        public static final int button_selector = 2131230867;
        public static final int input_selector = 2131230919;
        public static final int round_progress_bg = 2131230944;
        public static final int text_cursor_shape = 2131230955;
        public static final int zface_circle_bg = 2131230965;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ZFACE_FILL = 2131296274;
        public static final int ZFACE_STROKE = 2131296275;
        public static final int btn_send_captcha = 2131296345;
        public static final int btn_verify = 2131296346;
        public static final int cameraSurfaceView = 2131296350;
        public static final int close_toyger_btn = 2131296377;
        public static final int comm_alert_button_1 = 2131296379;
        public static final int comm_alert_button_2 = 2131296380;
        public static final int comm_alert_cancel = 2131296381;
        public static final int comm_alert_confirm = 2131296382;
        public static final int comm_alert_confirm1 = 2131296383;
        public static final int comm_alert_message_text = 2131296384;
        public static final int comm_alert_title_text = 2131296385;
        public static final int et_captcha = 2131296422;
        public static final int faceAvatar = 2131296435;
        public static final int guid_web_page = 2131296451;
        public static final int iOSLoadingView = 2131296455;
        public static final int img_ocr_identity_take_photo_require = 2131296615;
        public static final int img_ocr_loading = 2131296616;
        public static final int img_ocr_take_photo_require = 2131296617;
        public static final int img_stage_idcard_back = 2131296618;
        public static final int img_stage_idcard_front = 2131296619;
        public static final int img_stage_livness = 2131296620;
        public static final int messageCode = 2131296683;
        public static final int message_box_overlay = 2131296684;
        public static final int ocr_alert_exit_identity = 2131296723;
        public static final int ocr_alert_retry_identitiy = 2131296724;
        public static final int ocr_close_shark_img = 2131296725;
        public static final int ocr_comm_back_button = 2131296726;
        public static final int ocr_comm_next_button = 2131296727;
        public static final int ocr_do_take_picture = 2131296728;
        public static final int ocr_exit_alert_overlay = 2131296729;
        public static final int ocr_guide_stage_view = 2131296730;
        public static final int ocr_idcard_infos_page = 2131296731;
        public static final int ocr_identity_error_overlay = 2131296732;
        public static final int ocr_identity_error_page = 2131296733;
        public static final int ocr_identity_error_page_close = 2131296734;
        public static final int ocr_identity_error_retry = 2131296735;
        public static final int ocr_identity_info_idcard = 2131296736;
        public static final int ocr_identity_info_name = 2131296737;
        public static final int ocr_identity_net_error_overlay = 2131296738;
        public static final int ocr_loading_overlay = 2131296739;
        public static final int ocr_loading_tips = 2131296740;
        public static final int ocr_photo_rect = 2131296741;
        public static final int ocr_stage_line_left = 2131296742;
        public static final int ocr_stage_line_right = 2131296743;
        public static final int ocr_take_photo_bottom_tips = 2131296744;
        public static final int ocr_take_photo_button_retry_confirm = 2131296745;
        public static final int ocr_take_photo_close = 2131296746;
        public static final int ocr_take_photo_confirm = 2131296747;
        public static final int ocr_take_photo_img_content = 2131296748;
        public static final int ocr_take_photo_rect_frame_tips = 2131296749;
        public static final int ocr_take_photo_rect_mask = 2131296750;
        public static final int ocr_take_photo_require_button = 2131296751;
        public static final int ocr_take_photo_require_close = 2131296752;
        public static final int ocr_take_photo_require_overlay = 2131296753;
        public static final int ocr_take_photo_require_page = 2131296754;
        public static final int ocr_take_photo_retry = 2131296755;
        public static final int ocr_take_photo_shark = 2131296756;
        public static final int ocr_take_photo_surface_view = 2131296757;
        public static final int ocr_take_photo_take_button = 2131296758;
        public static final int ocr_take_photo_top_tips = 2131296759;
        public static final int ocr_taken_picture_img = 2131296760;
        public static final int scan_progress = 2131296807;
        public static final int screen_main_frame = 2131296809;
        public static final int simple_process_text = 2131296832;
        public static final int take_photo_screen_frame = 2131296870;
        public static final int toger_main_scan_frame = 2131296919;
        public static final int toyger_face_circle_hole_view = 2131296925;
        public static final int toyger_face_eye_loading_page = 2131296926;
        public static final int toyger_main_page = 2131296927;
        public static final int tv_phone = 2131296962;
        public static final int txt_stage_idcard_back = 2131296976;
        public static final int txt_stage_idcard_front = 2131296977;
        public static final int txt_stage_livness = 2131296978;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_face_loading = 2131492893;
        public static final int activity_ocr_guide = 2131492899;
        public static final int activity_ocr_guide_face = 2131492900;
        public static final int activity_ocr_take_photo = 2131492901;
        public static final int activity_sms_verify = 2131492907;
        public static final int activity_sms_verify_v2 = 2131492908;
        public static final int activity_toyger = 2131492910;
        public static final int comm_alert_layout = 2131492917;
        public static final int layout_loading = 2131492966;
        public static final int layout_loading2 = 2131492967;
        public static final int ocr_section_layout_action_bar = 2131493017;
        public static final int ocr_section_layout_idcard_infos = 2131493018;
        public static final int ocr_section_layout_identity_error = 2131493019;
        public static final int ocr_section_layout_identity_net_error = 2131493020;
        public static final int ocr_section_layout_loading = 2131493021;
        public static final int ocr_section_layout_photo = 2131493022;
        public static final int ocr_section_layout_stage = 2131493023;
        public static final int ocr_section_take_photo_require = 2131493024;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int comm_backward_icon = 2131623949;
        public static final int comm_ocr_close = 2131623950;
        public static final int comm_ocr_loading = 2131623951;
        public static final int comm_stage_finish_icon = 2131623952;
        public static final int comm_stage_gray_icon = 2131623953;
        public static final int comm_stage_icon = 2131623954;
        public static final int face_black_close = 2131623956;
        public static final int ocr_black_close = 2131623990;
        public static final int ocr_close_shark = 2131623991;
        public static final int ocr_do_take_picture = 2131623992;
        public static final int ocr_guide_face = 2131623993;
        public static final int ocr_idcad_back_default = 2131623994;
        public static final int ocr_idcard_front_default = 2131623995;
        public static final int ocr_open_shark = 2131623996;
        public static final int ocr_photo_close = 2131623997;
        public static final int ocr_photo_rect = 2131623998;
        public static final int ocr_take_photo_confirm = 2131623999;
        public static final int ocr_take_photo_icon = 2131624000;
        public static final int ocr_take_photo_require = 2131624001;
        public static final int ocr_take_photo_retry = 2131624002;
        public static final int toyger_title_bar_cancel = 2131624004;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int bad_brightness = 2131820593;
        public static final int bad_eye_openness = 2131820594;
        public static final int bad_pitch = 2131820595;
        public static final int bad_quality = 2131820596;
        public static final int bad_yaw = 2131820597;
        public static final int blink_openness = 2131820598;
        public static final int captcha_is_required = 2131820613;
        public static final int distance_too_close = 2131820636;
        public static final int distance_too_far = 2131820637;
        public static final int face_comm_tips_text = 2131820654;
        public static final int face_init_text = 2131820655;
        public static final int face_not_in_center = 2131820656;
        public static final int is_blur = 2131820679;
        public static final int is_moving = 2131820680;
        public static final int message_box_btn_cancel_tip = 2131820688;
        public static final int message_box_btn_confirm = 2131820689;
        public static final int message_box_btn_exit = 2131820690;
        public static final int message_box_btn_i_know = 2131820691;
        public static final int message_box_btn_ok_tip = 2131820692;
        public static final int message_box_btn_retry_exit = 2131820693;
        public static final int message_box_btn_retry_ok = 2131820694;
        public static final int message_box_message_btn_retry_ok_time_out = 2131820695;
        public static final int message_box_message_exit_tip = 2131820696;
        public static final int message_box_message_network = 2131820697;
        public static final int message_box_message_not_support = 2131820698;
        public static final int message_box_message_operation_fail = 2131820699;
        public static final int message_box_message_operation_time_out = 2131820700;
        public static final int message_box_message_retry_face_scan = 2131820701;
        public static final int message_box_message_retry_face_scan_time_out = 2131820702;
        public static final int message_box_message_sys_error = 2131820703;
        public static final int message_box_message_verify = 2131820704;
        public static final int message_box_title_exit_tip = 2131820705;
        public static final int message_box_title_network = 2131820706;
        public static final int message_box_title_not_support = 2131820707;
        public static final int message_box_title_operation_fail = 2131820708;
        public static final int message_box_title_operation_time_out = 2131820709;
        public static final int message_box_title_retry_face_scan = 2131820710;
        public static final int message_box_title_retry_face_scan_time_out = 2131820711;
        public static final int message_box_title_sys_error = 2131820712;
        public static final int message_box_title_verify = 2131820713;
        public static final int message_send_again = 2131820714;
        public static final int message_send_phone_code = 2131820715;
        public static final int no_face = 2131820754;
        public static final int ocr_bottom_tips_back = 2131820763;
        public static final int ocr_bottom_tips_front = 2131820764;
        public static final int ocr_take_photo_back_tips = 2131820765;
        public static final int ocr_take_photo_front_tips = 2131820766;
        public static final int ocr_top_tips_back = 2131820767;
        public static final int ocr_top_tips_front = 2131820768;
        public static final int phone_number_is_required = 2131820781;
        public static final int please_input_captcha = 2131820782;
        public static final int please_input_phone_number = 2131820783;
        public static final int send_captcha = 2131820814;
        public static final int stack_time = 2131820824;
        public static final int topText_do_photinus = 2131820826;
        public static final int verify = 2131820833;
        public static final int zface_processing = 2131820838;

        private string() {
        }
    }

    public static final class style {
        public static final int OcrAppTheme = 2131886317;
        public static final int ToygerAppTheme = 2131886588;
        public static final int ToygerLoadingAppTheme = 2131886589;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CircleHoleView_holeHCenter = 0;
        public static final int CircleHoleView_holeHeight = 1;
        public static final int CircleHoleView_holeLeft = 2;
        public static final int CircleHoleView_holeTop = 3;
        public static final int CircleHoleView_holeVCenter = 4;
        public static final int CircleHoleView_holeWidth = 5;
        public static final int[] CircleHoleView = {2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912};
        public static final int CodeInputEditText_android_maxLength = 0;
        public static final int CodeInputEditText_borderHeight = 1;
        public static final int CodeInputEditText_borderImage = 2;
        public static final int CodeInputEditText_borderSpacing = 3;
        public static final int CodeInputEditText_borderWidth = 4;
        public static final int[] CodeInputEditText = {16843104, 2130968657, 2130968658, 2130968659, 2130968660};
        public static final int RectMaskView_rectHCenter = 0;
        public static final int RectMaskView_rectHeight = 1;
        public static final int RectMaskView_rectLeft = 2;
        public static final int RectMaskView_rectTop = 3;
        public static final int RectMaskView_rectVCenter = 4;
        public static final int RectMaskView_rectWidth = 5;
        public static final int[] RectMaskView = {2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133};
        public static final int zface_round_progressBar_zface_background_color = 0;
        public static final int zface_round_progressBar_zface_color_bg_width = 1;
        public static final int zface_round_progressBar_zface_end_angle = 2;
        public static final int zface_round_progressBar_zface_gradient_color_end = 3;
        public static final int zface_round_progressBar_zface_gradient_color_start = 4;
        public static final int zface_round_progressBar_zface_max = 5;
        public static final int zface_round_progressBar_zface_progress_shader = 6;
        public static final int zface_round_progressBar_zface_round_color = 7;
        public static final int zface_round_progressBar_zface_round_progress_color = 8;
        public static final int zface_round_progressBar_zface_round_width = 9;
        public static final int zface_round_progressBar_zface_start_angle = 10;
        public static final int zface_round_progressBar_zface_style = 11;
        public static final int zface_round_progressBar_zface_text_color = 12;
        public static final int zface_round_progressBar_zface_text_is_displayable = 13;
        public static final int zface_round_progressBar_zface_text_size = 14;
        public static final int[] zface_round_progressBar = {2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328};

        private styleable() {
        }
    }
}
