package com.mellalix.didi.client;

public final class R {

	public static final class styleable {
		public static final int[] BasicLoading = { 0x7f010000, 0x7f010001 };
		public static final int BasicLoading_duration = 0;
		public static final int BasicLoading_loadtitle = 1;

		public static final int[] CircleImageView = { 0x7f010005,
				0x7f010006 };
		public static final int CircleImageView_border_color = 1;
		public static final int CircleImageView_border_width = 0;

		public static final int[] CycleLoading = { 0x7f010002, 0x7f010003 };
		public static final int CycleLoading_endBg = 1;
		public static final int CycleLoading_startBg = 0;

		public static final int[] LayerFrameLayout = { 0x7f010007,
				0x7f010008, 0x7f010009, 0x7f01000a };
		public static final int LayerFrameLayout_close_on_tapEnabled = 2;
		public static final int LayerFrameLayout_shadow_drawable = 0;
		public static final int LayerFrameLayout_shadow_width = 1;
		public static final int LayerFrameLayout_stickTo = 3;

		public static final int[] swipelistviewstyle_by_racer = { 0x7f010004 };
		public static final int swipelistviewstyle_by_racer_right_width = 0;

	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f0c0000;

		public static final int AppTheme = 0x7f0c0001;

		public static final int Theme_Tabhost = 0x7f0c0002;

		public static final int common_btn_style = 0x7f0c0003;

		public static final int record_btn_style = 0x7f0c0004;

		public static final int index_rightfg_item = 0x7f0c0005;

		public static final int index_leftfg_item = 0x7f0c0006;

		public static final int personal_setting_menu_style = 0x7f0c0007;

		public static final int personal_center_menu_style = 0x7f0c0008;

		public static final int personalinfo_update_style = 0x7f0c0009;

		public static final int circle_addcarfirend_btn_style = 0x7f0c000a;

		public static final int DialogStyle = 0x7f0c000b;

		public static final int RatingBar = 0x7f0c000c;

		public static final int chat_text_date_style = 0x7f0c000d;

		public static final int chat_content_style = 0x7f0c000e;

		public static final int chat_text_name_style = 0x7f0c000f;

		public static final int chat_bottom_menu_style = 0x7f0c0010;

		public static final int chat_voiceplayer_timelong_style = 0x7f0c0011;

		public static final int dialog_loading = 0x7f0c0012;

		public static final int serviewanimation = 0x7f0c0013;

		public static final int animation_picture_select_anim = 0x7f0c0014;

		public static final int selector_cb_merchants = 0x7f0c0015;

		public static final int selector_cb_white_middlegreen = 0x7f0c0016;

		public static final int selector_cb_truck = 0x7f0c0017;

		public static final int selector_cb_buycar = 0x7f0c0018;

		public static final int ratingBarStyle = 0x7f0c0019;

		public static final int horizontal_progressbar = 0x7f0c001a;

		public static final int selected_item_style = 0x7f0c001b;

		public static final int select_item_style = 0x7f0c001c;
	}

	public static final class string {

		public static final int action_address = 0x7f0b0179;

		public static final int action_collect_apply = 0x7f0b017f;

		public static final int action_comment_count = 0x7f0b017b;

		public static final int action_detail = 0x7f0b0176;

		public static final int action_host = 0x7f0b0177;

		public static final int action_particate_count = 0x7f0b017a;

		public static final int action_prize_count = 0x7f0b0178;

		public static final int action_settings = 0x7f0b0002;

		public static final int action_share = 0x7f0b017d;

		public static final int action_start = 0x7f0b017e;

		public static final int action_unit_tiao = 0x7f0b017c;

		public static final int app_name = 0x7f0b0001;

		public static final int TheCurrentMileage = 0x7f0b0012;

		public static final int Mileage = 0x7f0b0013;

		public static final int fortheticket = 0x7f0b0048;

		public static final int didi_index_main_express = 0x7f0b0004;

		public static final int didi_index_main_goods = 0x7f0b0005;

		public static final int didi_index_main_help = 0x7f0b0006;

		public static final int didi_index_main_rentcar = 0x7f0b0007;

		public static final int didi_index_main_buycar = 0x7f0b0008;

		public static final int didi_index_main_agency = 0x7f0b0009;

		public static final int carType = 0x7f0b000d;

		public static final int luyin = 0x7f0b000e;

		public static final int city = 0x7f0b0015;

		public static final int TravelCity = 0x7f0b000f;

		public static final int FrameNumber = 0x7f0b0010;

		public static final int PurchaseTime = 0x7f0b0011;

		public static final int carTrade = 0x7f0b000b;

		public static final int didi_index_main_favorable = 0x7f0b000a;

		public static final int instagram_client_inavailable = 0x7f0b021b;

		public static final int description = 0x7f0b0046;

		public static final int budget_from = 0x7f0b0024;

		public static final int budget_to = 0x7f0b0025;

		public static final int jiage = 0x7f0b0028;

		public static final int licheng = 0x7f0b002b;

		public static final int mydizhi = 0x7f0b001b;

		public static final int didi_tehui_defcity = 0x7f0b0044;

		public static final int hotspots = 0x7f0b0045;

		public static final int oneway = 0x7f0b0051;

		public static final int businesshours = 0x7f0b005e;

		public static final int buycar_budget = 0x7f0b0023;

		public static final int buycar_add_des = 0x7f0b0027;

		public static final int checkouttime = 0x7f0b0058;

		public static final int chengshi = 0x7f0b0020;

		public static final int date = 0x7f0b0021;

		public static final int consultation = 0x7f0b0016;

		public static final int didi_bao_car_date = 0x7f0b0093;

		public static final int didi_bao_car_editmsg = 0x7f0b0091;

		public static final int didi_bao_car_endlocation = 0x7f0b0095;

		public static final int didi_bao_car_selectCar = 0x7f0b0092;

		public static final int didi_buy_car_buy = 0x7f0b0098;

		public static final int didi_buy_car_budget = 0x7f0b0099;

		public static final int didi_buy_car_editmsg = 0x7f0b0097;

		public static final int didi_buy_car_intentionCar = 0x7f0b009a;

		public static final int didi_buy_car_useage = 0x7f0b009b;

		public static final int didi_buy_car_pay = 0x7f0b009c;

		public static final int didi_buy_car_newcar = 0x7f0b009d;

		public static final int didi_buy_car_usedcar = 0x7f0b009e;

		public static final int didi_car_baoxian_selectcar = 0x7f0b00a7;

		public static final int didi_car_baoxian_insurancetype = 0x7f0b00ab;

		public static final int didi_airplane_endcity = 0x7f0b004f;

		public static final int didi_airplane_startcity = 0x7f0b004e;

		public static final int didi_login_regist = 0x7f0b00c1;

		public static final int didi_login_check = 0x7f0b00c7;

		public static final int didi_jiuyuan_dd_resloc = 0x7f0b008f;

		public static final int didi_jiuyuan_dd_editmsg = 0x7f0b008e;

		public static final int failed_to_start_incentive_page = 0x7f0b023e;

		public static final int hotel_description = 0x7f0b005c;

		public static final int hotel_ticket_msg = 0x7f0b0059;

		public static final int aiplane_ticket_msg2 = 0x7f0b0055;

		public static final int aiplane_ticket_msg3 = 0x7f0b0056;

		public static final int didi_truck_type_select_notice = 0x7f0b006e;

		public static final int didi_truck_type_select_van = 0x7f0b006f;

		public static final int didi_truck_type_select_opentruck = 0x7f0b0071;

		public static final int didi_truck_type_select_flattruck = 0x7f0b0072;

		public static final int didi_truck_type_select_othertruck = 0x7f0b0075;

		public static final int didi_truck_type_select_notice_ext = 0x7f0b0076;

		public static final int didi_truck_type_length = 0x7f0b0077;

		public static final int didi_truck_type_width = 0x7f0b007a;

		public static final int didi_truck_type_height_notice = 0x7f0b007d;

		public static final int didi_truck_type_weight = 0x7f0b007e;

		public static final int didi_truck_type_weight_notice = 0x7f0b007f;

		public static final int didi_found_text_first = 0x7f0b00f8;

		public static final int didi_found_text_fourth = 0x7f0b00fb;

		public static final int msg_get_address = 0x7f0b013f;

		public static final int msg_car_type = 0x7f0b014e;

		public static final int msg_time_baoche = 0x7f0b0150;

		public static final int msg_start_address = 0x7f0b0151;

		public static final int msg_is_need_driver = 0x7f0b0152;

		public static final int msg_mileage = 0x7f0b0159;

		public static final int msg_group_send_msg = 0x7f0b013a;

		public static final int merchant_detail = 0x7f0b01ab;

		public static final int msg_get_address_sec = 0x7f0b0142;

		public static final int msg_send_address = 0x7f0b0140;

		public static final int msg_car_type_sec = 0x7f0b014f;

		public static final int msg_time_ruzhu = 0x7f0b016c;

		public static final int msg_destination = 0x7f0b014b;

		public static final int msg_no_voice_file = 0x7f0b013d;

		public static final int msg_i_wnat_to_buy = 0x7f0b0153;

		public static final int msg_end_date = 0x7f0b0149;

		public static final int none_lon_lat = 0x7f0b01ae;

		public static final int msg_daiban = 0x7f0b015f;

		public static final int msg_insure_company = 0x7f0b015e;

		public static final int msg_city_reach = 0x7f0b0165;

		public static final int didi_login_code = 0x7f0b00c6;

		public static final int msg_system_msg = 0x7f0b0172;

		public static final int code_error = 0x7f0b00cb;

		public static final int didi_jiuyuan_dd_selectCar = 0x7f0b0090;

		public static final int network_xmpperror = 0x7f0b01ee;

		public static final int about_didi = 0x7f0b01d7;

		public static final int account_setting = 0x7f0b01df;

		public static final int action_already_end = 0x7f0b0185;

		public static final int action_already_has = 0x7f0b0192;

		public static final int action_check_more_comments = 0x7f0b018a;

		public static final int action_comment = 0x7f0b0189;

		public static final int action_end = 0x7f0b0184;

		public static final int action_huosuqianwang = 0x7f0b0183;

		public static final int action_introduce = 0x7f0b018f;

		public static final int action_lottery_none = 0x7f0b0191;

		public static final int action_prize = 0x7f0b018e;

		public static final int action_ren_can_yu = 0x7f0b0193;

		public static final int action_ren_zhong_jiang = 0x7f0b0194;

		public static final int action_shake_lottery = 0x7f0b0190;

		public static final int action_started_already = 0x7f0b0180;

		public static final int action_wait_to_start = 0x7f0b0182;

		public static final int address_unknow = 0x7f0b01a4;

		public static final int again_to_exit = 0x7f0b0063;

		public static final int aiplane_ticket_msg = 0x7f0b0054;

		public static final int albumget = 0x7f0b01a5;

		public static final int already_collected = 0x7f0b01b4;

		public static final int already_has = 0x7f0b012f;

		public static final int app_downloading = 0x7f0b0240;

		public static final int apply_ing = 0x7f0b0181;

		public static final int bind_ing = 0x7f0b011a;

		public static final int bind_phone_number = 0x7f0b00d6;

		public static final int bmap_btndingmi = 0x7f0b0032;

		public static final int bmap_btnsearch = 0x7f0b0031;

		public static final int cancel = 0x7f0b01a9;

		public static final int cancel_dingta_ing = 0x7f0b01b0;

		public static final int car_has_dateSelect_msg = 0x7f0b0087;

		public static final int car_has_dateSelect_msg2 = 0x7f0b0088;

		public static final int car_has_dstPlace = 0x7f0b0086;

		public static final int car_has_edit_msg_info = 0x7f0b0081;

		public static final int car_has_endDate = 0x7f0b0084;

		public static final int car_has_getGoodsPlace = 0x7f0b0085;

		public static final int car_has_selectCar = 0x7f0b0082;

		public static final int car_has_starDate = 0x7f0b0083;

		public static final int car_select = 0x7f0b01e2;

		public static final int carsvs_daiban_attribution = 0x7f0b00bf;

		public static final int carsvs_daiban_editmsg = 0x7f0b00be;

		public static final int chang = 0x7f0b0131;

		public static final int changyong = 0x7f0b01e4;

		public static final int checkintime = 0x7f0b0057;

		public static final int ci_ji_hui = 0x7f0b019f;

		public static final int click_lottery = 0x7f0b01a0;

		public static final int code_null = 0x7f0b00ca;

		public static final int collect_ing = 0x7f0b01b1;

		public static final int comment = 0x7f0b01bb;

		public static final int comment_maohao = 0x7f0b01bc;

		public static final int comment_not_none_tips = 0x7f0b01d4;

		public static final int confirm_and_comment = 0x7f0b01cf;

		public static final int dan = 0x7f0b01bf;

		public static final int data = 0x7f0b0050;

		public static final int demand_detail = 0x7f0b0170;

		public static final int descriptionsee = 0x7f0b005d;

		public static final int didi_bao_car_needsiji = 0x7f0b0096;

		public static final int didi_bao_car_startlocation = 0x7f0b0094;

		public static final int didi_car_baoxian_insurancecompany = 0x7f0b00bd;

		public static final int didi_car_baoxian_insurancetype_value = 0x7f0b00ac;

		public static final int didi_car_baoxian_lastyeartimes = 0x7f0b00a9;

		public static final int didi_car_baoxian_lastyeartimes_unit = 0x7f0b00aa;

		public static final int didi_car_baoxian_oncarddate = 0x7f0b00a8;

		public static final int didi_comm_back_to = 0x7f0b005f;

		public static final int didi_comm_confirm = 0x7f0b0062;

		public static final int didi_comm_publish_now = 0x7f0b0061;

		public static final int didi_comm_record = 0x7f0b0060;

		public static final int didi_found_center_free_action = 0x7f0b00f7;

		public static final int didi_found_center_freshplay = 0x7f0b00f4;

		public static final int didi_found_center_number = 0x7f0b00f6;

		public static final int didi_found_center_part1 = 0x7f0b00f5;

		public static final int didi_found_text_second = 0x7f0b00f9;

		public static final int didi_found_text_third = 0x7f0b00fa;

		public static final int didi_jiuyuan_lt_editmsg = 0x7f0b0089;

		public static final int didi_jiuyuan_lt_hintchicun = 0x7f0b008d;

		public static final int didi_jiuyuan_lt_hintpingpai = 0x7f0b008c;

		public static final int didi_jiuyuan_lt_resloc = 0x7f0b008a;

		public static final int didi_jiuyuan_lt_selectCar = 0x7f0b008b;

		public static final int didi_login_fogotpwd = 0x7f0b00c4;

		public static final int didi_login_login = 0x7f0b00c0;

		public static final int didi_login_login_success = 0x7f0b00c8;

		public static final int didi_login_phone = 0x7f0b00c2;

		public static final int didi_login_pwd = 0x7f0b00c3;

		public static final int didi_login_pwd_msg = 0x7f0b00c5;

		public static final int didi_login_regist_success = 0x7f0b00c9;

		public static final int didi_msg_center_login = 0x7f0b00fd;

		public static final int didi_msg_center_syn = 0x7f0b00fc;

		public static final int didi_sell_car_attribution = 0x7f0b00a3;

		public static final int didi_sell_car_editmsg = 0x7f0b00a4;

		public static final int didi_sell_car_milleage = 0x7f0b00a1;

		public static final int didi_sell_car_milleage_unit = 0x7f0b00a2;

		public static final int didi_sell_car_oncarddate = 0x7f0b00a0;

		public static final int didi_sell_car_photohint1 = 0x7f0b00a5;

		public static final int didi_sell_car_photohint2 = 0x7f0b00a6;

		public static final int didi_sell_car_selectcar = 0x7f0b009f;

		public static final int didi_setting_about_feedback = 0x7f0b00eb;

		public static final int didi_setting_about_function = 0x7f0b00ea;

		public static final int didi_setting_about_update = 0x7f0b00ec;

		public static final int didi_setting_about_update_has = 0x7f0b00ed;

		public static final int didi_setting_accout_confirm = 0x7f0b00e4;

		public static final int didi_setting_accout_confirmpwd = 0x7f0b00e1;

		public static final int didi_setting_accout_confirmpwd_notice = 0x7f0b00e2;

		public static final int didi_setting_accout_infomation = 0x7f0b00e3;

		public static final int didi_setting_accout_newpwd = 0x7f0b00df;

		public static final int didi_setting_accout_newpwd_notice = 0x7f0b00e0;

		public static final int didi_setting_accout_oldpwd = 0x7f0b00dd;

		public static final int didi_setting_accout_oldpwd_notice = 0x7f0b00de;

		public static final int didi_setting_cen_about = 0x7f0b00db;

		public static final int didi_setting_cen_account = 0x7f0b00d7;

		public static final int didi_setting_cen_clean = 0x7f0b00da;

		public static final int didi_setting_cen_logout = 0x7f0b00dc;

		public static final int didi_setting_cen_notice = 0x7f0b00d8;

		public static final int didi_setting_cen_share = 0x7f0b00d9;

		public static final int didi_setting_feedback_confirm = 0x7f0b00f3;

		public static final int didi_setting_feedback_editmsg = 0x7f0b00ee;

		public static final int didi_setting_feedback_hotphone = 0x7f0b00f1;

		public static final int didi_setting_feedback_numview = 0x7f0b00f0;

		public static final int didi_setting_feedback_otherway = 0x7f0b00ef;

		public static final int didi_setting_feedback_weibo = 0x7f0b00f2;

		public static final int didi_setting_notice_notice = 0x7f0b00e5;

		public static final int didi_setting_notice_notice_msg = 0x7f0b00e6;

		public static final int didi_setting_notice_vibration = 0x7f0b00e8;

		public static final int didi_setting_notice_vibration_msg = 0x7f0b00e9;

		public static final int didi_setting_notice_voice = 0x7f0b00e7;

		public static final int didi_truck_type_height = 0x7f0b007c;

		public static final int didi_truck_type_length_notice = 0x7f0b0078;

		public static final int didi_truck_type_length_unit = 0x7f0b0079;

		public static final int didi_truck_type_select_bigtruck = 0x7f0b0074;

		public static final int didi_truck_type_select_refrigerated = 0x7f0b0073;

		public static final int didi_truck_type_select_van2 = 0x7f0b0070;

		public static final int didi_truck_type_weight_unit = 0x7f0b0080;

		public static final int didi_truck_type_width_notice = 0x7f0b007b;

		public static final int dingta = 0x7f0b01b5;

		public static final int dingta_already = 0x7f0b01b6;

		public static final int dingta_succ = 0x7f0b01b7;

		public static final int douban = 0x7f0b022c;

		public static final int down_address = 0x7f0b018d;

		public static final int download_faield = 0x7f0b023f;

		public static final int download_now = 0x7f0b01dc;

		public static final int dropbox = 0x7f0b0236;

		public static final int email = 0x7f0b0227;

		public static final int end_ing = 0x7f0b011b;

		public static final int enterprise = 0x7f0b01b9;

		public static final int evernote = 0x7f0b022e;

		public static final int exception = 0x7f0b0116;

		public static final int express_detail = 0x7f0b0125;

		public static final int facebook = 0x7f0b0223;

		public static final int fail_get_out = 0x7f0b0113;

		public static final int finish = 0x7f0b013b;

		public static final int flickr = 0x7f0b0234;

		public static final int focus_add = 0x7f0b0128;

		public static final int focus_already = 0x7f0b0129;

		public static final int foursquare = 0x7f0b0231;

		public static final int free_action_rule = 0x7f0b019b;

		public static final int free_action_text = 0x7f0b019a;

		public static final int from = 0x7f0b0017;

		public static final int function_introduce = 0x7f0b0186;

		public static final int gao = 0x7f0b0133;

		public static final int get_fail_retry = 0x7f0b01aa;

		public static final int get_ing = 0x7f0b011c;

		public static final int google_plus_client_inavailable = 0x7f0b0218;

		public static final int googleplus = 0x7f0b0230;

		public static final int hint = 0x7f0b0014;

		public static final int hint_comment = 0x7f0b018c;

		public static final int hint_confirm_express_number = 0x7f0b012e;

		public static final int hint_service_comment_text = 0x7f0b01d2;

		public static final int hotel_ticket_msg2 = 0x7f0b005a;

		public static final int hotel_ticket_msg3 = 0x7f0b005b;

		public static final int i_see = 0x7f0b01de;

		public static final int im_goutong = 0x7f0b01a7;

		public static final int img_dec = 0x7f0b002f;

		public static final int img_dec_left = 0x7f0b002d;

		public static final int img_dec_right = 0x7f0b002e;

		public static final int incentive_title = 0x7f0b023d;

		public static final int index_title = 0x7f0b0003;

		public static final int input_content = 0x7f0b0188;

		public static final int instagram = 0x7f0b0238;

		public static final int insurance_buji_mianpei_teyue = 0x7f0b00b4;

		public static final int insurance_buji_mianpei_teyue_extra = 0x7f0b00bc;

		public static final int insurance_business = 0x7f0b00ad;

		public static final int insurance_car_loss = 0x7f0b00af;

		public static final int insurance_car_rob = 0x7f0b00b0;

		public static final int insurance_chechaun_shui = 0x7f0b00b6;

		public static final int insurance_cheshen_huahen = 0x7f0b00b8;

		public static final int insurance_daochejing_chendeng_sunhuai = 0x7f0b00bb;

		public static final int insurance_driver = 0x7f0b00b2;

		public static final int insurance_extra = 0x7f0b00b7;

		public static final int insurance_jiaoqiang = 0x7f0b00b5;

		public static final int insurance_native_loss = 0x7f0b00b9;

		public static final int insurance_passanger = 0x7f0b00b3;

		public static final int insurance_sheshui_xingshi_sunshi = 0x7f0b00ba;

		public static final int insurance_single_glass_loss = 0x7f0b00b1;

		public static final int insurance_third_duty = 0x7f0b00ae;

		public static final int integrity_index = 0x7f0b01c3;

		public static final int intention_model = 0x7f0b0026;

		public static final int intro = 0x7f0b01ba;

		public static final int is_newest_version = 0x7f0b01d9;

		public static final int kaixin = 0x7f0b0226;

		public static final int keyijia = 0x7f0b002a;

		public static final int kuaidi_edit_msg_info = 0x7f0b0064;

		public static final int kuaidi_end_loc = 0x7f0b0066;

		public static final int kuaidi_start_loc = 0x7f0b0065;

		public static final int kuan = 0x7f0b0132;

		public static final int lahuo_cayType = 0x7f0b006b;

		public static final int lahuo_edit_msg_info = 0x7f0b0067;

		public static final int lahuo_needDoor2Door = 0x7f0b006c;

		public static final int lahuo_needHandling = 0x7f0b006d;

		public static final int lahuo_quhuo = 0x7f0b0069;

		public static final int lahuo_shouhuo = 0x7f0b006a;

		public static final int lahuo_time = 0x7f0b0068;

		public static final int li_jie_ti_yan = 0x7f0b019c;

		public static final int linkedin = 0x7f0b022f;

		public static final int load = 0x7f0b001f;

		public static final int locate_ing = 0x7f0b011e;

		public static final int login_first = 0x7f0b0124;

		public static final int login_ing = 0x7f0b0117;

		public static final int lottery_text = 0x7f0b01a1;

		public static final int merchant_already_logout = 0x7f0b01e1;

		public static final int merchant_didi_number = 0x7f0b01ad;

		public static final int merchants_reply = 0x7f0b0135;

		public static final int mingdao = 0x7f0b023b;

		public static final int mingdao_share_content = 0x7f0b0241;

		public static final int mobile_format = 0x7f0b00cd;

		public static final int mobile_null = 0x7f0b00cc;

		public static final int movie_description = 0x7f0b004a;

		public static final int msg_address_to_get = 0x7f0b014a;

		public static final int msg_belong = 0x7f0b015a;

		public static final int msg_budget_to_buy = 0x7f0b0154;

		public static final int msg_car_buy_to_do = 0x7f0b0156;

		public static final int msg_car_type_want = 0x7f0b0155;

		public static final int msg_circle = 0x7f0b016a;

		public static final int msg_city_leave = 0x7f0b0164;

		public static final int msg_clear = 0x7f0b0175;

		public static final int msg_count_chuxain = 0x7f0b015c;

		public static final int msg_date_back = 0x7f0b0167;

		public static final int msg_date_leave = 0x7f0b0166;

		public static final int msg_delete = 0x7f0b0174;

		public static final int msg_description = 0x7f0b013e;

		public static final int msg_destination_city = 0x7f0b0161;

		public static final int msg_edit = 0x7f0b0173;

		public static final int msg_express_company = 0x7f0b0127;

		public static final int msg_express_number = 0x7f0b0126;

		public static final int msg_express_number_none = 0x7f0b012c;

		public static final int msg_get_time = 0x7f0b0141;

		public static final int msg_help_demand = 0x7f0b014c;

		public static final int msg_hotel_type = 0x7f0b016b;

		public static final int msg_insure_type = 0x7f0b015d;

		public static final int msg_is_move = 0x7f0b0145;

		public static final int msg_is_to_door = 0x7f0b0144;

		public static final int msg_jingdian = 0x7f0b0160;

		public static final int msg_location = 0x7f0b014d;

		public static final int msg_movie = 0x7f0b0162;

		public static final int msg_no_chat_record = 0x7f0b0138;

		public static final int msg_no_merchant_reply = 0x7f0b0139;

		public static final int msg_no_merchant_to_select = 0x7f0b013c;

		public static final int msg_no_system_msg = 0x7f0b0171;

		public static final int msg_pay_method = 0x7f0b0157;

		public static final int msg_picture = 0x7f0b0137;

		public static final int msg_service_time = 0x7f0b016f;

		public static final int msg_service_type = 0x7f0b016e;

		public static final int msg_single = 0x7f0b0169;

		public static final int msg_single_or_circle = 0x7f0b0168;

		public static final int msg_start_date = 0x7f0b0148;

		public static final int msg_time_shangpai = 0x7f0b0158;

		public static final int msg_time_tuifang = 0x7f0b016d;

		public static final int msg_trcuk_type = 0x7f0b0143;

		public static final int msg_voice = 0x7f0b0136;

		public static final int msg_w_km = 0x7f0b015b;

		public static final int msg_yanchanghui = 0x7f0b0163;

		public static final int myactions_address = 0x7f0b0036;

		public static final int myactions_fabutime = 0x7f0b003a;

		public static final int myactions_joinnum = 0x7f0b0038;

		public static final int myactions_plnum = 0x7f0b0039;

		public static final int myactions_time = 0x7f0b0035;

		public static final int myactions_type = 0x7f0b0037;

		public static final int navigation = 0x7f0b01ac;

		public static final int neteasemicroblog = 0x7f0b022b;

		public static final int network_error = 0x7f0b01ec;

		public static final int network_timeout = 0x7f0b01ed;

		public static final int newcar = 0x7f0b0030;

		public static final int newest_version_download_ing = 0x7f0b01da;

		public static final int no = 0x7f0b0147;

		public static final int no_data = 0x7f0b0121;

		public static final int no_free_action = 0x7f0b0123;

		public static final int no_new_play = 0x7f0b0122;

		public static final int none = 0x7f0b01e5;

		public static final int none_comment = 0x7f0b018b;

		public static final int none_comment_content = 0x7f0b01e0;

		public static final int none_merchant_phone = 0x7f0b01af;

		public static final int notice_merchant_to_bind = 0x7f0b012d;

	}
}
