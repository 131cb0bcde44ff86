/*
 * Groups integer resource identifiers into two nested holder classes, one for layouts and one for
 * view ids, with no methods or behavior of their own. Most fields are compile-time constants
 * initialized inline, so Java copies their values into any class that reads them. A few are blank
 * finals set in each holder's static initializer, which makes them ordinary static fields read at
 * run time. Within each holder the values strictly rise in declaration order, and no two names in
 * the same holder share a value.
 */
package com.raldalix.Web;

/**
 * Being final, this class cannot be subclassed, and it declares no fields itself, so callers reach
 * a value through a nested holder, as in AppResources.IdResources.webView.
 */
public final class AppResources {
    /**
     * Every value here lies between 2131361792 and 2131361925, a range that does not overlap the
     * view ids in IdResources, so an equality check cannot confuse a layout value with an id
     * value.
     */
    public static final class LayoutResources {
        /**
         * Lowest layout value; the abc_ entries that follow run with no gaps up to 2131361818,
         * which makes 27 consecutive values.
         */
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_bar_view_list_nav_layout = 2131361794;
        public static final int abc_action_menu_item_layout = 2131361795;
        public static final int abc_action_menu_layout = 2131361796;
        public static final int abc_action_mode_bar = 2131361797;
        public static final int abc_action_mode_close_item_material = 2131361798;
        public static final int abc_activity_chooser_view = 2131361799;
        public static final int abc_activity_chooser_view_list_item = 2131361800;
        public static final int abc_alert_dialog_button_bar_material = 2131361801;
        public static final int abc_alert_dialog_material = 2131361802;
        public static final int abc_alert_dialog_title_material = 2131361803;
        public static final int abc_dialog_title_material = 2131361804;
        public static final int abc_expanded_menu_layout = 2131361805;
        public static final int abc_list_menu_item_checkbox = 2131361806;
        public static final int abc_list_menu_item_icon = 2131361807;
        public static final int abc_list_menu_item_layout = 2131361808;
        public static final int abc_list_menu_item_radio = 2131361809;
        public static final int abc_popup_menu_header_item_layout = 2131361810;
        public static final int abc_popup_menu_item_layout = 2131361811;
        public static final int abc_screen_content_include = 2131361812;
        public static final int abc_screen_simple = 2131361813;
        public static final int abc_screen_simple_overlay_action_mode = 2131361814;
        public static final int abc_screen_toolbar = 2131361815;
        public static final int abc_search_dropdown_item_icons_2line = 2131361816;
        public static final int abc_search_view = 2131361817;
        public static final int abc_select_dialog_material = 2131361818;
        /**
         * Blank final with no value here; the static initializer below assigns 2131361860. That
         * value falls between abc_select_dialog_material at 2131361818 and notification_action at
         * 2131361881, so declaration order still matches ascending value.
         */
        public static final int activity_web;
        /**
         * The notification_ entries are consecutive, from 2131361881 through 2131361895, which
         * makes 15 values.
         */
        public static final int notification_action = 2131361881;
        public static final int notification_action_tombstone = 2131361882;
        public static final int notification_media_action = 2131361883;
        public static final int notification_media_cancel_action = 2131361884;
        public static final int notification_template_big_media = 2131361885;
        public static final int notification_template_big_media_custom = 2131361886;
        public static final int notification_template_big_media_narrow = 2131361887;
        public static final int notification_template_big_media_narrow_custom = 2131361888;
        public static final int notification_template_custom_big = 2131361889;
        public static final int notification_template_icon_group = 2131361890;
        public static final int notification_template_lines_media = 2131361891;
        public static final int notification_template_media = 2131361892;
        public static final int notification_template_media_custom = 2131361893;
        public static final int notification_template_part_chronometer = 2131361894;
        public static final int notification_template_part_time = 2131361895;
        public static final int select_dialog_item_material = 2131361921;
        public static final int select_dialog_multichoice_material = 2131361922;
        public static final int select_dialog_singlechoice_material = 2131361923;
        /**
         * Highest layout value; a new entry placed after it keeps the ascending order only with a
         * larger value.
         */
        public static final int support_simple_spinner_dropdown_item = 2131361925;

        static {
            // Java requires each blank final to be assigned exactly once before this initializer
            // finishes, so removing this line or adding a second assignment fails compilation.
            // Because the value is not a constant expression, activity_web cannot serve as a
            // switch case label, while the inline fields can.
            activity_web = 2131361860;
        }
    }

    /**
     * View id values span 2131230721 to 2131231180 and rise strictly with declaration order, with
     * no value repeated.
     */
    public static final class IdResources {
        /**
         * Lowest id value in this holder.
         */
        public static final int action0 = 2131230721;
        public static final int action_bar = 2131230722;
        public static final int action_bar_activity_content = 2131230723;
        public static final int action_bar_container = 2131230724;
        public static final int action_bar_root = 2131230725;
        public static final int action_bar_spinner = 2131230726;
        public static final int action_bar_subtitle = 2131230727;
        public static final int action_bar_title = 2131230728;
        public static final int action_container = 2131230729;
        public static final int action_context_bar = 2131230730;
        public static final int action_divider = 2131230731;
        public static final int action_image = 2131230732;
        public static final int action_menu_divider = 2131230733;
        public static final int action_menu_presenter = 2131230734;
        public static final int action_mode_bar = 2131230735;
        public static final int action_mode_bar_stub = 2131230736;
        public static final int action_mode_close_button = 2131230737;
        public static final int action_text = 2131230738;
        public static final int actions = 2131230739;
        public static final int activity_chooser_view_content = 2131230741;
        public static final int add = 2131230744;
        public static final int alertTitle = 2131230745;
        public static final int always = 2131230746;
        public static final int beginning = 2131230753;
        public static final int big = 2131230755;
        public static final int bottom = 2131230756;
        public static final int buttonPanel = 2131230773;
        public static final int cancel_action = 2131230774;
        public static final int checkbox = 2131230778;
        public static final int chronometer = 2131230779;
        public static final int collapseActionView = 2131230780;
        public static final int contentPanel = 2131230781;
        public static final int custom = 2131230783;
        public static final int customPanel = 2131230784;
        public static final int decor_content_parent = 2131230785;
        public static final int default_activity_button = 2131230786;
        public static final int disableHome = 2131230788;
        public static final int edit_query = 2131230792;
        public static final int end = 2131230793;
        public static final int end_padder = 2131230794;
        public static final int expand_activities_button = 2131230809;
        public static final int expanded_menu = 2131230810;
        public static final int higher = 2131230813;
        public static final int home = 2131230814;
        public static final int homeAsUp = 2131230815;
        public static final int icon = 2131230817;
        public static final int icon_group = 2131230818;
        /**
         * Blank final set in the static block to 2131230819, between icon_group at 2131230818 and
         * ifRoom at 2131230820, so it keeps the ascending sequence without a gap on either side.
         */
        public static final int id_back;
        public static final int ifRoom = 2131230820;
        public static final int image = 2131230821;
        public static final int info = 2131230881;
        public static final int invisible = 2131230882;
        public static final int item_touch_helper_previous_elevation = 2131230884;
        public static final int line1 = 2131230932;
        public static final int line3 = 2131230933;
        public static final int listMode = 2131230935;
        public static final int list_item = 2131230937;
        public static final int media_actions = 2131230939;
        public static final int middle = 2131230940;
        public static final int multiply = 2131230941;
        public static final int never = 2131230942;
        public static final int none = 2131230943;
        public static final int normal = 2131230944;
        public static final int notification_background = 2131230945;
        public static final int notification_main_column = 2131230946;
        public static final int notification_main_column_container = 2131230947;
        public static final int parentPanel = 2131230949;
        public static final int progress_circular = 2131230956;
        public static final int progress_horizontal = 2131230957;
        /**
         * Blank final set in the static block to 2131230958, one above progress_horizontal at
         * 2131230957 and below radio at 2131230961.
         */
        public static final int progress_loading;
        public static final int radio = 2131230961;
        public static final int right_icon = 2131230982;
        public static final int right_side = 2131230983;
        public static final int screen = 2131230988;
        public static final int scrollIndicatorDown = 2131230989;
        public static final int scrollIndicatorUp = 2131230990;
        public static final int scrollView = 2131230991;
        public static final int search_badge = 2131230992;
        public static final int search_bar = 2131230993;
        public static final int search_button = 2131230994;
        public static final int search_close_btn = 2131230995;
        public static final int search_edit_frame = 2131230996;
        public static final int search_go_btn = 2131230997;
        public static final int search_mag_icon = 2131230998;
        public static final int search_plate = 2131230999;
        public static final int search_src_text = 2131231000;
        public static final int search_voice_btn = 2131231001;
        public static final int select_dialog_listview = 2131231002;
        public static final int shortcut = 2131231003;
        public static final int showCustom = 2131231004;
        public static final int showHome = 2131231005;
        public static final int showTitle = 2131231006;
        public static final int spacer = 2131231007;
        public static final int split_action_bar = 2131231008;
        public static final int src_atop = 2131231009;
        public static final int src_in = 2131231010;
        public static final int src_over = 2131231011;
        public static final int status_bar_latest_event_content = 2131231012;
        public static final int submenuarrow = 2131231013;
        public static final int submit_area = 2131231014;
        public static final int tabMode = 2131231021;
        public static final int text = 2131231022;
        public static final int text2 = 2131231023;
        public static final int textSpacerNoButtons = 2131231024;
        public static final int textSpacerNoTitle = 2131231025;
        public static final int time = 2131231029;
        public static final int title = 2131231030;
        public static final int titleDividerNoCustom = 2131231031;
        public static final int title_template = 2131231036;
        public static final int toolbar = 2131231038;
        /**
         * Blank final set in the static block to 2131231039, between toolbar at 2131231038 and top
         * at 2131231040.
         */
        public static final int toolbar_title;
        public static final int top = 2131231040;
        public static final int topPanel = 2131231041;
        public static final int up = 2131231161;
        public static final int useLogo = 2131231162;
        public static final int visible = 2131231172;
        /**
         * Blank final set in the static block to 2131231175, between visible at 2131231172 and
         * withText at 2131231179.
         */
        public static final int webView;
        public static final int withText = 2131231179;
        /**
         * Highest id value; a new entry placed after it keeps the ascending order only with a
         * larger value.
         */
        public static final int wrap_content = 2131231180;

        static {
            // These four fields are not compile-time constants, so another class reads them from
            // IdResources at run time instead of copying the value into its own code. That first
            // read causes Java to initialize IdResources, which runs this block before the value
            // is returned. None of them can be a switch case label or an annotation element value.
            id_back = 2131230819;
            // Each of the four assignments must happen exactly once here; a second assignment or a
            // missing one is a compile error for a blank static final.
            progress_loading = 2131230958;
            // Only this line sets the value of toolbar_title, so changing it here is enough to
            // change what every reader gets, and no other class needs recompiling.
            toolbar_title = 2131231039;
            // Only this line sets the value of webView, so editing it changes what all readers see
            // at run time without recompiling them, unlike the inline constants above.
            webView = 2131231175;
        }
    }
}
