package com.lannoria.zgsdk;

/**
 * Auto Generated R
 **/
public final class R {

	public static final class anim {
		public static final int cy_progress_circle_anim = 0x7f04000a;
	}

	public static final class attr {
		public static final int shimmer_color = 0x7f01011a;
		public static final int shimmer_animation_duration = 0x7f01011b;
		public static final int shimmer_auto_start = 0x7f01011c;
		public static final int shimmer_angle = 0x7f01011d;
		public static final int shimmer_mask_width = 0x7f01011e;
		public static final int shimmer_gradient_center_color_width = 0x7f01011f;
		public static final int shimmer_reverse_animation = 0x7f010120;
		public static final int strokeGradientTextViewStyle = 0x7f0100fd;
		public static final int wave_length = 0x7f010117;
		public static final int wave_height = 0x7f010118;
		public static final int wave_hz = 0x7f010119;
		public static final int above_wave_color = 0x7f010114;
		public static final int blow_wave_color = 0x7f010115;
		public static final int progress = 0x7f010116;
		public static final int waveViewStyle = 0x7f0100fc;
		public static final int font = 0x7f0100c0;
		public static final int fontStyle = 0x7f0100bf;
		public static final int fontWeight = 0x7f0100c1;
		public static final int scrollDuration = 0x7f010124;
		public static final int textSize = 0x7f010121;
		public static final int padding = 0x7f010122;
		public static final int animDuration = 0x7f010123;
		public static final int textColor = 0x7f010125;
		public static final int gtv_stroke_color = 0x7f0100eb;
		public static final int gtv_start_color = 0x7f0100ec;
		public static final int gtv_center_color = 0x7f0100ed;
		public static final int gtv_end_color = 0x7f0100ee;
		public static final int gtv_stroke_width = 0x7f0100ef;
		public static final int gtv_gradient = 0x7f0100f0;
		public static final int fontProviderAuthority = 0x7f0100b9;
		public static final int fontProviderPackage = 0x7f0100ba;
		public static final int fontProviderQuery = 0x7f0100bb;
		public static final int fontProviderCerts = 0x7f0100bc;
		public static final int fontProviderFetchStrategy = 0x7f0100bd;
		public static final int fontProviderFetchTimeout = 0x7f0100be;
	}

	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 0x7f0a0000;
	}

	public static final class color {
		public static final int cy_btn_gray = 0x7f0b0025;
		public static final int cy_btn_gray_pressed = 0x7f0b0026;
		public static final int cy_btn_green = 0x7f0b0027;
		public static final int cy_btn_green_disabled = 0x7f0b0028;
		public static final int cy_btn_green_pressed = 0x7f0b0029;
		public static final int cy_yellow = 0x7f0b002c;
		public static final int cy_yellow2 = 0x7f0b002d;
		public static final int cydt_white = 0x7f0b002e;
		public static final int notification_action_color_filter = 0x7f0b0000;
		public static final int notification_icon_bg_color = 0x7f0b004d;
		public static final int notification_material_background_media_default_color = 0x7f0b004e;
		public static final int primary_text_default_material_dark = 0x7f0b005a;
		public static final int ripple_material_light = 0x7f0b0063;
		public static final int secondary_text_default_material_dark = 0x7f0b0064;
		public static final int secondary_text_default_material_light = 0x7f0b0065;
		public static final int zgshimmer_color = 0x7f0b0072;
	}

	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 0x7f08004f;
		public static final int compat_button_inset_vertical_material = 0x7f080050;
		public static final int compat_button_padding_horizontal_material = 0x7f080051;
		public static final int compat_button_padding_vertical_material = 0x7f080052;
		public static final int compat_control_corner_material = 0x7f080053;
		public static final int cy_btn_rounded_corner_radius = 0x7f080054;
		public static final int cy_standard_80dp = 0x7f080055;
		public static final int cy_text_size_24 = 0x7f080056;
		public static final int cy_text_size_30 = 0x7f080057;
		public static final int cy_text_size_34 = 0x7f080058;
		public static final int cysdk_content_edite_width = 0x7f08005d;
		public static final int cysdk_content_real_name_height = 0x7f080065;
		public static final int cysdk_content_real_name_width = 0x7f080066;
		public static final int cysdk_edit_real_name_text_size = 0x7f080069;
		public static final int cysdk_editable_real_name_height = 0x7f08006e;
		public static final int cysdk_real_name_content_height = 0x7f08008f;
		public static final int notification_action_icon_size = 0x7f0800ad;
		public static final int notification_action_text_size = 0x7f0800ae;
		public static final int notification_big_circle_margin = 0x7f0800af;
		public static final int notification_content_margin_start = 0x7f080012;
		public static final int notification_large_icon_height = 0x7f0800b0;
		public static final int notification_large_icon_width = 0x7f0800b1;
		public static final int notification_main_column_padding_top = 0x7f080013;
		public static final int notification_media_narrow_margin = 0x7f080014;
		public static final int notification_right_icon_size = 0x7f0800b2;
		public static final int notification_right_side_padding_top = 0x7f080010;
		public static final int notification_small_icon_background_padding = 0x7f0800b3;
		public static final int notification_small_icon_size_as_large = 0x7f0800b4;
		public static final int notification_subtext_size = 0x7f0800b5;
		public static final int notification_top_pad = 0x7f0800b6;
		public static final int notification_top_pad_large_text = 0x7f0800b7;
	}

	public static final class drawable {
		public static final int cy_bg_dialog = 0x7f020065;
		public static final int cy_bg_dialog_top = 0x7f020066;
		public static final int cy_bg_pay_tips = 0x7f020070;
		public static final int cy_btn_dialog_green_big_normal = 0x7f020071;
		public static final int cy_btn_dialog_green_big_pressed = 0x7f020072;
		public static final int cy_btn_dialog_green_normal = 0x7f020073;
		public static final int cy_btn_dialog_green_pressed = 0x7f020074;
		public static final int cy_btn_dialog_negative = 0x7f020075;
		public static final int cy_btn_dialog_neutral = 0x7f020076;
		public static final int cy_btn_dialog_positive = 0x7f020077;
		public static final int cy_btn_dialog_yellow_normal = 0x7f020078;
		public static final int cy_btn_dialog_yellow_pressed = 0x7f020079;
		public static final int cy_btn_gray_rounded = 0x7f02007a;
		public static final int cy_btn_green_rounded = 0x7f02007b;
		public static final int cy_ic_dialog_finish = 0x7f020083;
		public static final int cy_ic_dialog_finish_green = 0x7f020085;
		public static final int cy_ic_dialog_finish_normal = 0x7f020086;
		public static final int cy_ic_dialog_finish_pressed = 0x7f020087;
		public static final int cy_ic_facebook = 0x7f020088;
		public static final int cy_ic_frindegroup = 0x7f020089;
		public static final int cy_ic_pay_tips = 0x7f02008d;
		public static final int cy_ic_qq = 0x7f02008f;
		public static final int cy_ic_qzone = 0x7f020090;
		public static final int cy_ic_sina = 0x7f020091;
		public static final int cy_ic_weixin = 0x7f020092;
		public static final int cy_progress_center = 0x7f020093;
		public static final int cy_progress_center_skin1 = 0x7f020094;
		public static final int cy_progress_circle = 0x7f020095;
		public static final int cy_progress_circle_skin1 = 0x7f020096;
		public static final int cy_progress_diandian1 = 0x7f020097;
		public static final int cy_progress_diandian2 = 0x7f020098;
		public static final int cy_progress_diandian3 = 0x7f020099;
		public static final int cy_progress_round_anim = 0x7f02009a;
		public static final int cy_progress_round_anim_skin1 = 0x7f02009b;
		public static final int cy_progress_skin1_diandian1 = 0x7f02009c;
		public static final int cy_progress_skin1_diandian2 = 0x7f02009d;
		public static final int cy_progress_skin1_diandian3 = 0x7f02009e;
		public static final int cy_progress_text_bg = 0x7f02009f;
		public static final int cy_progress_text_bg_skin1 = 0x7f0200a0;
		public static final int cy_progress_text_loading = 0x7f0200a1;
		public static final int cy_progress_text_loading_skin1 = 0x7f0200a2;
		public static final int cy_progress_text_pic = 0x7f0200a3;
		public static final int cy_progress_text_pic_skin1 = 0x7f0200a4;
		public static final int cy_qrcode = 0x7f0200a5;
		public static final int cysdk_real_name_bg = 0x7f0200bb;
		public static final int cysdk_real_name_cancle = 0x7f0200bc;
		public static final int cysdk_real_name_close = 0x7f0200bd;
		public static final int cysdk_real_name_commit = 0x7f0200be;
		public static final int cysdk_real_name_edite_bg = 0x7f0200bf;
		public static final int cysdk_real_name_error_cancle = 0x7f0200c0;
		public static final int cysdk_real_name_error_tip = 0x7f0200c1;
		public static final int cysdk_real_name_line = 0x7f0200c2;
		public static final int cysdk_real_name_warn = 0x7f0200c3;
		public static final int notification_action_background = 0x7f0200c7;
		public static final int notification_bg = 0x7f0200c8;
		public static final int notification_bg_low = 0x7f0200c9;
		public static final int notification_bg_low_normal = 0x7f0200ca;
		public static final int notification_bg_low_pressed = 0x7f0200cb;
		public static final int notification_bg_normal = 0x7f0200cc;
		public static final int notification_bg_normal_pressed = 0x7f0200cd;
		public static final int notification_icon_background = 0x7f0200ce;
		public static final int notification_template_icon_bg = 0x7f0200f9;
		public static final int notification_template_icon_low_bg = 0x7f0200fa;
		public static final int notification_tile_bg = 0x7f0200cf;
		public static final int notify_panel_notification_icon_bg = 0x7f0200d0;
		public static final int zg_native_banner_ad_colse_img4 = 0x7f0200e2;
		public static final int zg_native_banner_ad_dowload_img = 0x7f0200e3;
		public static final int zg_native_banner_ad_logo_img4 = 0x7f0200e4;
		public static final int zg_native_banner_ad_round_bg = 0x7f0200e5;
		public static final int zg_native_banner_ad_web_img = 0x7f0200e6;
		public static final int zg_native_banner_native_ad_icon_bg = 0x7f0200e7;
		public static final int zg_native_interstitial_ad_bg_img = 0x7f0200e8;
		public static final int zg_native_interstitial_ad_bg_img2 = 0x7f0200e9;
		public static final int zg_native_interstitial_ad_but_background = 0x7f0200ea;
		public static final int zg_native_interstitial_ad_but_dowload = 0x7f0200eb;
		public static final int zg_native_interstitial_ad_but_web = 0x7f0200ec;
		public static final int zg_native_interstitial_ad_close_img = 0x7f0200ed;
		public static final int zg_native_interstitial_ad_cut_up_line = 0x7f0200ee;
		public static final int zg_native_interstitial_ad_icon_ddz = 0x7f0200ef;
		public static final int zg_native_interstitial_ad_logo = 0x7f0200f0;
		public static final int zg_native_interstitial_ad_logo2 = 0x7f0200f1;
		public static final int zg_native_splash_bg = 0x7f0200f2;
		public static final int zg_native_splash_but = 0x7f0200f3;
		public static final int zg_native_splash_logo = 0x7f0200f4;
		public static final int zg_native_splash_tex_bg = 0x7f0200f5;
	}

	public static final class id {
		public static final int message = 0x7f0d009f;
		public static final int buttonPanel = 0x7f0d004a;
		public static final int topPanel = 0x7f0d0055;
		public static final int contentPanel = 0x7f0d004d;
		public static final int title = 0x7f0d0015;
		public static final int content = 0x7f0d00a8;
		public static final int button1 = 0x7f0d00a2;
		public static final int button2 = 0x7f0d00a3;
		public static final int button3 = 0x7f0d00a4;
		public static final int alertTitle = 0x7f0d0057;
		public static final int button0 = 0x7f0d00ac;
		public static final int buttonPanel1 = 0x7f0d00ab;
		public static final int tv_real_name_commit = 0x7f0d00bb;
		public static final int tv_real_name_error_cancle = 0x7f0d00bc;
		public static final int et_real_name = 0x7f0d00b7;
		public static final int et_real_name_card = 0x7f0d00b8;
		public static final int normal = 0x7f0d0018;
		public static final int line1 = 0x7f0d000a;
		public static final int line3 = 0x7f0d000b;
		public static final int morePayType = 0x7f0d00a1;
		public static final int moreInfoPanel = 0x7f0d00a0;
		public static final int fy_loading_circle = 0x7f0d00cd;
		public static final int iv_icon = 0x7f0d00cc;
		public static final int iv_loading_center = 0x7f0d00cf;
		public static final int iv_loading_circle = 0x7f0d00ce;
		public static final int tv_tips = 0x7f0d00cb;
		public static final int iv_loading_diandian = 0x7f0d00d0;
		public static final int iv_finish = 0x7f0d00aa;
		public static final int iv_progress_text = 0x7f0d00d1;
		public static final int astv_tips = 0x7f0d00ca;
		public static final int tv_title = 0x7f0d00a9;
		public static final int ivFinish = 0x7f0d009d;
		public static final int tv_real_name_skip = 0x7f0d00ba;
		public static final int ly_real_name_edit = 0x7f0d00b6;
		public static final int iv_real_name_close = 0x7f0d00b4;
		public static final int ly_title = 0x7f0d00b3;
		public static final int ly_real_name_warn = 0x7f0d00b9;
		public static final int tv_tip = 0x7f0d00b5;
		public static final int gv_share = 0x7f0d00be;
		public static final int ly_content = 0x7f0d00bd;
		public static final int zg_native_banner_desc_tv = 0x7f0d0129;
		public static final int zg_native_banner_ad_container = 0x7f0d0126;
		public static final int zg_native_banner_icon_iv = 0x7f0d0127;
		public static final int zg_native_banner_title_tv = 0x7f0d0128;
		public static final int zg_native_banner_ad_click_but = 0x7f0d012c;
		public static final int zg_native_banner_logo_img = 0x7f0d012a;
		public static final int zg_native_banner_ad_close = 0x7f0d012b;
		public static final int zg_native_interstitial_ad_shimerlayout_big = 0x7f0d0134;
		public static final int zg_native_interstitial_ad_des_big = 0x7f0d0131;
		public static final int zg_native_interstitial_ad_but_big = 0x7f0d0135;
		public static final int zg_native_interstitial_ad_close_big = 0x7f0d0136;
		public static final int zg_native_interstitial_ad_linearlayout_big = 0x7f0d012e;
		public static final int zg_native_interstitial_ad_img_big = 0x7f0d0132;
		public static final int zg_native_interstitial_ad_logo_img_big = 0x7f0d0133;
		public static final int zg_native_interstitial_ad_title_big = 0x7f0d0130;
		public static final int zg_native_interstitial_ad_icon_big = 0x7f0d012f;
		public static final int zg_native_interstitial_ad_layout = 0x7f0d012d;
		public static final int zg_native_interstitial_ad_linearlayout = 0x7f0d0137;
		public static final int zg_native_interstitial_ad_icon = 0x7f0d0139;
		public static final int zg_native_interstitial_ad_shimerlayout = 0x7f0d0138;
		public static final int zg_native_interstitial_ad_title = 0x7f0d013a;
		public static final int zg_native_interstitial_ad_des = 0x7f0d013b;
		public static final int zg_native_interstitial_ad_but = 0x7f0d013c;
		public static final int zg_native_interstitial_ad_close = 0x7f0d013e;
		public static final int zg_native_interstitial_ad_logo_img = 0x7f0d013d;
		public static final int zg_native_splash_layout = 0x7f0d013f;
		public static final int zg_native_splash_icon_img = 0x7f0d0140;
		public static final int zg_native_splash_des = 0x7f0d0142;
		public static final int zg_native_splash_title = 0x7f0d0141;
		public static final int zg_native_splash_cancle = 0x7f0d0143;
		public static final int zg_native_splash_tex = 0x7f0d0144;
		public static final int titleDivider = 0x7f0d009e;
		public static final int title_template = 0x7f0d0056;
		public static final int scrollView = 0x7f0d004f;
		public static final int notification_main_column_container = 0x7f0d0117;
		public static final int parentPanel = 0x7f0d004c;
		public static final int action_container = 0x7f0d010f;
		public static final int action_image = 0x7f0d0110;
		public static final int media_actions = 0x7f0d0115;
		public static final int chronometer = 0x7f0d011b;
		public static final int notification_main_column = 0x7f0d0118;
		public static final int action_text = 0x7f0d0111;
		public static final int end_padder = 0x7f0d0121;
		public static final int async = 0x7f0d0029;
		public static final int blocking = 0x7f0d002a;
		public static final int icon_group = 0x7f0d0120;
		public static final int cancel_action = 0x7f0d0113;
		public static final int action_divider = 0x7f0d0116;
		public static final int time = 0x7f0d011a;
		public static final int right_side = 0x7f0d0119;
		public static final int action0 = 0x7f0d0112;
		public static final int text = 0x7f0d0013;
		public static final int text2 = 0x7f0d0014;
		public static final int icon = 0x7f0d0049;
		public static final int status_bar_latest_event_content = 0x7f0d0114;
		public static final int info = 0x7f0d011c;
		public static final int notification_background = 0x7f0d011e;
		public static final int right_icon = 0x7f0d011d;
		public static final int forever = 0x7f0d002b;
		public static final int italic = 0x7f0d002c;
		public static final int actions = 0x7f0d011f;
		public static final int little = 0x7f0d003e;
		public static final int large = 0x7f0d003d;
		public static final int slow = 0x7f0d0040;
		public static final int fast = 0x7f0d003f;
		public static final int middle = 0x7f0d002f;
	}

	public static final class integer {
		public static final int cancel_button_image_alpha = 0x7f0e0002;
		public static final int status_bar_notification_info_maxnum = 0x7f0e0005;
	}

	public static final class layout {
		public static final int zg_native_interstitial_ad_big_layout = 0x7f03005f;
		public static final int zg_native_splash_ad = 0x7f030061;
		public static final int zg_native_banner_ad_layout = 0x7f03005e;
		public static final int zg_native_interstitial_ad_layout = 0x7f030060;
		public static final int cy_dialog = 0x7f030029;
		public static final int cy_dialog_game = 0x7f03002b;
		public static final int cy_dialog_real_name = 0x7f03002e;
		public static final int cy_dialog_real_name_error_more = 0x7f03002f;
		public static final int cy_dialog_share = 0x7f030030;
		public static final int cy_layout_pay_tips = 0x7f030035;
		public static final int cy_layout_pay_tips_portrait = 0x7f030036;
		public static final int cy_layout_share_item = 0x7f030037;
		public static final int cy_progress_dialog = 0x7f030038;
		public static final int notification_action = 0x7f030047;
		public static final int notification_action_tombstone = 0x7f030048;
		public static final int notification_media_action = 0x7f030049;
		public static final int notification_media_cancel_action = 0x7f03004a;
		public static final int notification_template_big_media = 0x7f03004b;
		public static final int notification_template_big_media_custom = 0x7f03004c;
		public static final int notification_template_big_media_narrow = 0x7f03004d;
		public static final int notification_template_big_media_narrow_custom = 0x7f03004e;
		public static final int notification_template_custom_big = 0x7f03004f;
		public static final int notification_template_icon_group = 0x7f030050;
		public static final int notification_template_lines_media = 0x7f030051;
		public static final int notification_template_media = 0x7f030052;
		public static final int notification_template_media_custom = 0x7f030053;
		public static final int notification_template_part_chronometer = 0x7f030054;
		public static final int notification_template_part_time = 0x7f030055;
	}

	public static final class string {
		public static final int app_name = 0x7f070036;
		public static final int status_bar_notification_info_overflow = 0x7f07001c;
		public static final int cysk_no_permission_use = 0x7f0700e9;
		public static final int cysdk_attestation_no_game = 0x7f070065;
		public static final int cysk_two_login_time_is_short_tryagain = 0x7f0700ea;
		public static final int cysk_login_fail_chack_network_tryagain = 0x7f0700e8;
		public static final int cysdk_make_new_apk_failc = 0x7f070095;
		public static final int cysdk_bind_userid_fail = 0x7f07006c;
		public static final int cysdk_launch_fail = 0x7f07008c;
		public static final int cysdk_check_real_name_fail_tryagain = 0x7f07006f;
		public static final int cysdk_real_name_back = 0x7f0700af;
		public static final int cysdk_long_time_no_connect_tryagain = 0x7f070094;
		public static final int cysdk_please_login_first_exterior = 0x7f0700ad;
		public static final int cysdk_id_num_is_error = 0x7f070080;
		public static final int cysdk_not_support_share_type = 0x7f0700a3;
		public static final int cysdk_real_name_input = 0x7f0700b6;
		public static final int cysdk_make_new_apk_suc = 0x7f070096;
		public static final int network_retry_message = 0x7f070117;
		public static final int permission_dialog_title = 0x7f07011a;
		public static final int cysdk_new_apk_md5_error = 0x7f07009f;
		public static final int bind_mobilePhone_fail = 0x7f070038;
		public static final int sms_gateway_null = 0x7f07014f;
		public static final int permission_dialog_message = 0x7f070119;
		public static final int cysdk_permission_dialog_tips = 0x7f0700aa;
		public static final int cysdk_pay_after_real_name = 0x7f0700a4;
		public static final int zg_phone_error = 0x7f070159;
		public static final int zg_commit_nomsg_tip = 0x7f070155;
		public static final int pay_more = 0x7f070118;
		public static final int zg_net_error_tip = 0x7f070156;
		public static final int zg_no_screen_tip = 0x7f070158;
		public static final int cysdk_skip_attestation_but = 0x7f0700d2;
		public static final int cysdk_phone_no_qq = 0x7f0700ab;
		public static final int cysdk_attestation_no_pay = 0x7f070066;
		public static final int method_wechat = 0x7f0700fc;
		public static final int method_select = 0x7f0700fb;
		public static final int zg_coin_certificate_tip = 0x7f070154;
		public static final int local_service_started = 0x7f0700f3;
		public static final int zg_no_account_tip = 0x7f070157;
		public static final int cysdk_enter_your_real_name = 0x7f070079;
		public static final int method_alipay = 0x7f0700fa;
		public static final int cysdk_no_real_name_no_game = 0x7f0700a2;
		public static final int settings = 0x7f07014e;
		public static final int exit_key = 0x7f0700eb;
		public static final int cysdk_real_name_card_hint = 0x7f0700b2;
		public static final int cysdk_ad_click_to_dowload = 0x7f070063;
		public static final int cysdk_ad_click_to_look = 0x7f070064;
		public static final int cy_dialog_button1 = 0x7f070057;
		public static final int cy_dialog_button2 = 0x7f070058;
		public static final int cy_dialog_button3 = 0x7f070059;
		public static final int cy_dialog_title = 0x7f07005a;
		public static final int cy_exchange_tips = 0x7f07005b;
		public static final int cy_game_coin = 0x7f07005c;
		public static final int cy_network_error = 0x7f07005d;
		public static final int cy_network_parse_error = 0x7f07005e;
		public static final int cy_pay_desc_end = 0x7f07005f;
		public static final int cy_pay_desc_start = 0x7f070060;
		public static final int cy_sdk_pay_tips = 0x7f070061;
		public static final int cy_sms_pay_tips = 0x7f070062;
		public static final int cysdk_check_real_name_now = 0x7f070070;
		public static final int cysdk_network_is_error = 0x7f07009e;
		public static final int cysdk_permission_dialog_shouquan = 0x7f0700a9;
		public static final int cysdk_real_name = 0x7f0700ae;
		public static final int cysdk_real_name_card = 0x7f0700b0;
		public static final int cysdk_real_name_card_error = 0x7f0700b1;
		public static final int cysdk_real_name_commit = 0x7f0700b3;
		public static final int cysdk_real_name_error_cancle = 0x7f0700b4;
		public static final int cysdk_real_name_error_tip = 0x7f0700b5;
		public static final int cysdk_real_name_name = 0x7f0700b7;
		public static final int cysdk_real_name_name_hint = 0x7f0700b8;
		public static final int cysdk_real_name_skip = 0x7f0700b9;
		public static final int cysdk_real_name_tip = 0x7f0700ba;
		public static final int cysdk_real_name_ver_fail = 0x7f0700bb;
		public static final int cysdk_real_name_ver_tip = 0x7f0700bc;
		public static final int cysdk_real_name_warn = 0x7f0700bd;
	}

	public static final class style {
		public static final int ZGNativeSplashDialogTheme = 0x7f090181;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f090095;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f090096;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f090090;
		public static final int TextAppearance_Compat_Notification = 0x7f09008e;
		public static final int Cy_StrokeGradient_TextView2 = 0x7f0900de;
		public static final int Cy_StrokeGradient_TextView1 = 0x7f0900dd;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f09011a;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f090091;
		public static final int CYProgressDialog = 0x7f0900dc;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f090119;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f090093;
		public static final int Theme_CustomTranslucent = 0x7f09012c;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f090094;
		public static final int Widget_Compat_NotificationActionText = 0x7f090097;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f090092;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f09008f;
	}

	public static final class styleable {
		public static final int WaveView_above_wave_color = 0x00000000;
		public static final int WaveView_progress = 0x00000002;
		public static final int WaveView_wave_height = 0x00000004;
		public static final int FontFamilyFont_font = 0x00000001;
		public static final int FontFamilyFont_fontWeight = 0x00000002;
		public static final int FontFamilyFont_fontStyle = 0x00000000;
		public static final int autoScrollHeight_textSize = 0x00000000;
		public static final int StrokeGradientTextView_gtv_end_color = 0x00000003;
		public static final int StrokeGradientTextView_gtv_gradient = 0x00000005;
		public static final int StrokeGradientTextView_gtv_stroke_width = 0x00000004;
		public static final int FontFamily_fontProviderAuthority = 0x00000000;
		public static final int ZGShimmerLayout_shimmer_animation_duration = 0x00000001;
		public static final int ZGShimmerLayout_shimmer_color = 0x00000000;
		public static final int ZGShimmerLayout_shimmer_angle = 0x00000003;
		public static final int ZGShimmerLayout_shimmer_reverse_animation = 0x00000006;
		public static final int[] autoScrollHeight = new int[]{
				0x7f010121,
				0x7f010122,
				0x7f010123,
				0x7f010124,
				0x7f010125
		};
		public static final int FontFamily_fontProviderPackage = 0x00000001;
		public static final int FontFamily_fontProviderQuery = 0x00000002;
		public static final int[] FontFamily = new int[]{
				0x7f0100b9,
				0x7f0100ba,
				0x7f0100bb,
				0x7f0100bc,
				0x7f0100bd,
				0x7f0100be
		};
		public static final int StrokeGradientTextView_gtv_center_color = 0x00000002;
		public static final int FontFamily_fontProviderCerts = 0x00000003;
		public static final int[] WaveView = new int[]{
				0x7f010114,
				0x7f010115,
				0x7f010116,
				0x7f010117,
				0x7f010118,
				0x7f010119
		};
		public static final int FontFamily_fontProviderFetchStrategy = 0x00000004;
		public static final int FontFamily_fontProviderFetchTimeout = 0x00000005;
		public static final int ZGShimmerLayout_shimmer_auto_start = 0x00000002;
		public static final int Themes_waveViewStyle = 0x00000000;
		public static final int[] ZGShimmerLayout = new int[]{
				0x7f01011a,
				0x7f01011b,
				0x7f01011c,
				0x7f01011d,
				0x7f01011e,
				0x7f01011f,
				0x7f010120
		};
		public static final int Themes_strokeGradientTextViewStyle = 0x00000001;
		public static final int autoScrollHeight_textColor = 0x00000004;
		public static final int[] Themes = new int[]{
				0x7f0100fc,
				0x7f0100fd
		};
		public static final int autoScrollHeight_padding = 0x00000001;
		public static final int StrokeGradientTextView_gtv_stroke_color = 0x00000000;
		public static final int autoScrollHeight_animDuration = 0x00000002;
		public static final int StrokeGradientTextView_gtv_start_color = 0x00000001;
		public static final int WaveView_blow_wave_color = 0x00000001;
		public static final int autoScrollHeight_scrollDuration = 0x00000003;
		public static final int[] FontFamilyFont = new int[]{
				0x7f0100bf,
				0x7f0100c0,
				0x7f0100c1
		};
		public static final int[] StrokeGradientTextView = new int[]{
				0x7f0100eb,
				0x7f0100ec,
				0x7f0100ed,
				0x7f0100ee,
				0x7f0100ef,
				0x7f0100f0
		};
		public static final int ZGShimmerLayout_shimmer_mask_width = 0x00000004;
		public static final int WaveView_wave_length = 0x00000003;
		public static final int WaveView_wave_hz = 0x00000005;
		public static final int ZGShimmerLayout_shimmer_gradient_center_color_width = 0x00000005;
	}

}
