/*
 * Assigns fixed int values to names, one public static final field per name, with no methods and
 * no state; the class is only read through its constants. Values ascend strictly in declaration
 * order from 2130837528 to 2130838620, but with gaps, so a value can be worked out from a
 * neighbour's only inside a run that has been checked to be contiguous. The fields are constant
 * variables set from literals, so they are inlined into callers at compile time, and callers see a
 * changed value only after recompiling.
 */
package android.support.v7.e;

public final class Drawables {
    /**
     * The abc_ block starts here and rises by one per field up to abc_text_cursor_material at
     * 2130837598, seventy-one values in all.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2130837528;
    public static final int abc_action_bar_item_background_material = 2130837529;
    public static final int abc_btn_borderless_material = 2130837530;
    public static final int abc_btn_check_material = 2130837531;
    /**
     * The _000 and _015 variants sit on adjacent values, 2130837532 and 2130837533, so the numeric
     * suffix is not an offset: 015 minus 000 is 15, but the values differ by one. The same holds
     * for the radio, switch and scrubber variants below, for example switch _00001 and _00012 at
     * 2130837539 and 2130837540.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2130837532;
    public static final int abc_btn_check_to_on_mtrl_015 = 2130837533;
    public static final int abc_btn_colored_material = 2130837534;
    public static final int abc_btn_default_mtrl_shape = 2130837535;
    public static final int abc_btn_radio_material = 2130837536;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2130837537;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2130837538;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837539;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837540;
    /**
     * The three abc_cab_ names take consecutive values 2130837541 to 2130837543, like everything
     * else in this block.
     */
    public static final int abc_cab_background_internal_bg = 2130837541;
    public static final int abc_cab_background_top_material = 2130837542;
    public static final int abc_cab_background_top_mtrl_alpha = 2130837543;
    public static final int abc_control_background_material = 2130837544;
    public static final int abc_dialog_material_background = 2130837545;
    public static final int abc_edit_text_material = 2130837546;
    public static final int abc_ic_ab_back_material = 2130837547;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2130837548;
    public static final int abc_ic_clear_material = 2130837549;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837550;
    public static final int abc_ic_go_search_api_material = 2130837551;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837552;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2130837553;
    public static final int abc_ic_menu_overflow_material = 2130837554;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837555;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837556;
    public static final int abc_ic_menu_share_mtrl_alpha = 2130837557;
    public static final int abc_ic_search_api_material = 2130837558;
    /**
     * Star sizes run 16dp, 36dp and 48dp on 2130837559 to 2130837561, and the half-star set
     * repeats that order on 2130837562 to 2130837564. A half variant therefore lies three above
     * the full one of the same size, for example 36dp at 2130837560 and half 36dp at 2130837563.
     */
    public static final int abc_ic_star_black_16dp = 2130837559;
    public static final int abc_ic_star_black_36dp = 2130837560;
    public static final int abc_ic_star_black_48dp = 2130837561;
    public static final int abc_ic_star_half_black_16dp = 2130837562;
    public static final int abc_ic_star_half_black_36dp = 2130837563;
    public static final int abc_ic_star_half_black_48dp = 2130837564;
    public static final int abc_ic_voice_search_api_material = 2130837565;
    /**
     * Where both holo variants exist, dark comes first and light is one above it, for example
     * 2130837566 and 2130837567 here. abc_list_focused_holo and abc_list_longpressed_holo have no
     * such pair.
     */
    public static final int abc_item_background_holo_dark = 2130837566;
    public static final int abc_item_background_holo_light = 2130837567;
    public static final int abc_list_divider_mtrl_alpha = 2130837568;
    public static final int abc_list_focused_holo = 2130837569;
    public static final int abc_list_longpressed_holo = 2130837570;
    public static final int abc_list_pressed_holo_dark = 2130837571;
    public static final int abc_list_pressed_holo_light = 2130837572;
    public static final int abc_list_selector_background_transition_holo_dark = 2130837573;
    public static final int abc_list_selector_background_transition_holo_light = 2130837574;
    public static final int abc_list_selector_disabled_holo_dark = 2130837575;
    public static final int abc_list_selector_disabled_holo_light = 2130837576;
    public static final int abc_list_selector_holo_dark = 2130837577;
    public static final int abc_list_selector_holo_light = 2130837578;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837579;
    public static final int abc_popup_background_mtrl_mult = 2130837580;
    /**
     * The three ratingbar names take 2130837581 to 2130837583, and the three seekbar names further
     * down take 2130837589 to 2130837591, each group in the order written.
     */
    public static final int abc_ratingbar_indicator_material = 2130837581;
    public static final int abc_ratingbar_material = 2130837582;
    public static final int abc_ratingbar_small_material = 2130837583;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2130837584;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2130837585;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2130837586;
    public static final int abc_scrubber_primary_mtrl_alpha = 2130837587;
    public static final int abc_scrubber_track_mtrl_alpha = 2130837588;
    public static final int abc_seekbar_thumb_material = 2130837589;
    public static final int abc_seekbar_tick_mark_material = 2130837590;
    public static final int abc_seekbar_track_material = 2130837591;
    public static final int abc_spinner_mtrl_am_alpha = 2130837592;
    public static final int abc_spinner_textfield_background_material = 2130837593;
    public static final int abc_switch_thumb_material = 2130837594;
    public static final int abc_switch_track_mtrl_alpha = 2130837595;
    public static final int abc_tab_indicator_material = 2130837596;
    public static final int abc_tab_indicator_mtrl_alpha = 2130837597;
    public static final int abc_text_cursor_material = 2130837598;
    /**
     * Numbering resumes at 2130837605 after abc_text_cursor_material at 2130837598, skipping six
     * values, then runs by one to 2130837609.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2130837605;
    public static final int abc_textfield_default_mtrl_alpha = 2130837606;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2130837607;
    public static final int abc_textfield_search_default_mtrl_alpha = 2130837608;
    public static final int abc_textfield_search_material = 2130837609;
    /**
     * The ic_ block starts 316 above the last abc_ value and is not contiguous:
     * ic_audiotrack_light at 2130837926 is followed by ic_cast_dark at 2130837929.
     */
    public static final int ic_audiotrack = 2130837925;
    public static final int ic_audiotrack_light = 2130837926;
    /**
     * The six ic_cast_ variants run by one from 2130837929 to 2130837934 in the order written, and
     * the close pair follows with dark at 2130837935 and light at 2130837936.
     */
    public static final int ic_cast_dark = 2130837929;
    public static final int ic_cast_disabled_light = 2130837930;
    public static final int ic_cast_grey = 2130837931;
    public static final int ic_cast_light = 2130837932;
    public static final int ic_cast_off_light = 2130837933;
    public static final int ic_cast_white = 2130837934;
    public static final int ic_close_dark = 2130837935;
    public static final int ic_close_light = 2130837936;
    /**
     * ic_collapse takes 2130837937 and its sixteen numbered variants follow at 2130837938 to
     * 2130837953. Variant n is 2130837938 plus n, so _00007 gives 2130837945.
     */
    public static final int ic_collapse = 2130837937;
    public static final int ic_collapse_00000 = 2130837938;
    public static final int ic_collapse_00001 = 2130837939;
    public static final int ic_collapse_00002 = 2130837940;
    public static final int ic_collapse_00003 = 2130837941;
    public static final int ic_collapse_00004 = 2130837942;
    public static final int ic_collapse_00005 = 2130837943;
    public static final int ic_collapse_00006 = 2130837944;
    public static final int ic_collapse_00007 = 2130837945;
    public static final int ic_collapse_00008 = 2130837946;
    public static final int ic_collapse_00009 = 2130837947;
    public static final int ic_collapse_00010 = 2130837948;
    public static final int ic_collapse_00011 = 2130837949;
    public static final int ic_collapse_00012 = 2130837950;
    public static final int ic_collapse_00013 = 2130837951;
    public static final int ic_collapse_00014 = 2130837952;
    public static final int ic_collapse_00015 = 2130837953;
    /**
     * ic_expand repeats the same pattern right after, with the base at 2130837954 and its variants
     * at 2130837955 to 2130837970; _00015 is 2130837955 plus 15.
     */
    public static final int ic_expand = 2130837954;
    public static final int ic_expand_00000 = 2130837955;
    public static final int ic_expand_00001 = 2130837956;
    public static final int ic_expand_00002 = 2130837957;
    public static final int ic_expand_00003 = 2130837958;
    public static final int ic_expand_00004 = 2130837959;
    public static final int ic_expand_00005 = 2130837960;
    public static final int ic_expand_00006 = 2130837961;
    public static final int ic_expand_00007 = 2130837962;
    public static final int ic_expand_00008 = 2130837963;
    public static final int ic_expand_00009 = 2130837964;
    public static final int ic_expand_00010 = 2130837965;
    public static final int ic_expand_00011 = 2130837966;
    public static final int ic_expand_00012 = 2130837967;
    public static final int ic_expand_00013 = 2130837968;
    public static final int ic_expand_00014 = 2130837969;
    public static final int ic_expand_00015 = 2130837970;
    /**
     * ic_media_pause and ic_media_play take 2130837972 and 2130837973, skipping 2130837971 after
     * the last expand variant.
     */
    public static final int ic_media_pause = 2130837972;
    public static final int ic_media_play = 2130837973;
    /**
     * Twenty-three dark/light pairs, 00 to 22, fill 2130837974 to 2130838019, with dark on the
     * even value and light on the odd value just above. Pair k starts at 2130837974 plus 2k, so
     * 22_dark is 2130837974 plus 44, which is 2130838018.
     */
    public static final int ic_media_route_connecting_00_dark = 2130837974;
    public static final int ic_media_route_connecting_00_light = 2130837975;
    public static final int ic_media_route_connecting_01_dark = 2130837976;
    public static final int ic_media_route_connecting_01_light = 2130837977;
    public static final int ic_media_route_connecting_02_dark = 2130837978;
    public static final int ic_media_route_connecting_02_light = 2130837979;
    public static final int ic_media_route_connecting_03_dark = 2130837980;
    public static final int ic_media_route_connecting_03_light = 2130837981;
    public static final int ic_media_route_connecting_04_dark = 2130837982;
    public static final int ic_media_route_connecting_04_light = 2130837983;
    public static final int ic_media_route_connecting_05_dark = 2130837984;
    public static final int ic_media_route_connecting_05_light = 2130837985;
    public static final int ic_media_route_connecting_06_dark = 2130837986;
    public static final int ic_media_route_connecting_06_light = 2130837987;
    public static final int ic_media_route_connecting_07_dark = 2130837988;
    public static final int ic_media_route_connecting_07_light = 2130837989;
    public static final int ic_media_route_connecting_08_dark = 2130837990;
    public static final int ic_media_route_connecting_08_light = 2130837991;
    public static final int ic_media_route_connecting_09_dark = 2130837992;
    public static final int ic_media_route_connecting_09_light = 2130837993;
    public static final int ic_media_route_connecting_10_dark = 2130837994;
    public static final int ic_media_route_connecting_10_light = 2130837995;
    public static final int ic_media_route_connecting_11_dark = 2130837996;
    public static final int ic_media_route_connecting_11_light = 2130837997;
    public static final int ic_media_route_connecting_12_dark = 2130837998;
    public static final int ic_media_route_connecting_12_light = 2130837999;
    public static final int ic_media_route_connecting_13_dark = 2130838000;
    public static final int ic_media_route_connecting_13_light = 2130838001;
    public static final int ic_media_route_connecting_14_dark = 2130838002;
    public static final int ic_media_route_connecting_14_light = 2130838003;
    public static final int ic_media_route_connecting_15_dark = 2130838004;
    public static final int ic_media_route_connecting_15_light = 2130838005;
    public static final int ic_media_route_connecting_16_dark = 2130838006;
    public static final int ic_media_route_connecting_16_light = 2130838007;
    public static final int ic_media_route_connecting_17_dark = 2130838008;
    public static final int ic_media_route_connecting_17_light = 2130838009;
    public static final int ic_media_route_connecting_18_dark = 2130838010;
    public static final int ic_media_route_connecting_18_light = 2130838011;
    public static final int ic_media_route_connecting_19_dark = 2130838012;
    public static final int ic_media_route_connecting_19_light = 2130838013;
    public static final int ic_media_route_connecting_20_dark = 2130838014;
    public static final int ic_media_route_connecting_20_light = 2130838015;
    public static final int ic_media_route_connecting_21_dark = 2130838016;
    public static final int ic_media_route_connecting_21_light = 2130838017;
    public static final int ic_media_route_connecting_22_dark = 2130838018;
    public static final int ic_media_route_connecting_22_light = 2130838019;
    /**
     * The two mono_dark names sit between the connecting run and the on run, at 2130838020 and
     * 2130838021, and have no light partner in this class.
     */
    public static final int ic_media_route_disabled_mono_dark = 2130838020;
    public static final int ic_media_route_off_mono_dark = 2130838021;
    /**
     * The on_ pairs mirror the connecting pairs: for pair k, dark is 2130838022 plus 2k and light
     * is one more. For example, 05_light is 2130838022 plus 10 plus 1, which is 2130838033.
     * ic_media_route_on_light then takes 2130838068 and has no matching dark name.
     */
    public static final int ic_media_route_on_00_dark = 2130838022;
    public static final int ic_media_route_on_00_light = 2130838023;
    public static final int ic_media_route_on_01_dark = 2130838024;
    public static final int ic_media_route_on_01_light = 2130838025;
    public static final int ic_media_route_on_02_dark = 2130838026;
    public static final int ic_media_route_on_02_light = 2130838027;
    public static final int ic_media_route_on_03_dark = 2130838028;
    public static final int ic_media_route_on_03_light = 2130838029;
    public static final int ic_media_route_on_04_dark = 2130838030;
    public static final int ic_media_route_on_04_light = 2130838031;
    public static final int ic_media_route_on_05_dark = 2130838032;
    public static final int ic_media_route_on_05_light = 2130838033;
    public static final int ic_media_route_on_06_dark = 2130838034;
    public static final int ic_media_route_on_06_light = 2130838035;
    public static final int ic_media_route_on_07_dark = 2130838036;
    public static final int ic_media_route_on_07_light = 2130838037;
    public static final int ic_media_route_on_08_dark = 2130838038;
    public static final int ic_media_route_on_08_light = 2130838039;
    public static final int ic_media_route_on_09_dark = 2130838040;
    public static final int ic_media_route_on_09_light = 2130838041;
    public static final int ic_media_route_on_10_dark = 2130838042;
    public static final int ic_media_route_on_10_light = 2130838043;
    public static final int ic_media_route_on_11_dark = 2130838044;
    public static final int ic_media_route_on_11_light = 2130838045;
    public static final int ic_media_route_on_12_dark = 2130838046;
    public static final int ic_media_route_on_12_light = 2130838047;
    public static final int ic_media_route_on_13_dark = 2130838048;
    public static final int ic_media_route_on_13_light = 2130838049;
    public static final int ic_media_route_on_14_dark = 2130838050;
    public static final int ic_media_route_on_14_light = 2130838051;
    public static final int ic_media_route_on_15_dark = 2130838052;
    public static final int ic_media_route_on_15_light = 2130838053;
    public static final int ic_media_route_on_16_dark = 2130838054;
    public static final int ic_media_route_on_16_light = 2130838055;
    public static final int ic_media_route_on_17_dark = 2130838056;
    public static final int ic_media_route_on_17_light = 2130838057;
    public static final int ic_media_route_on_18_dark = 2130838058;
    public static final int ic_media_route_on_18_light = 2130838059;
    public static final int ic_media_route_on_19_dark = 2130838060;
    public static final int ic_media_route_on_19_light = 2130838061;
    public static final int ic_media_route_on_20_dark = 2130838062;
    public static final int ic_media_route_on_20_light = 2130838063;
    public static final int ic_media_route_on_21_dark = 2130838064;
    public static final int ic_media_route_on_21_light = 2130838065;
    public static final int ic_media_route_on_22_dark = 2130838066;
    public static final int ic_media_route_on_22_light = 2130838067;
    public static final int ic_media_route_on_light = 2130838068;
    /**
     * From here the pairs are not regular. The pause and play pairs are separated by a skip of two
     * values between 2130838071 and 2130838074. The speaker names interleave, so the dark and
     * light forms of ic_speaker lie three apart, at 2130838081 and 2130838084, with the group pair
     * between them.
     */
    public static final int ic_pause_dark = 2130838070;
    public static final int ic_pause_light = 2130838071;
    public static final int ic_play_dark = 2130838074;
    public static final int ic_play_light = 2130838075;
    public static final int ic_speaker_dark = 2130838081;
    public static final int ic_speaker_group_dark = 2130838082;
    public static final int ic_speaker_group_light = 2130838083;
    public static final int ic_speaker_light = 2130838084;
    public static final int ic_tv_dark = 2130838086;
    public static final int ic_tv_light = 2130838087;
    /**
     * The mr_ block runs by one from 2130838288 to 2130838304. Apart from mr_ic_audiotrack_light,
     * which stands alone, each pair puts dark first, so light is dark plus one, for example
     * mr_ic_play_dark at 2130838303 and mr_ic_play_light at 2130838304.
     */
    public static final int mr_dialog_material_background_dark = 2130838288;
    public static final int mr_dialog_material_background_light = 2130838289;
    public static final int mr_ic_audiotrack_light = 2130838290;
    public static final int mr_ic_cast_dark = 2130838291;
    public static final int mr_ic_cast_light = 2130838292;
    public static final int mr_ic_close_dark = 2130838293;
    public static final int mr_ic_close_light = 2130838294;
    public static final int mr_ic_media_route_connecting_dark = 2130838295;
    public static final int mr_ic_media_route_connecting_light = 2130838296;
    public static final int mr_ic_media_route_mono_dark = 2130838297;
    public static final int mr_ic_media_route_mono_light = 2130838298;
    public static final int mr_ic_media_route_on_dark = 2130838299;
    public static final int mr_ic_media_route_on_light = 2130838300;
    public static final int mr_ic_pause_dark = 2130838301;
    public static final int mr_ic_pause_light = 2130838302;
    public static final int mr_ic_play_dark = 2130838303;
    public static final int mr_ic_play_light = 2130838304;
    /**
     * This last value, 2130838620, lies 316 above mr_ic_play_light and is the largest in the
     * class, so it bounds every value declared here.
     */
    public static final int notification_template_icon_bg = 2130838620;
}
