/*
 * Holds Android resource ids as int constants, which ScanActivity passes to setContentView and
 * findViewById. Two static nested classes group them: LayoutIds holds layout ids, all sharing the
 * high 16 bits 0x7f0a, and ViewIds holds view ids, all sharing 0x7f08. Each value has to equal the
 * id the resource build assigned to that name, because the lookups go by number alone.
 * ScanActivity reads activity_scan and four view ids.
 */
package com.raldalix.QrCode;

/**
 * Acts only as a namespace: every member is a static nested class of int constants.
 */
public final class ResourceIds
{

	/**
	 * Layout ids; the top byte 0x7f is the package id Android gives an app's own resources, and
	 * 0x0a is shared by every entry here, so only the low 16 bits tell these entries apart.
	 */
	public static final class LayoutIds
	{
		/**
		 * Passed to setContentView in ScanActivity.onCreate; a value that matches no built layout
		 * makes that call throw Resources.NotFoundException, and one that matches another layout
		 * inflates the wrong screen.
		 */
		public static final int activity_scan = 0x7f0a0039;

		/** Other layout resources */
		public static final int abc_action_bar_title_item = 0x7f0a0000;
		/**
		 * In both nested classes, values rise as the names go up in ASCII order, with gaps;
		 * activity_scan's 0x0039 falls in the gap between abc_select_dialog_material 0x001a and
		 * notification_action 0x0059, just where its name sorts.
		 */
		public static final int abc_action_bar_up_container = 0x7f0a0001;
		public static final int abc_action_bar_view_list_nav_layout = 0x7f0a0002;
		public static final int abc_action_menu_item_layout = 0x7f0a0003;
		public static final int abc_action_menu_layout = 0x7f0a0004;
		public static final int abc_action_mode_bar = 0x7f0a0005;
		public static final int abc_action_mode_close_item_material = 0x7f0a0006;
		public static final int abc_activity_chooser_view = 0x7f0a0007;
		public static final int abc_activity_chooser_view_list_item = 0x7f0a0008;
		public static final int abc_alert_dialog_button_bar_material = 0x7f0a0009;
		public static final int abc_alert_dialog_material = 0x7f0a000a;
		public static final int abc_alert_dialog_title_material = 0x7f0a000b;
		public static final int abc_dialog_title_material = 0x7f0a000c;
		public static final int abc_expanded_menu_layout = 0x7f0a000d;
		public static final int abc_list_menu_item_checkbox = 0x7f0a000e;
		public static final int abc_list_menu_item_icon = 0x7f0a000f;
		public static final int abc_list_menu_item_layout = 0x7f0a0010;
		public static final int abc_list_menu_item_radio = 0x7f0a0011;
		public static final int abc_popup_menu_header_item_layout = 0x7f0a0012;
		public static final int abc_popup_menu_item_layout = 0x7f0a0013;
		public static final int abc_screen_content_include = 0x7f0a0014;
		public static final int abc_screen_simple = 0x7f0a0015;
		public static final int abc_screen_simple_overlay_action_mode = 0x7f0a0016;
		public static final int abc_screen_toolbar = 0x7f0a0017;
		public static final int abc_search_dropdown_item_icons_2line = 0x7f0a0018;
		public static final int abc_search_view = 0x7f0a0019;
		public static final int abc_select_dialog_material = 0x7f0a001a;
		/**
		 * Contiguous run 0x7f0a0059 through 0x7f0a0067, one step for each name, in the same name
		 * order as the rest of the list.
		 */
		public static final int notification_action = 0x7f0a0059;
		public static final int notification_action_tombstone = 0x7f0a005a;
		public static final int notification_media_action = 0x7f0a005b;
		public static final int notification_media_cancel_action = 0x7f0a005c;
		public static final int notification_template_big_media = 0x7f0a005d;
		public static final int notification_template_big_media_custom = 0x7f0a005e;
		public static final int notification_template_big_media_narrow = 0x7f0a005f;
		public static final int notification_template_big_media_narrow_custom = 0x7f0a0060;
		public static final int notification_template_custom_big = 0x7f0a0061;
		public static final int notification_template_icon_group = 0x7f0a0062;
		public static final int notification_template_lines_media = 0x7f0a0063;
		public static final int notification_template_media = 0x7f0a0064;
		public static final int notification_template_media_custom = 0x7f0a0065;
		public static final int notification_template_part_chronometer = 0x7f0a0066;
		public static final int notification_template_part_time = 0x7f0a0067;
		public static final int select_dialog_item_material = 0x7f0a0081;
		public static final int select_dialog_multichoice_material = 0x7f0a0082;
		public static final int select_dialog_singlechoice_material = 0x7f0a0083;
		/**
		 * Largest layout value listed, 0x7f0a0085; two names sharing one value would load the same
		 * layout.
		 */
		public static final int support_simple_spinner_dropdown_item = 0x7f0a0085;
	}

	/**
	 * View ids; their 0x7f08 high half differs from the 0x7f0a of LayoutIds, so no view id here
	 * equals a layout id.
	 */
	public static final class ViewIds
	{
		/**
		 * Cast to Button in ScanActivity.onCreate, so the view with this id must be a Button or
		 * the cast throws ClassCastException; an id absent from the layout makes findViewById
		 * return null and the later setOnClickListener call fail.
		 */
		public static final int btn_back = 0x7f080026;
		/**
		 * Gets the same listener as btn_back, so tapping either the arrow or the button ends in
		 * onBackPressed.
		 */
		public static final int img_arrow_back = 0x7f080078;
		/**
		 * Cast to TextView and filled from the SCAN_TITLE extra, or the default title when that
		 * key is absent.
		 */
		public static final int txt_title = 0x7f0801aa;
		/**
		 * Cast to ZXingView, so the layout's view with this id must be that class or a subclass;
		 * the activity then registers itself as its delegate.
		 */
		public static final int zxingview = 0x7f0801d1;

		/** Other view ids */
		public static final int action0 = 0x7f080001;
		/**
		 * The four ids above fit the same order: image 0x7f080065, img_arrow_back 0x7f080078, info
		 * 0x7f0800a1; uppercase sorts before underscore, so listMode 0x7f0800d7 comes before
		 * list_item 0x7f0800d9.
		 */
		public static final int action_bar = 0x7f080002;
		public static final int action_bar_activity_content = 0x7f080003;
		public static final int action_bar_container = 0x7f080004;
		public static final int action_bar_root = 0x7f080005;
		public static final int action_bar_spinner = 0x7f080006;
		public static final int action_bar_subtitle = 0x7f080007;
		public static final int action_bar_title = 0x7f080008;
		public static final int action_container = 0x7f080009;
		public static final int action_context_bar = 0x7f08000a;
		public static final int action_divider = 0x7f08000b;
		public static final int action_image = 0x7f08000c;
		public static final int action_menu_divider = 0x7f08000d;
		public static final int action_menu_presenter = 0x7f08000e;
		public static final int action_mode_bar = 0x7f08000f;
		public static final int action_mode_bar_stub = 0x7f080010;
		public static final int action_mode_close_button = 0x7f080011;
		public static final int action_text = 0x7f080012;
		public static final int actions = 0x7f080013;
		public static final int activity_chooser_view_content = 0x7f080015;
		public static final int add = 0x7f080018;
		public static final int alertTitle = 0x7f080019;
		public static final int always = 0x7f08001a;
		public static final int beginning = 0x7f080021;
		public static final int bgaqrcode_camera_preview = 0x7f080022;
		public static final int big = 0x7f080023;
		public static final int bottom = 0x7f080024;
		public static final int buttonPanel = 0x7f080035;
		public static final int cancel_action = 0x7f080036;
		public static final int checkbox = 0x7f08003a;
		public static final int chronometer = 0x7f08003b;
		public static final int collapseActionView = 0x7f08003c;
		public static final int contentPanel = 0x7f08003d;
		public static final int custom = 0x7f08003f;
		public static final int customPanel = 0x7f080040;
		public static final int decor_content_parent = 0x7f080041;
		public static final int default_activity_button = 0x7f080042;
		public static final int disableHome = 0x7f080044;
		public static final int edit_query = 0x7f080048;
		public static final int end = 0x7f080049;
		public static final int end_padder = 0x7f08004a;
		public static final int expand_activities_button = 0x7f080059;
		public static final int expanded_menu = 0x7f08005a;
		public static final int higher = 0x7f08005d;
		public static final int home = 0x7f08005e;
		public static final int homeAsUp = 0x7f08005f;
		public static final int icon = 0x7f080061;
		public static final int icon_group = 0x7f080062;
		public static final int ifRoom = 0x7f080064;
		public static final int image = 0x7f080065;
		public static final int info = 0x7f0800a1;
		public static final int invisible = 0x7f0800a2;
		public static final int item_touch_helper_previous_elevation = 0x7f0800a4;
		public static final int line1 = 0x7f0800d4;
		public static final int line3 = 0x7f0800d5;
		public static final int listMode = 0x7f0800d7;
		public static final int list_item = 0x7f0800d9;
		public static final int media_actions = 0x7f0800db;
		public static final int middle = 0x7f0800dc;
		public static final int multiply = 0x7f0800dd;
		public static final int never = 0x7f0800de;
		public static final int none = 0x7f0800df;
		public static final int normal = 0x7f0800e0;
		public static final int notification_background = 0x7f0800e1;
		public static final int notification_main_column = 0x7f0800e2;
		public static final int notification_main_column_container = 0x7f0800e3;
		public static final int parentPanel = 0x7f0800e5;
		public static final int progress_circular = 0x7f0800ec;
		public static final int progress_horizontal = 0x7f0800ed;
		public static final int radio = 0x7f0800f1;
		public static final int relativeLayout10 = 0x7f080102;
		public static final int right_icon = 0x7f080106;
		public static final int right_side = 0x7f080107;
		public static final int screen = 0x7f08010c;
		public static final int scrollIndicatorDown = 0x7f08010d;
		public static final int scrollIndicatorUp = 0x7f08010e;
		public static final int scrollView = 0x7f08010f;
		public static final int search_badge = 0x7f080110;
		public static final int search_bar = 0x7f080111;
		public static final int search_button = 0x7f080112;
		public static final int search_close_btn = 0x7f080113;
		public static final int search_edit_frame = 0x7f080114;
		public static final int search_go_btn = 0x7f080115;
		public static final int search_mag_icon = 0x7f080116;
		public static final int search_plate = 0x7f080117;
		public static final int search_src_text = 0x7f080118;
		public static final int search_voice_btn = 0x7f080119;
		public static final int select_dialog_listview = 0x7f08011a;
		public static final int shortcut = 0x7f08011b;
		public static final int showCustom = 0x7f08011c;
		public static final int showHome = 0x7f08011d;
		public static final int showTitle = 0x7f08011e;
		public static final int spacer = 0x7f08011f;
		public static final int split_action_bar = 0x7f080120;
		public static final int src_atop = 0x7f080121;
		public static final int src_in = 0x7f080122;
		public static final int src_over = 0x7f080123;
		public static final int status_bar_latest_event_content = 0x7f080124;
		public static final int submenuarrow = 0x7f080125;
		public static final int submit_area = 0x7f080126;
		public static final int tabMode = 0x7f08012d;
		public static final int text = 0x7f08012e;
		public static final int text2 = 0x7f08012f;
		public static final int textSpacerNoButtons = 0x7f080130;
		public static final int textSpacerNoTitle = 0x7f080131;
		public static final int time = 0x7f080135;
		public static final int title = 0x7f080136;
		public static final int titleDividerNoCustom = 0x7f080137;
		public static final int title_template = 0x7f08013c;
		public static final int top = 0x7f080140;
		public static final int topPanel = 0x7f080141;
		/**
		 * The gap from topPanel 0x7f080141 to up 0x7f0801b9 contains txt_title 0x7f0801aa from the
		 * group above.
		 */
		public static final int up = 0x7f0801b9;
		public static final int useLogo = 0x7f0801ba;
		public static final int visible = 0x7f0801c4;
		public static final int withText = 0x7f0801cb;
		/**
		 * Highest value in this list; zxingview 0x7f0801d1 above is the largest view id in the
		 * class.
		 */
		public static final int wrap_content = 0x7f0801cc;
	}
}
