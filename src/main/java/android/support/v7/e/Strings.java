/*
 * Maps names to fixed int values in the same way as the Strings class of package a, using static
 * final fields set from literals that are read without an instance. The two classes share the abc_
 * names and status_bar_notification_info_overflow with equal values; this one adds a block of mr_
 * names and lacks search_menu_title.
 */
package android.support.v7.e;

public final class Strings {
    /**
     * From here to abc_toolbar_collapse_description the values climb by one from 2131361792 to
     * 2131361810 and match package a's class name for name.
     */
    public static final int abc_action_bar_home_description = 2131361792;
    public static final int abc_action_bar_home_description_format = 2131361793;
    public static final int abc_action_bar_home_subtitle_description_format = 2131361794;
    public static final int abc_action_bar_up_description = 2131361795;
    public static final int abc_action_menu_overflow_description = 2131361796;
    public static final int abc_action_mode_done = 2131361797;
    public static final int abc_activity_chooser_view_see_all = 2131361798;
    public static final int abc_activitychooserview_choose_application = 2131361799;
    public static final int abc_capital_off = 2131361800;
    public static final int abc_capital_on = 2131361801;
    public static final int abc_search_hint = 2131361802;
    public static final int abc_searchview_description_clear = 2131361803;
    public static final int abc_searchview_description_query = 2131361804;
    public static final int abc_searchview_description_search = 2131361805;
    public static final int abc_searchview_description_submit = 2131361806;
    public static final int abc_searchview_description_voice = 2131361807;
    public static final int abc_shareactionprovider_share_with = 2131361808;
    public static final int abc_shareactionprovider_share_with_application = 2131361809;
    public static final int abc_toolbar_collapse_description = 2131361810;
    /**
     * This block continues from 2131362928 to 2131362939, which is above every mr_ value declared
     * below it, so the fields are not in numeric order.
     */
    public static final int abc_font_family_body_1_material = 2131362928;
    public static final int abc_font_family_body_2_material = 2131362929;
    public static final int abc_font_family_button_material = 2131362930;
    public static final int abc_font_family_caption_material = 2131362931;
    public static final int abc_font_family_display_1_material = 2131362932;
    public static final int abc_font_family_display_2_material = 2131362933;
    public static final int abc_font_family_display_3_material = 2131362934;
    public static final int abc_font_family_display_4_material = 2131362935;
    public static final int abc_font_family_headline_material = 2131362936;
    public static final int abc_font_family_menu_material = 2131362937;
    public static final int abc_font_family_subhead_material = 2131362938;
    public static final int abc_font_family_title_material = 2131362939;
    /**
     * Sixteen consecutive values, from 2131361875 for this field up to 2131361890 for
     * mr_user_route_category_name. Reusing a value already taken would make two names compare
     * equal, and as switch labels duplicate case constants do not compile.
     */
    public static final int mr_button_content_description = 2131361875;
    public static final int mr_chooser_searching = 2131361876;
    public static final int mr_chooser_title = 2131361877;
    public static final int mr_controller_album_art = 2131361878;
    public static final int mr_controller_casting_screen = 2131361879;
    public static final int mr_controller_close_description = 2131361880;
    public static final int mr_controller_collapse_group = 2131361881;
    public static final int mr_controller_disconnect = 2131361882;
    public static final int mr_controller_expand_group = 2131361883;
    public static final int mr_controller_no_info_available = 2131361884;
    public static final int mr_controller_no_media_selected = 2131361885;
    public static final int mr_controller_pause = 2131361886;
    public static final int mr_controller_play = 2131361887;
    public static final int mr_controller_stop = 2131361888;
    public static final int mr_system_route_name = 2131361889;
    public static final int mr_user_route_category_name = 2131361890;
    /**
     * Its value 2131361894 follows 2131361890 with three numbers unused in this class, and it
     * equals the field of the same name in package a.
     */
    public static final int status_bar_notification_info_overflow = 2131361894;
}
