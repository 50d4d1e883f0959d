package dev.bradatix.ncarousel;

public final class R {
    private R() {}
    public static final class color {
        private color() {}

        public static int ic_launcher_background = 2130903048;
        public static int nc_primary = 2130903049;

    }
    public static final class drawable {
        private drawable() {}

        public static int ic_kofi_cup = 2131034119;
        public static int ic_launcher_logo = 2131034120;
        public static int ic_qs_next_wallpaper = 2131034121;
        public static int ic_stat_ncarousel = 2131034122;

    }
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

    }
    public static final class string {
        private string() {}

        public static int about_dep_androidx_compose = 2131361792;
        public static int about_dep_coil = 2131361793;
        public static int about_dep_okhttp = 2131361794;
        public static int about_dep_room = 2131361795;
        public static int about_dep_workmanager = 2131361796;
        public static int about_license_apache = 2131361797;
        public static int app_name = 2131361799;
        public static int auto_wallpaper_switch_title = 2131361800;
        public static int auto_wallpaper_wifi_only_subtitle = 2131361801;
        public static int auto_wallpaper_wifi_only_title = 2131361802;
        public static int battery_opt_banner_action = 2131361803;
        public static int battery_opt_banner_body = 2131361804;
        public static int battery_opt_banner_title = 2131361805;
        public static int battery_opt_consent_allow = 2131361806;
        public static int battery_opt_consent_deny = 2131361807;
        public static int battery_opt_consent_message = 2131361808;
        public static int battery_opt_consent_title = 2131361809;
        public static int cd_back = 2131361817;
        public static int cd_menu = 2131361818;
        public static int clear_wallpaper_disk_cache = 2131361819;
        public static int consent_continue = 2131361822;
        public static int consent_dialog_message = 2131361823;
        public static int consent_dialog_title = 2131361824;
        public static int consent_later = 2131361825;
        public static int consent_request_notifications = 2131361826;
        public static int disk_cache_supporting = 2131361830;
        public static int exif_dimensions_px = 2131361832;
        public static int exif_err_cannot_open = 2131361833;
        public static int exif_field_line = 2131361834;
        public static int exif_gps_line = 2131361835;
        public static int exif_label_aperture = 2131361836;
        public static int exif_label_artist = 2131361837;
        public static int exif_label_copyright = 2131361838;
        public static int exif_label_datetime = 2131361839;
        public static int exif_label_datetime_original = 2131361840;
        public static int exif_label_dimensions = 2131361841;
        public static int exif_label_exposure = 2131361842;
        public static int exif_label_focal = 2131361843;
        public static int exif_label_focal_35mm = 2131361844;
        public static int exif_label_iso = 2131361845;
        public static int exif_label_make = 2131361846;
        public static int exif_label_model = 2131361847;
        public static int exif_label_software = 2131361848;
        public static int exif_none_found = 2131361849;
        public static int exif_orientation_flip_h = 2131361850;
        public static int exif_orientation_flip_v = 2131361851;
        public static int exif_orientation_line = 2131361852;
        public static int exif_orientation_normal = 2131361853;
        public static int exif_orientation_rot180 = 2131361854;
        public static int exif_orientation_rot270 = 2131361855;
        public static int exif_orientation_rot90 = 2131361856;
        public static int exif_orientation_transpose = 2131361857;
        public static int exif_orientation_transverse = 2131361858;
        public static int field_disk_cache_mb = 2131361862;
        public static int field_interval_minutes = 2131361863;
        public static int field_max_image_mb = 2131361864;
        public static int field_order_mode = 2131361865;
        public static int field_password_app = 2131361866;
        public static int field_remote_folder = 2131361867;
        public static int field_server_url = 2131361868;
        public static int field_username = 2131361869;
        public static int field_wallpaper_crop = 2131361870;
        public static int field_wallpaper_target = 2131361871;
        public static int geocoder_order_label = 2131361872;
        public static int geocoder_order_nominatim_first = 2131361873;
        public static int geocoder_order_photon_first = 2131361874;
        public static int geocoder_order_platform_first = 2131361875;
        public static int geocoder_section_title = 2131361876;
        public static int geocoder_use_nominatim = 2131361877;
        public static int geocoder_use_photon = 2131361878;
        public static int geocoder_use_platform = 2131361879;
        public static int hint_max_mb_unlimited = 2131361880;
        public static int interval_supporting = 2131361883;
        public static int login_browser_recommended = 2131361884;
        public static int login_intro = 2131361885;
        public static int main_apply_next_wallpaper = 2131361943;
        public static int main_exif_card_subtitle = 2131361944;
        public static int main_exif_card_title = 2131361945;
        public static int main_exif_folder_line = 2131361946;
        public static int main_exif_loading = 2131361947;
        public static int main_exif_place_line = 2131361948;
        public static int main_images_in_list = 2131361949;
        public static int main_intro_body = 2131361950;
        public static int main_refresh_exif = 2131361951;
        public static int main_refresh_image_list = 2131361952;
        public static int main_test_connection = 2131361953;
        public static int msg_account_removed = 2131361954;
        public static int msg_account_saved_encrypted = 2131361955;
        public static int msg_active_account_changed = 2131361956;
        public static int msg_add_account = 2131361957;
        public static int msg_carousel_options_saved = 2131361958;
        public static int msg_disk_cache_cleared = 2131361959;
        public static int msg_error_colon = 2131361960;
        public static int msg_excluded_from_carousel = 2131361961;
        public static int msg_exif_download_failed = 2131361962;
        public static int msg_exif_no_wallpaper_yet = 2131361963;
        public static int msg_fill_server_url = 2131361964;
        public static int msg_fill_url_user_password = 2131361965;
        public static int msg_https_required = 2131361966;
        public static int msg_images_found = 2131361967;
        public static int msg_included_in_carousel = 2131361968;
        public static int msg_list_error = 2131361969;
        public static int msg_login_complete_saved = 2131361970;
        public static int msg_login_could_not_start = 2131361971;
        public static int msg_login_failed = 2131361972;
        public static int msg_no_active_account = 2131361973;
        public static int msg_refresh_list_first = 2131361974;
        public static int msg_wallpaper_updated = 2131361975;
        public static int msg_wallpaper_updated_advanced = 2131361976;
        public static int msg_webdav_ok = 2131361977;
        public static int nav_home = 2131361978;
        public static int nav_settings = 2131361979;
        public static int nav_support_kofi = 2131361980;
        public static int nc_about_forgejo = 2131361982;
        public static int nc_about_github = 2131361983;
        public static int nc_about_issues = 2131361984;
        public static int nc_about_links = 2131361985;
        public static int nc_about_oss_licenses = 2131361986;
        public static int nc_about_summary = 2131361987;
        public static int nc_about_title = 2131361988;
        public static int nc_about_version = 2131361989;
        public static int nc_about_view_license = 2131361990;
        public static int nc_library_count = 2131361991;
        public static int nc_library_current_in_folder = 2131361992;
        public static int nc_library_current_wallpaper_short = 2131361993;
        public static int nc_library_empty_body = 2131361994;
        public static int nc_library_empty_title = 2131361995;
        public static int nc_library_exclude = 2131361996;
        public static int nc_library_excluded_badge = 2131361997;
        public static int nc_library_excluded_name = 2131361998;
        public static int nc_library_filters_collapse = 2131361999;
        public static int nc_library_filters_expand = 2131362000;
        public static int nc_library_folder_filter_all = 2131362001;
        public static int nc_library_folder_filter_label = 2131362002;
        public static int nc_library_include = 2131362003;
        public static int nc_library_indexed_name = 2131362004;
        public static int nc_library_preview = 2131362005;
        public static int nc_library_preview_apply = 2131362006;
        public static int nc_library_preview_apply_advance = 2131362007;
        public static int nc_library_preview_apply_only = 2131362008;
        public static int nc_library_preview_close = 2131362009;
        public static int nc_library_preview_current = 2131362010;
        public static int nc_library_refresh = 2131362011;
        public static int nc_library_root_folder = 2131362012;
        public static int nc_library_search_label = 2131362013;
        public static int nc_library_search_placeholder = 2131362014;
        public static int nc_library_sort_date = 2131362015;
        public static int nc_library_sort_folders = 2131362016;
        public static int nc_library_sort_index = 2131362017;
        public static int nc_library_sort_name = 2131362018;
        public static int nc_library_tap_to_apply = 2131362019;
        public static int nc_library_title = 2131362020;
        public static int nc_library_view_grid = 2131362021;
        public static int nc_library_view_list = 2131362022;
        public static int nc_snake_bip = 2131362023;
        public static int nc_snake_cd_down = 2131362024;
        public static int nc_snake_cd_left = 2131362025;
        public static int nc_snake_cd_right = 2131362026;
        public static int nc_snake_cd_up = 2131362027;
        public static int nc_snake_game_over = 2131362028;
        public static int nc_snake_restart = 2131362029;
        public static int nc_snake_score = 2131362030;
        public static int nc_snake_title = 2131362031;
        public static int notify_channel_desc = 2131362033;
        public static int notify_channel_name = 2131362034;
        public static int notify_list_body = 2131362035;
        public static int notify_list_title = 2131362036;
        public static int notify_open_channel_settings = 2131362037;
        public static int notify_open_system_settings = 2131362038;
        public static int notify_place_coords_only = 2131362039;
        public static int notify_place_no_gps = 2131362040;
        public static int notify_sub_list = 2131362041;
        public static int notify_sub_place_subtitle = 2131362042;
        public static int notify_sub_place_title = 2131362043;
        public static int notify_sub_wallpaper = 2131362044;
        public static int notify_switch_label = 2131362045;
        public static int notify_wallpaper_body = 2131362046;
        public static int notify_wallpaper_body_no_place = 2131362047;
        public static int notify_wallpaper_title = 2131362048;
        public static int order_mode_no_repeat_shuffle = 2131362049;
        public static int order_mode_random = 2131362050;
        public static int order_mode_sequential = 2131362051;
        public static int order_mode_shuffle_once = 2131362052;
        public static int order_mode_smart_random = 2131362053;
        public static int placeholder_remote_folder = 2131362054;
        public static int placeholder_server_url = 2131362055;
        public static int qs_tile_err_all_excluded = 2131362056;
        public static int qs_tile_err_download = 2131362057;
        public static int qs_tile_err_no_account = 2131362058;
        public static int qs_tile_err_no_image = 2131362059;
        public static int qs_tile_err_no_list = 2131362060;
        public static int qs_tile_err_wallpaper = 2131362061;
        public static int qs_tile_subtitle = 2131362062;
        public static int qs_tile_wallpaper_label = 2131362063;
        public static int qs_tile_wallpaper_ok = 2131362064;
        public static int remove_active_account = 2131362067;
        public static int save_carousel_options_btn = 2131362068;
        public static int save_credentials = 2131362069;
        public static int settings_active_account = 2131362071;
        public static int settings_group_account = 2131362072;
        public static int settings_group_carousel = 2131362073;
        public static int settings_group_connection = 2131362074;
        public static int status_complete_login_browser = 2131362079;
        public static int status_downloading = 2131362080;
        public static int status_login_starting_nextcloud = 2131362081;
        public static int status_scanning_folders = 2131362082;
        public static int top_sign_in = 2131362088;
        public static int wallpaper_crop_center = 2131362089;
        public static int wallpaper_crop_cover = 2131362090;
        public static int wallpaper_crop_fit = 2131362091;
        public static int wallpaper_target_home_lock = 2131362092;
        public static int wallpaper_target_home_only = 2131362093;
        public static int wallpaper_target_lock_only = 2131362094;

    }
    public static final class style {
        private style() {}

        public static int Theme_NCarousel = 2131427338;

    }
}
