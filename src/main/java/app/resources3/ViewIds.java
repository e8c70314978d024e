/*
 * Holds a flat table of named int identifiers, all public static final, for other code to read by
 * name. Most take their value from an inline literal, so they are compile-time constants that the
 * Java compiler copies into every class that uses them. The rest are blank finals given their
 * values by the static initializer at the end, so readers fetch those from this class at run time,
 * and the first such read initializes the class. Fields are sorted by the character order of their
 * names, and the values rise in that same order once the statically assigned fields are slotted
 * in, so every value in the table is distinct. There are no methods and no mutable state; the only
 * ordering concern is that the static block runs before any blank final can be read.
 */
package app.resources3;

/**
 * Declared final and holding only static members, so there is nothing to subclass or configure. An
 * instance made through the implicit public constructor carries no fields of its own.
 */
public final class ViewIds {
  /**
   * Uppercase letters come before lowercase ones in character order, which is why these four names
   * lead the table and also hold its smallest values, starting at 2131296262.
   */
  public static final int NO_DEBUG = 2131296262;
  public static final int SHOW_ALL = 2131296264;
  public static final int SHOW_PATH = 2131296265;
  public static final int SHOW_PROGRESS = 2131296266;
  public static final int accelerate = 2131296286;
  public static final int accessibility_action_clickable_span = 2131296287;
  /**
   * The thirty-two fields with this prefix take the consecutive values 2131296288 through
   * 2131296319 in name order, not numeric order. So _10 through _19 sit between _1 and _2, and _2
   * is 2131296300, twelve above _0 rather than two. An index cannot be turned into one of these
   * values by adding it to _0.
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
  /**
   * Blank final: its value, 2131296340, comes from the static block and fills the slot between
   * action_mode_close_button (2131296339) and actions (2131296341). It is not a constant
   * expression, so it cannot serve as a switch case label or an annotation element value.
   */
  public static final int action_text;
  public static final int actions = 2131296341;
  public static final int activity_chooser_view_content = 2131296342;
  public static final int add = 2131296358;
  public static final int adjust_height = 2131296359;
  public static final int adjust_width = 2131296360;
  public static final int alertTitle = 2131296361;
  public static final int aligned = 2131296362;
  public static final int all = 2131296363;
  public static final int allStates = 2131296364;
  public static final int animateToEnd = 2131296367;
  public static final int animateToStart = 2131296368;
  public static final int antiClockwise = 2131296369;
  public static final int anticipate = 2131296370;
  public static final int asConfigured = 2131296381;
  public static final int async = 2131296382;
  public static final int auto = 2131296386;
  public static final int autoComplete = 2131296387;
  public static final int autoCompleteToEnd = 2131296388;
  public static final int autoCompleteToStart = 2131296389;
  public static final int automatic = 2131296390;
  /**
   * Like every blank final here, this is read from this class at run time. A change to its value
   * in the static block reaches all readers without recompiling them. A change to a
   * literal-initialized neighbour does not reach classes compiled against the old value.
   */
  public static final int background;
  public static final int baseline = 2131296394;
  public static final int bestChoice = 2131296403;
  public static final int blocking = 2131296404;
  public static final int bottom = 2131296405;
  public static final int bounce = 2131296409;
  public static final int box_count = 2131296413;
  public static final int browser_actions_header_text = 2131296414;
  public static final int browser_actions_menu_item_icon = 2131296415;
  public static final int browser_actions_menu_item_text = 2131296416;
  public static final int browser_actions_menu_items = 2131296417;
  public static final int browser_actions_menu_view = 2131296418;
  /**
   * btn_left and btn_right get 2131296423 and 2131296424 in the static block, just below the
   * inline button at 2131296425. The three names stay in both name and value order across the two
   * places where values are assigned.
   */
  public static final int btn_left;
  public static final int btn_right;
  public static final int button = 2131296425;
  public static final int buttonPanel = 2131296426;
  public static final int callMeasure = 2131296428;
  public static final int cancel_action = 2131296431;
  public static final int cancel_button = 2131296432;
  public static final int carryVelocity = 2131296434;
  public static final int center = 2131296437;
  public static final int center_horizontal = 2131296438;
  public static final int center_vertical = 2131296439;
  public static final int chain = 2131296440;
  public static final int chain2 = 2131296441;
  public static final int checkbox = 2131296444;
  public static final int checked = 2131296445;
  public static final int chronometer = 2131296451;
  public static final int circle = 2131296452;
  public static final int clip_horizontal = 2131296457;
  public static final int clip_vertical = 2131296458;
  public static final int clockwise = 2131296459;
  /**
   * Assigned 2131296460 in the static block, between clockwise at 2131296459 and closest at
   * 2131296462.
   */
  public static final int close;
  public static final int closest = 2131296462;
  /**
   * Ten fields sharing this prefix take the consecutive values 2131296466 through 2131296475, all
   * assigned inline, and no other field here falls inside that run.
   */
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
  /**
   * Within this prefix, blank and literal fields alternate. Values 2131296476, 2131296479 and
   * 2131296483 are set in the static block, while 2131296477, 2131296478 and 2131296480 to
   * 2131296482 are set inline. Checking a range of values therefore means reading both the
   * declarations and the static block.
   */
  public static final int common_btn_upgrade;
  public static final int common_item_share_icon = 2131296477;
  public static final int common_item_share_name = 2131296478;
  public static final int common_iv_upgrade_image;
  public static final int common_share_cancel = 2131296480;
  public static final int common_share_grid = 2131296481;
  public static final int common_share_parent = 2131296482;
  public static final int common_tv_upgrade_content;
  public static final int confirmation_code = 2131296487;
  public static final int constraint = 2131296488;
  /**
   * container and content get 2131296491 and 2131296492 in the static block. contentPanel, at
   * 2131296493, sorts before content_layout, at 2131296494, because 'P' comes before '_' in
   * character order.
   */
  public static final int container;
  public static final int content;
  public static final int contentPanel = 2131296493;
  public static final int content_layout;
  public static final int continuousVelocity = 2131296496;
  public static final int cos = 2131296500;
  public static final int currentState = 2131296502;
  public static final int custom = 2131296503;
  public static final int customPanel = 2131296504;
  public static final int dark = 2131296506;
  public static final int decelerate = 2131296509;
  public static final int decelerateAndComplete = 2131296510;
  public static final int decor_content_parent = 2131296511;
  public static final int default_activity_button = 2131296512;
  public static final int deltaRelative = 2131296513;
  public static final int dialog_button = 2131296520;
  /**
   * Assigned 2131296521 in the static block, one above the inline dialog_button at 2131296520.
   */
  public static final int dialog_loading_text;
  public static final int display_always = 2131296534;
  public static final int dragAnticlockwise = 2131296539;
  public static final int dragClockwise = 2131296540;
  public static final int dragDown = 2131296541;
  public static final int dragEnd = 2131296542;
  public static final int dragLeft = 2131296543;
  public static final int dragRight = 2131296544;
  public static final int dragStart = 2131296545;
  public static final int dragUp = 2131296546;
  public static final int easeIn = 2131296548;
  public static final int easeInOut = 2131296549;
  public static final int easeOut = 2131296550;
  public static final int east = 2131296551;
  public static final int edit_query = 2131296552;
  /**
   * These four consecutive fields are all blank finals, taking 2131296554 through 2131296557 in
   * name order. They sit between edit_query at 2131296552 and end at 2131296558.
   */
  public static final int empty_bt;
  public static final int empty_img;
  public static final int empty_tv;
  public static final int empty_tv_no_img;
  public static final int end = 2131296558;
  public static final int end_padder = 2131296560;
  public static final int expand_activities_button = 2131296567;
  public static final int expanded_menu = 2131296568;
  /**
   * The pair receives 2131296570 and 2131296571 in the static block, both between expanded_menu at
   * 2131296568 and fill at 2131296574.
   */
  public static final int failed_bt;
  public static final int failed_layout;
  public static final int fill = 2131296574;
  public static final int fill_horizontal = 2131296578;
  public static final int fill_vertical = 2131296579;
  /**
   * Assigned 2131296587 in the static block, above fill_vertical at 2131296579 and below flip at
   * 2131296591.
   */
  public static final int fl_content;
  public static final int flip = 2131296591;
  public static final int forever = 2131296597;
  public static final int fragment_container_view_tag = 2131296599;
  public static final int frost = 2131296602;
  /**
   * The three gl_ fields get 2131296606, 2131296607 and 2131296608 from the static block. With
   * two-digit suffixes, character order and numeric order of the suffixes agree.
   */
  public static final int gl_23;
  public static final int gl_32;
  public static final int gl_35;
  public static final int glide_custom_view_target_tag = 2131296616;
  public static final int gone = 2131296617;
  public static final int group_divider = 2131296621;
  public static final int home = 2131296633;
  public static final int honorRequest = 2131296635;
  public static final int horizontal_only = 2131296636;
  public static final int icon = 2131296640;
  public static final int icon_group = 2131296641;
  public static final int icon_only = 2131296642;
  public static final int ignore = 2131296645;
  public static final int ignoreRequest = 2131296646;
  /**
   * Assigned 2131296647, one above ignoreRequest at 2131296646 and below immediateStop at
   * 2131296660.
   */
  public static final int image;
  public static final int immediateStop = 2131296660;
  /**
   * Four consecutive values are split across two places. 2131296664 to 2131296666 go to these
   * three blank finals, and the next one, 2131296667, is the inline include_refresh.
   */
  public static final int include_list_empty;
  public static final int include_list_failed;
  public static final int include_list_recycler;
  public static final int include_refresh = 2131296667;
  public static final int included = 2131296668;
  public static final int info = 2131296670;
  public static final int inline = 2131296671;
  public static final int invisible = 2131296677;
  public static final int italic = 2131296679;
  public static final int item1 = 2131296680;
  public static final int item2 = 2131296681;
  public static final int item3 = 2131296682;
  public static final int item4 = 2131296683;
  public static final int item_touch_helper_previous_elevation = 2131296684;
  public static final int jumpToEnd = 2131296707;
  public static final int jumpToStart = 2131296708;
  public static final int large = 2131296710;
  public static final int layout = 2131296711;
  public static final int layout_root = 2131296713;
  public static final int left = 2131296716;
  public static final int light = 2131296720;
  public static final int line1 = 2131296722;
  public static final int line3 = 2131296723;
  public static final int linear = 2131296724;
  public static final int listMode = 2131296725;
  public static final int list_item = 2131296726;
  /**
   * ll_top and llc_bottom get 2131296739 and 2131296741, and the two load_failed_ fields get
   * 2131296742 and 2131296743. The next value, 2131296744, is the inline load_root_view.
   */
  public static final int ll_top;
  public static final int llc_bottom;
  public static final int load_failed_desc;
  public static final int load_failed_img;
  public static final int load_root_view = 2131296744;
  public static final int match_constraint = 2131296768;
  public static final int match_parent = 2131296769;
  public static final int media_actions = 2131296789;
  /**
   * Assigned 2131296792 in the static block, between media_actions at 2131296789 and
   * messenger_send_button at 2131296796.
   */
  public static final int message;
  public static final int messenger_send_button = 2131296796;
  public static final int middle = 2131296797;
  public static final int motion_base = 2131296809;
  public static final int multiply = 2131296834;
  public static final int neverCompleteToEnd = 2131296846;
  public static final int neverCompleteToStart = 2131296847;
  public static final int never_display = 2131296848;
  public static final int noState = 2131296850;
  public static final int none = 2131296851;
  public static final int normal = 2131296852;
  public static final int north = 2131296853;
  public static final int notification_background = 2131296857;
  public static final int notification_main_column = 2131296858;
  public static final int notification_main_column_container = 2131296859;
  public static final int off = 2131296861;
  public static final int on = 2131296862;
  public static final int open_graph = 2131296865;
  /**
   * Assigned 2131296873, between open_graph at 2131296865 and overshoot at 2131296876.
   */
  public static final int other_layout;
  public static final int overshoot = 2131296876;
  public static final int packed = 2131296877;
  public static final int page = 2131296879;
  public static final int parent = 2131296881;
  public static final int parentPanel = 2131296882;
  public static final int parentRelative = 2131296883;
  public static final int path = 2131296886;
  public static final int pathRelative = 2131296887;
  /**
   * Assigned 2131296888, one above pathRelative at 2131296887 and below percent at 2131296890.
   */
  public static final int pb_progress;
  public static final int percent = 2131296890;
  public static final int position = 2131296925;
  public static final int postLayout = 2131296926;
  public static final int progress_bar = 2131296934;
  public static final int progress_circular = 2131296935;
  public static final int progress_horizontal = 2131296937;
  public static final int radio = 2131296947;
  public static final int rectangles = 2131296951;
  /**
   * Values are not dense. rectangles is 2131296951 and the next name here, reverseSawtooth, is
   * 2131297024, so no field can be reached from its neighbour by adding one.
   */
  public static final int reverseSawtooth = 2131297024;
  public static final int right = 2131297025;
  public static final int right_icon = 2131297027;
  public static final int right_side = 2131297028;
  public static final int roundRect = 2131297035;
  public static final int sawtooth = 2131297045;
  public static final int screen = 2131297048;
  public static final int scrollIndicatorDown = 2131297050;
  public static final int scrollIndicatorUp = 2131297051;
  public static final int scrollView = 2131297052;
  public static final int search_badge = 2131297055;
  public static final int search_bar = 2131297056;
  public static final int search_button = 2131297057;
  public static final int search_close_btn = 2131297058;
  public static final int search_edit_frame = 2131297061;
  public static final int search_go_btn = 2131297062;
  public static final int search_mag_icon = 2131297065;
  public static final int search_plate = 2131297066;
  public static final int search_src_text = 2131297067;
  public static final int search_voice_btn = 2131297068;
  public static final int select_dialog_listview = 2131297073;
  public static final int sharedValueSet = 2131297077;
  public static final int sharedValueUnset = 2131297078;
  public static final int shortcut = 2131297079;
  public static final int sin = 2131297083;
  public static final int skipped = 2131297085;
  public static final int small = 2131297095;
  public static final int south = 2131297100;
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
  public static final int startVertical = 2131297123;
  public static final int staticLayout = 2131297127;
  public static final int staticPostLayout = 2131297128;
  public static final int status_bar_latest_event_content = 2131297129;
  public static final int stop = 2131297130;
  public static final int submenuarrow = 2131297136;
  public static final int submit_area = 2131297137;
  /**
   * Starting at tabMode's 2131297256, fourteen names take consecutive values up to 2131297269 for
   * tag_window_insets_animation_callback.
   */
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
  public static final int text = 2131297274;
  public static final int text2 = 2131297275;
  public static final int textSpacerNoButtons = 2131297277;
  public static final int textSpacerNoTitle = 2131297278;
  public static final int time = 2131297294;
  /**
   * tip_text and title get 2131297296 and 2131297297 in the static block. The inline
   * titleDividerNoCustom follows at 2131297299.
   */
  public static final int tip_text;
  public static final int title;
  public static final int titleDividerNoCustom = 2131297299;
  public static final int title_template = 2131297302;
  public static final int top = 2131297307;
  public static final int topPanel = 2131297308;
  public static final int triangle = 2131297320;
  /**
   * The tv_ prefix mixes both kinds. tv_content is 2131297329, tv_load_more is 2131297344 and
   * tv_title is 2131297361, all from the static block, while tv_dialog_hint is the inline
   * 2131297333.
   */
  public static final int tv_content;
  public static final int tv_dialog_hint = 2131297333;
  public static final int tv_load_more;
  public static final int tv_title;
  public static final int unchecked = 2131297372;
  public static final int uniform = 2131297373;
  public static final int unknown = 2131297374;
  public static final int up = 2131297376;
  public static final int vertical_only = 2131297382;
  public static final int view_transition = 2131297401;
  public static final int view_tree_lifecycle_owner = 2131297402;
  public static final int view_tree_saved_state_registry_owner = 2131297403;
  public static final int view_tree_view_model_store_owner = 2131297404;
  public static final int visible = 2131297405;
  public static final int visible_removing_fragment_view_tag = 2131297406;
  public static final int west = 2131297409;
  public static final int wide = 2131297410;
  public static final int wrap = 2131297413;
  public static final int wrap_content = 2131297414;
  public static final int wrap_content_constrained = 2131297415;
  public static final int x_left = 2131297422;
  public static final int x_right = 2131297423;
  /**
   * Holds the largest value in the table, 2131297424, one above x_right at 2131297423, and it is
   * set in the static block.
   */
  public static final int yes;

  // Assigned here rather than inline, so these ids are not compile-time constants.
  static {
    // Each blank final declared above must be assigned exactly once in this block. Dropping a line
    // fails compilation because the field might not be initialized, and a second assignment fails
    // because the field might already be assigned. The block runs once, when the class is
    // initialized. Reading only literal-initialized fields from another class never triggers that,
    // since their values were copied in at compile time.
    action_text = 2131296340;
    background = 2131296392;
    btn_left = 2131296423;
    btn_right = 2131296424;
    close = 2131296460;
    common_btn_upgrade = 2131296476;
    common_iv_upgrade_image = 2131296479;
    common_tv_upgrade_content = 2131296483;
    container = 2131296491;
    content = 2131296492;
    content_layout = 2131296494;
    dialog_loading_text = 2131296521;
    empty_bt = 2131296554;
    empty_img = 2131296555;
    empty_tv = 2131296556;
    empty_tv_no_img = 2131296557;
    failed_bt = 2131296570;
    failed_layout = 2131296571;
    fl_content = 2131296587;
    // The order of these assignments has no effect on their values. Each stores a literal into its
    // own field and none reads another field, so lines can be moved without changing any value.
    gl_23 = 2131296606;
    gl_32 = 2131296607;
    gl_35 = 2131296608;
    image = 2131296647;
    include_list_empty = 2131296664;
    include_list_failed = 2131296665;
    include_list_recycler = 2131296666;
    ll_top = 2131296739;
    llc_bottom = 2131296741;
    load_failed_desc = 2131296742;
    load_failed_img = 2131296743;
    message = 2131296792;
    other_layout = 2131296873;
    pb_progress = 2131296888;
    tip_text = 2131297296;
    title = 2131297297;
    tv_content = 2131297329;
    tv_load_more = 2131297344;
    tv_title = 2131297361;
    // Last assignment of the block. After it finishes, every blank final holds its value before
    // any outside reader can see the field.
    yes = 2131297424;
  }
}
