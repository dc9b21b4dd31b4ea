package com.caldario.epaper;

/**
 * The app's resource ids by type, as the modules name them. Each nested class lists the names of
 * one {@link R} type; the lower-case classes are the same sets under the other spelling some
 * modules use.
 */
public final class AppResources {

    /** Animations. */
    public static class AnimRes {
        public static final int down_bottom_in = R.anim.down_bottom_in;
        public static final int down_bottom_out = R.anim.down_bottom_out;
        public static final int quite = R.anim.quite;
        public static final int slide_down = R.anim.slide_down;
        public static final int slide_down2 = R.anim.slide_down2;
        public static final int slide_up = R.anim.slide_up;
        public static final int slide_up2 = R.anim.slide_up2;
    }

    /** Dimensions. */
    public static class DimenRes {
        public static final int dp_1 = R.dimen.dp_1;
        public static final int dp_8 = R.dimen.dp_8;
        public static final int word_pic_height = R.dimen.word_pic_height;
    }

    /** Drawables. */
    public static class DrawableRes {
        public static final int about_icon = R.drawable.about_icon;
        public static final int add_to_desk = R.drawable.add_to_desk;
        public static final int added_to_desk = R.drawable.added_to_desk;
        public static final int back_book = R.drawable.back_book;
        public static final int btn_icon_gray = R.drawable.btn_icon_gray;
        public static final int btn_icon_yellow = R.drawable.btn_icon_yellow;
        public static final int count_1 = R.drawable.count_1;
        public static final int count_2 = R.drawable.count_2;
        public static final int count_3 = R.drawable.count_3;
        public static final int default_img_bg_small = R.drawable.default_img_bg_small;
        public static final int dialog_floor_selector = R.drawable.dialog_floor_selector;
        public static final int down_normal = R.drawable.down_normal;
        public static final int head = R.drawable.head;
        public static final int ic_launcher = R.drawable.ic_launcher;
        public static final int icon_add_service = R.drawable.icon_add_service;
        public static final int icon_caram = R.drawable.icon_caram;
        public static final int icon_phone_white = R.drawable.icon_phone_white;
        public static final int icon_photo = R.drawable.icon_photo;
        public static final int icon_service_down_noexpire = R.drawable.icon_service_down_noexpire;
        public static final int icon_x_exit = R.drawable.icon_x_exit;
        public static final int img_upload_state_fail = R.drawable.img_upload_state_fail;
        public static final int img_upload_state_ing = R.drawable.img_upload_state_ing;
        public static final int img_upload_state_success = R.drawable.img_upload_state_success;
        public static final int item_load_icon = R.drawable.item_load_icon;
        public static final int module_type_dictation = R.drawable.module_type_dictation;
        public static final int module_type_essay = R.drawable.module_type_essay;
        public static final int module_type_listen_speak_exam = R.drawable.module_type_listen_speak_exam;
        public static final int module_type_micro_skills = R.drawable.module_type_micro_skills;
        public static final int module_type_online_answer = R.drawable.module_type_online_answer;
        public static final int module_type_repeat = R.drawable.module_type_repeat;
        public static final int module_type_test = R.drawable.module_type_test;
        public static final int module_type_train = R.drawable.module_type_train;
        public static final int module_type_video = R.drawable.module_type_video;
        public static final int no_erweima = R.drawable.no_erweima;
        public static final int onlineanswer_share_icon = R.drawable.onlineanswer_share_icon;
        public static final int saoyisao = R.drawable.saoyisao;
        public static final int share_qq_space_unstalled = R.drawable.share_qq_space_unstalled;
        public static final int share_qq_unstalled = R.drawable.share_qq_unstalled;
        public static final int sort_def = R.drawable.sort_def;
        public static final int sort_rev = R.drawable.sort_rev;
        public static final int v_back = R.drawable.v_back;
        public static final int video_happy = R.drawable.video_happy;
        public static final int video_happy1 = R.drawable.video_happy1;
        public static final int video_nohappy = R.drawable.video_nohappy;
        public static final int video_nohappy1 = R.drawable.video_nohappy1;
        public static final int vo_def = R.drawable.vo_def;
    }

    /** View ids. They are constants, so they can be used as {@code case} labels. */
    public static class IdRes {
        public static final int activity_base_titlebar = R.id.activity_base_titlebar;
        public static final int activity_hearing_line_wave = R.id.activity_hearing_line_wave;
        public static final int activity_hearing_media_play = R.id.activity_hearing_media_play;
        public static final int activity_hearing_name = R.id.activity_hearing_name;
        public static final int activity_hearing_next_iv = R.id.activity_hearing_next_iv;
        public static final int activity_hearing_pre_iv = R.id.activity_hearing_pre_iv;
        public static final int activity_hearing_pro = R.id.activity_hearing_pro;
        public static final int activity_hearing_which_tx = R.id.activity_hearing_which_tx;
        public static final int add_book_lv = R.id.add_book_lv;
        public static final int add_book_refresh_view = R.id.add_book_refresh_view;
        public static final int add_entran_handle1 = R.id.add_entran_handle1;
        public static final int add_entran_handle2 = R.id.add_entran_handle2;
        public static final int add_entran_handle3 = R.id.add_entran_handle3;
        public static final int back_img = R.id.back_img;
        public static final int bg_big_stem = R.id.bg_big_stem;
        public static final int bg_question_content = R.id.bg_question_content;
        public static final int big_question_stem = R.id.big_question_stem;
        public static final int book_cov = R.id.book_cov;
        public static final int book_desk_img1 = R.id.book_desk_img1;
        public static final int book_desk_img2 = R.id.book_desk_img2;
        public static final int book_desk_img3 = R.id.book_desk_img3;
        public static final int book_desk_img_handle1 = R.id.book_desk_img_handle1;
        public static final int book_desk_img_handle2 = R.id.book_desk_img_handle2;
        public static final int book_desk_img_handle3 = R.id.book_desk_img_handle3;
        public static final int book_desk_img_parent1 = R.id.book_desk_img_parent1;
        public static final int book_desk_img_parent2 = R.id.book_desk_img_parent2;
        public static final int book_desk_img_parent3 = R.id.book_desk_img_parent3;
        public static final int book_title = R.id.book_title;
        public static final int brand_name = R.id.brand_name;
        public static final int btn_add_book = R.id.btn_add_book;
        public static final int btn_buy_service = R.id.btn_buy_service;
        public static final int btn_change_class = R.id.btn_change_class;
        public static final int btn_change_mode = R.id.btn_change_mode;
        public static final int btn_check_detail = R.id.btn_check_detail;
        public static final int btn_class_member = R.id.btn_class_member;
        public static final int btn_close = R.id.btn_close;
        public static final int btn_close_setting = R.id.btn_close_setting;
        public static final int btn_exit_page = R.id.btn_exit_page;
        public static final int btn_full_screen = R.id.btn_full_screen;
        public static final int btn_go_to_bookdesk = R.id.btn_go_to_bookdesk;
        public static final int btn_go_to_setting = R.id.btn_go_to_setting;
        public static final int btn_i_know = R.id.btn_i_know;
        public static final int btn_item_buy_service = R.id.btn_item_buy_service;
        public static final int btn_join_class = R.id.btn_join_class;
        public static final int btn_more_way_analysis = R.id.btn_more_way_analysis;
        public static final int btn_online_answer_submit = R.id.btn_online_answer_submit;
        public static final int btn_ref_bookdesk = R.id.btn_ref_bookdesk;
        public static final int btn_retry = R.id.btn_retry;
        public static final int btn_retry_commit = R.id.btn_retry_commit;
        public static final int btn_submit_idea = R.id.btn_submit_idea;
        public static final int btn_teacher_comment = R.id.btn_teacher_comment;
        public static final int btn_text_analysis = R.id.btn_text_analysis;
        public static final int btn_video_analysis = R.id.btn_video_analysis;
        public static final int buy_service_container = R.id.buy_service_container;
        public static final int buy_service_logo = R.id.buy_service_logo;
        public static final int buy_service_name = R.id.buy_service_name;
        public static final int buy_service_no_data = R.id.buy_service_no_data;
        public static final int buy_service_period = R.id.buy_service_period;
        public static final int buy_service_sum = R.id.buy_service_sum;
        public static final int check_box1 = R.id.check_box1;
        public static final int check_box2 = R.id.check_box2;
        public static final int check_box3 = R.id.check_box3;
        public static final int check_box_handle1 = R.id.check_box_handle1;
        public static final int check_box_handle2 = R.id.check_box_handle2;
        public static final int check_box_handle3 = R.id.check_box_handle3;
        public static final int child_quesion_stem = R.id.child_quesion_stem;
        public static final int chooseSchoolBox = R.id.chooseSchoolBox;
        public static final int chooseSchoolTV = R.id.chooseSchoolTV;
        public static final int class_list = R.id.class_list;
        public static final int contail = R.id.contail;
        public static final int content_view = R.id.content_view;
        public static final int count_id = R.id.count_id;
        public static final int dampScrollView = R.id.dampScrollView;
        public static final int dialog_booklist_list = R.id.dialog_booklist_list;
        public static final int directory_item_hor_pb = R.id.directory_item_hor_pb;
        public static final int directory_item_min_pb = R.id.directory_item_min_pb;
        public static final int directory_item_title_tv = R.id.directory_item_title_tv;
        public static final int dis = R.id.dis;
        public static final int down_speed__tv = R.id.down_speed__tv;
        public static final int downloading_lv = R.id.downloading_lv;
        public static final int edt_searching_book_str = R.id.edt_searching_book_str;
        public static final int empty_view = R.id.empty_view;
        public static final int epaper_title_bar = R.id.epaper_title_bar;
        public static final int error_image = R.id.error_image;
        public static final int et_yijian = R.id.et_yijian;
        public static final int gv_class_member = R.id.gv_class_member;
        public static final int handle_analysis_bar = R.id.handle_analysis_bar;
        public static final int handle_count_down = R.id.handle_count_down;
        public static final int handle_item_service = R.id.handle_item_service;
        public static final int handle_iv_class_member_avatar = R.id.handle_iv_class_member_avatar;
        public static final int handle_no_book_tips = R.id.handle_no_book_tips;
        public static final int handle_no_net_tips = R.id.handle_no_net_tips;
        public static final int handle_state_upload_ing = R.id.handle_state_upload_ing;
        public static final int handle_teacher_name = R.id.handle_teacher_name;
        public static final int handle_teacher_number = R.id.handle_teacher_number;
        public static final int handle_top = R.id.handle_top;
        public static final int icon_delete_book = R.id.icon_delete_book;
        public static final int img_arrow_shuaxin = R.id.img_arrow_shuaxin;
        public static final int img_container = R.id.img_container;
        public static final int img_free1 = R.id.img_free1;
        public static final int img_free2 = R.id.img_free2;
        public static final int img_free3 = R.id.img_free3;
        public static final int img_item_free = R.id.img_item_free;
        public static final int img_kaoshi1 = R.id.img_kaoshi1;
        public static final int img_kaoshi2 = R.id.img_kaoshi2;
        public static final int img_kaoshi3 = R.id.img_kaoshi3;
        public static final int img_micro_recording = R.id.img_micro_recording;
        public static final int img_module_type = R.id.img_module_type;
        public static final int img_personal_page_top = R.id.img_personal_page_top;
        public static final int img_upload_state = R.id.img_upload_state;
        public static final int img_user_avatar = R.id.img_user_avatar;
        public static final int item_arrow = R.id.item_arrow;
        public static final int item_book_case = R.id.item_book_case;
        public static final int item_book_grade = R.id.item_book_grade;
        public static final int item_book_icon = R.id.item_book_icon;
        public static final int item_book_title = R.id.item_book_title;
        public static final int item_class_member_left_split_line = R.id.item_class_member_left_split_line;
        public static final int item_img = R.id.item_img;
        public static final int item_iocn = R.id.item_iocn;
        public static final int item_left_btn = R.id.item_left_btn;
        public static final int item_line = R.id.item_line;
        public static final int item_ls_view = R.id.item_ls_view;
        public static final int item_offline_iv = R.id.item_offline_iv;
        public static final int item_offline_size_tv = R.id.item_offline_size_tv;
        public static final int item_offline_stage_tv = R.id.item_offline_stage_tv;
        public static final int item_offline_title_tv = R.id.item_offline_title_tv;
        public static final int item_options_tv = R.id.item_options_tv;
        public static final int item_pop_img = R.id.item_pop_img;
        public static final int item_pop_title = R.id.item_pop_title;
        public static final int item_ques_no_tv = R.id.item_ques_no_tv;
        public static final int item_question_title = R.id.item_question_title;
        public static final int iv_arrow = R.id.iv_arrow;
        public static final int iv_arrow_right = R.id.iv_arrow_right;
        public static final int iv_book_icon = R.id.iv_book_icon;
        public static final int iv_brand = R.id.iv_brand;
        public static final int iv_checked = R.id.iv_checked;
        public static final int iv_class_avatar = R.id.iv_class_avatar;
        public static final int iv_class_avatar_bg = R.id.iv_class_avatar_bg;
        public static final int iv_clear_keywords = R.id.iv_clear_keywords;
        public static final int iv_exam = R.id.iv_exam;
        public static final int iv_free_checked = R.id.iv_free_checked;
        public static final int iv_icon = R.id.iv_icon;
        public static final int iv_search_dot1 = R.id.iv_search_dot1;
        public static final int iv_search_dot2 = R.id.iv_search_dot2;
        public static final int iv_search_dot3 = R.id.iv_search_dot3;
        public static final int iv_searching_book = R.id.iv_searching_book;
        public static final int iv_service_down = R.id.iv_service_down;
        public static final int iv_service_logo = R.id.iv_service_logo;
        public static final int iv_setting_assess = R.id.iv_setting_assess;
        public static final int iv_setting_listen_speak = R.id.iv_setting_listen_speak;
        public static final int iv_stopOrplay = R.id.iv_stopOrplay;
        public static final int iv_user_avatar = R.id.iv_user_avatar;
        public static final int join_class_et = R.id.join_class_et;
        public static final int kao_shi = R.id.kao_shi;
        public static final int layear_layout = R.id.layear_layout;
        public static final int list_view = R.id.list_view;
        public static final int ll_add_book_to_bookcase = R.id.ll_add_book_to_bookcase;
        public static final int ll_buy_service = R.id.ll_buy_service;
        public static final int ll_free_price_item = R.id.ll_free_price_item;
        public static final int ll_grade_choose = R.id.ll_grade_choose;
        public static final int ll_hot_word = R.id.ll_hot_word;
        public static final int ll_no_net = R.id.ll_no_net;
        public static final int ll_price_item = R.id.ll_price_item;
        public static final int ll_search = R.id.ll_search;
        public static final int ll_service_choose = R.id.ll_service_choose;
        public static final int load_err = R.id.load_err;
        public static final int loading_files_lv = R.id.loading_files_lv;
        public static final int login_account = R.id.login_account;
        public static final int login_avatar = R.id.login_avatar;
        public static final int login_delete = R.id.login_delete;
        public static final int lv_book_list = R.id.lv_book_list;
        public static final int lv_choose_grade = R.id.lv_choose_grade;
        public static final int lv_choose_service = R.id.lv_choose_service;
        public static final int lv_hot_word = R.id.lv_hot_word;
        public static final int lv_searchbook = R.id.lv_searchbook;
        public static final int mall_rv = R.id.mall_rv;
        public static final int me_title_bar = R.id.me_title_bar;
        public static final int me_title_bar_handle = R.id.me_title_bar_handle;
        public static final int mian_rel = R.id.mian_rel;
        public static final int money_singn1_sale = R.id.money_singn1_sale;
        public static final int my_services_area = R.id.my_services_area;
        public static final int my_services_expire = R.id.my_services_expire;
        public static final int my_services_level = R.id.my_services_level;
        public static final int my_services_logo = R.id.my_services_logo;
        public static final int my_services_name = R.id.my_services_name;
        public static final int my_services_rv = R.id.my_services_rv;
        public static final int my_work_item_name = R.id.my_work_item_name;
        public static final int my_work_item_remark = R.id.my_work_item_remark;
        public static final int my_work_item_score = R.id.my_work_item_score;
        public static final int net_work_error = R.id.net_work_error;
        public static final int nllv_price_list = R.id.nllv_price_list;
        public static final int no_data = R.id.no_data;
        public static final int no_data_iv = R.id.no_data_iv;
        public static final int no_state_ime = R.id.no_state_ime;
        public static final int noscroll_listview = R.id.noscroll_listview;
        public static final int offline_book_lv = R.id.offline_book_lv;
        public static final int offline_catalog_lv = R.id.offline_catalog_lv;
        public static final int offline_file_item_cb = R.id.offline_file_item_cb;
        public static final int offline_file_item_title_tv = R.id.offline_file_item_title_tv;
        public static final int offline_item_free = R.id.offline_item_free;
        public static final int online_answer_questions_ll = R.id.online_answer_questions_ll;
        public static final int page_titles = R.id.page_titles;
        public static final int page_titles2 = R.id.page_titles2;
        public static final int plv_searchbook = R.id.plv_searchbook;
        public static final int price_now_sale = R.id.price_now_sale;
        public static final int problemPlay = R.id.problemPlay;
        public static final int progress_circle = R.id.progress_circle;
        public static final int question_options = R.id.question_options;
        public static final int question_title = R.id.question_title;
        public static final int rank_linear = R.id.rank_linear;
        public static final int rel_search_empty = R.id.rel_search_empty;
        public static final int rel_searching = R.id.rel_searching;
        public static final int remark_title_tv = R.id.remark_title_tv;
        public static final int resource_name = R.id.resource_name;
        public static final int result_lay = R.id.result_lay;
        public static final int root_question_layout = R.id.root_question_layout;
        public static final int round_progress_bar = R.id.round_progress_bar;
        public static final int sco_lin = R.id.sco_lin;
        public static final int scor_item = R.id.scor_item;
        public static final int score_result_page = R.id.score_result_page;
        public static final int scro_mian = R.id.scro_mian;
        public static final int seek_bar_make_score = R.id.seek_bar_make_score;
        public static final int seek_bar_timer = R.id.seek_bar_timer;
        public static final int select_object_cancel = R.id.select_object_cancel;
        public static final int select_object_confirm = R.id.select_object_confirm;
        public static final int select_object_lv = R.id.select_object_lv;
        public static final int select_ques_lv = R.id.select_ques_lv;
        public static final int service_refresh_view = R.id.service_refresh_view;
        public static final int share_qq = R.id.share_qq;
        public static final int share_qq_space = R.id.share_qq_space;
        public static final int share_weixin = R.id.share_weixin;
        public static final int share_weixin_friend = R.id.share_weixin_friend;
        public static final int show_tip = R.id.show_tip;
        public static final int size_tv = R.id.size_tv;
        public static final int slide_show_view = R.id.slide_show_view;
        public static final int sll_scroll = R.id.sll_scroll;
        public static final int small_question_stem = R.id.small_question_stem;
        public static final int small_question_stem_tv = R.id.small_question_stem_tv;
        public static final int sort_iocn = R.id.sort_iocn;
        public static final int srp_online_answer = R.id.srp_online_answer;
        public static final int start_iocn = R.id.start_iocn;
        public static final int student_jilu = R.id.student_jilu;
        public static final int study_record_lv = R.id.study_record_lv;
        public static final int study_record_refresh_view = R.id.study_record_refresh_view;
        public static final int submit_btn_look_result = R.id.submit_btn_look_result;
        public static final int suit_period = R.id.suit_period;
        public static final int suit_period_time = R.id.suit_period_time;
        public static final int swipe_target = R.id.swipe_target;
        public static final int swipe_toLoad_layout = R.id.swipe_toLoad_layout;
        public static final int the_hearing_go_back_img = R.id.the_hearing_go_back_img;
        public static final int the_hearing_title_center = R.id.the_hearing_title_center;
        public static final int title_center_cur = R.id.title_center_cur;
        public static final int top_rel = R.id.top_rel;
        public static final int tv_add_book_to_bookcase = R.id.tv_add_book_to_bookcase;
        public static final int tv_all = R.id.tv_all;
        public static final int tv_answer_card = R.id.tv_answer_card;
        public static final int tv_book_grade = R.id.tv_book_grade;
        public static final int tv_book_name = R.id.tv_book_name;
        public static final int tv_buy_count = R.id.tv_buy_count;
        public static final int tv_buy_service_expire = R.id.tv_buy_service_expire;
        public static final int tv_class_member_count = R.id.tv_class_member_count;
        public static final int tv_class_name = R.id.tv_class_name;
        public static final int tv_discoint_sale = R.id.tv_discoint_sale;
        public static final int tv_free_price = R.id.tv_free_price;
        public static final int tv_grade = R.id.tv_grade;
        public static final int tv_hot_word = R.id.tv_hot_word;
        public static final int tv_icon = R.id.tv_icon;
        public static final int tv_item_class = R.id.tv_item_class;
        public static final int tv_no_work_from_teacher_tip = R.id.tv_no_work_from_teacher_tip;
        public static final int tv_no_work_from_teacher_tip2 = R.id.tv_no_work_from_teacher_tip2;
        public static final int tv_on_sale_remain_time = R.id.tv_on_sale_remain_time;
        public static final int tv_price = R.id.tv_price;
        public static final int tv_remain_hour1 = R.id.tv_remain_hour1;
        public static final int tv_remain_hour2 = R.id.tv_remain_hour2;
        public static final int tv_remain_min1 = R.id.tv_remain_min1;
        public static final int tv_remain_min2 = R.id.tv_remain_min2;
        public static final int tv_remain_second1 = R.id.tv_remain_second1;
        public static final int tv_remain_second2 = R.id.tv_remain_second2;
        public static final int tv_remark = R.id.tv_remark;
        public static final int tv_school_name = R.id.tv_school_name;
        public static final int tv_server_Expired = R.id.tv_server_Expired;
        public static final int tv_service_name = R.id.tv_service_name;
        public static final int tv_show_score = R.id.tv_show_score;
        public static final int tv_teacher_name = R.id.tv_teacher_name;
        public static final int tv_teacher_phone_number = R.id.tv_teacher_phone_number;
        public static final int tv_tips = R.id.tv_tips;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_user_name = R.id.tv_user_name;
        public static final int tx_add_book = R.id.tx_add_book;
        public static final int tx_book_name1 = R.id.tx_book_name1;
        public static final int tx_book_name2 = R.id.tx_book_name2;
        public static final int tx_book_name3 = R.id.tx_book_name3;
        public static final int tx_low_net_speed_tips = R.id.tx_low_net_speed_tips;
        public static final int tx_module_name = R.id.tx_module_name;
        public static final int tx_school_class = R.id.tx_school_class;
        public static final int tx_service_status = R.id.tx_service_status;
        public static final int tx_upload_progress = R.id.tx_upload_progress;
        public static final int unitSpeech = R.id.unitSpeech;
        public static final int user_name_account = R.id.user_name_account;
        public static final int video_cov = R.id.video_cov;
        public static final int video_grasp_btn = R.id.video_grasp_btn;
        public static final int video_no_grasp_btn = R.id.video_no_grasp_btn;
        public static final int viewpager_catalog = R.id.viewpager_catalog;
        public static final int vnew_text_duration_ref = R.id.vnew_text_duration_ref;
        public static final int yes_tv = R.id.yes_tv;
    }

    /** Layouts. */
    public static class LayoutRes {
        public static final int activity_add_book = R.layout.activity_add_book;
        public static final int activity_buy_service = R.layout.activity_buy_service;
        public static final int activity_class_detail = R.layout.activity_class_detail;
        public static final int activity_class_list = R.layout.activity_class_list;
        public static final int activity_class_member = R.layout.activity_class_member;
        public static final int activity_downloading = R.layout.activity_downloading;
        public static final int activity_join_class = R.layout.activity_join_class;
        public static final int activity_loading_files = R.layout.activity_loading_files;
        public static final int activity_mall = R.layout.activity_mall;
        public static final int activity_my_services = R.layout.activity_my_services;
        public static final int activity_new_content = R.layout.activity_new_content;
        public static final int activity_offline_book = R.layout.activity_offline_book;
        public static final int activity_offline_catalog = R.layout.activity_offline_catalog;
        public static final int activity_online_answer = R.layout.activity_online_answer;
        public static final int activity_online_answer_result = R.layout.activity_online_answer_result;
        public static final int activity_read_setting = R.layout.activity_read_setting;
        public static final int activity_remark = R.layout.activity_remark;
        public static final int activity_searchbook = R.layout.activity_searchbook;
        public static final int activity_select_object_dialog = R.layout.activity_select_object_dialog;
        public static final int activity_study_record = R.layout.activity_study_record;
        public static final int activity_the_hearing = R.layout.activity_the_hearing;
        public static final int adapter_add_book = R.layout.adapter_add_book;
        public static final int adapter_brand_account = R.layout.adapter_brand_account;
        public static final int adapter_choose_school = R.layout.adapter_choose_school;
        public static final int adapter_content_list_item2 = R.layout.adapter_content_list_item2;
        public static final int adapter_directory_item = R.layout.adapter_directory_item;
        public static final int adapter_login_account = R.layout.adapter_login_account;
        public static final int adapter_my_services = R.layout.adapter_my_services;
        public static final int adapter_offline_directory_item = R.layout.adapter_offline_directory_item;
        public static final int adapter_offline_file_item = R.layout.adapter_offline_file_item;
        public static final int catalog_new = R.layout.catalog_new;
        public static final int catalog_page = R.layout.catalog_page;
        public static final int dialog_booklist = R.layout.dialog_booklist;
        public static final int dialog_choose_grade = R.layout.dialog_choose_grade;
        public static final int dialog_choose_service = R.layout.dialog_choose_service;
        public static final int dialog_lsw_select_question = R.layout.dialog_lsw_select_question;
        public static final int dialog_repeat_read_tip = R.layout.dialog_repeat_read_tip;
        public static final int fragment_epaper = R.layout.fragment_epaper;
        public static final int fragment_me = R.layout.fragment_me;
        public static final int item_book = R.layout.item_book;
        public static final int item_book_case = R.layout.item_book_case;
        public static final int item_book_case_pad = R.layout.item_book_case_pad;
        public static final int item_choose_grade = R.layout.item_choose_grade;
        public static final int item_choose_service = R.layout.item_choose_service;
        public static final int item_class = R.layout.item_class;
        public static final int item_class_detail_member = R.layout.item_class_detail_member;
        public static final int item_class_member = R.layout.item_class_member;
        public static final int item_hot_word = R.layout.item_hot_word;
        public static final int item_listen_speak_body = R.layout.item_listen_speak_body;
        public static final int item_listen_speak_img = R.layout.item_listen_speak_img;
        public static final int item_listen_speak_view = R.layout.item_listen_speak_view;
        public static final int item_micro_mall = R.layout.item_micro_mall;
        public static final int item_micro_mall_top_sub = R.layout.item_micro_mall_top_sub;
        public static final int item_multiple_services = R.layout.item_multiple_services;
        public static final int item_my_study_record = R.layout.item_my_study_record;
        public static final int item_popup = R.layout.item_popup;
        public static final int item_remain_time = R.layout.item_remain_time;
        public static final int item_search_book = R.layout.item_search_book;
        public static final int item_select_question = R.layout.item_select_question;
        public static final int item_service_brief = R.layout.item_service_brief;
        public static final int item_service_price = R.layout.item_service_price;
        public static final int item_wrong_question = R.layout.item_wrong_question;
        public static final int list_foot_booklist = R.layout.list_foot_booklist;
        public static final int list_top_booklist = R.layout.list_top_booklist;
        public static final int listen_speak_player_bottom = R.layout.listen_speak_player_bottom;
        public static final int listen_speak_question_layout = R.layout.listen_speak_question_layout;
        public static final int listen_speak_result = R.layout.listen_speak_result;
        public static final int play_state_view = R.layout.play_state_view;
        public static final int popuw_content_top_arrow_layout = R.layout.popuw_content_top_arrow_layout;
        public static final int select_question = R.layout.select_question;
        public static final int video_btn_bottom = R.layout.video_btn_bottom;
        public static final int word_bottom = R.layout.word_bottom;
        public static final int word_read = R.layout.word_read;
        public static final int yijianfankui = R.layout.yijianfankui;
    }

    /** Images and backgrounds kept in the mipmap folders. */
    public static class MipmapRes {
        public static final int btn_bg_green_radius20dp = R.mipmap.btn_bg_green_radius20dp;
        public static final int btn_bg_red_radius20dp = R.mipmap.btn_bg_red_radius20dp;
        public static final int btn_bg_trans_green_border20dp = R.mipmap.btn_bg_trans_green_border20dp;
        public static final int btn_bg_withe_red_border20dp = R.mipmap.btn_bg_withe_red_border20dp;
        public static final int button_green_selector = R.mipmap.button_green_selector;
        public static final int check_box_check_false1 = R.mipmap.check_box_check_false1;
        public static final int check_box_check_true1 = R.mipmap.check_box_check_true1;
        public static final int dialog_floor_selector = R.mipmap.dialog_floor_selector;
        public static final int icon_choose_grade = R.mipmap.icon_choose_grade;
        public static final int icon_choose_grade_other = R.mipmap.icon_choose_grade_other;
        public static final int list_item_bg_selector = R.mipmap.list_item_bg_selector;
        public static final int lsw_share_icon = R.mipmap.lsw_share_icon;
        public static final int play = R.mipmap.play;
        public static final int type_time_out = R.mipmap.type_time_out;
    }

    /** Colours. */
    public static class ResColor {
        public static final int black = R.color.black;
        public static final int default_text_color = R.color.default_text_color;
        public static final int gray = R.color.gray;
        public static final int green = R.color.green;
        public static final int layer_bg_ = R.color.layer_bg_;
        public static final int lib_light_gray22 = R.color.lib_light_gray22;
        public static final int light_gray8 = R.color.light_gray8;
        public static final int red = R.color.red;
        public static final int select_question_gray = R.color.select_question_gray;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /** Strings. */
    public static class StringRes {
        public static final int account_format_wrong = R.string.account_format_wrong;
        public static final int account_null = R.string.account_null;
        public static final int big_question_title = R.string.big_question_title;
        public static final int book_grade = R.string.book_grade;
        public static final int buy_server_err_hint = R.string.buy_server_err_hint;
        public static final int buy_server_succ_hint = R.string.buy_server_succ_hint;
        public static final int buy_service_period = R.string.buy_service_period;
        public static final int clazz = R.string.clazz;
        public static final int confirm_back_work = R.string.confirm_back_work;
        public static final int confirm_delete_book = R.string.confirm_delete_book;
        public static final int confirm_no_submit_work = R.string.confirm_no_submit_work;
        public static final int connect_disable = R.string.connect_disable;
        public static final int connect_disable2 = R.string.connect_disable2;
        public static final int connect_disable5 = R.string.connect_disable5;
        public static final int error_add_book = R.string.error_add_book;
        public static final int exist_one_book = R.string.exist_one_book;
        public static final int experiment_success_new = R.string.experiment_success_new;
        public static final int faq = R.string.faq;
        public static final int faq_url = R.string.faq_url;
        public static final int go_back = R.string.go_back;
        public static final int i_know = R.string.i_know;
        public static final int initing_yzs = R.string.initing_yzs;
        public static final int join_class_success = R.string.join_class_success;
        public static final int listen_speak = R.string.listen_speak;
        public static final int lsw_record_missing = R.string.lsw_record_missing;
        public static final int lsw_upload_speed = R.string.lsw_upload_speed;
        public static final int me_vip = R.string.me_vip;
        public static final int modify_avatar_fail = R.string.modify_avatar_fail;
        public static final int modify_user_bg_success = R.string.modify_user_bg_success;
        public static final int modify_user_bg_fail = R.string.modify_user_bg_fail;
        public static final int no_network_hint = R.string.no_network_hint;
        public static final int no_over_tip = R.string.no_over_tip;
        public static final int no_resources = R.string.no_resources;
        public static final int offline_answer = R.string.offline_answer;
        public static final int ok = R.string.ok;
        public static final int on_trial = R.string.on_trial;
        public static final int package_no_publish = R.string.package_no_publish;
        public static final int package_no_publish2 = R.string.package_no_publish2;
        public static final int password_null = R.string.password_null;
        public static final int please_select_question = R.string.please_select_question;
        public static final int pull_to_refresh_footer_pull_label = R.string.pull_to_refresh_footer_pull_label;
        public static final int qr_info = R.string.qr_info;
        public static final int question_title = R.string.question_title;
        public static final int resource_damaged = R.string.resource_damaged;
        public static final int server_no_show_3 = R.string.server_no_show_3;
        public static final int server_out = R.string.server_out;
        public static final int service_phone = R.string.service_phone;
        public static final int speech_word_score = R.string.speech_word_score;
        public static final int str_cancel = R.string.str_cancel;
        public static final int str_class_member = R.string.str_class_member;
        public static final int str_confirm = R.string.str_confirm;
        public static final int str_confirm_delete = R.string.str_confirm_delete;
        public static final int str_jion_class_confrim_hint_head = R.string.str_jion_class_confrim_hint_head;
        public static final int str_jion_class_confrim_hint_tail = R.string.str_jion_class_confrim_hint_tail;
        public static final int str_join_class_success = R.string.str_join_class_success;
        public static final int str_share_content = R.string.str_share_content;
        public static final int str_share_content2 = R.string.str_share_content2;
        public static final int str_share_para = R.string.str_share_para;
        public static final int unknown_type = R.string.unknown_type;
        public static final int upload_img_fail = R.string.upload_img_fail;
        public static final int work_time_min_sec = R.string.work_time_min_sec;
        public static final int work_time_sec = R.string.work_time_sec;
    }

    /** Styles. */
    public static class StyleRes {
        public static final int ActionSheetDialogStyle = R.style.ActionSheetDialogStyle;
        public static final int dialog = R.style.dialog;
        public static final int MyDialogStyle_Dim = R.style.MyDialogStyle_Dim;
    }

    /** Same names as {@link DrawableRes}. */
    public static class drawable extends DrawableRes {
    }

    /** Same names as {@link IdRes}. */
    public static class id extends IdRes {
    }

    /** Same names as {@link LayoutRes}. */
    public static class layout extends LayoutRes {
    }

    /** Same names as {@link MipmapRes}. */
    public static class mipmap extends MipmapRes {
    }

    /** Same names as {@link ResColor}. */
    public static class color extends ResColor {
    }

    /** Same names as {@link StringRes}. */
    public static class string extends StringRes {
    }

    /** Same names as {@link StyleRes}. */
    public static class style extends StyleRes {
    }
}
