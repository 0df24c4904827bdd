package com.evmenex;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int fullscreenBackgroundColor = 0x7f04025b;

    public static int fullscreenTextColor = 0x7f04025c;
  }

  public static final class color {
    private color() {}

    public static int black_overlay = 0x7f060022;

    public static int light_blue_600 = 0x7f060073;

    public static int light_blue_900 = 0x7f060074;

    public static int light_blue_A200 = 0x7f060075;

    public static int light_blue_A400 = 0x7f060076;
  }

  public static final class drawable {
    private drawable() {}

    public static int node_modules_connectedbits_reactnativepaper_src_assets_backchevron = 0x7f080168;

    public static int node_modules_reactnativedropdownalert_assets_cancel = 0x7f080169;

    public static int node_modules_reactnativedropdownalert_assets_error = 0x7f08016a;

    public static int node_modules_reactnativedropdownalert_assets_info = 0x7f08016b;

    public static int node_modules_reactnativedropdownalert_assets_success = 0x7f08016c;

    public static int node_modules_reactnativedropdownalert_assets_warn = 0x7f08016d;

    public static int node_modules_reactnativeimageplaceholder_images_emptyimage = 0x7f08016e;

    public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon = 0x7f08016f;

    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f080170;

    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f080171;

    public static int packages_core_assets_footertile_spotlogo = 0x7f08017f;

    public static int packages_core_assets_globalnotifier_error = 0x7f080180;

    public static int packages_core_assets_globalnotifier_info = 0x7f080181;

    public static int packages_core_assets_globalnotifier_success = 0x7f080182;

    public static int packages_core_assets_globalnotifier_warn = 0x7f080183;

    public static int packages_core_assets_illustrations_city = 0x7f080184;

    public static int packages_core_assets_maps_crosshairs = 0x7f080185;

    public static int packages_core_assets_menuitem_about = 0x7f080186;

    public static int packages_core_assets_menuitem_account_circle = 0x7f080187;

    public static int packages_core_assets_menuitem_add = 0x7f080188;

    public static int packages_core_assets_menuitem_assignment = 0x7f080189;

    public static int packages_core_assets_menuitem_assignment_ind = 0x7f08018a;

    public static int packages_core_assets_menuitem_assignment_ind_large = 0x7f08018b;

    public static int packages_core_assets_menuitem_assignment_large = 0x7f08018c;

    public static int packages_core_assets_menuitem_assignment_late = 0x7f08018d;

    public static int packages_core_assets_menuitem_assignment_late_large = 0x7f08018e;

    public static int packages_core_assets_menuitem_assignment_return = 0x7f08018f;

    public static int packages_core_assets_menuitem_assignment_return_large = 0x7f080190;

    public static int packages_core_assets_menuitem_assignment_returned = 0x7f080191;

    public static int packages_core_assets_menuitem_assignment_returned_large = 0x7f080192;

    public static int packages_core_assets_menuitem_assignment_turned_in = 0x7f080193;

    public static int packages_core_assets_menuitem_assignment_turned_in_large = 0x7f080194;

    public static int packages_core_assets_menuitem_bookmarks = 0x7f080195;

    public static int packages_core_assets_menuitem_bookmarks_large = 0x7f080196;

    public static int packages_core_assets_menuitem_calendar_today = 0x7f080197;

    public static int packages_core_assets_menuitem_city = 0x7f080198;

    public static int packages_core_assets_menuitem_contact_phone = 0x7f080199;

    public static int packages_core_assets_menuitem_credit_card = 0x7f08019a;

    public static int packages_core_assets_menuitem_delete = 0x7f08019b;

    public static int packages_core_assets_menuitem_departure_board = 0x7f08019c;

    public static int packages_core_assets_menuitem_developer = 0x7f08019d;

    public static int packages_core_assets_menuitem_explore = 0x7f08019e;

    public static int packages_core_assets_menuitem_faq = 0x7f08019f;

    public static int packages_core_assets_menuitem_garbage_truck = 0x7f0801a0;

    public static int packages_core_assets_menuitem_id = 0x7f0801a1;

    public static int packages_core_assets_menuitem_info = 0x7f0801a2;

    public static int packages_core_assets_menuitem_logout = 0x7f0801a3;

    public static int packages_core_assets_menuitem_map = 0x7f0801a4;

    public static int packages_core_assets_menuitem_news = 0x7f0801a5;

    public static int packages_core_assets_menuitem_payments = 0x7f0801a6;

    public static int packages_core_assets_menuitem_send = 0x7f0801a7;

    public static int packages_core_assets_menuitem_send_large = 0x7f0801a8;

    public static int packages_core_assets_menuitem_settings = 0x7f0801a9;

    public static int packages_core_assets_menuitem_today = 0x7f0801aa;

    public static int packages_core_assets_menuitem_two_tickets = 0x7f0801ab;

    public static int packages_core_assets_menuitem_two_tickets_large = 0x7f0801ac;

    public static int packages_core_assets_menuitem_warning_amber = 0x7f0801ad;

    public static int packages_core_assets_menuitem_waste = 0x7f0801ae;

    public static int packages_core_assets_menuitem_watch_later = 0x7f0801af;

    public static int packages_core_assets_menuitem_watch_later_large = 0x7f0801b0;

    public static int packages_core_assets_menuitem_web_link = 0x7f0801b1;

    public static int packages_core_assets_prioritybadge_priority_high = 0x7f0801b2;

    public static int packages_core_assets_prioritybadge_priority_low = 0x7f0801b3;

    public static int packages_core_assets_ticketsnavigator_filters_clear = 0x7f0801b4;

    public static int packages_core_assets_ticketsnavigator_filters_off = 0x7f0801b5;

    public static int packages_core_assets_ticketsnavigator_filters_on = 0x7f0801b6;

    public static int packages_core_assets_ticketsnavigator_view_list = 0x7f0801b7;

    public static int packages_core_assets_ticketsnavigator_view_map = 0x7f0801b8;

    public static int packages_core_screens_welcome_images_welcomebeareporter = 0x7f0801b9;

    public static int packages_core_screens_welcome_images_welcomeexploretheneighborhood = 0x7f0801ba;

    public static int packages_core_screens_welcome_images_welcomeonthecase = 0x7f0801bb;

    public static int packages_core_screens_welcome_images_welcomeseeitgetfixed = 0x7f0801bc;

    public static int packages_core_screens_welcome_images_welcomesubmitreports = 0x7f0801bd;

    public static int rn_edit_text_material = 0x7f0801c2;
  }

  public static final class id {
    private id() {}

    public static int dismiss_button = 0x7f0900c5;

    public static int fullscreen_content_controls = 0x7f0900fe;

    public static int previewView = 0x7f0901b3;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0a0048;
  }

  public static final class layout {
    private layout() {}

    public static int activity_rncode_extractor = 0x7f0c001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 0x7f100000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001e;

    public static int dismiss_button = 0x7f11006c;

    public static int react_native_dev_server_ip = 0x7f11010a;

    public static int title_activity_rncode_extractor = 0x7f11011f;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f12000d;

    public static int AppTheme_Fullscreen = 0x7f12000e;

    public static int ThemeOverlay_Reporters_FullscreenContainer = 0x7f1203d7;

    public static int Widget_AppTheme_ActionBar_Fullscreen = 0x7f120423;

    public static int Widget_AppTheme_ButtonBar_Fullscreen = 0x7f120424;
  }

  public static final class styleable {
    private styleable() {}

    public static int FullscreenAttrs_fullscreenBackgroundColor = 0;

    public static int FullscreenAttrs_fullscreenTextColor = 1;

    public static int[] FullscreenAttrs = { R.attr.fullscreenBackgroundColor, R.attr.fullscreenTextColor };
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;
  }
}
