package com.cymetro.common;

public final class R {

	public static final class anim {
		public static final int common_waiting_rotating = 2130968578;
		public static final int platform_enter = 2130968584;
		public static final int platform_exit = 2130968585;
		public static final int view_alpha_in = 2130968599;
		public static final int view_alpha_out = 2130968600;
		public static final int view_push_down_in = 2130968601;
		public static final int view_push_down_out = 2130968602;
		public static final int view_push_left_in = 2130968603;
		public static final int view_push_left_out = 2130968604;
		public static final int view_push_right_in = 2130968605;
		public static final int view_push_right_out = 2130968606;
		public static final int view_push_up_in = 2130968607;
		public static final int view_push_up_out = 2130968608;
	}

	public static final class array {
		public static final int week = 2131230734;
	}

	public static final class color {
		public static final int red = 2131492909;
	}

	public static final class drawable {
		public static final int back = 2130837551;
		public static final int camera_bg = 2130837655;
		public static final int common_loading_0 = 2130837691;
		public static final int common_loading_1 = 2130837692;
		public static final int common_loading_10 = 2130837693;
		public static final int common_loading_11 = 2130837694;
		public static final int common_loading_2 = 2130837695;
		public static final int common_loading_3 = 2130837696;
		public static final int common_loading_4 = 2130837697;
		public static final int common_loading_5 = 2130837698;
		public static final int common_loading_6 = 2130837699;
		public static final int common_loading_7 = 2130837700;
		public static final int common_loading_8 = 2130837701;
		public static final int common_loading_9 = 2130837702;
		public static final int runing_animation_01 = 2130838067;
		public static final int runing_animation_02 = 2130838068;
		public static final int runing_animation_03 = 2130838069;
		public static final int runing_animation_04 = 2130838070;
		public static final int runing_animation_05 = 2130838071;
		public static final int runing_animation_06 = 2130838072;
		public static final int running_animation = 2130838073;
		public static final int running_animation_black_bg = 2130838074;
		public static final int top_bg = 2130838229;
	}

	public static final class id {
		public static final int base_left_imagebtn = 2131558523;
		public static final int base_progressBar = 2131558952;
		public static final int base_right_btn = 2131558951;
		public static final int base_right_imagebtn = 2131558527;
		public static final int base_titleView_top = 2131558464;
		public static final int camera_img = 2131559067;
		public static final int cancel = 2131559066;
		public static final int container = 2131558708;
		public static final int container_layout = 2131558490;
		public static final int decor_view = 2131558401;
		public static final int iv_waiting_dialog_show = 2131558983;
		public static final int progress = 2131559065;
		public static final int root_view = 2131558534;
		public static final int select_img = 2131559068;
		public static final int text = 2131558702;
		public static final int titleView = 2131558950;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131361792;
		public static final int AppTheme_common = 2131361793;
		public static final int dialog = 2131361808;
		public static final int dialog_window_animation = 2131361810;
		public static final int dialog_with_alpha = 2131361811;
		public static final int listview_style = 2131361813;
	}

	public static final class layout {
		public static final int activity_base_top_title = 2130903051;
		public static final int common_waiting_dialog = 2130903129;
		public static final int base_top_title = 2130903121;
		public static final int fragment_get_img = 2130903146;
		public static final int running_animation_layout = 2130903209;
	}

	public static final class animator {
		public static final int from_the_bottom_up = 2131034114;
		public static final int from_top_to_bottom = 2131034115;
	}

	public static final class string {
		public static final int cancel = 2131165343;
		public static final int photograph = 2131165633;
		public static final int queding = 2131165677;
		public static final int select_image = 2131165747;
		public static final int loading = 2131165574;
		public static final int action_settings = 2131165296;
		public static final int internet_disconnect = 2131165517;
		public static final int read_img_fail = 2131165680;
	}
}
