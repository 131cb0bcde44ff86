/*
 * Groups integer identifiers into three nested holder classes, Drawable, Id and Layout, each a set
 * of public static final int fields with no methods. Most fields get a hexadecimal literal in
 * their declaration, which makes them compile-time constants. A few are left blank and are
 * assigned in a static initializer block at the end of their holder. Callers read values by
 * qualified name, such as ResourceIds.Id.viewPager. Nothing here changes after class
 * initialization, and no calls need to happen in any set order.
 */
package com.raldalix.PhotoView;

/**
 * Declared final so no class can extend it; it has no fields of its own, so every lookup goes
 * through one of the nested holders.
 */
public final class ResourceIds {

    /**
     * Every value in this holder has 0x7f07 as its high 16 bits, and values rise in declaration
     * order from 0x7f070000. Gaps such as the jump from 0x7f070052 to 0x7f0700da show that the low
     * half is not a running count of the fields declared here.
     */
    public static final class Drawable
    {
        /**
         * A constant variable: as a static final field with a literal initializer, its value
         * 0x7f070000 is copied by javac into each class that reads it. Changing the value here
         * therefore has no effect on those classes until they are recompiled as well.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070000;
        public static final int abc_action_bar_item_background_material = 0x7f070001;
        public static final int abc_btn_borderless_material = 0x7f070002;
        public static final int abc_btn_check_material = 0x7f070003;
        public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070004;
        public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070005;
        public static final int abc_btn_colored_material = 0x7f070006;
        public static final int abc_btn_default_mtrl_shape = 0x7f070007;
        public static final int abc_btn_radio_material = 0x7f070008;
        public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070009;
        public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07000a;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000b;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000c;
        public static final int abc_cab_background_internal_bg = 0x7f07000d;
        public static final int abc_cab_background_top_material = 0x7f07000e;
        public static final int abc_cab_background_top_mtrl_alpha = 0x7f07000f;
        public static final int abc_control_background_material = 0x7f070010;
        public static final int abc_dialog_material_background = 0x7f070011;
        public static final int abc_edit_text_material = 0x7f070012;
        public static final int abc_ic_ab_back_material = 0x7f070013;
        public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070014;
        public static final int abc_ic_clear_material = 0x7f070015;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070016;
        public static final int abc_ic_go_search_api_material = 0x7f070017;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070018;
        public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070019;
        public static final int abc_ic_menu_overflow_material = 0x7f07001a;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07001b;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07001c;
        public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07001d;
        public static final int abc_ic_search_api_material = 0x7f07001e;
        public static final int abc_ic_star_black_16dp = 0x7f07001f;
        public static final int abc_ic_star_black_36dp = 0x7f070020;
        public static final int abc_ic_star_black_48dp = 0x7f070021;
        public static final int abc_ic_star_half_black_16dp = 0x7f070022;
        public static final int abc_ic_star_half_black_36dp = 0x7f070023;
        public static final int abc_ic_star_half_black_48dp = 0x7f070024;
        public static final int abc_ic_voice_search_api_material = 0x7f070025;
        public static final int abc_item_background_holo_dark = 0x7f070026;
        public static final int abc_item_background_holo_light = 0x7f070027;
        public static final int abc_list_divider_mtrl_alpha = 0x7f070028;
        public static final int abc_list_focused_holo = 0x7f070029;
        public static final int abc_list_longpressed_holo = 0x7f07002a;
        public static final int abc_list_pressed_holo_dark = 0x7f07002b;
        public static final int abc_list_pressed_holo_light = 0x7f07002c;
        public static final int abc_list_selector_background_transition_holo_dark = 0x7f07002d;
        public static final int abc_list_selector_background_transition_holo_light = 0x7f07002e;
        public static final int abc_list_selector_disabled_holo_dark = 0x7f07002f;
        public static final int abc_list_selector_disabled_holo_light = 0x7f070030;
        public static final int abc_list_selector_holo_dark = 0x7f070031;
        public static final int abc_list_selector_holo_light = 0x7f070032;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070033;
        public static final int abc_popup_background_mtrl_mult = 0x7f070034;
        public static final int abc_ratingbar_indicator_material = 0x7f070035;
        public static final int abc_ratingbar_material = 0x7f070036;
        public static final int abc_ratingbar_small_material = 0x7f070037;
        public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070038;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070039;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003a;
        public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003b;
        public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003c;
        public static final int abc_seekbar_thumb_material = 0x7f07003d;
        public static final int abc_seekbar_tick_mark_material = 0x7f07003e;
        public static final int abc_seekbar_track_material = 0x7f07003f;
        public static final int abc_spinner_mtrl_am_alpha = 0x7f070040;
        public static final int abc_spinner_textfield_background_material = 0x7f070041;
        public static final int abc_switch_thumb_material = 0x7f070042;
        public static final int abc_switch_track_mtrl_alpha = 0x7f070043;
        public static final int abc_tab_indicator_material = 0x7f070044;
        public static final int abc_tab_indicator_mtrl_alpha = 0x7f070045;
        public static final int abc_text_cursor_material = 0x7f070046;
        public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070047;
        public static final int abc_text_select_handle_left_mtrl_light = 0x7f070048;
        public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070049;
        public static final int abc_text_select_handle_middle_mtrl_light = 0x7f07004a;
        public static final int abc_text_select_handle_right_mtrl_dark = 0x7f07004b;
        public static final int abc_text_select_handle_right_mtrl_light = 0x7f07004c;
        public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004d;
        public static final int abc_textfield_default_mtrl_alpha = 0x7f07004e;
        public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07004f;
        public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070050;
        public static final int abc_textfield_search_material = 0x7f070051;
        /**
         * Ends the unbroken run that began at 0x7f070000: the 83 values from there to 0x7f070052
         * have no gaps, so any new literal chosen inside that range would duplicate an existing
         * field's value.
         */
        public static final int abc_vector_test = 0x7f070052;
        /**
         * Declared with no initializer, so it is a blank final rather than a constant expression;
         * its value 0x7f0700da comes from the static block below. Reads of it happen at run time,
         * and a read from another class first initializes Drawable. Unlike its literal-initialized
         * neighbours, it cannot appear as a switch case label.
         */
        public static final int com_raldalix_photo_img_fail_load;
        /**
         * Its value is one above the 0x7f0700da assigned to com_raldalix_photo_img_fail_load in
         * the static block, so declaration order still matches numeric order even though that
         * field's value is set elsewhere.
         */
        public static final int com_raldalix_photo_white_down_icon = 0x7f0700db;
        public static final int common_ripple_bg = 0x7f0700dd;
        public static final int common_ripple_round_bg = 0x7f0700de;
        public static final int menu_three_point = 0x7f070118;
        /**
         * From here through notify_panel_notification_icon_bg, the twelve values run without gaps
         * from 0x7f07012a to 0x7f070135. A field added inside this run with a new literal must
         * avoid all twelve.
         */
        public static final int notification_action_background = 0x7f07012a;
        public static final int notification_bg = 0x7f07012b;
        public static final int notification_bg_low = 0x7f07012c;
        public static final int notification_bg_low_normal = 0x7f07012d;
        public static final int notification_bg_low_pressed = 0x7f07012e;
        public static final int notification_bg_normal = 0x7f07012f;
        public static final int notification_bg_normal_pressed = 0x7f070130;
        public static final int notification_icon_background = 0x7f070131;
        public static final int notification_template_icon_bg = 0x7f070132;
        public static final int notification_template_icon_low_bg = 0x7f070133;
        public static final int notification_tile_bg = 0x7f070134;
        public static final int notify_panel_notification_icon_bg = 0x7f070135;
        public static final int touch_bg = 0x7f07018f;
        public static final int touch_round_bg = 0x7f070190;
        public static final int white_arrow_left = 0x7f0701a3;
        /**
         * The highest value in Drawable, 0x7f0701a4. Two names sharing one value could not be told
         * apart by code that compares these ints, so each new literal must differ from every value
         * above.
         */
        public static final int white_close = 0x7f0701a4;

        static {
            // Runs once, when Drawable is first initialized, for example on the first outside read
            // of com_raldalix_photo_img_fail_load. Reading only the literal constants does not
            // trigger it, because javac inlines them. The compiler requires the blank final to be
            // assigned exactly once here, so deleting this line or adding a second assignment is a
            // compile error.
            com_raldalix_photo_img_fail_load = 0x7f0700da;
        }
    }

    /**
     * Values here have 0x7f08 as their high half and rise in declaration order from 0x7f080001.
     * The seven blank finals are declared at the positions their later-assigned values would
     * occupy, so source order and numeric order agree across the whole holder.
     */
    public static final class Id
    {
        /**
         * Starts at a low half of 0x0001, unlike Drawable and Layout, whose first entries have a
         * low half of zero. The run from here to actions at 0x7f080013 has no gaps.
         */
        public static final int action0 = 0x7f080001;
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
        /**
         * Shares its simple name with Layout.activity_photo_view but holds a different value:
         * 0x7f080017 here against 0x7f0a0035 there. The holder prefix in a reference decides which
         * one is read, and static imports of both would clash.
         */
        public static final int activity_photo_view = 0x7f080017;
        public static final int add = 0x7f080018;
        public static final int alertTitle = 0x7f080019;
        public static final int always = 0x7f08001a;
        public static final int beginning = 0x7f080021;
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
        /**
         * One of seven blank finals in Id, all assigned in the static block at the end of this
         * class. A read from another class first completes Id's initialization, which runs that
         * block, so outside code sees 0x7f080068.
         */
        public static final int imgBack;
        public static final int imgDownload;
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
        /**
         * Blank final assigned 0x7f0800e7, which falls between parentPanel at 0x7f0800e5 and
         * progressBar at 0x7f0800ea, matching where it is declared.
         */
        public static final int photoView;
        public static final int progressBar;
        public static final int progress_circular = 0x7f0800ec;
        public static final int progress_horizontal = 0x7f0800ed;
        public static final int radio = 0x7f0800f1;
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
         * Assigned 0x7f08015c in the static block. txtTitle gets the next value, 0x7f08015d, and
         * both sit after topPanel at 0x7f080141.
         */
        public static final int txtPagerIndex;
        public static final int txtTitle;
        public static final int up = 0x7f0801b9;
        public static final int useLogo = 0x7f0801ba;
        public static final int viewPager;
        public static final int visible = 0x7f0801c4;
        public static final int withText = 0x7f0801cb;
        /**
         * The highest value in Id, 0x7f0801cc. Any new literal added to this holder must differ
         * from every value above, including the seven assigned in the block below.
         */
        public static final int wrap_content = 0x7f0801cc;

        static {
            // Assigns the seven blank finals declared above, each exactly once as the compiler
            // requires. Because these fields are not constant expressions, classes that read them
            // pick up a changed value here without being recompiled, which does not hold for the
            // literal-initialized fields.
            imgBack = 0x7f080068;
            imgDownload = 0x7f080069;
            photoView = 0x7f0800e7;
            progressBar = 0x7f0800ea;
            txtPagerIndex = 0x7f08015c;
            txtTitle = 0x7f08015d;
            // viewPager gets 0x7f0801bd. That places it between useLogo at 0x7f0801ba and visible
            // at 0x7f0801c4, the same position it has in the declaration list.
            viewPager = 0x7f0801bd;
        }
    }

    /**
     * Values here have 0x7f0a as their high half and rise in declaration order from 0x7f0a0000.
     * Two entries are blank finals filled in by the static block at the end of this holder.
     */
    public static final class Layout
    {
        public static final int abc_action_bar_title_item = 0x7f0a0000;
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
         * Blank final, set to 0x7f0a0035 in the static block below. Id also has a field with this
         * name but a different value, so callers must qualify it as Layout.activity_photo_view.
         */
        public static final int activity_photo_view;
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
        /**
         * Blank final assigned 0x7f0a0068 below, one more than notification_template_part_time at
         * 0x7f0a0067, so its declared position matches its numeric order.
         */
        public static final int pager_photo_view;
        public static final int select_dialog_item_material = 0x7f0a0081;
        public static final int select_dialog_multichoice_material = 0x7f0a0082;
        public static final int select_dialog_singlechoice_material = 0x7f0a0083;
        /**
         * The last and highest Layout value. It skips 0x7f0a0084, and earlier gaps exist too, so
         * code must not derive one identifier from another by adding an offset.
         */
        public static final int support_simple_spinner_dropdown_item = 0x7f0a0085;

        static {
            // Runs on the first initialization of Layout, which a read of either blank final from
            // another class triggers, while reads of the inlined constants do not. Each of these
            // two assignments is required exactly once for the class to compile.
            activity_photo_view = 0x7f0a0035;
            pager_photo_view = 0x7f0a0068;
        }
    }
}
