/*
 * Maps names to int codes that share the upper half 0x7f07. Their lower halves rise strictly in
 * the ASCII order of the names: uppercase sorts before underscore, so chatEditText precedes
 * chatEditText_number, which precedes chat_bottom_layout. Most fields are compile-time constants
 * copied into callers. The rest are blank finals whose values the static block writes on class
 * initialization. The range starts at 0x0006 and has gaps, so the codes cannot be walked by
 * stepping through consecutive numbers.
 */
package app.res;

public final class ViewIds {

	public static final int account_title = 0x7f070006;
	public static final int action_bar = 0x7f070007;
	public static final int action_bar_activity_content = 0x7f070008;
	public static final int action_bar_container = 0x7f070009;
	public static final int action_bar_root = 0x7f07000a;
	public static final int action_bar_spinner = 0x7f07000b;
	public static final int action_bar_subtitle = 0x7f07000c;
	public static final int action_bar_title = 0x7f07000d;
	public static final int action_container = 0x7f07000e;
	public static final int action_context_bar = 0x7f07000f;
	public static final int action_divider = 0x7f070010;
	public static final int action_image = 0x7f070011;
	public static final int action_menu_divider = 0x7f070012;
	public static final int action_menu_presenter = 0x7f070013;
	public static final int action_mode_bar = 0x7f070014;
	public static final int action_mode_bar_stub = 0x7f070015;
	public static final int action_mode_close_button = 0x7f070016;
	public static final int action_text = 0x7f070017;
	public static final int actions = 0x7f070018;
	public static final int activity_chooser_view_content = 0x7f070019;
	public static final int add = 0x7f07001a;
	public static final int alertTitle = 0x7f07001b;
	/**
	 * After alertTitle at 0x001b the sequence resumes at 0x001e, so no field in this class holds
	 * 0x7f07001c or 0x7f07001d.
	 */
	public static final int async = 0x7f07001e;
	public static final int blocking = 0x7f070020;
	public static final int bottom = 0x7f070021;
	/**
	 * btn_comprehensive gets 0x7f070024 in the static block, which places it between bottom
	 * (0x0021) and btn_confrim (0x0025). Because it has no initializer, it is not a constant
	 * expression. It cannot label a switch case, and callers read it from ViewIds at run time.
	 */
	public static final int btn_comprehensive;
	public static final int btn_confrim = 0x7f070025;
	/**
	 * btn_guild through btn_world run from 0x0026 to 0x002b and interleave with the constant
	 * btn_return at 0x0028. Any new value in this stretch has to be checked against both the
	 * declarations and the static block.
	 */
	public static final int btn_guild;
	public static final int btn_private;
	public static final int btn_return = 0x7f070028;
	public static final int btn_system;
	public static final int btn_team;
	public static final int btn_world;
	public static final int btnforgetpassword;
	public static final int buttonPanel = 0x7f07002e;
	/**
	 * The six changepassword_ fields are blank finals assigned 0x0032 to 0x0037 in name order. No
	 * field takes 0x002d, or 0x002f to 0x0031, around buttonPanel.
	 */
	public static final int changepassword_btn_confirm;
	public static final int changepassword_btn_return;
	public static final int changepassword_et_oldpassword;
	public static final int changepassword_et_password;
	public static final int changepassword_et_password_again;
	public static final int changepassword_et_useraccount;
	/**
	 * chatEditText is a blank final at 0x0038, one below the constant chatEditText_number. Only
	 * the constant is copied into callers at compile time.
	 */
	public static final int chatEditText;
	public static final int chatEditText_number = 0x7f070039;
	public static final int chat_bottom_layout = 0x7f07003a;
	public static final int chat_context = 0x7f07003b;
	/**
	 * The blank finals chat_dialog_close_btn (0x003c) and chat_dialog_send_btn (0x003f) bracket
	 * the constants chat_dialog_edit and chat_dialog_insert_btn, so all four still rise in name
	 * order.
	 */
	public static final int chat_dialog_close_btn;
	public static final int chat_dialog_edit = 0x7f07003d;
	public static final int chat_dialog_insert_btn = 0x7f07003e;
	public static final int chat_dialog_send_btn;
	public static final int chat_send_time = 0x7f070040;
	public static final int chat_type = 0x7f070041;
	public static final int checkbox = 0x7f070042;
	public static final int checkbox_save;
	public static final int chronometer = 0x7f070044;
	/**
	 * content jumps to 0x004a after chronometer at 0x0044. No field here holds 0x0045 to 0x0049.
	 */
	public static final int content = 0x7f07004a;
	public static final int contentPanel = 0x7f07004b;
	/**
	 * ctaDefine and ctaReturn take 0x004c and 0x004d from the static block, directly after
	 * contentPanel.
	 */
	public static final int ctaDefine;
	public static final int ctaReturn;
	public static final int custom = 0x7f07004e;
	public static final int customPanel = 0x7f07004f;
	public static final int decor_content_parent = 0x7f070050;
	public static final int default_activity_button = 0x7f070051;
	public static final int denglu;
	public static final int edit_account = 0x7f070054;
	public static final int edit_password = 0x7f070055;
	public static final int edit_query = 0x7f070056;
	public static final int end = 0x7f070057;
	public static final int etID;
	public static final int etName;
	public static final int expand_activities_button = 0x7f07005a;
	public static final int expanded_menu = 0x7f07005b;
	/**
	 * fanhui takes 0x005c, and forever follows at 0x0061.
	 */
	public static final int fanhui;
	public static final int forever = 0x7f070061;
	/**
	 * The six forgetpassword_ blank finals take 0x0062 to 0x0067 in name order.
	 */
	public static final int forgetpassword_btn_confirm;
	public static final int forgetpassword_btn_return;
	public static final int forgetpassword_et_account;
	public static final int forgetpassword_et_idcard;
	public static final int forgetpassword_et_name;
	public static final int forgetpassword_et_password;
	public static final int group_divider = 0x7f070068;
	/**
	 * Drawable also has a field named home, with 0x7f0a0014. Code that static-imports both classes
	 * and uses an unqualified home fails to compile as ambiguous.
	 */
	public static final int home = 0x7f070069;
	public static final int icon = 0x7f07006b;
	public static final int icon_group = 0x7f07006c;
	public static final int image = 0x7f07006e;
	public static final int info = 0x7f07006f;
	public static final int italic = 0x7f070070;
	public static final int left = 0x7f070073;
	public static final int line1 = 0x7f070074;
	public static final int line3 = 0x7f070075;
	public static final int linearLayout1 = 0x7f070076;
	public static final int listMode = 0x7f070077;
	public static final int listView = 0x7f070078;
	public static final int list_item = 0x7f070079;
	public static final int loginEditText = 0x7f07007a;
	public static final int mailEditText = 0x7f07007b;
	public static final int message = 0x7f07007c;
	public static final int multiply = 0x7f07007e;
	public static final int mydialog_center_button = 0x7f07007f;
	public static final int mydialog_left_button = 0x7f070080;
	public static final int mydialog_right_button = 0x7f070081;
	public static final int mydialog_tv_account = 0x7f070082;
	public static final int mydialog_tv_password = 0x7f070083;
	public static final int none = 0x7f070085;
	public static final int normal = 0x7f070086;
	/**
	 * These two blank finals take 0x0087 and 0x0088, right after the constant normal at 0x0086.
	 */
	public static final int normal_input_button;
	public static final int normal_input_edittext;
	public static final int notice_checkBox = 0x7f070089;
	public static final int notice_close_btn = 0x7f07008a;
	public static final int notice_content = 0x7f07008b;
	public static final int notification_background = 0x7f07008c;
	public static final int notification_main_column = 0x7f07008d;
	public static final int notification_main_column_container = 0x7f07008e;
	public static final int parentPanel = 0x7f07008f;
	public static final int password_title = 0x7f070090;
	public static final int progress_circular = 0x7f070097;
	public static final int progress_horizontal = 0x7f070098;
	public static final int radio = 0x7f070099;
	/**
	 * The five registered_ blank finals take 0x009c to 0x00a0. No field holds 0x009a or 0x009b
	 * after radio.
	 */
	public static final int registered_btn_registered;
	public static final int registered_btn_return;
	public static final int registered_et_password;
	public static final int registered_et_password_again;
	public static final int registered_et_username;
	public static final int right = 0x7f0700a1;
	public static final int right_icon = 0x7f0700a2;
	public static final int right_side = 0x7f0700a3;
	public static final int role_name = 0x7f0700a5;
	public static final int screen = 0x7f0700a6;
	public static final int scrollIndicatorDown = 0x7f0700a7;
	public static final int scrollIndicatorUp = 0x7f0700a8;
	public static final int scrollView = 0x7f0700a9;
	public static final int search_badge = 0x7f0700ab;
	public static final int search_bar = 0x7f0700ac;
	public static final int search_button = 0x7f0700ad;
	public static final int search_close_btn = 0x7f0700ae;
	public static final int search_edit_frame = 0x7f0700af;
	public static final int search_go_btn = 0x7f0700b0;
	public static final int search_mag_icon = 0x7f0700b1;
	public static final int search_plate = 0x7f0700b2;
	public static final int search_src_text = 0x7f0700b3;
	public static final int search_voice_btn = 0x7f0700b4;
	public static final int select_dialog_listview = 0x7f0700b5;
	public static final int shortcut = 0x7f0700b6;
	public static final int single_btn_dialog_text_view = 0x7f0700ba;
	public static final int spacer = 0x7f0700bb;
	public static final int split_action_bar = 0x7f0700bc;
	public static final int src_atop = 0x7f0700bd;
	public static final int src_in = 0x7f0700be;
	public static final int src_over = 0x7f0700bf;
	public static final int start = 0x7f0700c0;
	public static final int submenuarrow = 0x7f0700c1;
	public static final int submit_area = 0x7f0700c2;
	public static final int tabMode = 0x7f0700c3;
	public static final int tag_transition_group = 0x7f0700c4;
	public static final int tag_unhandled_key_event_manager = 0x7f0700c5;
	public static final int tag_unhandled_key_listeners = 0x7f0700c6;
	public static final int text = 0x7f0700ca;
	public static final int text2 = 0x7f0700cb;
	public static final int textSpacerNoButtons = 0x7f0700cc;
	public static final int textSpacerNoTitle = 0x7f0700cd;
	public static final int time = 0x7f0700ce;
	public static final int title = 0x7f0700cf;
	public static final int titleDividerNoCustom = 0x7f0700d0;
	public static final int title_template = 0x7f0700d1;
	public static final int top = 0x7f0700d2;
	public static final int topPanel = 0x7f0700d3;
	/**
	 * tvWarning takes 0x00d5, and txt_password and txt_username take 0x00dc and 0x00dd. The codes
	 * between them belong to no field.
	 */
	public static final int tvWarning;
	public static final int txt_password;
	public static final int txt_username;
	public static final int uniform = 0x7f0700de;
	/**
	 * up also exists in Drawable as 0x7f0a0026, so the class prefix decides which number is meant.
	 */
	public static final int up = 0x7f0700df;
	public static final int wrap_content = 0x7f0700e4;
	/**
	 * xiugai (0x00e5) and zhuce (0x00e6) hold the highest codes, after the constant wrap_content
	 * at 0x00e4.
	 */
	public static final int xiugai;
	public static final int zhuce;

	static {
		btn_comprehensive = 0x7f070024;
		btn_guild = 0x7f070026;
		btn_private = 0x7f070027;
		btn_system = 0x7f070029;
		btn_team = 0x7f07002a;
		btn_world = 0x7f07002b;
		btnforgetpassword = 0x7f07002c;
		changepassword_btn_confirm = 0x7f070032;
		changepassword_btn_return = 0x7f070033;
		changepassword_et_oldpassword = 0x7f070034;
		changepassword_et_password = 0x7f070035;
		changepassword_et_password_again = 0x7f070036;
		changepassword_et_useraccount = 0x7f070037;
		chatEditText = 0x7f070038;
		chat_dialog_close_btn = 0x7f07003c;
		chat_dialog_send_btn = 0x7f07003f;
		checkbox_save = 0x7f070043;
		ctaDefine = 0x7f07004c;
		ctaReturn = 0x7f07004d;
		denglu = 0x7f070052;
		etID = 0x7f070058;
		etName = 0x7f070059;
		fanhui = 0x7f07005c;
		forgetpassword_btn_confirm = 0x7f070062;
		forgetpassword_btn_return = 0x7f070063;
		forgetpassword_et_account = 0x7f070064;
		forgetpassword_et_idcard = 0x7f070065;
		forgetpassword_et_name = 0x7f070066;
		forgetpassword_et_password = 0x7f070067;
		normal_input_button = 0x7f070087;
		normal_input_edittext = 0x7f070088;
		registered_btn_registered = 0x7f07009c;
		registered_btn_return = 0x7f07009d;
		registered_et_password = 0x7f07009e;
		registered_et_password_again = 0x7f07009f;
		registered_et_username = 0x7f0700a0;
		tvWarning = 0x7f0700d5;
		txt_password = 0x7f0700dc;
		txt_username = 0x7f0700dd;
		xiugai = 0x7f0700e5;
		zhuce = 0x7f0700e6;
	}
}
