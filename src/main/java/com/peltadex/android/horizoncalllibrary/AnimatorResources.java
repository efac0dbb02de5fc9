/*
 * Int constants for animator entries, consecutive from 2131099648; the slide_ names repeat
 * AnimResources names with different values.
 */
package com.peltadex.android.horizoncalllibrary;

public final class AnimatorResources {
	
	public static final int design_appbar_state_list_animator = 2131099648;
    public static final int slide_in_left = 2131099649;
    public static final int slide_in_right = 2131099650;
    public static final int slide_out_left = 2131099651;
    public static final int slide_out_right = 2131099652;

}
