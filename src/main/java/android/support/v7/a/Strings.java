/*
 * Gives fixed int values to names, one static final field each, so other code refers to each value
 * by name instead of repeating the literal. Each field is a constant variable set from a literal,
 * so Java inlines its value into compiled callers, and a changed value reaches them only after
 * they are recompiled.
 */
package android.support.v7.a;

public final class Strings {
    /**
     * Values from here to abc_toolbar_collapse_description rise by one, from 2131361792 to
     * 2131361810, nineteen in all. The same names hold the same values in the Strings class of
     * package e, so changing a value in only one of the two classes would make them disagree.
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
     * Declaration order is not numeric order. This block runs from 2131362928 to 2131362939, yet
     * the two fields after it sit lower, at 2131361893 and 2131361894, so no code may assume the
     * fields are sorted.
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
    public static final int search_menu_title = 2131361893;
    public static final int status_bar_notification_info_overflow = 2131361894;
}
