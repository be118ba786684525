/*
 * Maps names to int codes under the shared upper half 0x7f09, with lower halves rising in ASCII
 * name order from 0x0000 to 0x0039. Most fields are compile-time constants that javac copies into
 * callers. The seven declared without an initializer are blank finals that the static block
 * assigns when the class is initialized, so callers read those at run time.
 */
package app.res;

public final class LayoutIds {

	public static final int abc_action_bar_title_item = 0x7f090000;
	public static final int abc_action_bar_up_container = 0x7f090001;
	public static final int abc_action_menu_item_layout = 0x7f090002;
	public static final int abc_action_menu_layout = 0x7f090003;
	public static final int abc_action_mode_bar = 0x7f090004;
	public static final int abc_action_mode_close_item_material = 0x7f090005;
	public static final int abc_activity_chooser_view = 0x7f090006;
	public static final int abc_activity_chooser_view_list_item = 0x7f090007;
	public static final int abc_alert_dialog_button_bar_material = 0x7f090008;
	public static final int abc_alert_dialog_material = 0x7f090009;
	public static final int abc_alert_dialog_title_material = 0x7f09000a;
	public static final int abc_cascading_menu_item_layout = 0x7f09000b;
	public static final int abc_dialog_title_material = 0x7f09000c;
	public static final int abc_expanded_menu_layout = 0x7f09000d;
	public static final int abc_list_menu_item_checkbox = 0x7f09000e;
	public static final int abc_list_menu_item_icon = 0x7f09000f;
	public static final int abc_list_menu_item_layout = 0x7f090010;
	public static final int abc_list_menu_item_radio = 0x7f090011;
	public static final int abc_popup_menu_header_item_layout = 0x7f090012;
	public static final int abc_popup_menu_item_layout = 0x7f090013;
	public static final int abc_screen_content_include = 0x7f090014;
	public static final int abc_screen_simple = 0x7f090015;
	public static final int abc_screen_simple_overlay_action_mode = 0x7f090016;
	public static final int abc_screen_toolbar = 0x7f090017;
	public static final int abc_search_dropdown_item_icons_2line = 0x7f090018;
	public static final int abc_search_view = 0x7f090019;
	public static final int abc_select_dialog_material = 0x7f09001a;
	public static final int abc_tooltip = 0x7f09001b;
	/**
	 * bottom_edit, certification and changepassword are blank finals. They are not constant
	 * expressions, so they cannot label a switch case, and the static block must assign each
	 * exactly once or the class will not compile.
	 */
	public static final int bottom_edit;
	public static final int certification;
	public static final int changepassword;
	public static final int chat_block = 0x7f09001f;
	public static final int chatdialog = 0x7f090020;
	public static final int chatinput;
	public static final int dialog_golbal = 0x7f090022;
	/**
	 * forgetpassword gets 0x7f090023 and login gets 0x7f090026 in the static block. No field here
	 * holds 0x7f090024 or 0x7f090025, so the codes are not contiguous.
	 */
	public static final int forgetpassword;
	public static final int login;
	public static final int login_screen = 0x7f090027;
	public static final int logininput = 0x7f090028;
	public static final int mailinput = 0x7f090029;
	public static final int main = 0x7f09002a;
	public static final int notice = 0x7f09002b;
	public static final int notification_action = 0x7f09002c;
	public static final int notification_action_tombstone = 0x7f09002d;
	public static final int notification_template_custom_big = 0x7f09002e;
	public static final int notification_template_icon_group = 0x7f09002f;
	public static final int notification_template_part_chronometer = 0x7f090030;
	public static final int notification_template_part_time = 0x7f090031;
	/**
	 * registered is assigned 0x7f090033, and the next declared value is 0x7f090035. That leaves
	 * 0x7f090032 and 0x7f090034 held by no field.
	 */
	public static final int registered;
	public static final int select_dialog_item_material = 0x7f090035;
	public static final int select_dialog_multichoice_material = 0x7f090036;
	public static final int select_dialog_singlechoice_material = 0x7f090037;
	public static final int single_btn_dialog = 0x7f090038;
	public static final int support_simple_spinner_dropdown_item = 0x7f090039;

	static {
		bottom_edit = 0x7f09001c;
		certification = 0x7f09001d;
		changepassword = 0x7f09001e;
		chatinput = 0x7f090021;
		forgetpassword = 0x7f090023;
		login = 0x7f090026;
		registered = 0x7f090033;
	}
}
