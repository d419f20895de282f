package com.zalnevan.calendar;

/**
 * Each constant is an Android resource ID for a view id. The same number is returned by R.id
 * lookups and passed to findViewById. The values follow the packed 0xPPTTEEEE layout: package
 * byte, type byte, entry index. For example, 2131230720 is 0x7F080000, so the package is 0x7F, the
 * type is 0x08 and the entry is 0. Every value below shares the 0x7F08 prefix, so they all sit in
 * one package and one type, and only the low 16 bits differ. Code must never rely on a particular
 * number staying fixed across builds. Entry indexes are assigned by sorted name, so adding or
 * removing an id renumbers every later constant. Look ids up by field name and never persist the
 * raw integer. Saved view state, preferences and stored tags that hold these numbers can point at
 * a different view after the resource set changes.
 */
public final class R$id {
    /**
     * These six constants start at entry 0 because their upper-case names sort before every
     * lower-case name. ALT through SYM therefore take entries 0 through 5.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    public static final int FUNCTION = 2131230722;
    public static final int META = 2131230723;
    public static final int SHIFT = 2131230724;
    public static final int SYM = 2131230725;
    /**
     * From here on the entries go up by exactly one per constant, in name order. The gap between
     * two constants equals their distance in this list. For example, about_status_bar is
     * 2131230726, which is ALT plus 6.
     */
    public static final int about_status_bar = 2131230726;
    public static final int about_title_back = 2131230727;
    public static final int about_title_view = 2131230728;
    public static final int about_us_already_new_version_tag = 2131230729;
    public static final int about_us_feedback_layout = 2131230730;
    public static final int about_us_icon_view = 2131230731;
    public static final int about_us_new_version_tag = 2131230732;
    public static final int about_us_privacy_policy_layout = 2131230733;
    public static final int about_us_right_arrow_1 = 2131230734;
    public static final int about_us_user_agreement_layout = 2131230735;
    public static final int about_us_version_info = 2131230736;
    public static final int about_us_version_layout = 2131230737;
    public static final int action_bar = 2131230738;
    public static final int action_bar_activity_content = 2131230739;
    public static final int action_bar_container = 2131230740;
    public static final int action_bar_root = 2131230741;
    public static final int action_bar_spinner = 2131230742;
    public static final int action_bar_subtitle = 2131230743;
    public static final int action_bar_title = 2131230744;
    public static final int action_container = 2131230745;
    public static final int action_context_bar = 2131230746;
    public static final int action_divider = 2131230747;
    public static final int action_image = 2131230748;
    public static final int action_menu_divider = 2131230749;
    public static final int action_menu_presenter = 2131230750;
    public static final int action_mode_bar = 2131230751;
    public static final int action_mode_bar_stub = 2131230752;
    public static final int action_mode_close_button = 2131230753;
    public static final int action_text = 2131230754;
    public static final int actions = 2131230755;
    public static final int activity_chooser_view_content = 2131230756;
    public static final int add = 2131230757;
    public static final int alertTitle = 2131230758;
    public static final int all = 2131230759;
    public static final int always = 2131230760;
    public static final int async = 2131230761;
    public static final int auto = 2131230762;
    public static final int barrier = 2131230763;
    public static final int beginning = 2131230764;
    public static final int blocking = 2131230765;
    public static final int bottom = 2131230766;
    public static final int buttonPanel = 2131230767;
    public static final int calendar_float_week_view = 2131230768;
    public static final int calendar_fortune_view = 2131230769;
    public static final int calendar_huangli_view = 2131230770;
    public static final int calendar_month_view = 2131230771;
    public static final int calendar_operator_reckon_view = 2131230772;
    public static final int calendar_operator_tools_view = 2131230773;
    public static final int calendar_scroll_view = 2131230774;
    public static final int calendar_status_view = 2131230775;
    public static final int calendar_week_header_view = 2131230776;
    public static final int center = 2131230777;
    public static final int center_horizontal = 2131230778;
    public static final int center_vertical = 2131230779;
    public static final int chains = 2131230780;
    public static final int checkbox = 2131230781;
    public static final int chronometer = 2131230782;
    public static final int clip_horizontal = 2131230783;
    public static final int clip_vertical = 2131230784;
    public static final int collapseActionView = 2131230785;
    public static final int common_dialog_content_view = 2131230786;
    public static final int common_dialog_negative_view = 2131230787;
    public static final int common_dialog_positive_view = 2131230788;
    public static final int common_dialog_title_view = 2131230789;
    public static final int common_toast_tip_center_content = 2131230790;
    public static final int container = 2131230791;
    public static final int content = 2131230792;
    public static final int contentPanel = 2131230793;
    public static final int coordinator = 2131230794;
    public static final int custom = 2131230795;
    public static final int customPanel = 2131230796;
    public static final int date_select_button_cancel = 2131230797;
    public static final int date_select_button_confirm = 2131230798;
    public static final int date_select_content_wheel_day = 2131230799;
    public static final int date_select_content_wheel_month = 2131230800;
    public static final int date_select_content_wheel_year = 2131230801;
    public static final int date_select_tab_selector_view = 2131230802;
    public static final int decor_content_parent = 2131230803;
    public static final int default_activity_button = 2131230804;
    public static final int design_bottom_sheet = 2131230805;
    public static final int design_menu_item_action_area = 2131230806;
    public static final int design_menu_item_action_area_stub = 2131230807;
    public static final int design_menu_item_text = 2131230808;
    public static final int design_navigation_view = 2131230809;
    public static final int dimensions = 2131230810;
    public static final int direct = 2131230811;
    public static final int disableHome = 2131230812;
    public static final int edit_personal_status_bar = 2131230813;
    public static final int edit_personal_title_back = 2131230814;
    public static final int edit_personal_title_view = 2131230815;
    public static final int edit_query = 2131230816;
    public static final int empty_data_image_view = 2131230817;
    public static final int empty_data_retry_button = 2131230818;
    public static final int empty_data_text_view = 2131230819;
    public static final int end = 2131230820;
    public static final int enterAlways = 2131230821;
    public static final int enterAlwaysCollapsed = 2131230822;
    public static final int exitUntilCollapsed = 2131230823;
    public static final int expand_activities_button = 2131230824;
    public static final int expanded_menu = 2131230825;
    public static final int fill = 2131230826;
    public static final int fill_horizontal = 2131230827;
    public static final int fill_vertical = 2131230828;
    public static final int filled = 2131230829;
    public static final int fixed = 2131230830;
    public static final int forever = 2131230831;
    public static final int fortune_content_layout = 2131230832;
    public static final int fortune_detail_edit_information = 2131230833;
    public static final int fortune_detail_user_birthday_view = 2131230834;
    public static final int fortune_detail_user_name_view = 2131230835;
    public static final int fortune_edit_personal_birthday_view = 2131230836;
    public static final int fortune_edit_personal_confirm_button = 2131230837;
    public static final int fortune_edit_personal_gender_female = 2131230838;
    public static final int fortune_edit_personal_gender_group = 2131230839;
    public static final int fortune_edit_personal_gender_male = 2131230840;
    public static final int fortune_edit_personal_name_view = 2131230841;
    public static final int fortune_edit_personal_view = 2131230842;
    public static final int fortune_empty_layout = 2131230843;
    public static final int fortune_fifteen_trend = 2131230844;
    public static final int fortune_one_day_bottom_guide_line = 2131230845;
    public static final int fortune_one_day_career_name = 2131230846;
    public static final int fortune_one_day_career_rating_bar = 2131230847;
    public static final int fortune_one_day_center_guide_line = 2131230848;
    public static final int fortune_one_day_circle_progress = 2131230849;
    public static final int fortune_one_day_color_name = 2131230850;
    public static final int fortune_one_day_color_value = 2131230851;
    public static final int fortune_one_day_desc = 2131230852;
    public static final int fortune_one_day_health_name = 2131230853;
    public static final int fortune_one_day_health_rating_bar = 2131230854;
    public static final int fortune_one_day_love_name = 2131230855;
    public static final int fortune_one_day_love_rating_bar = 2131230856;
    public static final int fortune_one_day_luck_day_name = 2131230857;
    public static final int fortune_one_day_luck_day_value = 2131230858;
    public static final int fortune_one_day_more = 2131230859;
    public static final int fortune_one_day_number_name = 2131230860;
    public static final int fortune_one_day_number_value = 2131230861;
    public static final int fortune_one_day_object_name = 2131230862;
    public static final int fortune_one_day_object_value = 2131230863;
    public static final int fortune_one_day_score_layout = 2131230864;
    public static final int fortune_one_day_score_level = 2131230865;
    public static final int fortune_one_day_title_view = 2131230866;
    public static final int fortune_one_day_wealth_name = 2131230867;
    public static final int fortune_one_day_wealth_rating_bar = 2131230868;
    public static final int fortune_personal_info_view = 2131230869;
    public static final int fortune_tab_status_view = 2131230870;
    public static final int fortune_tab_title_view = 2131230871;
    public static final int fortune_today_section = 2131230872;
    public static final int fortune_tomorrow_section = 2131230873;
    public static final int fortune_trend_section = 2131230874;
    public static final int ghost_view = 2131230875;
    /**
     * This id is read and written by Glide as a view tag key rather than used to find a view.
     * Reusing it for another setTag key on the same view would overwrite the value Glide stores
     * there.
     */
    public static final int glide_custom_view_target_tag = 2131230876;
    public static final int gone = 2131230877;
    public static final int group_divider = 2131230878;
    public static final int groups = 2131230879;
    public static final int home = 2131230880;
    public static final int homeAsUp = 2131230881;
    public static final int home_main_fortune_card_edit_personal_view = 2131230882;
    public static final int home_main_fortune_card_empty_view = 2131230883;
    public static final int home_main_fortune_card_fortune_view = 2131230884;
    public static final int home_main_popup_menu_about_us = 2131230885;
    public static final int home_main_popup_menu_check_update = 2131230886;
    public static final int home_main_popup_menu_feedback = 2131230887;
    public static final int home_page_content_container = 2131230888;
    public static final int home_page_tab_container = 2131230889;
    public static final int huang_hourly_item_flag = 2131230890;
    public static final int huang_hourly_item_name = 2131230891;
    public static final int huang_hourly_item_time = 2131230892;
    public static final int huang_tab_lunar_text_view = 2131230893;
    public static final int huang_tab_number_text_view = 2131230894;
    public static final int huang_tab_status_view = 2131230895;
    public static final int huangli_back_button = 2131230896;
    public static final int huangli_forword_button = 2131230897;
    public static final int huangli_hourly_good_bad_title = 2131230898;
    public static final int huangli_lunar_advertise_view = 2131230899;
    public static final int huangli_lunar_date_view = 2131230900;
    public static final int huangli_lunar_extra_view = 2131230901;
    public static final int huangli_lunar_image_view = 2131230902;
    public static final int huangli_lunar_ji = 2131230903;
    public static final int huangli_lunar_jie = 2131230904;
    public static final int huangli_lunar_jie_container = 2131230905;
    public static final int huangli_lunar_jie_divider = 2131230906;
    public static final int huangli_lunar_more = 2131230907;
    public static final int huangli_lunar_week_view = 2131230908;
    public static final int huangli_lunar_yi = 2131230909;
    public static final int huangli_modern_chinese_decode_view = 2131230910;
    public static final int huangli_tab_five_element_title = 2131230911;
    public static final int huangli_tab_five_element_value = 2131230912;
    public static final int huangli_tab_god_bless_direction = 2131230913;
    public static final int huangli_tab_god_bless_title = 2131230914;
    public static final int huangli_tab_god_duty_title = 2131230915;
    public static final int huangli_tab_god_duty_value = 2131230916;
    public static final int huangli_tab_god_fetus_title = 2131230917;
    public static final int huangli_tab_god_fetus_value = 2131230918;
    public static final int huangli_tab_god_happy_direction = 2131230919;
    public static final int huangli_tab_god_happy_title = 2131230920;
    public static final int huangli_tab_god_wealth_direction = 2131230921;
    public static final int huangli_tab_god_wealth_title = 2131230922;
    public static final int huangli_tab_lunar_chong_view = 2131230923;
    public static final int huangli_tab_lunar_extra_view = 2131230924;
    public static final int huangli_tab_lunar_hourly_grid_view = 2131230925;
    public static final int huangli_tab_lunar_hourly_info = 2131230926;
    public static final int huangli_tab_lunar_hourly_ji = 2131230927;
    public static final int huangli_tab_lunar_hourly_yi = 2131230928;
    public static final int huangli_tab_lunar_ji_view = 2131230929;
    public static final int huangli_tab_lunar_yi_view = 2131230930;
    public static final int huangli_tab_pengzu_title = 2131230931;
    public static final int huangli_tab_pengzu_value = 2131230932;
    public static final int huangli_tab_scroll_view = 2131230933;
    public static final int huangli_tab_search_lucky_view = 2131230934;
    public static final int huangli_tab_stars_title = 2131230935;
    public static final int huangli_tab_stars_value = 2131230936;
    public static final int huangli_yiji_layout = 2131230937;
    public static final int icon = 2131230938;
    public static final int icon_group = 2131230939;
    public static final int ifRoom = 2131230940;
    public static final int image = 2131230941;
    /**
     * The immersion_* ids are looked up on decor views. Giving a layout view one of these ids
     * could make that lookup return the wrong view.
     */
    public static final int immersion_fits_layout_overlap = 2131230942;
    public static final int immersion_navigation_bar_view = 2131230943;
    public static final int immersion_status_bar_view = 2131230944;
    public static final int info = 2131230945;
    public static final int invisible = 2131230946;
    public static final int italic = 2131230947;
    /**
     * The item_touch_helper, save_*, tag_* and transition_* ids serve as setTag keys on views, not
     * as layout ids. Their values must stay unique among tag keys so that stored entries do not
     * collide.
     */
    public static final int item_touch_helper_previous_elevation = 2131230948;
    public static final int kii_section_picker_input = 2131230949;
    public static final int labeled = 2131230950;
    public static final int largeLabel = 2131230951;
    public static final int left = 2131230952;
    public static final int line1 = 2131230953;
    public static final int line3 = 2131230954;
    public static final int listMode = 2131230955;
    public static final int list_item = 2131230956;
    public static final int masked = 2131230957;
    public static final int message = 2131230958;
    public static final int middle = 2131230959;
    public static final int mini = 2131230960;
    public static final int mtrl_child_content_container = 2131230961;
    /**
     * This id is also used as a tag key on views. It must not be reused as a layout id on a view
     * that already carries that tag.
     */
    public static final int mtrl_internal_children_alpha_tag = 2131230962;
    public static final int multiply = 2131230963;
    public static final int navigation_header_container = 2131230964;
    public static final int never = 2131230965;
    public static final int none = 2131230966;
    public static final int normal = 2131230967;
    public static final int notification_background = 2131230968;
    public static final int notification_main_column = 2131230969;
    public static final int notification_main_column_container = 2131230970;
    public static final int operator_tools_item_image_view = 2131230971;
    public static final int operator_tools_item_text_view = 2131230972;
    public static final int outline = 2131230973;
    public static final int packed = 2131230974;
    public static final int parallax = 2131230975;
    public static final int parent = 2131230976;
    public static final int parentPanel = 2131230977;
    public static final int parent_matrix = 2131230978;
    public static final int percent = 2131230979;
    public static final int pin = 2131230980;
    public static final int progress_circular = 2131230981;
    public static final int progress_horizontal = 2131230982;
    public static final int protocol_dialog_cancel_view = 2131230983;
    public static final int protocol_dialog_confirm_view = 2131230984;
    public static final int protocol_dialog_content_view = 2131230985;
    public static final int protocol_dialog_title_view = 2131230986;
    public static final int radio = 2131230987;
    public static final int reckon_card_grid_view = 2131230988;
    public static final int right = 2131230989;
    public static final int right_icon = 2131230990;
    public static final int right_side = 2131230991;
    public static final int save_image_matrix = 2131230992;
    public static final int save_non_transition_alpha = 2131230993;
    public static final int save_scale_type = 2131230994;
    public static final int screen = 2131230995;
    public static final int scroll = 2131230996;
    public static final int scrollIndicatorDown = 2131230997;
    public static final int scrollIndicatorUp = 2131230998;
    public static final int scrollView = 2131230999;
    public static final int scrollable = 2131231000;
    public static final int search_badge = 2131231001;
    public static final int search_bar = 2131231002;
    public static final int search_button = 2131231003;
    public static final int search_close_btn = 2131231004;
    public static final int search_edit_frame = 2131231005;
    public static final int search_go_btn = 2131231006;
    public static final int search_mag_icon = 2131231007;
    public static final int search_plate = 2131231008;
    public static final int search_src_text = 2131231009;
    public static final int search_voice_btn = 2131231010;
    public static final int select_dialog_listview = 2131231011;
    public static final int selected = 2131231012;
    public static final int shortcut = 2131231013;
    public static final int showCustom = 2131231014;
    public static final int showHome = 2131231015;
    public static final int showTitle = 2131231016;
    public static final int smallLabel = 2131231017;
    public static final int snackbar_action = 2131231018;
    public static final int snackbar_text = 2131231019;
    public static final int snap = 2131231020;
    public static final int snapMargins = 2131231021;
    public static final int spacer = 2131231022;
    public static final int split_action_bar = 2131231023;
    public static final int spread = 2131231024;
    public static final int spread_inside = 2131231025;
    public static final int src_atop = 2131231026;
    public static final int src_in = 2131231027;
    public static final int src_over = 2131231028;
    public static final int standard = 2131231029;
    public static final int start = 2131231030;
    public static final int stretch = 2131231031;
    public static final int submenuarrow = 2131231032;
    public static final int submit_area = 2131231033;
    public static final int tabMode = 2131231034;
    public static final int tab_item_image_view = 2131231035;
    public static final int tab_item_text_view = 2131231036;
    /**
     * The tag_transition_group, tag_unhandled_key_event_manager and tag_unhandled_key_listeners
     * ids are keys for View.setTag(int, Object). A key passed to that method must be a resource ID
     * in this packed form, which is why plain literal ints are not used.
     */
    public static final int tag_transition_group = 2131231037;
    public static final int tag_unhandled_key_event_manager = 2131231038;
    public static final int tag_unhandled_key_listeners = 2131231039;
    public static final int text = 2131231040;
    public static final int text2 = 2131231041;
    public static final int textSpacerNoButtons = 2131231042;
    public static final int textSpacerNoTitle = 2131231043;
    public static final int textStart = 2131231044;
    public static final int text_input_password_toggle = 2131231045;
    public static final int textinput_counter = 2131231046;
    public static final int textinput_error = 2131231047;
    public static final int textinput_helper_text = 2131231048;
    public static final int time = 2131231049;
    public static final int title = 2131231050;
    public static final int titleDividerNoCustom = 2131231051;
    public static final int title_back_to_today = 2131231052;
    public static final int title_date_extra_img = 2131231053;
    public static final int title_date_text_view = 2131231054;
    public static final int title_date_view_layout = 2131231055;
    public static final int title_more_actions = 2131231056;
    public static final int title_template = 2131231057;
    public static final int title_weather_view = 2131231058;
    public static final int tools_card_grid_divider = 2131231059;
    public static final int tools_card_grid_view = 2131231060;
    public static final int tools_card_left_container = 2131231061;
    public static final int tools_card_left_desc_view = 2131231062;
    public static final int tools_card_left_image_view = 2131231063;
    public static final int tools_card_left_title_view = 2131231064;
    public static final int tools_card_right_container = 2131231065;
    public static final int tools_card_right_desc_view = 2131231066;
    public static final int tools_card_right_image_view = 2131231067;
    public static final int tools_card_right_title_view = 2131231068;
    public static final int top = 2131231069;
    public static final int topPanel = 2131231070;
    public static final int touch_outside = 2131231071;
    /**
     * The transition_* ids hold per-view and per-scene state as tags during transitions. Code that
     * clears all tags on these views can break running transitions.
     */
    public static final int transition_current_scene = 2131231072;
    public static final int transition_layout_save = 2131231073;
    public static final int transition_position = 2131231074;
    public static final int transition_scene_layoutid_cache = 2131231075;
    public static final int transition_transform = 2131231076;
    public static final int uniform = 2131231077;
    public static final int unlabeled = 2131231078;
    public static final int up = 2131231079;
    public static final int update_dialog_button_cancel = 2131231080;
    public static final int update_dialog_button_confirm = 2131231081;
    public static final int update_dialog_content_message_content = 2131231082;
    public static final int update_dialog_content_title_content = 2131231083;
    public static final int update_dialog_title_text = 2131231084;
    public static final int useLogo = 2131231085;
    public static final int view_offset_helper = 2131231086;
    public static final int visible = 2131231087;
    public static final int weather_city_view = 2131231088;
    public static final int weather_icon_view = 2131231089;
    public static final int weather_temp_view = 2131231090;
    public static final int webview_close_container = 2131231091;
    public static final int webview_close_view = 2131231092;
    public static final int webview_data_empty = 2131231093;
    public static final int webview_data_loading = 2131231094;
    public static final int webview_progress_bar = 2131231095;
    public static final int webview_status_bar = 2131231096;
    public static final int webview_title_back = 2131231097;
    public static final int webview_title_share = 2131231098;
    public static final int webview_title_view = 2131231099;
    public static final int webview_webview = 2131231100;
    public static final int withText = 2131231101;
    public static final int wrap = 2131231102;
    /**
     * This is the last entry, index 0x17F (383), so the type holds 384 ids in total. Any id added
     * later in sort order takes the next index, and earlier additions shift it.
     */
    public static final int wrap_content = 2131231103;
}
