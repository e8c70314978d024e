/*
 * Holds a fixed table of named int identifiers that other code reads as ResourceIds.name when it
 * needs an id. Most fields are compile-time constants, so javac copies their literal values into
 * each class that reads them. The rest are blank finals that the static block at the end of the
 * class assigns once, during class initialization, so readers fetch those from this class at run
 * time. No value is computed and nothing can change after initialization. The JVM runs the static
 * block before any other class can read a blank final.
 */
package app.resources;

/**
 * Declared final so it cannot be subclassed, and every member is static, so callers never need an
 * instance. Each name maps to exactly one int. In the values checked below, the numbers rise in
 * the ASCII order of the names. That holds for numeric order only, not for the order of
 * declarations in this file, and the numbers are not contiguous. Code that needs an id should name
 * its field instead of deriving the number from another field.
 */
public final class ResourceIds {
  /**
   * Names starting with uppercase letters get the lowest values here because 'B' through 'T' sort
   * before '_' and all lowercase letters in ASCII. Worked example: BOTTOM_END is 2131296257 and
   * BOTTOM_START is 2131296258, since 'E' sorts before 'S'. The run ends with TOP_START at
   * 2131296269, just below _card_layout at 2131296270.
   */
  public static final int BOTTOM_END = 2131296257;
  public static final int BOTTOM_START = 2131296258;
  /**
   * NO_DEBUG jumps from 2131296258 to 2131296262, so the uppercase run skips values. For example,
   * BOTTOM_START plus one, 2131296259, does not name any field declared here. That is why an id
   * cannot be reached from a neighbouring name by arithmetic.
   */
  public static final int NO_DEBUG = 2131296262;
  public static final int SHOW_ALL = 2131296264;
  public static final int SHOW_PATH = 2131296265;
  public static final int SHOW_PROGRESS = 2131296266;
  public static final int TOP_END = 2131296268;
  public static final int TOP_START = 2131296269;

  /**
   * Blank final, assigned 2131296270 in the static block. The leading underscore sorts after the
   * uppercase names and before every lowercase one, which places the value between TOP_START
   * (2131296269) and accelerate (2131296286). Because it has no initializer it is not a constant
   * expression, so a switch on an id cannot use it as a case label, while the initialized fields
   * can.
   */
  public static final int _card_layout;

  /**
   * The values jump from _card_layout at 2131296270 to accelerate at 2131296286. The gap of
   * sixteen numbers contains no field of this class.
   */
  public static final int accelerate = 2131296286;
  public static final int accessibility_action_clickable_span = 2131296287;
  /**
   * These 32 ids with suffixes _0 to _31 are numbered by the string order of their names, not by
   * the numeric value of the suffix. So _1 (2131296289) is followed by _10 (2131296290), and _19
   * (2131296299) is followed by _2 (2131296300). A loop that looks up action n cannot compute it
   * as the _0 value plus n.
   */
  public static final int accessibility_custom_action_0 = 2131296288;
  public static final int accessibility_custom_action_1 = 2131296289;
  public static final int accessibility_custom_action_10 = 2131296290;
  public static final int accessibility_custom_action_11 = 2131296291;
  public static final int accessibility_custom_action_12 = 2131296292;
  public static final int accessibility_custom_action_13 = 2131296293;
  public static final int accessibility_custom_action_14 = 2131296294;
  public static final int accessibility_custom_action_15 = 2131296295;
  public static final int accessibility_custom_action_16 = 2131296296;
  public static final int accessibility_custom_action_17 = 2131296297;
  public static final int accessibility_custom_action_18 = 2131296298;
  public static final int accessibility_custom_action_19 = 2131296299;
  /**
   * Worked example of the ordering above: _0 is 2131296288, and 2131296288 + 2 = 2131296290, which
   * is _10, not _2. The _2 entry is 2131296300 because the ten names _10 to _19 sort between _1
   * and _2. Any per-index lookup has to name each field or keep an explicit array.
   */
  public static final int accessibility_custom_action_2 = 2131296300;
  public static final int accessibility_custom_action_20 = 2131296301;
  public static final int accessibility_custom_action_21 = 2131296302;
  public static final int accessibility_custom_action_22 = 2131296303;
  public static final int accessibility_custom_action_23 = 2131296304;
  public static final int accessibility_custom_action_24 = 2131296305;
  public static final int accessibility_custom_action_25 = 2131296306;
  public static final int accessibility_custom_action_26 = 2131296307;
  public static final int accessibility_custom_action_27 = 2131296308;
  public static final int accessibility_custom_action_28 = 2131296309;
  public static final int accessibility_custom_action_29 = 2131296310;
  public static final int accessibility_custom_action_3 = 2131296311;
  public static final int accessibility_custom_action_30 = 2131296312;
  public static final int accessibility_custom_action_31 = 2131296313;
  public static final int accessibility_custom_action_4 = 2131296314;
  public static final int accessibility_custom_action_5 = 2131296315;
  public static final int accessibility_custom_action_6 = 2131296316;
  public static final int accessibility_custom_action_7 = 2131296317;
  public static final int accessibility_custom_action_8 = 2131296318;
  public static final int accessibility_custom_action_9 = 2131296319;
  public static final int action0 = 2131296320;
  /**
   * A camelCase name sorts before an underscore name with the same prefix, because uppercase 'D'
   * and 'U' come before '_' in ASCII. So actionDown (2131296321), actionDownUp (2131296322) and
   * actionUp (2131296323) all get lower values than action_bar (2131296324). action0 is lower
   * still (2131296320), since the digit '0' sorts before both.
   */
  public static final int actionDown = 2131296321;
  public static final int actionDownUp = 2131296322;
  public static final int actionUp = 2131296323;
  public static final int action_bar = 2131296324;
  public static final int action_bar_activity_content = 2131296325;
  public static final int action_bar_container = 2131296326;
  public static final int action_bar_root = 2131296327;
  public static final int action_bar_spinner = 2131296328;
  public static final int action_bar_subtitle = 2131296329;
  public static final int action_bar_title = 2131296330;
  public static final int action_container = 2131296331;
  public static final int action_context_bar = 2131296332;
  public static final int action_divider = 2131296333;
  public static final int action_image = 2131296334;
  public static final int action_menu_divider = 2131296335;
  public static final int action_menu_presenter = 2131296336;
  public static final int action_mode_bar = 2131296337;
  public static final int action_mode_bar_stub = 2131296338;
  public static final int action_mode_close_button = 2131296339;
  public static final int action_text = 2131296340;
  public static final int actions = 2131296341;
  public static final int activity_chooser_view_content = 2131296342;
  public static final int activity_request = 2131296343;
  public static final int activity_request_appbar = 2131296344;
  public static final int activity_request_compat_toolbar_shadow = 2131296345;
  public static final int activity_request_conversation = 2131296346;
  public static final int activity_request_conversation_disabled = 2131296347;
  public static final int activity_request_loading = 2131296348;
  public static final int activity_request_message_composer = 2131296349;
  public static final int activity_request_progressbar = 2131296350;
  public static final int activity_request_recycler_view = 2131296351;
  public static final int activity_request_root = 2131296352;
  public static final int activity_request_toolbar = 2131296353;
  public static final int activity_request_toolbar_avatar_holder = 2131296354;
  public static final int activity_request_toolbar_container = 2131296355;
  public static final int activity_request_toolbar_custom_sub_title = 2131296356;
  public static final int activity_request_toolbar_custom_title = 2131296357;
  public static final int add = 2131296358;
  public static final int adjust_height = 2131296359;
  public static final int adjust_width = 2131296360;
  public static final int alertTitle = 2131296361;
  public static final int aligned = 2131296362;
  public static final int all = 2131296363;
  public static final int allStates = 2131296364;
  /**
   * allStates is 2131296364 and animateToEnd is 2131296367. This is another place where
   * consecutive declarations are not consecutive numbers, which is one more reason ids are
   * referenced only by field name.
   */
  public static final int animateToEnd = 2131296367;
  public static final int animateToStart = 2131296368;
  public static final int antiClockwise = 2131296369;
  public static final int anticipate = 2131296370;
  public static final int arc = 2131296376;
  public static final int article_attachment_row_filename_text = 2131296377;
  public static final int article_attachment_row_filesize_text = 2131296378;
  public static final int article_title = 2131296379;
  public static final int article_voting_container = 2131296380;
  public static final int asConfigured = 2131296381;
  public static final int async = 2131296382;
  public static final int attachments_indicator_bottom_border = 2131296383;
  public static final int attachments_indicator_counter = 2131296384;
  public static final int attachments_indicator_icon = 2131296385;
  public static final int auto = 2131296386;
  public static final int autoComplete = 2131296387;
  public static final int autoCompleteToEnd = 2131296388;
  public static final int autoCompleteToStart = 2131296389;
  public static final int automatic = 2131296390;

  /**
   * Blank final, set to 2131296391 in the static block. That places it between automatic
   * (2131296390) and background (2131296392), consistent with the name order. Writing `case
   * ResourceIds.back:` in a switch would not compile, because the field is not a constant
   * variable. `case ResourceIds.background:` compiles, because that field has a literal
   * initializer.
   */
  public static final int back;

  public static final int background = 2131296392;
  public static final int barrier = 2131296393;
  public static final int baseline = 2131296394;
  public static final int belvedere_dialog_listview = 2131296397;
  public static final int belvedere_dialog_row_image = 2131296398;
  public static final int belvedere_dialog_row_text = 2131296399;
  public static final int belvedere_fam_item_documents = 2131296400;
  public static final int belvedere_fam_item_google_photos = 2131296401;
  public static final int belvedere_selectable_view_checkbox = 2131296402;
  public static final int bestChoice = 2131296403;
  public static final int blocking = 2131296404;
  public static final int bottom = 2131296405;
  /**
   * bottomLine and bottom_line are two separate fields with separate values, since Java
   * identifiers compare exactly. bottomLine is 2131296406 and sorts first because 'L' precedes
   * '_'. Renaming either one to the other's spelling would clash with an existing declaration and
   * fail to compile.
   */
  public static final int bottomLine = 2131296406;

  /**
   * Blank final, given 2131296407 by the static block. That is one above bottomLine and one below
   * bottom_sheet (2131296408). It stays 0 only while class initialization has not finished, and
   * the static block holds nothing but literal assignments, so it cannot fail partway.
   */
  public static final int bottom_line;

  public static final int bottom_sheet = 2131296408;
  public static final int bounce = 2131296409;
  public static final int box_count = 2131296413;
  public static final int browser_actions_header_text = 2131296414;
  public static final int browser_actions_menu_item_icon = 2131296415;
  public static final int browser_actions_menu_item_text = 2131296416;
  public static final int browser_actions_menu_items = 2131296417;
  public static final int browser_actions_menu_view = 2131296418;
  public static final int btnCheck = 2131296419;
  public static final int btnOk = 2131296420;
  public static final int btn_cancel = 2131296421;
  public static final int btn_commit = 2131296422;
  public static final int btn_left = 2131296423;
  public static final int btn_right = 2131296424;
  public static final int button = 2131296425;
  public static final int buttonPanel = 2131296426;
  public static final int callMeasure = 2131296428;
  public static final int cameraPreviewView = 2131296429;
  public static final int cameraView = 2131296430;
  public static final int cancel_action = 2131296431;
  public static final int cancel_button = 2131296432;
  public static final int capture_layout = 2131296433;
  public static final int carryVelocity = 2131296434;
  public static final int category_title = 2131296435;
  public static final int cb_original = 2131296436;
  public static final int center = 2131296437;
  public static final int center_horizontal = 2131296438;
  public static final int center_vertical = 2131296439;
  public static final int chain = 2131296440;
  /**
   * chain and chain2 are 2131296440 and 2131296441. check is 2131296443, so the number after
   * chain2 is skipped here. chip1, chip2 and chip3 below do run consecutively, at 2131296447 to
   * 2131296449, but that holds only for those three names.
   */
  public static final int chain2 = 2131296441;
  public static final int check = 2131296443;
  public static final int checkbox = 2131296444;
  public static final int checked = 2131296445;
  public static final int chip = 2131296446;
  public static final int chip1 = 2131296447;
  public static final int chip2 = 2131296448;
  public static final int chip3 = 2131296449;
  public static final int chip_group = 2131296450;
  public static final int chronometer = 2131296451;
  public static final int circle = 2131296452;
  public static final int circle_center = 2131296453;
  public static final int clear_text = 2131296456;
  public static final int clip_horizontal = 2131296457;
  public static final int clip_vertical = 2131296458;
  public static final int clockwise = 2131296459;

  /**
   * Blank final, 2131296460. It belongs to a run of three where only the last has an initializer:
   * close (2131296460), close_click (2131296461), then closest (2131296462). The two blank finals
   * are filled in later by the static block, while closest is fixed at its declaration.
   */
  public static final int close;

  /**
   * Blank final, 2131296461. Because javac does not inline it, a class that reads close_click
   * picks up whatever the static block assigns when that class runs. A class that reads closest
   * has the number 2131296462 compiled into it, so changing that literal means rebuilding every
   * class that reads it.
   */
  public static final int close_click;

  public static final int closest = 2131296462;
  public static final int column = 2131296464;
  public static final int column_reverse = 2131296465;
  public static final int com_facebook_body_frame = 2131296466;
  public static final int com_facebook_button_xout = 2131296467;
  public static final int com_facebook_device_auth_instructions = 2131296468;
  public static final int com_facebook_fragment_container = 2131296469;
  public static final int com_facebook_login_fragment_progress_bar = 2131296470;
  public static final int com_facebook_smart_instructions_0 = 2131296471;
  public static final int com_facebook_smart_instructions_or = 2131296472;
  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131296473;
  public static final int com_facebook_tooltip_bubble_view_text_body = 2131296474;
  public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131296475;
  public static final int common_btn_upgrade = 2131296476;
  public static final int common_item_share_icon = 2131296477;
  public static final int common_item_share_name = 2131296478;
  public static final int common_iv_upgrade_image = 2131296479;
  public static final int common_share_cancel = 2131296480;
  public static final int common_share_grid = 2131296481;
  public static final int common_share_parent = 2131296482;
  public static final int common_tv_upgrade_content = 2131296483;
  public static final int compatible = 2131296484;
  public static final int compress = 2131296485;
  public static final int confirm_button = 2131296486;
  public static final int confirmation_code = 2131296487;
  public static final int constraint = 2131296488;
  public static final int contact_us_button = 2131296490;
  public static final int container = 2131296491;

  /**
   * Blank final, set to 2131296492. It sits between container (2131296491) and contentPanel
   * (2131296493). The camelCase contentPanel sorts after content because content is a prefix of
   * it, and a shorter prefix sorts first.
   */
  public static final int content;

  public static final int contentPanel = 2131296493;
  public static final int content_layout = 2131296494;
  public static final int contiguous = 2131296495;
  public static final int continuousVelocity = 2131296496;
  public static final int controls_shadow = 2131296497;
  public static final int controls_wrapper = 2131296498;
  public static final int coordinator = 2131296499;
  public static final int cos = 2131296500;
  public static final int counterclockwise = 2131296501;
  public static final int currentState = 2131296502;
  public static final int custom = 2131296503;
  public static final int customPanel = 2131296504;
  public static final int cut = 2131296505;
  public static final int dark = 2131296506;

  /**
   * Blank final, set to 2131296507. It falls after dark (2131296506) and before
   * date_picker_actions (2131296508). An annotation element that needs a constant cannot take
   * date, but it can take its neighbours, because they are constant variables.
   */
  public static final int date;

  public static final int date_picker_actions = 2131296508;
  public static final int decelerate = 2131296509;
  public static final int decelerateAndComplete = 2131296510;
  public static final int decor_content_parent = 2131296511;
  public static final int default_activity_button = 2131296512;
  public static final int deltaRelative = 2131296513;
  public static final int design_bottom_sheet = 2131296515;
  public static final int design_menu_item_action_area = 2131296516;
  public static final int design_menu_item_action_area_stub = 2131296517;
  public static final int design_menu_item_text = 2131296518;
  public static final int design_navigation_view = 2131296519;
  public static final int dialog_button = 2131296520;

  /**
   * Blank final, 2131296521, one above dialog_button (2131296520). The next declared value,
   * discount_ic at 2131296528, leaves a gap of six numbers that no field here uses.
   */
  public static final int dialog_loading_text;

  /**
   * Blank final, 2131296528. It opens a block of four blank finals that run consecutively:
   * discount_ic (2131296528), discount_price (2131296529), discount_price_container (2131296530)
   * and discount_time (2131296531). All four get their values in the static block, in that same
   * order.
   */
  public static final int discount_ic;

  public static final int discount_price;

  public static final int discount_price_container;

  public static final int discount_time;

  public static final int disjoint = 2131296532;
  public static final int dismiss_area = 2131296533;
  public static final int display_always = 2131296534;

  /**
   * Blank final named diver, set to 2131296535. It sorts after display_always (2131296534) and
   * before downvote_button (2131296537). The number 2131296536 between them is not assigned to any
   * field in this class.
   */
  public static final int diver;

  public static final int downvote_button = 2131296537;
  public static final int downvote_button_frame = 2131296538;
  public static final int dragAnticlockwise = 2131296539;
  public static final int dragClockwise = 2131296540;
  public static final int dragDown = 2131296541;
  public static final int dragEnd = 2131296542;
  public static final int dragLeft = 2131296543;
  public static final int dragRight = 2131296544;
  public static final int dragStart = 2131296545;
  public static final int dragUp = 2131296546;
  public static final int dropdown_menu = 2131296547;
  public static final int easeIn = 2131296548;
  public static final int easeInOut = 2131296549;
  public static final int easeOut = 2131296550;
  public static final int east = 2131296551;
  public static final int edit_query = 2131296552;
  public static final int elastic = 2131296553;
  public static final int empty_bt = 2131296554;
  public static final int empty_img = 2131296555;
  public static final int empty_tv = 2131296556;
  public static final int empty_tv_no_img = 2131296557;
  public static final int end = 2131296558;
  public static final int endToStart = 2131296559;
  public static final int end_padder = 2131296560;
  public static final int expand_activities_button = 2131296567;
  public static final int expanded_menu = 2131296568;
  public static final int fade = 2131296569;
  public static final int failed_bt = 2131296570;
  public static final int failed_layout = 2131296571;

  /**
   * Blank final, 2131296572, one above failed_layout (2131296571) and one below file_picker_btn
   * (2131296573). Like the other blank finals, its value lives only in the static block, so a
   * search for the number should include that block as well as the declarations.
   */
  public static final int failed_view;

  public static final int file_picker_btn = 2131296573;
  public static final int fill = 2131296574;
  public static final int fillCenter = 2131296575;
  public static final int fillEnd = 2131296576;
  public static final int fillStart = 2131296577;
  public static final int fill_horizontal = 2131296578;
  public static final int fill_vertical = 2131296579;
  public static final int filled = 2131296580;
  public static final int first_image = 2131296581;
  public static final int fitCenter = 2131296582;
  public static final int fitEnd = 2131296583;
  public static final int fitStart = 2131296584;
  public static final int fixed = 2131296586;
  public static final int fl_content = 2131296587;
  public static final int flex_end = 2131296589;
  public static final int flex_start = 2131296590;
  public static final int flip = 2131296591;
  public static final int floating = 2131296592;
  public static final int floating_action_menu = 2131296593;
  public static final int floating_action_menu_fab = 2131296594;

  /**
   * Blank final, 2131296595. It sits between floating_action_menu_fab (2131296594) and folder_list
   * (2131296596), because "foc" sorts between "flo" and "fol".
   */
  public static final int focus_view;

  public static final int folder_list = 2131296596;
  public static final int forever = 2131296597;
  public static final int fragment_container = 2131296598;
  public static final int fragment_container_view_tag = 2131296599;
  public static final int fragment_help_menu_contact = 2131296600;
  public static final int fragment_help_menu_search = 2131296601;
  public static final int frost = 2131296602;
  public static final int ghost_view = 2131296603;
  public static final int ghost_view_holder = 2131296604;

  /**
   * gl_22 is a blank final set to 2131296605. It begins the gl_ run, whose values follow the
   * digits as text: gl_22 (2131296605), gl_23 (2131296606), gl_32 (2131296607), gl_35 (2131296608)
   * and gl_67 (2131296609). Then gl_left is 2131296611 and gl_right is 2131296612. In ASCII,
   * digits sort before letters, so the numbered names come first.
   */
  public static final int gl_22;

  public static final int gl_23 = 2131296606;
  public static final int gl_32 = 2131296607;
  public static final int gl_35 = 2131296608;

  /**
   * Blank final, 2131296609, the last of the numeric gl_ names. The next gl_ value is gl_left at
   * 2131296611, not 2131296610, so that run is not contiguous either.
   */
  public static final int gl_67;

  public static final int gl_left;

  public static final int gl_right;

  public static final int glide_custom_view_target_tag = 2131296616;
  public static final int gone = 2131296617;
  public static final int group_divider = 2131296621;
  public static final int guideline = 2131296626;
  public static final int header_title = 2131296627;
  public static final int help_center_article_list = 2131296628;

  /**
   * Blank final, 2131296629. It lies between help_center_article_list (2131296628) and
   * help_section_action_button (2131296630), because "center_s" sorts after "center_a" and before
   * "section".
   */
  public static final int help_center_search_list;

  public static final int help_section_action_button = 2131296630;
  public static final int help_section_loading_progress = 2131296631;
  public static final int home = 2131296633;
  public static final int honorRequest = 2131296635;
  public static final int horizontal_only = 2131296636;

  /**
   * hour (2131296637) and hour_line (2131296638) are both blank finals that the static block
   * assigns next to each other. The same shape appears for minute (2131296799) and minute_line
   * (2131296800). The paired names keep consecutive values only because nothing else sorts between
   * them.
   */
  public static final int hour;

  public static final int hour_line;

  public static final int ib_delete = 2131296639;

  /**
   * Blank final, 2131296640. It sits between ib_delete (2131296639) and icon_group (2131296641).
   * Because it is blank, the value lives only in the static block, so a text search for the number
   * will not find it at this declaration.
   */
  public static final int icon;

  public static final int icon_group = 2131296641;
  public static final int icon_only = 2131296642;
  public static final int id_recycler = 2131296643;
  public static final int ignore = 2131296645;
  public static final int ignoreRequest = 2131296646;
  public static final int image = 2131296647;
  public static final int image_flash = 2131296648;
  public static final int image_list = 2131296649;
  public static final int image_preview = 2131296650;
  public static final int image_stream_compat_shadow = 2131296651;
  public static final int image_stream_toolbar = 2131296652;
  public static final int image_stream_toolbar_container = 2131296653;
  public static final int image_switch = 2131296654;
  public static final int image_view_crop = 2131296655;
  public static final int image_view_logo = 2131296656;
  public static final int image_view_state_aspect_ratio = 2131296657;
  public static final int image_view_state_rotate = 2131296658;
  public static final int image_view_state_scale = 2131296659;
  public static final int immediateStop = 2131296660;

  /**
   * Blank final, 2131296663. Its longer siblings include_list_empty (2131296664) and
   * include_list_failed (2131296665) have literal initializers. A switch can therefore list those
   * two as cases but not include_list itself.
   */
  public static final int include_list;

  public static final int include_list_empty = 2131296664;
  public static final int include_list_failed = 2131296665;
  public static final int include_list_recycler = 2131296666;
  public static final int include_refresh = 2131296667;
  public static final int included = 2131296668;
  public static final int indicator_container = 2131296669;
  public static final int info = 2131296670;
  public static final int inline = 2131296671;
  public static final int inner_circle = 2131296672;
  public static final int input_box_attachments_indicator = 2131296673;
  public static final int input_box_input_text = 2131296674;
  public static final int input_box_send_btn = 2131296675;

  /**
   * Blank final, 2131296676, between input_box_send_btn (2131296675) and invisible (2131296677).
   */
  public static final int invalid_product;

  public static final int invisible = 2131296677;
  public static final int inward = 2131296678;
  public static final int italic = 2131296679;
  /**
   * item1 to item4 run consecutively from 2131296680 to 2131296683. For this group only, item1
   * plus k - 1 gives itemk, for k from 1 to 4.
   */
  public static final int item1 = 2131296680;
  public static final int item2 = 2131296681;
  public static final int item3 = 2131296682;
  public static final int item4 = 2131296683;
  public static final int item_touch_helper_previous_elevation = 2131296684;
  public static final int ivArrow = 2131296685;
  public static final int ivEditor = 2131296686;
  public static final int ivImage = 2131296687;
  public static final int ivPicture = 2131296688;
  public static final int ivPlay = 2131296689;
  public static final int iv_dot = 2131296692;
  public static final int iv_photo = 2131296698;
  public static final int iv_play = 2131296700;
  public static final int iv_video = 2131296706;
  public static final int jumpToEnd = 2131296707;
  public static final int jumpToStart = 2131296708;
  public static final int labeled = 2131296709;
  public static final int large = 2131296710;
  public static final int layout = 2131296711;
  public static final int layout_aspect_ratio = 2131296712;
  public static final int layout_root = 2131296713;
  public static final int layout_rotate_wheel = 2131296714;
  public static final int layout_scale_wheel = 2131296715;
  public static final int left = 2131296716;
  public static final int leftToRight = 2131296717;
  public static final int left_back = 2131296718;
  public static final int light = 2131296720;

  /**
   * Blank final, 2131296721, one above light (2131296720). line1 and line3 follow at 2131296722
   * and 2131296723. There is no line2, so line1 + 2 = 2131296724, which is linear and not a third
   * numbered line.
   */
  public static final int line;

  public static final int line1 = 2131296722;
  public static final int line3 = 2131296723;
  public static final int linear = 2131296724;
  public static final int listMode = 2131296725;
  public static final int list_item = 2131296726;
  public static final int list_item_file_container = 2131296727;
  public static final int list_item_file_holder = 2131296728;
  public static final int list_item_file_icon = 2131296729;
  public static final int list_item_file_label = 2131296730;
  public static final int list_item_file_title = 2131296731;
  public static final int list_item_image = 2131296732;
  public static final int list_item_selectable = 2131296733;
  public static final int list_item_static_click_area = 2131296734;
  public static final int list_item_static_image = 2131296735;
  public static final int ll_top = 2131296739;
  public static final int llc_bottom = 2131296741;
  public static final int load_failed_desc = 2131296742;
  public static final int load_failed_img = 2131296743;
  public static final int load_root_view = 2131296744;

  /**
   * Blank final, 2131296745, between load_root_view (2131296744) and loading (2131296746). The
   * name load_status sorts before loading because '_' (95) is lower than 'i' (105).
   */
  public static final int load_status;

  public static final int loading = 2131296746;
  public static final int loading_view = 2131296747;
  public static final int longImg = 2131296761;

  /**
   * Blank final, 2131296763. It follows longImg (2131296761) and precedes
   * markwon_drawables_scheduler (2131296764). The number 2131296762 in between has no field here.
   */
  public static final int magic_indicator;

  public static final int markwon_drawables_scheduler = 2131296764;
  public static final int markwon_drawables_scheduler_last_text_hashcode = 2131296765;
  public static final int markwon_tables_scheduler = 2131296766;
  public static final int masked = 2131296767;
  public static final int match_constraint = 2131296768;
  public static final int match_parent = 2131296769;
  public static final int material_clock_display = 2131296770;
  public static final int material_clock_face = 2131296771;
  public static final int material_clock_hand = 2131296772;
  public static final int material_clock_period_am_button = 2131296773;
  public static final int material_clock_period_pm_button = 2131296774;
  public static final int material_clock_period_toggle = 2131296775;
  public static final int material_hour_text_input = 2131296776;
  public static final int material_hour_tv = 2131296777;
  public static final int material_label = 2131296778;
  public static final int material_minute_text_input = 2131296779;
  public static final int material_minute_tv = 2131296780;
  public static final int material_textinput_timepicker = 2131296781;
  public static final int material_timepicker_cancel_button = 2131296782;
  public static final int material_timepicker_container = 2131296783;
  public static final int material_timepicker_edit_text = 2131296784;
  public static final int material_timepicker_mode_button = 2131296785;
  public static final int material_timepicker_ok_button = 2131296786;
  public static final int material_timepicker_view = 2131296787;
  public static final int material_value_index = 2131296788;
  public static final int media_actions = 2131296789;
  public static final int menu_crop = 2131296790;
  public static final int menu_loader = 2131296791;
  public static final int message = 2131296792;
  public static final int message_composer_attachments_indicator = 2131296793;
  public static final int message_composer_input_text = 2131296794;
  public static final int message_composer_send_btn = 2131296795;
  public static final int messenger_send_button = 2131296796;
  public static final int middle = 2131296797;
  public static final int mini = 2131296798;

  public static final int minute;

  public static final int minute_line;

  public static final int month_grid = 2131296803;
  public static final int month_navigation_bar = 2131296804;
  public static final int month_navigation_fragment_toggle = 2131296805;
  public static final int month_navigation_next = 2131296806;
  public static final int month_navigation_previous = 2131296807;
  public static final int month_title = 2131296808;
  public static final int motion_base = 2131296809;
  public static final int mtrl_anchor_parent = 2131296810;
  public static final int mtrl_calendar_day_selector_frame = 2131296811;
  public static final int mtrl_calendar_days_of_week = 2131296812;
  public static final int mtrl_calendar_frame = 2131296813;
  public static final int mtrl_calendar_main_pane = 2131296814;
  public static final int mtrl_calendar_months = 2131296815;
  public static final int mtrl_calendar_selection_frame = 2131296816;
  public static final int mtrl_calendar_text_input_frame = 2131296817;
  public static final int mtrl_calendar_year_selector_frame = 2131296818;
  public static final int mtrl_card_checked_layer_id = 2131296819;
  public static final int mtrl_child_content_container = 2131296820;
  public static final int mtrl_internal_children_alpha_tag = 2131296821;
  public static final int mtrl_motion_snapshot_view = 2131296822;
  public static final int mtrl_picker_fullscreen = 2131296823;
  public static final int mtrl_picker_header = 2131296824;
  public static final int mtrl_picker_header_selection_text = 2131296825;
  public static final int mtrl_picker_header_title_and_selection = 2131296826;
  public static final int mtrl_picker_header_toggle = 2131296827;
  public static final int mtrl_picker_text_input_date = 2131296828;
  public static final int mtrl_picker_text_input_range_end = 2131296829;
  public static final int mtrl_picker_text_input_range_start = 2131296830;
  public static final int mtrl_picker_title_text = 2131296831;
  public static final int mtrl_view_tag_bottom_padding = 2131296832;
  public static final int multiply = 2131296834;
  public static final int musicSeekBar = 2131296835;
  public static final int navigation_bar_item_active_indicator_view = 2131296838;
  public static final int navigation_bar_item_icon_container = 2131296839;
  public static final int navigation_bar_item_icon_view = 2131296840;
  public static final int navigation_bar_item_labels_group = 2131296841;
  public static final int navigation_bar_item_large_label_view = 2131296842;
  public static final int navigation_bar_item_small_label_view = 2131296843;
  public static final int navigation_header_container = 2131296844;
  public static final int neverCompleteToEnd = 2131296846;
  public static final int neverCompleteToStart = 2131296847;
  public static final int never_display = 2131296848;
  public static final int noState = 2131296850;
  public static final int none = 2131296851;
  public static final int normal = 2131296852;
  public static final int north = 2131296853;

  /**
   * notice_content, notice_time and notice_title are blank finals with consecutive values
   * 2131296854, 2131296855 and 2131296856. They fall between north (2131296853) and
   * notification_background (2131296857), since "notice" sorts before "notif".
   */
  public static final int notice_content;

  public static final int notice_time;

  public static final int notice_title;

  public static final int notification_background = 2131296857;
  public static final int notification_main_column = 2131296858;
  public static final int notification_main_column_container = 2131296859;
  public static final int nowrap = 2131296860;
  public static final int off = 2131296861;
  public static final int on = 2131296862;
  public static final int open_graph = 2131296865;

  /**
   * order is a blank final (2131296866). It starts seven consecutive blank finals ending at
   * other_area (2131296872). The initialized other_layout follows at 2131296873, so the run of
   * blank finals ends exactly where a constant field begins.
   */
  public static final int order;

  public static final int order_number;

  public static final int order_number_title;

  public static final int order_status;

  public static final int original_price;

  /**
   * Blank final, 2131296871. Here other sorts before other_area (2131296872) and other_layout
   * (2131296873) because it is their common prefix.
   */
  public static final int other;

  public static final int other_area;

  public static final int other_layout = 2131296873;
  public static final int outline = 2131296874;
  public static final int outward = 2131296875;
  public static final int overshoot = 2131296876;
  public static final int packed = 2131296877;
  public static final int padding = 2131296878;
  public static final int page = 2131296879;
  public static final int parallax = 2131296880;
  public static final int parent = 2131296881;
  public static final int parentPanel = 2131296882;
  public static final int parentRelative = 2131296883;
  public static final int parent_matrix = 2131296884;
  public static final int password_toggle = 2131296885;
  public static final int path = 2131296886;
  public static final int pathRelative = 2131296887;
  public static final int pb_progress = 2131296888;
  public static final int percent = 2131296890;
  public static final int performance = 2131296891;
  public static final int pictureLeftBack = 2131296914;
  public static final int picture_id_editor = 2131296915;
  public static final int picture_id_preview = 2131296916;
  public static final int picture_recycler = 2131296917;
  public static final int picture_right = 2131296918;
  public static final int picture_title = 2131296919;
  public static final int picture_tv_cancel = 2131296920;
  public static final int picture_tv_ok = 2131296921;
  public static final int picture_tv_photo = 2131296922;
  public static final int picture_tv_video = 2131296923;
  public static final int pin = 2131296924;
  public static final int position = 2131296925;
  public static final int postLayout = 2131296926;
  public static final int preview_image = 2131296927;
  public static final int preview_pager = 2131296928;
  public static final int pro_cache_circle = 2131296929;

  /**
   * product through product_title are four blank finals at 2131296930 to 2131296933.
   * pro_cache_circle (2131296929) sits just below them, because "pro_" sorts before "prod".
   * progress_bar (2131296934) sits just above.
   */
  public static final int product;

  public static final int product_img;

  public static final int product_number;

  public static final int product_title;

  public static final int progress_bar = 2131296934;
  public static final int progress_circular = 2131296935;
  public static final int progress_horizontal = 2131296937;

  /**
   * Declared before radio even though its value is higher. real_price is 2131296949 and
   * real_price_container is 2131296950, while radio, declared after them, is 2131296947. The order
   * of declarations in this file is therefore not the numeric order of the ids.
   */
  public static final int real_price;

  public static final int real_price_container;

  /**
   * radio at 2131296947 is lower than both real_price fields declared just above it. rectangles
   * follows at 2131296951. The numbers still follow name order: "ra" before "re", and "real"
   * before "rect".
   */
  public static final int radio = 2131296947;
  public static final int rectangles = 2131296951;
  public static final int request_actionview_attachment_count = 2131296952;
  public static final int request_actionview_badge_container = 2131296953;
  public static final int request_actionview_compat_shadow = 2131296954;
  public static final int request_agent_attachment_card = 2131296955;
  public static final int request_agent_attachment_generic_agent_name = 2131296956;
  public static final int request_agent_attachment_generic_container = 2131296957;
  public static final int request_agent_attachment_generic_icon = 2131296958;
  public static final int request_agent_attachment_generic_name = 2131296959;
  public static final int request_agent_attachment_generic_type = 2131296960;
  public static final int request_agent_attachment_name = 2131296961;
  public static final int request_agent_message_attachment_image = 2131296962;
  public static final int request_agent_message_bubble = 2131296963;
  public static final int request_agent_message_container = 2131296964;
  public static final int request_agent_message_text = 2131296965;
  public static final int request_agent_name = 2131296966;
  public static final int request_attachment_carousel = 2131296967;
  public static final int request_attachment_carousel_file_app_name = 2131296968;
  public static final int request_attachment_carousel_file_icon = 2131296969;
  public static final int request_attachment_carousel_file_title = 2131296970;
  public static final int request_attachment_carousel_image = 2131296971;
  public static final int request_attachment_carousel_remove = 2131296972;
  public static final int request_attachment_file_carousel_container = 2131296973;
  public static final int request_attachment_image_carousel_container = 2131296974;
  public static final int request_conversations_disabled_menu_ic_add_attachments = 2131296975;
  public static final int request_conversations_disabled_menu_ic_send = 2131296976;
  public static final int request_conversations_disabled_scrollview = 2131296977;
  public static final int request_date_message_text = 2131296978;
  public static final int request_dialog_retry_delete = 2131296979;
  public static final int request_dialog_retry_retry = 2131296980;
  public static final int request_email_field = 2131296981;
  public static final int request_email_layout = 2131296982;
  public static final int request_input_container = 2131296983;
  public static final int request_list_compat_shadow = 2131296984;
  public static final int request_list_coordinator_layout = 2131296985;
  public static final int request_list_create_new_ticket_fab = 2131296986;
  public static final int request_list_description_empty = 2131296987;
  public static final int request_list_empty_start_conversation = 2131296988;
  public static final int request_list_item_avatar = 2131296989;
  public static final int request_list_item_body = 2131296990;
  public static final int request_list_item_status = 2131296991;
  public static final int request_list_item_subject = 2131296992;
  public static final int request_list_item_time = 2131296993;
  public static final int request_list_item_user = 2131296994;
  public static final int request_list_progressBar = 2131296995;
  public static final int request_list_recycler = 2131296996;
  public static final int request_list_scene_root = 2131296997;
  public static final int request_list_scrollview = 2131296998;
  public static final int request_list_swipe_refresh_layout = 2131296999;
  public static final int request_list_swipe_refresh_layout_empty = 2131297000;
  public static final int request_list_toolbar = 2131297001;
  public static final int request_list_view = 2131297002;
  public static final int request_list_zendesk_logo = 2131297003;
  public static final int request_list_zendesk_logo_empty = 2131297004;
  public static final int request_message_field = 2131297005;
  public static final int request_message_layout = 2131297006;
  public static final int request_name_field = 2131297007;
  public static final int request_name_layout = 2131297008;

  /**
   * Blank final, 2131297009. It sits between request_name_layout (2131297008) and
   * request_system_message_text (2131297010), the only blank final inside the long request_ run.
   */
  public static final int request_root_view;

  public static final int request_system_message_text = 2131297010;
  public static final int request_user_attachment_generic_container = 2131297011;
  public static final int request_user_attachment_generic_icon = 2131297012;
  public static final int request_user_attachment_generic_name = 2131297013;
  public static final int request_user_attachment_generic_status = 2131297014;
  public static final int request_user_attachment_generic_type = 2131297015;
  public static final int request_user_attachment_image_status = 2131297016;
  public static final int request_user_message_attachment_container = 2131297017;
  public static final int request_user_message_attachment_image = 2131297018;
  public static final int request_user_message_bubble = 2131297019;
  public static final int request_user_message_container = 2131297020;
  public static final int request_user_message_status = 2131297021;
  public static final int request_user_message_text = 2131297022;
  public static final int request_zendesk_logo = 2131297023;
  public static final int reverseSawtooth = 2131297024;
  public static final int right = 2131297025;
  public static final int rightToLeft = 2131297026;
  public static final int right_icon = 2131297027;
  public static final int right_side = 2131297028;
  public static final int rlAlbum = 2131297029;
  public static final int rlSeekBar = 2131297030;
  public static final int rootView = 2131297031;
  public static final int rootViewBg = 2131297032;
  public static final int rotate_scroll_wheel = 2131297034;
  public static final int roundRect = 2131297035;
  public static final int rounded = 2131297036;
  public static final int row = 2131297037;
  public static final int row_index_key = 2131297038;
  public static final int row_reverse = 2131297039;
  public static final int rv_gallery = 2131297041;
  public static final int save_non_transition_alpha = 2131297043;
  public static final int save_overlay_view = 2131297044;
  public static final int sawtooth = 2131297045;
  public static final int scale = 2131297046;
  public static final int scale_scroll_wheel = 2131297047;
  public static final int screen = 2131297048;
  public static final int scrollIndicatorDown = 2131297050;
  public static final int scrollIndicatorUp = 2131297051;
  /**
   * scrollView (2131297052) and scroll_view (2131297053) are different fields with different ids.
   * Using one where the other was meant would still compile, because both are ints.
   */
  public static final int scrollView = 2131297052;
  public static final int scroll_view = 2131297053;
  public static final int scrollable = 2131297054;
  public static final int search_badge = 2131297055;
  public static final int search_bar = 2131297056;
  public static final int search_button = 2131297057;
  public static final int search_close_btn = 2131297058;

  /**
   * search_container and search_edit are blank finals (2131297059, 2131297060). search_edit_frame
   * (2131297061) and search_go_btn (2131297062) have initializers. Then search_icon and
   * search_list_bg are blank again (2131297063, 2131297064). Constant and blank fields alternate
   * here while the values stay consecutive.
   */
  public static final int search_container;

  public static final int search_edit;

  public static final int search_edit_frame = 2131297061;
  public static final int search_go_btn = 2131297062;

  public static final int search_icon;

  public static final int search_list_bg;

  public static final int search_mag_icon = 2131297065;
  public static final int search_plate = 2131297066;
  public static final int search_src_text = 2131297067;
  public static final int search_voice_btn = 2131297068;

  /**
   * Blank final, 2131297069. Unlike hour and minute, second has no matching line field here. It is
   * followed by section_group at 2131297070.
   */
  public static final int second;

  public static final int section_group = 2131297070;
  public static final int section_title = 2131297071;
  public static final int select_bar_layout = 2131297072;
  public static final int select_dialog_listview = 2131297073;
  public static final int selected = 2131297074;
  public static final int selection_type = 2131297075;
  public static final int sharedValueSet = 2131297077;
  public static final int sharedValueUnset = 2131297078;
  public static final int shortcut = 2131297079;
  public static final int sin = 2131297083;
  public static final int skipped = 2131297085;

  /**
   * The five sku_ names are blank finals running from 2131297086 to 2131297090. They sit between
   * skipped (2131297085) and slide (2131297092), which leaves 2131297091 without a field.
   */
  public static final int sku_bottom_line;

  public static final int sku_list_view;

  public static final int sku_price;

  public static final int sku_properties;

  public static final int sku_status;

  public static final int slide = 2131297092;
  public static final int small = 2131297095;
  public static final int snackbar_action = 2131297096;
  public static final int snackbar_text = 2131297097;
  public static final int south = 2131297100;
  public static final int space_around = 2131297102;
  public static final int space_between = 2131297103;
  public static final int space_evenly = 2131297104;
  public static final int spacer = 2131297108;
  public static final int special_effects_controller_view_tag = 2131297109;
  public static final int spline = 2131297110;
  public static final int split_action_bar = 2131297111;
  public static final int spread = 2131297112;
  public static final int spread_inside = 2131297113;
  public static final int spring = 2131297114;
  public static final int square = 2131297115;
  public static final int src_atop = 2131297116;
  public static final int src_in = 2131297117;
  public static final int src_over = 2131297118;
  public static final int standard = 2131297119;
  public static final int start = 2131297120;
  public static final int startHorizontal = 2131297121;
  public static final int startToEnd = 2131297122;
  public static final int startVertical = 2131297123;
  public static final int state_aspect_ratio = 2131297124;
  public static final int state_rotate = 2131297125;
  public static final int state_scale = 2131297126;
  public static final int staticLayout = 2131297127;
  public static final int staticPostLayout = 2131297128;
  public static final int status_bar_latest_event_content = 2131297129;
  public static final int stop = 2131297130;
  public static final int stretch = 2131297131;
  public static final int submenuarrow = 2131297136;
  public static final int submit_area = 2131297137;
  public static final int subtitle = 2131297138;

  /**
   * support_answer_loading (2131297140) and support_answer_tv (2131297141) start a stretch where
   * blank finals and initialized fields interleave. support_binder_web_fl has 2131297143 at its
   * declaration, while its neighbours at 2131297142 and 2131297144 are set in the static block.
   */
  public static final int support_answer_loading;

  public static final int support_answer_tv;

  public static final int support_binder_web_failed_view;

  public static final int support_binder_web_fl = 2131297143;

  public static final int support_binder_web_progress;

  public static final int support_binder_web_view;

  public static final int support_compat_shadow = 2131297146;

  /**
   * The four support_dialog_rate_ blank finals take 2131297147 to 2131297150. The fields named
   * support_support_rate_ are separate fields with different values, 2131297229 to 2131297232,
   * even though the name tails match.
   */
  public static final int support_dialog_rate_agree_fl;

  public static final int support_dialog_rate_disagree_fl;

  public static final int support_dialog_rate_disagree_tv;

  public static final int support_dialog_rate_submit;

  public static final int support_help_center_child_list = 2131297151;

  public static final int support_help_center_loading;

  public static final int support_input_bottom_cl = 2131297153;
  public static final int support_input_edit = 2131297154;
  public static final int support_input_expand = 2131297155;
  public static final int support_input_file_iv = 2131297156;
  public static final int support_input_file_tv = 2131297157;
  public static final int support_input_layout = 2131297158;
  public static final int support_input_other_product = 2131297159;
  public static final int support_input_picture_iv = 2131297160;
  public static final int support_input_picture_tv = 2131297161;
  public static final int support_input_root = 2131297162;
  public static final int support_input_send = 2131297163;
  public static final int support_input_video_iv = 2131297164;
  public static final int support_input_video_tv = 2131297165;
  public static final int support_question_tv = 2131297166;
  public static final int support_support_back_top = 2131297167;
  public static final int support_support_category_tv = 2131297168;
  public static final int support_support_close_ticket = 2131297169;
  public static final int support_support_document_card = 2131297170;
  public static final int support_support_document_error = 2131297171;
  public static final int support_support_document_icon = 2131297172;
  public static final int support_support_document_name = 2131297173;
  public static final int support_support_document_progress = 2131297174;
  public static final int support_support_document_size = 2131297175;
  public static final int support_support_fail_point = 2131297176;
  public static final int support_support_failed_view = 2131297177;
  public static final int support_support_faq_answer_expand = 2131297178;
  public static final int support_support_faq_answer_flow = 2131297179;
  public static final int support_support_faq_answer_ll = 2131297180;
  public static final int support_support_faq_answer_text = 2131297181;
  public static final int support_support_faq_answer_useful = 2131297182;
  public static final int support_support_faq_answer_useless = 2131297183;
  public static final int support_support_faq_reply_expand = 2131297184;
  public static final int support_support_faq_reply_list = 2131297185;
  public static final int support_support_faq_reply_manual = 2131297186;
  public static final int support_support_grid_item = 2131297187;

  /**
   * support_support_grid_item_icon is a blank final at 2131297188. It opens thirteen consecutive
   * blank finals that end at support_support_guess_other_title (2131297200). The prefix
   * support_support_grid_item, with a constant 2131297187, comes just before them.
   */
  public static final int support_support_grid_item_icon;

  public static final int support_support_grid_item_text;

  public static final int support_support_guess_ask_line;

  public static final int support_support_guess_ask_list;

  public static final int support_support_guess_ask_refresh;

  public static final int support_support_guess_ask_refresh_iv;

  public static final int support_support_guess_ask_refresh_ll;

  public static final int support_support_guess_ask_tv;

  public static final int support_support_guess_other_grid;

  public static final int support_support_guess_other_icon;

  public static final int support_support_guess_other_list;

  public static final int support_support_guess_other_text;

  public static final int support_support_guess_other_title;

  public static final int support_support_hint = 2131297201;

  /**
   * support_support_item_view, support_support_list and support_support_loading are blank finals
   * at 2131297202 to 2131297204. They come after support_support_hint (2131297201) and before
   * support_support_logistics_list (2131297205), both of which are constants.
   */
  public static final int support_support_item_view;

  public static final int support_support_list;

  public static final int support_support_loading;

  public static final int support_support_logistics_list = 2131297205;
  public static final int support_support_logistics_text = 2131297206;
  public static final int support_support_media_error = 2131297207;
  public static final int support_support_media_loading = 2131297208;
  public static final int support_support_media_picture = 2131297209;
  public static final int support_support_media_play = 2131297210;
  public static final int support_support_media_uploading = 2131297211;
  public static final int support_support_msg_desc = 2131297212;
  public static final int support_support_open_wa = 2131297213;
  public static final int support_support_order_copy = 2131297214;
  public static final int support_support_order_date = 2131297215;
  public static final int support_support_order_id = 2131297216;
  public static final int support_support_order_list = 2131297217;
  public static final int support_support_order_net_price = 2131297218;
  public static final int support_support_order_price = 2131297219;
  public static final int support_support_order_price_ll = 2131297220;
  public static final int support_support_order_sell_price = 2131297221;
  public static final int support_support_order_view = 2131297222;
  public static final int support_support_product_copy = 2131297223;
  public static final int support_support_product_icon = 2131297224;
  public static final int support_support_product_id = 2131297225;
  public static final int support_support_product_name = 2131297226;
  public static final int support_support_product_price = 2131297227;
  public static final int support_support_product_view = 2131297228;
  public static final int support_support_rate_agree_fl = 2131297229;
  public static final int support_support_rate_agree_tv = 2131297230;
  public static final int support_support_rate_disagree_fl = 2131297231;
  public static final int support_support_rate_disagree_tv = 2131297232;
  public static final int support_support_rate_text = 2131297233;
  public static final int support_support_real_pic_icon = 2131297234;

  /**
   * Five support_support_real_pic_ blank finals, 2131297235 to 2131297239, follow the constant
   * support_support_real_pic_icon (2131297234). The suffixes name, order_id, product_id,
   * reseller_id and view are assigned in that order.
   */
  public static final int support_support_real_pic_name;

  public static final int support_support_real_pic_order_id;

  public static final int support_support_real_pic_product_id;

  public static final int support_support_real_pic_reseller_id;

  public static final int support_support_real_pic_view;

  public static final int support_support_sending = 2131297240;
  public static final int support_support_sku_desc = 2131297241;
  public static final int support_support_sku_icon = 2131297242;
  public static final int support_support_sku_number = 2131297243;
  public static final int support_support_sku_title = 2131297244;

  /**
   * Blank final, 2131297245. It sits between support_support_sending (2131297240) and
   * support_support_stub (2131297246). The sku_ fields from 2131297241 to 2131297244 lie in
   * between, because "sk" sorts before "st".
   */
  public static final int support_support_stick_list;

  public static final int support_support_stub = 2131297246;
  public static final int support_support_text = 2131297247;
  public static final int support_support_toolbar = 2131297248;
  public static final int support_support_toolbar_back = 2131297249;
  public static final int support_support_toolbar_sub_title = 2131297250;
  public static final int support_support_toolbar_title = 2131297251;
  public static final int support_support_toolbar_title_ll = 2131297252;
  public static final int support_toolbar = 2131297253;

  public static final int tabMode = 2131297256;

  public static final int tag_accessibility_actions = 2131297257;
  public static final int tag_accessibility_clickable_spans = 2131297258;
  public static final int tag_accessibility_heading = 2131297259;
  public static final int tag_accessibility_pane_title = 2131297260;
  public static final int tag_on_apply_window_listener = 2131297261;
  public static final int tag_on_receive_content_listener = 2131297262;
  public static final int tag_on_receive_content_mime_types = 2131297263;
  public static final int tag_screen_reader_focusable = 2131297264;
  public static final int tag_state_description = 2131297265;
  public static final int tag_transition_group = 2131297266;
  public static final int tag_unhandled_key_event_manager = 2131297267;
  public static final int tag_unhandled_key_listeners = 2131297268;
  public static final int tag_window_insets_animation_callback = 2131297269;
  public static final int test_checkbox_android_button_tint = 2131297270;
  public static final int test_checkbox_app_button_tint = 2131297271;
  public static final int test_radiobutton_android_button_tint = 2131297272;
  public static final int test_radiobutton_app_button_tint = 2131297273;
  public static final int text = 2131297274;
  public static final int text2 = 2131297275;
  public static final int textSpacerNoButtons = 2131297277;
  public static final int textSpacerNoTitle = 2131297278;
  public static final int text_input_end_icon = 2131297281;
  public static final int text_input_error_icon = 2131297282;
  public static final int text_input_start_icon = 2131297283;
  public static final int text_root = 2131297284;
  public static final int text_view_crop = 2131297285;
  public static final int text_view_rotate = 2131297286;
  public static final int text_view_scale = 2131297287;
  public static final int textinput_counter = 2131297288;
  public static final int textinput_error = 2131297289;
  public static final int textinput_helper_text = 2131297290;
  public static final int textinput_placeholder = 2131297291;
  public static final int textinput_prefix_text = 2131297292;
  public static final int textinput_suffix_text = 2131297293;
  public static final int time = 2131297294;
  public static final int tip_container = 2131297295;
  public static final int tip_text = 2131297296;

  /**
   * Blank final, 2131297297. titleBar (2131297298) and titleDividerNoCustom (2131297299) come
   * next, and title_card (2131297300) comes after them, because uppercase 'B' and 'D' sort before
   * '_'.
   */
  public static final int title;

  public static final int titleBar = 2131297298;
  public static final int titleDividerNoCustom = 2131297299;

  public static final int title_card;

  public static final int title_container;

  public static final int title_template = 2131297302;

  public static final int title_text;

  public static final int toolbar = 2131297305;
  public static final int toolbar_title = 2131297306;
  public static final int top = 2131297307;
  public static final int topPanel = 2131297308;

  /**
   * top_line, total_price and total_price_title are blank finals with consecutive values from
   * 2131297309 to 2131297311. topPanel (2131297308) sorts before top_line because 'P' precedes
   * '_'.
   */
  public static final int top_line;

  public static final int total_price;

  public static final int total_price_title;

  public static final int touch_outside = 2131297312;
  public static final int transition_current_scene = 2131297315;
  public static final int transition_layout_save = 2131297316;
  public static final int transition_position = 2131297317;
  public static final int transition_scene_layoutid_cache = 2131297318;
  public static final int transition_transform = 2131297319;
  public static final int triangle = 2131297320;
  public static final int tvCamera = 2131297321;
  public static final int tvCheck = 2131297322;
  public static final int tvTitle = 2131297323;
  /**
   * tv_PlayPause (2131297325), tv_Quit (2131297326) and tv_Stop (2131297327) come before
   * tv_confirm (2131297328). The uppercase letters after tv_ sort ahead of every lowercase one.
   */
  public static final int tv_PlayPause = 2131297325;
  public static final int tv_Quit = 2131297326;
  public static final int tv_Stop = 2131297327;
  public static final int tv_confirm = 2131297328;
  public static final int tv_content = 2131297329;
  public static final int tv_dialog_hint = 2131297333;
  public static final int tv_duration = 2131297334;
  public static final int tv_empty = 2131297335;
  public static final int tv_folder_name = 2131297339;
  public static final int tv_gif = 2131297340;
  public static final int tv_image_mime_type = 2131297341;
  public static final int tv_load_more = 2131297344;
  public static final int tv_long_chart = 2131297347;
  public static final int tv_media_num = 2131297349;
  public static final int tv_musicStatus = 2131297351;
  public static final int tv_musicTime = 2131297352;
  public static final int tv_musicTotal = 2131297353;
  public static final int tv_selected = 2131297358;
  public static final int tv_sign = 2131297359;
  public static final int tv_title = 2131297361;
  public static final int ucrop = 2131297369;
  public static final int ucrop_frame = 2131297370;
  public static final int ucrop_photobox = 2131297371;
  public static final int unchecked = 2131297372;
  public static final int uniform = 2131297373;
  public static final int unknown = 2131297374;
  public static final int unlabeled = 2131297375;
  public static final int up = 2131297376;
  public static final int upvote_button = 2131297377;
  public static final int upvote_button_frame = 2131297378;
  public static final int vertical_only = 2131297382;

  public static final int video_line = 2131297384;

  public static final int video_play_preview = 2131297385;

  public static final int video_view = 2131297386;

  public static final int viewBorder = 2131297387;

  public static final int viewClickMask = 2131297388;
  public static final int view_article_attachment_coordinator = 2131297389;
  public static final int view_article_attachment_list = 2131297390;
  public static final int view_article_compat_shadow = 2131297391;
  public static final int view_article_content_webview = 2131297392;
  public static final int view_article_progress = 2131297393;
  public static final int view_article_toolbar = 2131297394;
  public static final int view_count_tag = 2131297395;
  public static final int view_index_tag = 2131297396;
  public static final int view_offset_helper = 2131297397;
  public static final int view_overlay = 2131297398;

  /**
   * Blank final, 2131297399, between view_overlay (2131297398) and view_tag (2131297400).
   */
  public static final int view_pager;

  public static final int view_tag = 2131297400;
  public static final int view_transition = 2131297401;
  public static final int view_tree_lifecycle_owner = 2131297402;
  public static final int view_tree_saved_state_registry_owner = 2131297403;
  public static final int view_tree_view_model_store_owner = 2131297404;
  public static final int visible = 2131297405;
  public static final int visible_removing_fragment_view_tag = 2131297406;
  public static final int vote_was_this_helpful = 2131297407;

  /**
   * Blank final, 2131297408. It follows vote_was_this_helpful (2131297407) and precedes west
   * (2131297409).
   */
  public static final int waybill_discount;

  public static final int west = 2131297409;
  public static final int wide = 2131297410;
  public static final int withinBounds = 2131297412;
  public static final int wrap = 2131297413;
  public static final int wrap_content = 2131297414;
  public static final int wrap_content_constrained = 2131297415;
  public static final int wrap_reverse = 2131297416;
  public static final int wrapper_controls = 2131297417;
  public static final int wrapper_reset_rotate = 2131297418;
  public static final int wrapper_rotate_by_angle = 2131297419;
  public static final int wrapper_states = 2131297420;
  public static final int x_left = 2131297422;
  public static final int x_right = 2131297423;
  public static final int yes = 2131297424;

  /**
   * These three blank finals take 2131297425, 2131297426 and 2131297427, in the order empty, error
   * and scene_data. zero_corner_chip follows at 2131297428.
   */
  public static final int zendesk_activity_request_list_empty;

  public static final int zendesk_activity_request_list_error;

  public static final int zendesk_activity_request_list_scene_data;

  public static final int zero_corner_chip = 2131297428;
  public static final int zs_avatar_view_image_view = 2131297429;
  public static final int zs_avatar_view_text_view = 2131297430;

  /**
   * zs_request_list_back (2131297431) starts the zs_request_list_ names. In this run the blank
   * finals and the constants coordinator_layout (2131297432), item_hint (2131297440), recycler
   * (2131297444) and swipe_refresh_layout (2131297447) fill every number from 2131297431 to
   * 2131297449 between them.
   */
  public static final int zs_request_list_back;

  public static final int zs_request_list_coordinator_layout = 2131297432;

  public static final int zs_request_list_create_new_ticket_fab;

  public static final int zs_request_list_empty_start_conversation;

  public static final int zs_request_list_error_action;

  public static final int zs_request_list_error_text;

  public static final int zs_request_list_item;

  public static final int zs_request_list_item_avatar;

  public static final int zs_request_list_item_body;

  public static final int zs_request_list_item_hint = 2131297440;

  public static final int zs_request_list_item_id;

  public static final int zs_request_list_item_time;

  public static final int zs_request_list_item_title;

  public static final int zs_request_list_recycler = 2131297444;

  public static final int zs_request_list_scene_root;

  public static final int zs_request_list_scrollview;

  public static final int zs_request_list_swipe_refresh_layout = 2131297447;
  public static final int zs_request_list_swipe_refresh_layout_empty = 2131297448;
  public static final int zs_request_list_swipe_refresh_layout_error = 2131297449;
  /**
   * The five toolbar avatar ids rise by one with the suffix, from 2131297450 for _1 to 2131297454
   * for _5. With single-digit suffixes, string order and numeric order agree, unlike the 32
   * accessibility ids.
   */
  public static final int zs_request_toolbar_avatar_1 = 2131297450;
  public static final int zs_request_toolbar_avatar_2 = 2131297451;
  public static final int zs_request_toolbar_avatar_3 = 2131297452;
  public static final int zs_request_toolbar_avatar_4 = 2131297453;
  public static final int zs_request_toolbar_avatar_5 = 2131297454;
  public static final int zui_action_option_name = 2131297455;
  public static final int zui_agent_message_avatar = 2131297456;
  public static final int zui_agent_message_cell_text_field = 2131297457;
  public static final int zui_answer_bot_action_options_header = 2131297458;
  public static final int zui_article_icon = 2131297459;
  public static final int zui_article_snippet = 2131297460;
  public static final int zui_article_title = 2131297461;
  public static final int zui_avatar_image = 2131297462;
  public static final int zui_avatar_letter = 2131297463;
  public static final int zui_cell_action_options_container = 2131297464;
  public static final int zui_cell_agent_file_view = 2131297465;
  public static final int zui_cell_agent_image_view = 2131297466;
  public static final int zui_cell_agent_message = 2131297467;
  public static final int zui_cell_end_user_file_view = 2131297468;
  public static final int zui_cell_end_user_image = 2131297469;
  public static final int zui_cell_end_user_message = 2131297470;
  public static final int zui_cell_file_app_icon = 2131297471;
  public static final int zui_cell_file_container = 2131297472;
  public static final int zui_cell_file_description = 2131297473;
  public static final int zui_cell_file_upload_progress = 2131297474;
  public static final int zui_cell_label_message = 2131297475;
  public static final int zui_cell_label_supplementary_label = 2131297476;
  public static final int zui_cell_label_text_field = 2131297477;
  public static final int zui_cell_status_view = 2131297478;
  public static final int zui_cell_typing_indicator_image = 2131297479;
  public static final int zui_container_web_view = 2131297480;
  public static final int zui_dialog_input = 2131297481;
  public static final int zui_dialog_input_layout = 2131297482;
  public static final int zui_dialog_message = 2131297483;
  public static final int zui_dialog_negative_button = 2131297484;
  public static final int zui_dialog_positive_button = 2131297485;
  public static final int zui_dialog_title = 2131297486;
  public static final int zui_end_user_message_cell_text_field = 2131297487;
  public static final int zui_failed_message_delete = 2131297488;
  public static final int zui_failed_message_retry = 2131297489;
  public static final int zui_file_cell_name = 2131297490;
  public static final int zui_first_article_suggestion = 2131297491;
  public static final int zui_header_article_suggestions = 2131297492;
  public static final int zui_image_cell_image = 2131297493;
  public static final int zui_input_box = 2131297494;
  public static final int zui_lost_connection_button = 2131297495;
  public static final int zui_lost_connection_label = 2131297496;
  public static final int zui_lost_connection_view = 2131297497;
  public static final int zui_message_copy = 2131297498;
  public static final int zui_navbar = 2131297499;
  /**
   * zui_progressBar (2131297500) and zui_progressbar (2131297501) differ only in the case of one
   * letter. They are two fields with separate ids, and the uppercase 'B' gives the lower number.
   */
  public static final int zui_progressBar = 2131297500;
  public static final int zui_progressbar = 2131297501;
  public static final int zui_recycler_view = 2131297502;
  public static final int zui_response_option_text = 2131297503;
  public static final int zui_response_options_recycler = 2131297504;
  public static final int zui_second_article_suggestion = 2131297505;
  public static final int zui_system_message_text = 2131297506;
  public static final int zui_third_article_suggestion = 2131297507;
  public static final int zui_toolbar = 2131297508;
  public static final int zui_view_input_box = 2131297509;
  public static final int zui_view_messaging = 2131297510;
  public static final int zui_webview = 2131297511;

  static {
    // Runs once, when the class is initialized. It assigns each blank final declared above, and
    // the compiler requires every one of them to be assigned exactly once. The block holds only
    // integer literals and calls nothing, so initialization depends on no other class and cannot
    // throw. Removing an assignment is a compile error. The assignments run in the same
    // alphabetical order as the declarations.
    _card_layout = 2131296270;
    back = 2131296391;
    bottom_line = 2131296407;
    close = 2131296460;
    close_click = 2131296461;
    content = 2131296492;
    date = 2131296507;
    dialog_loading_text = 2131296521;
    discount_ic = 2131296528;
    discount_price = 2131296529;
    discount_price_container = 2131296530;
    discount_time = 2131296531;
    diver = 2131296535;
    failed_view = 2131296572;
    focus_view = 2131296595;
    gl_22 = 2131296605;
    gl_67 = 2131296609;
    gl_left = 2131296611;
    gl_right = 2131296612;
    help_center_search_list = 2131296629;
    // The paired hour and hour_line assignments are consecutive here (2131296637, 2131296638), as
    // are minute and minute_line (2131296799, 2131296800) a few lines below.
    hour = 2131296637;
    hour_line = 2131296638;
    icon = 2131296640;
    include_list = 2131296663;
    invalid_product = 2131296676;
    line = 2131296721;
    load_status = 2131296745;
    magic_indicator = 2131296763;
    minute = 2131296799;
    minute_line = 2131296800;
    notice_content = 2131296854;
    notice_time = 2131296855;
    notice_title = 2131296856;
    order = 2131296866;
    order_number = 2131296867;
    order_number_title = 2131296868;
    order_status = 2131296869;
    original_price = 2131296870;
    other = 2131296871;
    other_area = 2131296872;
    product = 2131296930;
    product_img = 2131296931;
    product_number = 2131296932;
    product_title = 2131296933;
    real_price = 2131296949;
    real_price_container = 2131296950;
    request_root_view = 2131297009;
    search_container = 2131297059;
    search_edit = 2131297060;
    search_icon = 2131297063;
    search_list_bg = 2131297064;
    // second gets 2131297069. It is the only blank final between search_list_bg (2131297064) and
    // the sku_ group that starts at 2131297086.
    second = 2131297069;
    sku_bottom_line = 2131297086;
    sku_list_view = 2131297087;
    sku_price = 2131297088;
    sku_properties = 2131297089;
    sku_status = 2131297090;
    support_answer_loading = 2131297140;
    support_answer_tv = 2131297141;
    support_binder_web_failed_view = 2131297142;
    support_binder_web_progress = 2131297144;
    support_binder_web_view = 2131297145;
    support_dialog_rate_agree_fl = 2131297147;
    support_dialog_rate_disagree_fl = 2131297148;
    support_dialog_rate_disagree_tv = 2131297149;
    support_dialog_rate_submit = 2131297150;
    support_help_center_loading = 2131297152;
    support_support_grid_item_icon = 2131297188;
    support_support_grid_item_text = 2131297189;
    support_support_guess_ask_line = 2131297190;
    support_support_guess_ask_list = 2131297191;
    support_support_guess_ask_refresh = 2131297192;
    support_support_guess_ask_refresh_iv = 2131297193;
    support_support_guess_ask_refresh_ll = 2131297194;
    support_support_guess_ask_tv = 2131297195;
    support_support_guess_other_grid = 2131297196;
    support_support_guess_other_icon = 2131297197;
    support_support_guess_other_list = 2131297198;
    support_support_guess_other_text = 2131297199;
    support_support_guess_other_title = 2131297200;
    support_support_item_view = 2131297202;
    support_support_list = 2131297203;
    support_support_loading = 2131297204;
    support_support_real_pic_name = 2131297235;
    support_support_real_pic_order_id = 2131297236;
    support_support_real_pic_product_id = 2131297237;
    support_support_real_pic_reseller_id = 2131297238;
    support_support_real_pic_view = 2131297239;
    support_support_stick_list = 2131297245;
    // These title assignments (2131297297, 2131297300, 2131297301, 2131297303) leave gaps that the
    // initialized fields fill: titleBar, titleDividerNoCustom, title_template and the number
    // 2131297302.
    title = 2131297297;
    title_card = 2131297300;
    title_container = 2131297301;
    title_text = 2131297303;
    top_line = 2131297309;
    total_price = 2131297310;
    total_price_title = 2131297311;
    view_pager = 2131297399;
    waybill_discount = 2131297408;
    zendesk_activity_request_list_empty = 2131297425;
    zendesk_activity_request_list_error = 2131297426;
    zendesk_activity_request_list_scene_data = 2131297427;
    // The zs_request_list_ assignments skip 2131297432, 2131297440 and 2131297444. Those values
    // belong to the initialized fields in the same name group.
    zs_request_list_back = 2131297431;
    zs_request_list_create_new_ticket_fab = 2131297433;
    zs_request_list_empty_start_conversation = 2131297434;
    zs_request_list_error_action = 2131297435;
    zs_request_list_error_text = 2131297436;
    zs_request_list_item = 2131297437;
    zs_request_list_item_avatar = 2131297438;
    zs_request_list_item_body = 2131297439;
    zs_request_list_item_id = 2131297441;
    zs_request_list_item_time = 2131297442;
    zs_request_list_item_title = 2131297443;
    zs_request_list_scene_root = 2131297445;
    // The last assignment, 2131297446, is the highest value set in this block. The class's largest
    // id overall, 2131297511 for zui_webview, is a constant declared with its initializer.
    zs_request_list_scrollview = 2131297446;
  }
}
