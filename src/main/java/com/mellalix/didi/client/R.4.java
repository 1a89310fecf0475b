package com.mellalix.didi.client;

/** Automatic-generated resource ID class; defines constants for all app resources used at compile time. */
public final class R {

	/** drawable */
	public static final class drawable {
		public static final int selector_didi_btnkua = 0x7f020191;
		public static final int selector_didi_btnlaihun = 0x7f020192;
		public static final int selector_didi_btnqiuye = 0x7f020193;
		public static final int selector_didi_btntehun = 0x7f020194;
		public static final int selector_gray_middleblue_bg = 0x7f020195;
		public static final int selector_groupdetail_zanbg = 0x7f020196;
		public static final int selector_houcarlen = 0x7f020197;
		public static final int selector_ib_found_new_plays_slip = 0x7f020198;
		public static final int selector_ib_locate = 0x7f020199;
		public static final int selector_ib_msg_center_clear = 0x7f02019a;
		public static final int selector_index_tab1 = 0x7f02019b;
		public static final int selector_index_tab2 = 0x7f02019c;
		public static final int selector_index_tab3 = 0x7f02019d;
		public static final int selector_index_tab4 = 0x7f02019e;
		public static final int selector_index_tab_bg = 0x7f02019f;
		public static final int selector_iv_dkache_icon = 0x7f0201a0;
		public static final int selector_iv_dot = 0x7f0201a1;
		public static final int selector_iv_found_new_plays_blue_tips = 0x7f0201a2;
		public static final int selector_iv_found_new_plays_white_tips = 0x7f0201a3;
		public static final int selector_iv_iamgebrowse_tips = 0x7f0201a4;
		public static final int selector_iv_kpengche_icon = 0x7f0201a5;
		public static final int selector_iv_lcangche_icon = 0x7f0201a6;
		public static final int selector_iv_mianbao_icon = 0x7f0201a7;
		public static final int selector_iv_pbanche_icon = 0x7f0201a8;
		public static final int selector_iv_qitache_icon = 0x7f0201a9;
		public static final int selector_iv_xhuoche_icon = 0x7f0201aa;
		public static final int selector_lightgray_middleblue_bg = 0x7f0201ab;
		public static final int selector_ll_requirement_voice_bg = 0x7f0201ac;
		public static final int selector_middleblue_middlegreen_bg = 0x7f0201ad;
		public static final int selector_middlered_middlegreen_bg = 0x7f0201ae;
		public static final int selector_middlered_middleorange_bg = 0x7f0201af;
		public static final int selector_personalcenter_bg3 = 0x7f0201b0;
		public static final int selector_personlist = 0x7f0201b1;
		public static final int selector_popwindow_cancel_bg = 0x7f0201b2;
		public static final int selector_pulldown_popup_itembg = 0x7f0201b3;
		public static final int selector_qiangray_white_bg = 0x7f0201b4;
		public static final int selector_search_grouptypebg = 0x7f0201b5;
		public static final int selector_tab_item_bg = 0x7f0201b6;
		public static final int selector_titlebar_switchitem_leftbg = 0x7f0201b7;
		public static final int selector_titlebar_switchitem_rightbg = 0x7f0201b8;
		public static final int selector_transparency_transparent_bg = 0x7f0201b9;
		public static final int selector_tv_dialog_left_bg = 0x7f0201ba;
		public static final int selector_tv_found_new_play_next_bg = 0x7f0201bb;
		public static final int selector_tv_info_praise = 0x7f0201bc;
		public static final int selector_tv_main_car_server = 0x7f0201bd;
		public static final int selector_tv_main_enjoy = 0x7f0201be;
		public static final int selector_tv_main_living = 0x7f0201bf;
		public static final int selector_tv_main_rt_item = 0x7f0201c0;
		public static final int selector_tv_platform_circle = 0x7f0201c1;
		public static final int selector_tv_platform_duanxin = 0x7f0201c2;
		public static final int selector_tv_platform_qq = 0x7f0201c3;
		public static final int selector_tv_platform_qzone = 0x7f0201c4;
		public static final int selector_tv_platform_wechat = 0x7f0201c5;
		public static final int selector_tv_platform_weibo = 0x7f0201c6;
		public static final int selector_txt_box321 = 0x7f0201c7;
		public static final int selector_white_half_middleblue_bg = 0x7f0201c8;
		public static final int selector_white_middleblue_bg = 0x7f0201c9;
		public static final int selector_white_qiangray_bg = 0x7f0201ca;
		public static final int selector_xmpp_photo = 0x7f0201cb;
		public static final int selector_xmpp_picture = 0x7f0201cc;
		public static final int sellcar1 = 0x7f0201cd;
		public static final int send_error_ico = 0x7f0201ce;
		public static final int send_succeed = 0x7f0201cf;
		public static final int service_record_date_logo = 0x7f0201d0;
		public static final int sessio_icon_icon_013 = 0x7f0201d1;
		public static final int sessio_icon_icon_013_pressed = 0x7f0201d2;
		public static final int sessio_icon_icon_02 = 0x7f0201d3;
		public static final int setltyiajanbtn = 0x7f0201d4;
		public static final int settokbtn = 0x7f0201d5;
		public static final int settokbtns = 0x7f0201d6;
		public static final int shake_ico = 0x7f0201d7;
		public static final int shake_text_left_top = 0x7f0201d8;
		public static final int shangpaishijian = 0x7f0201d9;
		public static final int shangwuche = 0x7f0201da;
		public static final int shape_around_dialog_bg = 0x7f0201db;
		public static final int shape_creategroup2_editbg = 0x7f0201dc;
		public static final int shape_didi_act_tv = 0x7f0201dd;
		public static final int shape_didiexpress = 0x7f0201de;
		public static final int shape_personalcenter_status_bg = 0x7f0201df;
		public static final int shape_tabhost = 0x7f0201e0;
		public static final int shape_text = 0x7f0201e1;
		public static final int shape_textview = 0x7f0201e2;
		public static final int shape_xiantiao_bg = 0x7f0201e3;
		public static final int shape_xmppchat_more_itembg = 0x7f0201e4;
		public static final int shijian = 0x7f0201e5;
		public static final int shijianhong = 0x7f0201e6;
		public static final int shijiankaishi = 0x7f0201e7;
		
		public static final int single_icon_box_0 = 0x7f0201e8;
		
		public static final int single_icon_box_01 = 0x7f0201e9;
		public static final int single_icon_box_01ss = 0x7f0201ea;
		public static final int single_icon_box_02 = 0x7f0201eb;
		public static final int slidingmenu_shaw = 0x7f020248;
		
		public static final int small_blue_bg = 0x7f0201ec;
		
		public static final int small_circle = 0x7f0201ed;
		
		
		public static final int sms_1 = 0x7f0201ee;
		public static final int sms_20 = 0x7f0201ef;
		public static final int sms_21 = 0x7f0201f0;
		public static final int sms_22 = 0x7f0201f1;
		public static final int sms_23 = 0x7f0201f2;
		public static final int sms_24 = 0x7f0201f3;
		public static final int sms_25 = 0x7f0201f4;
		public static final int sms_26 = 0x7f0201f5;
		public static final int sms_27 = 0x7f0201f6;
		public static final int sms_28 = 0x7f0201f7;
		public static final int sms_29 = 0x7f0201f8;
		public static final int sms_30 = 0x7f0201f9;
		public static final int sms_31 = 0x7f0201fa;
		public static final int sms_32 = 0x7f0201fb;
		public static final int sms_33 = 0x7f0201fc;
		public static final int sms_4 = 0x7f0201fd;
		
		public static final int sonxh_btn = 0x7f0201fe;
		
		public static final int sound_0 = 0x7f0201ff;
		
		public static final int splash_image =0x7f020200;
		
		public static final int split_1 = 0x7f020201;
		public static final int split_left_1 = 0x7f020202;
		public static final int split_right_1 = 0x7f020203;
		
		public static final int ssdk_auth_title_back = 0x7f020204;
		public static final int ssdk_back_arr = 0x7f020205;
		public static final int ssdk_logo = 0x7f020206;
		
		public static final int ssdk_title_div = 0x7f020207;
		
		/** 故事 */
		public static final int story_chooseok = 0x7f020208;
		public static final int story_icon_icon_01 = 0x7f020209;
		
		public static final int success = 0x7f02020a;
		
		public static final int tab_divider = 0x7f02020b;
		
		public static final int tehui2_btn = 0x7f02020c;
		
		public static final int tehui_td = 0x7f02020d;
		
		/** 添加图片 */
		public static final int tianjiatupian = 0x7f02020e;
		public static final int tick = 0x7f02020f;
		
		/** 提货地点 */
		public static final int tihuodidian = 0x7f020210;
		public static final int tips_bg = 0x7f020211;
		
		public static final int toast_bg = 0x7f020212;
		
		/** 通知设置 */
		public static final int tongzhishezhi = 0x7f020213;
		
		public static final int top_list_btn = 0x7f020214;
		public static final int top_map_btn = 0x7f020215;
		public static final int top_tips_bg = 0x7f020216;
		
		public static final int translucence_bg = 0x7f020217;
		public static final int transparent_img = 0x7f020218;
		
		public static final int tubai = 0x7f020219;
		public static final int txt_box321 = 0x7f02021a;
		public static final int txt_box321_clearall_btn = 0x7f02021b;
		public static final int txt_box321_focus = 0x7f02021c;
		public static final int txt_pop_bg = 0x7f02021d;
		
		public static final int unselected = 0x7f02021e;
		public static final int up_state_ioc = 0x7f02021f;
		
		public static final int weibo = 0x7f020220;
		public static final int weibo_td = 0x7f020221;
		public static final int weixin = 0x7f020222;
		public static final int weixin_td = 0x7f020223;
		
		/** 未选定 */
		public static final int weixuanding = 0x7f020224;
		
		
		public static final int wheel_bg = 0x7f020225;
		public static final int wheel_val = 0x7f020226;
		public static final int white_pop_txtboxbaisei = 0x7f020227;
		
		public static final int whykuan = 0x7f020228;
		public static final int whykuan_2wun = 0x7f020229;
		public static final int x = 0x7f02022a;
		public static final int x_td = 0x7f02022b;
		public static final int xiangshiche_ico = 0x7f02022c;
		public static final int xiangshiche_ico_td = 0x7f02022d;
		
		public static final int xiaoba = 0x7f02022e;
		public static final int xiaokuai = 0x7f02022f;
		
		public static final int xiaolanse = 0x7f020230;
		public static final int xiqoqiche = 0x7f020231;
		public static final int xiqoqichelan = 0x7f020232;
		public static final int xiugai = 0x7f020233;
		public static final int xiugai_td = 0x7f020234;
		public static final int xlistview_arrow = 0x7f020235;
		
		/** xmpp */
		public static final int xmpp_photo = 0x7f020236;
		public static final int xmpp_photo_pressed = 0x7f020237;
		public static final int xmpp_picture = 0x7f020238;
		public static final int xmpp_picture_pressed = 0x7f020239;
		
		/**已选定*/
		public static final int xuanding = 0x7f02023a;
		
		/**选择车型*/
		public static final int xuanzheche = 0x7f02023b;
		public static final int xuqiu_head_ico = 0x7f02023c;
		public static final int yanchanghui = 0x7f02023d;
		
		public static final int you = 0x7f02023e;
		
		public static final int yuanhui = 0x7f02023f;
		public static final int yueyeche = 0x7f020240;
		public static final int yueyeche_white = 0x7f020241;
		public static final int zhanghaoshezhi = 0x7f020242;
		public static final int zhongbai = 0x7f020243;
		public static final int zhongbaibai = 0x7f020244;
		public static final int zhongdian = 0x7f020245;
		public static final int zuo = 0x7f020246;
		public static final int zuobiao = 0x7f020247;
		
		public static final int titlebar_switch_checked = 0x7f02024b;
		public static final int titlebar_switch_normal = 0x7f02024c;
	}

	/** dimen */
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f0a0000;
		public static final int activity_vertical_margin=0x7f0a0001;
		public static final int shadow_width = 0x7f0a0002;
		public static final int slidingmenu_offset = 0x7f0a0003;
		public static final int slidingmenu_offset_above = 0x7f0a0004;
		public static final int car_title_dimen = 0x7f0a0005;
		public static final int car_servicename_dimen = 0x7f0a0006;
		public static final int commontitle_marginleft_dimen=0x7f0a0007;
		
		public static final int commontitle_switcher_textsize=0x7f0a0008;

		public static final int paddingLeftRight=0x7f0a0009;
		public static final int paddingLeftBottom=0x7f0a000a;
		
		public static final int tab_text_size=0x7f0a000b;
		public static final int track_image_gv_item_Size=0x7f0a000c;
		public static final int service_image_gv_item_Size=0x7f0a000d;
		public static final int dimen_chatactivity_text_date_textsize=0x7f0a000e;
		public static final int dimen_chatactivity_text_content_textsize=0x7f0a000f;
		public static final int dimen_chatactivity_text_bottom_menu_textsize=0x7f0a0010;
		public static final int dimen_chatactivity_receipt_marginright=0x7f0a0011;
		
		public static final int dimen_chatactivity_moremodel_itemwidht=0x7f0a0012;
		
		public static final int dimen_waiting_mapview_merchant_pop_height=0x7f0a0013;
		
		public static final int dimen_waiting_mapview_location_pop_height=0x7f0a0014;
		
		public static final int common_normaltoast_marginbottom=0x7f0a0015;
		
	}

	/** color specification */
	public static final class color {
		public static final int addresslist_textcolor = 0x7f0900c7;
		public static final int aliceblue = 0x7f09004a;
		public static final int antiquewhite = 0x7f090040;
		public static final int aqua = 0x7f09009c;
		public static final int aquamarine = 0x7f090081;
		public static final int azure = 0x7f090048;
		public static final int beige = 0x7f090045;
		public static final int bg_dark_color = 0x7f09000c;
		public static final int bg_red_color = 0x7f090004;
		public static final int bisque = 0x7f090028;
		public static final int black = 0x7f0900ac;
		public static final int black_need = 0x7f090001;
		public static final int blanchedalmond = 0x7f090026;
		public static final int blue = 0x7f0900a8;
		public static final int blueviolet = 0x7f09007a;
		public static final int brown = 0x7f09006d;
		public static final int burlywood = 0x7f090052;
		public static final int cadetblue = 0x7f09008c;
		public static final int cannot_particate_bg = 0x7f090006;
		public static final int cannot_particate_text = 0x7f090007;
		public static final int carService_color = 0x7f090005;
		public static final int car_select_second_child = 0x7f0900c8;
		public static final int car_select_second_group_child_bg = 0x7f0900c9;
		public static final int carchoice_second_bg = 0x7f09000e;
		public static final int chartreuse = 0x7f090082;
		public static final int chocolate = 0x7f09005d;
		public static final int common_enable_color=0x7f090016;
		public static final int common_unenable_color=0x7f090015;
		public static final int contents_text = 0x7f0900ae;
		public static final int coral = 0x7f090033;
		public static final int cornflowerblue = 0x7f09008b;
		public static final int cornsilk = 0x7f090022;
		public static final int crimson = 0x7f090055;
		public static final int cyan = 0x7f09009d;
		public static final int darkblue = 0x7f0900aa;
		public static final int darkcyan = 0x7f0900a4;
		public static final int darkgoldenrod = 0x7f090065;
		public static final int darkgray = 0x7f09006c;
		public static final int darkgreen = 0x7f0900a7;
		public static final int darkkhaki = 0x7f090062;
		public static final int darkmagenta = 0x7f090078;
		public static final int darkolivegreen = 0x7f09008d;
		public static final int darkorange = 0x7f090032;
		public static final int darkorchid = 0x7f09006f;
		public static final int darkred = 0x7f090079;
		public static final int darksalmon = 0x7f09004f;
		public static final int darkseagreen = 0x7f090076;
		public static final int darkslateblue = 0x7f090090;
		public static final int darkslategray = 0x7f090096;
		public static final int darkturquoise = 0x7f0900a1;
		public static final int darkviolet = 0x7f090073;
		public static final int deeppink = 0x7f090037;
		public static final int deepskyblue = 0x7f0900a3;
		public static final int didi_express_color = 0x7f090011;
		public static final int dialog_content_textcolor = 0x7f090003;
		public static final int dimgray = 0x7f090089;
		public static final int dodgerblue = 0x7f09009a;
		public static final int draw_line_color=0x7f0900c6;
		public static final int edit_message_text = 0x7f090008;
		public static final int encode_view = 0x7f0900af;
		public static final int firebrick = 0x7f090066;
		public static final int floralwhite = 0x7f090020;
		public static final int forestgreen = 0x7f090098;
		public static final int fuchsia = 0x7f090038;
		public static final int gainsboro = 0x7f090054;
		public static final int ghostwhite = 0x7f090042;
		public static final int giv = 0x7f090009;
		public static final int gold = 0x7f09002c;
		public static final int goldenrod = 0x7f090057;
		public static final int gray = 0x7f09007d;
		public static final int gray_color= 0x7f09000d;
		public static final int green = 0x7f0900a6;
		public static final int greenyellow = 0x7f09006a;
		public static final int help_button_view = 0x7f0900b0;
		public static final int help_view = 0x7f0900b1;
		public static final int honeydew = 0x7f090049;
		public static final int hotpink = 0x7f090034;
		public static final int indianred = 0x7f09005f;
		public static final int indigo = 0x7f09008e;
		public static final int ivory = 0x7f09001c;
		public static final int juhuang = 0x7f09000f;
		public static final int khaki = 0x7f09004b;
		public static final int lavender = 0x7f090050;
		public static final int lavenderblush = 0x7f090024;
		public static final int lawngreen = 0x7f090083;
		public static final int lemonchiffon = 0x7f090021;
		public static final int lightblue = 0x7f09006b;
		public static final int lightcoral = 0x7f09004c;
		public static final int lightcyan = 0x7f090051;
		public static final int lightgoldenrodyellow = 0x7f09003e;
		public static final int lightgray = 0x7f09005a;
		public static final int lightgreen = 0x7f090075;
		public static final int lightpink = 0x7f09002e;
		public static final int lightsalmon = 0x7f090031;
		public static final int lightseagreen = 0x7f090099;
		public static final int lightskyblue = 0x7f09007b;
		public static final int lightslategray = 0x7f090085;
		public static final int lightsteelblue = 0x7f090068;
		public static final int lightyellow = 0x7f09001d;
		public static final int lime = 0x7f09009f;
		public static final int limegreen = 0x7f090095;
		public static final int line_color= 0x7f09000a;
		public static final int linen = 0x7f09003f;
		public static final int lv_item_line_gray= 0x7f0900ad;
		public static final int magenta = 0x7f090039;
		public static final int main_tab_bg = 0x7f090000;
		public static final int maroon = 0x7f090080;
		public static final int mediumaquamarine = 0x7f09008a;
		public static final int mediumblue = 0x7f0900a9;
		public static final int mediumorchid = 0x7f090064;
		public static final int mediumpurple = 0x7f090074;
		public static final int mediumseagreen = 0x7f090094;
		public static final int mediumslateblue = 0x7f090084;
		public static final int mediumspringgreen = 0x7f0900a0;
		public static final int mediumturquoise = 0x7f09008f;
		public static final int mediumvioletred = 0x7f090060;
		public static final int middleblue = 0x7f0900a2;
		public static final int middlegreen = 0x7f090070;
		public static final int middlegreensec=0x7f090071;
		public static final int middleorange = 0x7f090030;
		public static final int middlered = 0x7f09003b;
		public static final int midnightblue = 0x7f09009b;
		public static final int mintcream = 0x7f090043;
		public static final int mistyrose = 0x7f090027;
		public static final int moccasin = 0x7f090029;
		public static final int navajowhite = 0x7f09002a;
		public static final int navy = 0x7f0900ab;
		public static final int oldlace = 0x7f09003d;
		public static final int olive = 0x7f09007e;
		public static final int olivedrab = 0x7f090087;
		public static final int orange = 0x7f09002f;
		public static final int orange_need = 0x7f090002;
		public static final int orangeneed = 0x7f09003c;
		public static final int orangered = 0x7f090036;
		public static final int orchid = 0x7f090058;
		public static final int palegoldenrod = 0x7f09004d;
		public static final int palegreen = 0x7f090072;
		public static final int paleturquoise = 0x7f090069;
		public static final int palevioletred = 0x7f090056;
		public static final int papayawhip = 0x7f090025;
		public static final int peachpuff = 0x7f09002b;
		public static final int personli=0x7f0900cc;
		public static final int personlist=0x7f0900cd;
		public static final int personlist_s=0x7f0900ce;
		public static final int peru = 0x7f09005e;
		public static final int pink = 0x7f09002d;
		public static final int plum = 0x7f090053;
		public static final int possible_result_points = 0x7f0900b2;
		public static final int powderblue = 0x7f090067;
		public static final int publish_cerdialog_bgcolor=0x7f090018;
		public static final int publish_cerdialog_cancletextcolor=0x7f090019;
		public static final int publish_cerdialog_titlecolor=0x7f090017;
		public static final int publish_hasrenzheng_textcolor=0x7f09001a;
		public static final int publish_norenzheng_textcolor=0x7f09001b;
		public static final int purple = 0x7f09007f;
		public static final int qiangray = 0x7f09005b;
		public static final int red = 0x7f09003a;
		public static final int right_textcolor = 0x7f090010;
		public static final int rosybrown = 0x7f090063;
		public static final int royalblue = 0x7f090092;
		public static final int saddlebrown = 0x7f090077;
		public static final int salmon = 0x7f090041;
		public static final int sandybrown = 0x7f090047;
		public static final int seaShell = 0x7f090023;
		public static final int seagreen = 0x7f090097;
		public static final int sienna = 0x7f09006e;
		public static final int silver = 0x7f090061;
		public static final int skyblue = 0x7f09007c;
		public static final int slateblue = 0x7f090088;
		public static final int slategray = 0x7f090086;
		public static final int snow = 0x7f09001f;
		public static final int springgreen = 0x7f09009e;
		public static final int steelblue = 0x7f090091;
		public static final int tan = 0x7f09005c;
		public static final int teal = 0x7f0900a5;
		public static final int thistle = 0x7f090059;
		public static final int tomato = 0x7f090035;
		public static final int turquoise = 0x7f090093;
		public static final int violet = 0x7f09004e;
		public static final int wheat = 0x7f090046;
		public static final int white = 0x7f090014;
		public static final int whitesmoke = 0x7f090044;
		public static final int yellow = 0x7f09001e;
		public static final int white_color=0x7f09000b;
		
		public static final int pulldown_popupwindow_bg=0x7f0900cb;
		
		public static final int shadow_black=0x7f090013;
		
		public static final int translucence=0x7f090012;
		
		public static final int seletor_pulldown_popup_textcolor =0x7f0900d8;
		public static final int map_poi_list_bg=0x7f0900ca;
		
		public static final int selector_black_white_textcolor=0x7f0900cf;
		
		public static final int selector_bt_login_regis_spwd_textcolor=0x7f0900d0;
		
		public static final int selector_common_btn_textcolor=0x7f0900d1;
		
		public static final int selector_gieiw_color=0x7f0900d2;
		
		public static final int selector_gray_white_textcolor=0x7f0900d3;
		
		public static final int selector_main_tab_textcolor=0x7f0900d4;
		
		public static final int selector_middleble_middlegreen_textcolor=0x7f0900d5;
		
		public static final int selector_titlebar_item_textcolor=0x7f0900d6;
		
		public static final int selector_titlebar_switch=0x7f0900d7;
		
		public static final int result_image_border=0x7f0900b3;
		
		public static final int result_minor_text=0x7f0900b4;
		
		public static final int result_points=0x7f0900b5;
		
		public static final int result_text=0x7f0900b6;
		
		public static final int result_view=0x7f0900b7;
		
		public static final int sbc_header_text=0x7f0900b8;
		
		public static final int sbc_header_view=0x7f0900b9;
		
		public static final int sbc_layout_view=0x7f0900bb;
		
		public static final int sbc_list_item=0x7f0900ba;
		
		public static final int sbc_page_number_text=0x7f0900bc;
		
		public static final int sbc_snippet_text=0x7f0900bd;
		
		public static final int share_text=0x7f0900be;
		
		public static final int share_view=0x7f0900bf;
		
		public static final int status_text=0x7f0900c1;
		
		public static final int status_view=0x7f0900c0;
		/** 透明的 */
		public static final int transparent=0x7f0900c2;
		
		public static final int viewfinder_frame=0x7f0900c3;
		
		public static final int viewfinder_laser=0x7f0900c4;
		
		public static final int viewfinder_mask=0x7f0900c5;
		
	}

	
	public static final class attr {
		public static final int duration=0x7f010000;
		public static final int loadtitle=0x7f010001;
		public static final int startBg=0x7f010002;
		public static final int endBg=0x7f010003;
		public static final int right_width = 0x7f010004;
		public static final int border_width = 0x7f010005;
		public static final int border_color = 0x7f010006;
		public static final int shadow_drawable = 0x7f010007;
		public static final int shadow_width = 0x7f010008;
		
		public static final int close_on_tapEnabled = 0x7f010009;
		public static final int stickTo = 0x7f01000a;
	}

	/** animator */
	public static final class animator {
		public static final int fg_left_in = 0x7f050000;
		public static final int fg_left_out = 0x7f050001;
		public static final int fg_right_in = 0x7f050002;
		public static final int fg_right_out = 0x7f050003;
	}

	/** anim */
	public static final class anim {
		public static final int btn_enter_in = 0x7f040000;
		public static final int btn_enter_out = 0x7f040001;
		public static final int cycle = 0x7f040002;
		
		public static final int dialog_loading_animation = 0x7f040003;
		public static final int enter = 0x7f040004;
		public static final int fg_left_in = 0x7f040005;
		public static final int fg_left_out = 0x7f040006;
		public static final int fg_right_in = 0x7f040007;
		public static final int fg_right_out = 0x7f040008;
		public static final int iw_gradual_dismiss = 0x7f040009;
		public static final int iw_gradual_show = 0x7f04000a;
		public static final int list_out = 0x7f04000b;
		public static final int list_visible = 0x7f04000c;
		public static final int out = 0x7f04000d;
		public static final int pop_in = 0x7f04000e;
		public static final int pop_picture_select_enter = 0x7f04000f;
		public static final int pop_picture_select_out = 0x7f040010;
		public static final int popup_enter = 0x7f040011;
		public static final int popup_exit = 0x7f040012;
		public static final int shake_x = 0x7f040013;
	}

	
	public static final class array {
		public static final int group_type_list=0x7f070000;
		public static final int group_id_list=0x7f070001;
		public static final int ratingbar_textlist=0x7f070002;
		public static final int xmppchat_moremodel_textlist=0x7f070003;		
		public static final int around_distances=0x7f070004;
		public static final int around_jiuyuan_distances=0x7f070005;
		public static final int around_express_types=0x7f070006;
		
		
	}
}
