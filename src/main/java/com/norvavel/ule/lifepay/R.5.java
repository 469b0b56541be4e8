package com.norvavel.ule.lifepay;

public final class R {
	public static final class drawable {
		public static final int flight_btn_choice_right_arrow=0x7f0200d9;

		public static final int flight_btn_down=0x7f0200da;

		public static final int flight_btn_namerule=0x7f0200db;

		public static final int flight_btn_return_ticket_choice=0x7f0200dc;

		public static final int flight_btn_right=0x7f0200dd;

		public static final int flight_btn_right_blod=0x7f0200de;

		public static final int flight_btn_up=0x7f0200df;

		public static final int flight_ca=0x7f0200e0;

		public static final int flight_change_pwd_table_background=0x7f0200e1;

		public static final int flight_check_selector=0x7f0200e2;

		public static final int flight_choose_to_delete=0x7f0200e3;

		public static final int flight_chunqiu=0x7f0200e4;

		public static final int flight_cn=0x7f0200e5;

		public static final int flight_condition_distance=0x7f0200e6;

		public static final int flight_condition_filter=0x7f0200e7;

		public static final int flight_condition_star=0x7f0200e8;

		public static final int flight_coupon_bank=0x7f0200e9;

		public static final int flight_cz=0x7f0200ea;

		public static final int flight_dashed_line=0x7f0200eb;

		public static final int flight_date_depart_press=0x7f0200ec;

		public static final int flight_date_press=0x7f0200ed;

		public static final int flight_date_return_press=0x7f0200ee;

		public static final int flight_detail_arrived=0x7f0200ef;

		public static final int flight_detail_cancle=0x7f0200f0;

		public static final int flight_detail_delay=0x7f0200f1;

		public static final int flight_detail_droppint=0x7f0200f2;

		public static final int flight_detail_no=0x7f0200f3;

		public static final int flight_detail_normal=0x7f0200f4;

		public static final int flight_detail_return=0x7f0200f5;

		public static final int flight_detail_takeoff=0x7f0200f6;

		public static final int flight_dialog_white_background=0x7f0200f7;

		public static final int flight_discount_bg=0x7f0200f8;

		public static final int flight_dongfang=0x7f0200f9;

		public static final int flight_dongxing=0x7f0200fa;

		public static final int flight_empty_hotel_order=0x7f0200fb;

		public static final int flight_eu=0x7f0200fc;

		public static final int flight_filter=0x7f0200fd;

		public static final int flight_filter_title_back=0x7f0200fe;

		public static final int flight_fm=0x7f0200ff;

		public static final int flight_get_validcode_button_bg=0x7f020100;

		public static final int flight_green_btn_click_selector=0x7f020101;

		public static final int flight_gs=0x7f020102;

		public static final int flight_ho=0x7f020103;

		public static final int flight_home_airport_bg=0x7f020104;

		public static final int flight_home_hotel_bg=0x7f020105;

		public static final int flight_home_hotel_icon=0x7f020106;

		public static final int flight_home_plane_icon=0x7f020107;

		public static final int flight_home_search_order_icon=0x7f020108;

		public static final int flight_home_uc_icon=0x7f020109;

		public static final int flight_hotel_ico_credit_card=0x7f02010a;

		public static final int flight_hu=0x7f02010b;

		public static final int flight_huaxia=0x7f02010c;

		public static final int flight_ic_launcher=0x7f02010d;

		public static final int flight_ico_addcontact=0x7f02010e;

		public static final int flight_ico_contacts=0x7f02010f;

		public static final int flight_ico_default_user=0x7f020110;

		public static final int flight_ico_is_login_user=0x7f020111;

		public static final int flight_ico_login_name=0x7f020112;

		public static final int flight_ico_login_pwd=0x7f020113;

		public static final int flight_icon_add=0x7f020114;

		public static final int flight_icon_after=0x7f020115;

		public static final int flight_icon_arrow=0x7f020116;

		public static final int flight_icon_back=0x7f020117;

		public static final int flight_icon_before=0x7f020118;

		public static final int flight_icon_city=0x7f020119;

		public static final int flight_icon_date=0x7f02011a;

		public static final int flight_icon_delete=0x7f02011b;

		public static final int flight_icon_down=0x7f02011c;

		public static final int flight_icon_edit=0x7f02011d;

		public static final int flight_icon_gcoding=0x7f02011e;

		public static final int flight_icon_home=0x7f02011f;

		public static final int flight_icon_info=0x7f020120;

		public static final int flight_icon_interconvert=0x7f020121;

		public static final int flight_icon_interconvert_click=0x7f020122;

		public static final int flight_icon_into=0x7f020123;

		public static final int flight_icon_logo=0x7f020124;

		public static final int flight_icon_page_grey=0x7f020125;

		public static final int flight_icon_page_write=0x7f020126;

		public static final int flight_icon_personal=0x7f020127;

		public static final int flight_icon_place=0x7f020128;

		public static final int flight_icon_plane=0x7f020129;

		public static final int flight_icon_pulldown=0x7f02012a;

		public static final int flight_icon_refresh=0x7f02012b;

		public static final int flight_icon_return_check=0x7f02012c;

		public static final int flight_icon_return_check_disenable=0x7f02012d;

		public static final int flight_icon_return_green=0x7f02012e;

		public static final int flight_icon_return_red=0x7f02012f;

		public static final int flight_icon_return_uncheck=0x7f020130;

		public static final int flight_icon_right_green=0x7f020131;

		public static final int flight_icon_share=0x7f020132;

		public static final int flight_icon_up=0x7f020133;

		public static final int flight_icons_arrow=0x7f020134;

		public static final int flight_icons_hotel_bank_info_saved=0x7f020135;

		public static final int flight_icons_hotel_bank_info_unsaved=0x7f020136;

		public static final int flight_icons_orange_star=0x7f020137;

		public static final int flight_icons_pay=0x7f020138;

		public static final int flight_icons_pink=0x7f020139;

		public static final int flight_icons_right_green=0x7f02013a;

		public static final int flight_icons_search=0x7f02013b;

		public static final int flight_icons_search_black=0x7f02013c;

		public static final int flight_icons_to=0x7f02013d;

		public static final int flight_icons_white_red=0x7f02013e;

		public static final int flight_image_click_selector=0x7f02013f;

		public static final int flight_indicator_bg=0x7f020140;

		public static final int flight_info_dashed_line=0x7f020141;

		public static final int flight_input_bg=0x7f020142;

		public static final int flight_inputbox=0x7f020143;

		public static final int flight_jd=0x7f020144;

		public static final int flight_jr=0x7f020145;

		public static final int flight_kn=0x7f020146;

		public static final int flight_ky=0x7f020147;

		public static final int flight_list_blue_line=0x7f020148;

		public static final int flight_list_broken_line=0x7f020149;

		public static final int flight_list_selector=0x7f02014a;

		public static final int flight_list_vertical_line=0x7f02014b;

		public static final int flight_map_bg=0x7f02014c;

		public static final int flight_mf=0x7f02014d;

		public static final int flight_mu=0x7f02014e;

		public static final int flight_next_month=0x7f02014f;

		public static final int flight_none_60_60=0x7f020150;

		public static final int flight_ns=0x7f020151;

		public static final int flight_oq=0x7f020152;

		public static final int flight_orange_btn_click_selector=0x7f020153;

		public static final int flight_order_icon1=0x7f020154;

		public static final int flight_order_icon2=0x7f020155;

		public static final int flight_order_icon3=0x7f020156;

		public static final int flight_order_icon4=0x7f020157;

		public static final int flight_order_icon5=0x7f020158;

		public static final int flight_order_icon6=0x7f020159;

		public static final int flight_order_icon7=0x7f02015a;

		public static final int flight_other_icons_orders_post=0x7f02015b;

		public static final int flight_pay_finished_bg=0x7f02015c;

		public static final int flight_pay_finished_failure=0x7f02015d;

		public static final int flight_pay_finished_success=0x7f02015e;

		public static final int flight_personal_list_selector=0x7f02015f;

		public static final int flight_phone_icon=0x7f020160;

		public static final int flight_pn=0x7f020161;

		public static final int flight_popup=0x7f020162;

		public static final int flight_post_card_list_add_icon=0x7f020163;

		public static final int flight_post_pay_back=0x7f020164;

		public static final int flight_prev_month=0x7f020165;

		public static final int flight_price=0x7f020166;

		public static final int flight_price_down=0x7f020167;

		public static final int flight_price_up=0x7f020168;

		public static final int flight_progress_drawable=0x7f020169;

		public static final int flight_qmoney_pay=0x7f02016a;

		public static final int flight_query_btn_cancel_click_selector=0x7f02016b;

		public static final int flight_query_btn_click_selector=0x7f02016c;

		public static final int flight_radio_text_selector=0x7f02016d;

		public static final int flight_rectangle=0x7f02016e;

		public static final int flight_round_bg=0x7f02016f;

		public static final int flight_sc=0x7f020170;

		public static final int flight_search_bar_edit_normal=0x7f020171;

		public static final int flight_search_bar_edit_pressed=0x7f020172;

		public static final int flight_search_bar_edit_selector=0x7f020173;

		public static final int flight_search_bar_icon_normal=0x7f020174;

		public static final int flight_search_flight_box_bg=0x7f020175;

		public static final int flight_search_icon=0x7f020176;

		public static final int flight_shape_btn_normal=0x7f020177;

		public static final int flight_shape_btn_press=0x7f020178;

		public static final int flight_show_head_toast_bg=0x7f020179;

		public static final int flight_sichuan=0x7f02017a;

		public static final int flight_sidebar_background=0x7f02017b;

		public static final int flight_special_price=0x7f02017c;

		public static final int flight_star_green_small=0x7f02017d;

		public static final int flight_star_orange_small=0x7f02017e;

		public static final int flight_tab_top=0x7f02017f;

		public static final int flight_tab_white_blank=0x7f020180;

		public static final int flight_text_background_circle=0x7f020181;

		public static final int flight_time=0x7f020182;

		public static final int flight_time_bg=0x7f020183;

		public static final int flight_time_bg_press=0x7f020184;

		public static final int flight_time_down=0x7f020185;

		public static final int flight_time_up=0x7f020186;

		public static final int flight_title_down_arrow=0x7f020187;

		public static final int flight_toggle_btn_transpant=0x7f020188;

		public static final int flight_tv=0x7f020189;

		public static final int flight_uc_icon_row_01=0x7f02018a;

		public static final int flight_uc_icon_row_02=0x7f02018b;

		public static final int flight_uc_icon_row_02_gray=0x7f02018c;

		public static final int flight_uc_icon_row_03=0x7f02018d;

		public static final int flight_uc_icon_row_03_gray=0x7f02018e;

		public static final int flight_uc_icon_row_04=0x7f02018f;

		public static final int flight_uc_icon_row_04_gray=0x7f020190;

		public static final int flight_uc_icon_row_05=0x7f020191;

		public static final int flight_uc_icon_row_05_gray=0x7f020192;

		public static final int flight_uc_icon_row_06=0x7f020193;

		public static final int flight_uc_icon_row_06_gray=0x7f020194;

		public static final int flight_uc_icon_row_07=0x7f020195;

		public static final int flight_uc_icon_row_07_gray=0x7f020196;

		public static final int flight_uc_icon_row_08=0x7f020197;

		public static final int flight_uc_icon_row_08_gray=0x7f020198;

		public static final int flight_uc_icon_row_09=0x7f020199;

		public static final int flight_uc_icon_row_09_a=0x7f02019a;

		public static final int flight_uc_icon_row_09_gray=0x7f02019b;

		public static final int flight_union_pay=0x7f02019c;

		public static final int flight_user_icon_default=0x7f02019d;

		public static final int flight_vd=0x7f02019e;

		public static final int flight_voyage_arr_bg=0x7f02019f;

		public static final int flight_voyage_depart_bg=0x7f0201a0;

		public static final int flight_widget_enter_no=0x7f0201a1;

		public static final int flight_widget_enter_press=0x7f0201a2;

		public static final int flight_xiangpeng=0x7f0201a3;

		public static final int flight_zh=0x7f0201a4;

		public static final int food_rating_bar_full=0x7f0201a5;

		public static final int game_details_download=0x7f0201a6;

		public static final int garid_item_img_bg=0x7f0201a7;

		public static final int going_clock=0x7f0201a8;

		public static final int gongshang=0x7f0201a9;

		public static final int gridview_bg=0x7f0201aa;

		public static final int guide=0x7f0201ab;

		public static final int guide_dismiss=0x7f0201ac;

		public static final int guides3_btn_240x320=0x7f0201ad;

		public static final int guides3_btn_480x800=0x7f0201ae;

		public static final int guides3_btn_640x960=0x7f0201af;

		public static final int guides3_btn_720x1278=0x7f0201b0;

		public static final int head_buy_big=0x7f0201b1;

		public static final int head_portrait=0x7f0201b2;

		public static final int head_sell_big=0x7f0201b3;

		public static final int header_selector=0x7f0201b4;

		public static final int help_logo=0x7f0201b5;

		public static final int hot_cycle=0x7f0201b6;

		public static final int hotel_around_btn=0x7f0201b7;

		public static final int hotel_bg=0x7f0201b8;

		public static final int hotel_brand=0x7f0201b9;

		public static final int hotel_check_selector=0x7f0201ba;

		public static final int hotel_detail_address=0x7f0201bb;

		public static final int hotel_detail_default=0x7f0201bc;

		public static final int hotel_detail_introduce=0x7f0201bd;

		public static final int hotel_detail_phone=0x7f0201be;

		public static final int hotel_detail_service=0x7f0201bf;

		public static final int hotel_detail_traffic=0x7f0201c0;

		public static final int hotel_district=0x7f0201c1;

		public static final int hotel_exercise=0x7f0201c2;

		public static final int hotel_li=0x7f0201c3;

		public static final int hotel_location_btn=0x7f0201c4;

		public static final int hotel_map_bg=0x7f0201c5;

		public static final int hotel_map_icon=0x7f0201c6;

		public static final int hotel_order_list_type=0x7f0201c7;

		public static final int hotel_order_phone=0x7f0201c8;

		public static final int hotel_order_success=0x7f0201c9;

		public static final int hotel_parking=0x7f0201ca;

		public static final int hotel_room_detail_bg=0x7f0201cb;

		public static final int hotel_room_detail_close=0x7f0201cc;

		public static final int hotel_room_detail_default=0x7f0201cd;

		public static final int hotel_room_detail_star=0x7f0201ce;

		public static final int hotel_room_item_default=0x7f0201cf;

		public static final int hotel_star=0x7f0201d0;

		public static final int hotel_swimming=0x7f0201d1;

		public static final int hotel_wifi=0x7f0201d2;

		public static final int hotel_zhu=0x7f0201d3;

		public static final int hp_arrow=0x7f0201d4;

		public static final int ic_launcher=0x7f0201d5;

		public static final int ic_pulltorefresh_arrow=0x7f0201d6;

		public static final int ic_pulltorefresh_arrow_up=0x7f0201d7;

		public static final int icon=0x7f0201d8;

		public static final int icon__tittle_indent_red=0x7f0201d9;

		public static final int icon_add=0x7f0201da;

		public static final int icon_address=0x7f0201db;

		public static final int icon_attention=0x7f0201dc;

		public static final int icon_back=0x7f0201dd;

		public static final int icon_buycart=0x7f0201de;

		public static final int icon_camera_res=0x7f0201df;

		public static final int icon_completed_order=0x7f0201e0;

		public static final int icon_consignee=0x7f0201e1;

		public static final int icon_count=0x7f0201e2;

		public static final int icon_coupon=0x7f0201e3;

		public static final int icon_del_normal=0x7f0201e4;

		public static final int icon_del_press=0x7f0201e5;

		public static final int icon_delete=0x7f0201e6;

		public static final int icon_details_g=0x7f0201e7;

		public static final int icon_discount=0x7f0201e8;

		public static final int icon_discuss=0x7f0201e9;

		public static final int icon_edit=0x7f0201ea;

		public static final int icon_ensure=0x7f0201eb;

		public static final int icon_ensure_r=0x7f0201ec;

		public static final int icon_ensure_w=0x7f0201ed;

		public static final int icon_expression=0x7f0201ee;

		public static final int icon_homepage_message=0x7f0201ef;

		public static final int icon_jiantou=0x7f0201f0;

		public static final int icon_keyboard=0x7f0201f1;

		public static final int icon_letter=0x7f0201f2;

		public static final int icon_like=0x7f0201f3;

		public static final int icon_like_p=0x7f0201f4;

		public static final int icon_liked=0x7f0201f5;

		public static final int icon_logo=0x7f0201f6;

		public static final int icon_non_finish=0x7f0201f7;

		public static final int icon_non_finish_n=0x7f0201f8;

		public static final int icon_non_payment=0x7f0201f9;

		public static final int icon_non_payment_n=0x7f0201fa;

		public static final int icon_page_grey=0x7f0201fb;

		public static final int icon_page_write=0x7f0201fc;

		public static final int icon_person=0x7f0201fd;

		public static final int icon_phoneorders=0x7f0201fe;

		public static final int icon_prompt=0x7f0201ff;

		public static final int icon_qrcode=0x7f020200;

		public static final int icon_redact_del_selector=0x7f020201;

		public static final int icon_redact_navigationbar=0x7f020202;

		public static final int icon_redact_selector=0x7f020203;

		public static final int icon_redact_toolbar=0x7f020204;

		public static final int icon_return_red=0x7f020205;

		public static final int icon_right_green=0x7f020206;

		public static final int icon_scanning=0x7f020207;

		public static final int icon_search=0x7f020208;

		public static final int icon_search_go=0x7f020209;

		public static final int icon_setting=0x7f02020a;

		public static final int icon_share=0x7f02020b;

		public static final int icon_shop=0x7f02020c;

		public static final int icon_shop_oc=0x7f02020d;

		public static final int icon_shoppingcart_navigationbar=0x7f02020e;

		public static final int icon_star_g=0x7f02020f;

		public static final int icon_star_r=0x7f020210;

		public static final int icon_sure_normal=0x7f020211;

		public static final int icon_sure_press=0x7f020212;

		public static final int icon_tel=0x7f020213;

		public static final int icon_timekeeping_g=0x7f020214;

		public static final int icon_unfilled_order=0x7f020215;

		public static final int icon_use=0x7f020216;

		public static final int icon_waiting_for_the_sign_for_it=0x7f020217;

		public static final int icon_waiting_for_the_sign_for_it_n=0x7f020218;

		public static final int icon_write_normal=0x7f020219;

		public static final int icon_write_press=0x7f02021a;

		public static final int iconclose=0x7f02021b;

		public static final int iconsearch=0x7f02021c;

		public static final int imageview_default_bg=0x7f02021d;

		public static final int index_activities_bg=0x7f02021e;

		public static final int index_city=0x7f02021f;

		public static final int index_icon1=0x7f020220;

		public static final int index_position_normal=0x7f020221;

		public static final int index_position_press=0x7f020222;

		public static final int index_position_selector=0x7f020223;

		public static final int indicator_bg=0x7f020224;

		public static final int individual_bg=0x7f0204a6;

		public static final int individual_press=0x7f0204a5;

		public static final int innermail_down=0x7f020225;

		public static final int innermail_read=0x7f020226;

		public static final int innermail_unread=0x7f020227;

		public static final int inputbox=0x7f020228;

		public static final int item_background_f5f5f5=0x7f020229;

		public static final int item_background_fdfefe=0x7f02022a;

		public static final int keyword_first=0x7f02022b;

		public static final int keyword_other=0x7f02022c;

		public static final int keyword_second=0x7f02022d;

		public static final int keyword_third=0x7f02022e;

		public static final int label_1=0x7f02022f;

		public static final int label_2=0x7f020230;

		public static final int label_3=0x7f020231;

		public static final int launcher_icon=0x7f020232;

		public static final int line_add=0x7f020233;

		public static final int line_dented=0x7f020234;

		public static final int line_dented_big_pic=0x7f020235;

		public static final int line_frame=0x7f020236;

		public static final int line_topbar=0x7f020237;

		public static final int line_vertical=0x7f020238;

		public static final int list_selector=0x7f020239;

		public static final int loading10_40_40=0x7f02023a;

		public static final int loading10_60_60=0x7f02023b;

		public static final int loading10_80_80=0x7f02023c;

		public static final int loading1_40_40=0x7f02023d;

		public static final int loading1_60_60=0x7f02023e;

		public static final int loading1_80_80=0x7f02023f;

		public static final int loading2_40_40=0x7f020240;

		public static final int loading2_60_60=0x7f020241;

		public static final int loading2_80_80=0x7f020242;

		public static final int loading3_40_40=0x7f020243;

		public static final int loading3_60_60=0x7f020244;

		public static final int loading3_80_80=0x7f020245;

		public static final int loading4_40_40=0x7f020246;

		public static final int loading4_60_60=0x7f020247;

		public static final int loading4_80_80=0x7f020248;

		public static final int loading5_40_40=0x7f020249;

		public static final int loading5_60_60=0x7f02024a;

		public static final int loading5_80_80=0x7f02024b;

		public static final int loading6_40_40=0x7f02024c;

		public static final int loading6_60_60=0x7f02024d;

		public static final int loading6_80_80=0x7f02024e;

		public static final int loading7_40_40=0x7f02024f;

		public static final int loading7_60_60=0x7f020250;

		public static final int loading7_80_80=0x7f020251;

		public static final int loading8_40_40=0x7f020252;

		public static final int loading8_60_60=0x7f020253;

		public static final int loading8_80_80=0x7f020254;

		public static final int loading9_40_40=0x7f020255;

		public static final int loading9_60_60=0x7f020256;

		public static final int loading9_80_80=0x7f020257;

		public static final int loading_three_bg=0x7f020258;

		public static final int loading_view_back=0x7f020259;

		public static final int loadlist_smallicon_bg=0x7f02025a;

		public static final int logistic_logisitic_normal=0x7f02025b;

		public static final int logistic_losgiticlast=0x7f02025c;

		public static final int logistics_input=0x7f02025d;

		public static final int logo=0x7f02025e;

		public static final int logout_btn_normal=0x7f02025f;

		public static final int logout_btn_press=0x7f020260;

		public static final int lvtr_button_01=0x7f020261;

		public static final int lvtr_button_02=0x7f020262;

		public static final int map_bottom_bg=0x7f020263;

		public static final int map_condition_select_no=0x7f020264;

		public static final int map_condition_select_yes=0x7f020265;

		public static final int map_infobg=0x7f020266;

		public static final int map_mark=0x7f020267;

		public static final int map_position_01=0x7f020268;

		public static final int map_position_02=0x7f020269;

		public static final int map_position_selector=0x7f02026a;

		public static final int map_right_bg=0x7f02026b;

		public static final int map_scope_01=0x7f02026c;

		public static final int map_scope_02=0x7f02026d;

		public static final int map_scope_selector=0x7f02026e;

		public static final int map_scopebg=0x7f02026f;

		public static final int map_zoom_in_selector=0x7f020270;

		public static final int map_zoom_out_selector=0x7f020271;

		public static final int map_zoomin_01=0x7f020272;

		public static final int map_zoomin_02=0x7f020273;

		public static final int map_zoomout_01=0x7f020274;

		public static final int map_zoomout_02=0x7f020275;

		public static final int merchant_explain_bg=0x7f020276;

		public static final int mid_autumn_arrow=0x7f020277;

		public static final int mid_autumn_go_to_start_button=0x7f020278;

		public static final int mm_btn_bg_normal=0x7f020279;

		public static final int mm_btn_bg_press=0x7f02027a;

		public static final int mm_btn_bg_selector=0x7f02027b;

		public static final int mm_call_normal=0x7f02027c;

		public static final int mm_call_press=0x7f02027d;

		public static final int mm_call_selector=0x7f02027e;

		public static final int mm_contact_icon=0x7f02027f;

		public static final int mm_dialog_bottom=0x7f020280;

		public static final int mm_dialog_top=0x7f020281;

		public static final int mm_edit_bg=0x7f020282;

		public static final int mm_edit_normal=0x7f020283;

		public static final int mm_edit_press=0x7f020284;

		public static final int mm_edit_selector=0x7f020285;

		public static final int mm_scan_icon=0x7f020286;

		public static final int mm_text_bg_selector=0x7f020287;

		public static final int mmd_empty_icon=0x7f020288;

		public static final int mobile_recharge_guide=0x7f020289;

		public static final int mobile_recharge_order_icon=0x7f02028a;

		public static final int moblie_btn_normal=0x7f02028b;

	}

}
