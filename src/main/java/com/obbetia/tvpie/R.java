package com.obbetia.tvpie;

public final class R {
    public static final class anim {
        public static final int bottom_to_up_in = 0x7f040000;
        public static final int fade_in = 0x7f040001;
        public static final int fade_out = 0x7f040002;
        public static final int left_to_right_in = 0x7f040003;
        public static final int right_to_left_out = 0x7f040004;
        public static final int rotate_anim = 0x7f040005;
        public static final int top_down_in = 0x7f040006;
        public static final int top_up_out = 0x7f040007;
        public static final int up_to_bottom_out = 0x7f040008;
    }
    public static final class array {
        public static final int ratios = 0x7f060001;
        public static final int resolutions = 0x7f060000;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int force_update_qr_code = 0x7f070000;
        public static final int is_weixin_cooperation = 0x7f070001;
    }
    public static final class color {
        public static final int bg_toast = 0x7f080004;
        public static final int color_white = 0x7f080003;
        public static final int disabled_txt_color = 0x7f080002;
        public static final int progress_blue = 0x7f080000;
        public static final int semi_transparent = 0x7f080001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090000;
        public static final int activity_vertical_margin = 0x7f090001;
        public static final int comment_height = 0x7f090026;
        public static final int comment_size = 0x7f090027;
        public static final int container_horizontal_margin = 0x7f090002;
        public static final int container_vertical_margin = 0x7f090003;
        public static final int contrller_view_padding_bottom = 0x7f090004;
        public static final int danmaku_text_size = 0x7f09002b;
        public static final int episode_list_width = 0x7f09001e;
        public static final int episode_max_height = 0x7f090028;
        public static final int episode_max_width = 0x7f090029;
        public static final int episode_pop_show_y = 0x7f09001f;
        public static final int episode_title_size = 0x7f090016;
        public static final int header_text_right_margin = 0x7f09000d;
        public static final int header_text_size = 0x7f09000b;
        public static final int header_text_top_margin = 0x7f09000c;
        public static final int hint_dimension_of_qcode = 0x7f09002c;
        public static final int history_cover_height = 0x7f090013;
        public static final int history_cover_width = 0x7f090012;
        public static final int history_info_width = 0x7f090014;
        public static final int history_list_divider_height = 0x7f090025;
        public static final int history_list_vertical_margin = 0x7f090024;
        public static final int history_progress_size = 0x7f09000f;
        public static final int history_subtitle_size = 0x7f090011;
        public static final int history_title_size = 0x7f090010;
        public static final int info_text_size = 0x7f090009;
        public static final int item_horizontal_padding = 0x7f090006;
        public static final int item_vertical_padding = 0x7f090005;
        public static final int loading_info_size = 0x7f09000e;
        public static final int main_qrcode_hint_top_margin = 0x7f09002f;
        public static final int main_qrcode_image_top_margin = 0x7f090030;
        public static final int main_qrcode_padding = 0x7f09002e;
        public static final int media_title_padding = 0x7f09001b;
        public static final int play_seek_bottom_padding = 0x7f090019;
        public static final int play_seek_horizontal_padding = 0x7f090017;
        public static final int play_seek_top_padding = 0x7f090018;
        public static final int resolution_clarity_padding = 0x7f09001c;
        public static final int seekbar_horizontal_margin = 0x7f09001a;
        public static final int seekbar_relocation_padding = 0x7f09001d;
        public static final int subtitle_size = 0x7f09000a;
        public static final int text_drawable_padding = 0x7f090015;
        public static final int text_horizontal_padding = 0x7f090022;
        public static final int text_size_12 = 0x7f090007;
        public static final int text_size_16 = 0x7f090008;
        public static final int text_time_progress_size = 0x7f090023;
        public static final int text_vertical_padding = 0x7f090021;
        public static final int title_pop_time_margin = 0x7f090020;
        public static final int title_text_size = 0x7f09002d;
        public static final int two_dimonsion_code_border_size = 0x7f09002a;
    }
    public static final class drawable {
        public static final int back_button_normal = 0x7f020000;
        public static final int back_button_pressed = 0x7f020001;
        public static final int back_confirm = 0x7f020002;
        public static final int bootlog = 0x7f020003;
        public static final int chat_hint = 0x7f020004;
        public static final int chat_hint1 = 0x7f020005;
        public static final int fastbackward = 0x7f020006;
        public static final int fastforward = 0x7f020007;
        public static final int ic_launcher = 0x7f020008;
        public static final int image_bg = 0x7f020009;
        public static final int item_selector = 0x7f02000a;
        public static final int list_selector = 0x7f02000b;
        public static final int loading = 0x7f02000c;
        public static final int pause = 0x7f02000d;
        public static final int pie_hint = 0x7f02000e;
        public static final int pie_hint1 = 0x7f02000f;
        public static final int pie_qrcode = 0x7f020010;
        public static final int play = 0x7f020011;
        public static final int playing_current = 0x7f020012;
        public static final int playing_current_bg = 0x7f020013;
        public static final int ratio_clarity_picked = 0x7f020014;
        public static final int seekbar_background = 0x7f020015;
        public static final int seekbar_bg = 0x7f020016;
        public static final int seekbar_foreground = 0x7f020017;
        public static final int seekbar_horizontal = 0x7f020018;
        public static final int seekbar_progress = 0x7f020019;
        public static final int seekbar_secondground = 0x7f02001a;
        public static final int seekbar_thumb = 0x7f02001b;
        public static final int seekbar_thumb_icon = 0x7f02001c;
        public static final int seekbar_thumb_img = 0x7f02001d;
        public static final int select_item_background = 0x7f02001e;
        public static final int time_seek_pop_bg = 0x7f02001f;
    }
    public static final class id {
        public static final int action_settings = 0x7f0a0035;
        public static final int alert_text = 0x7f0a0025;
        public static final int back_button = 0x7f0a0022;
        public static final int button_play = 0x7f0a0002;
        public static final int category_title = 0x7f0a0017;
        public static final int comment_surface = 0x7f0a0023;
        public static final int container = 0x7f0a0030;
        public static final int currentDateTime = 0x7f0a0034;
        public static final int current_time = 0x7f0a000d;
        public static final int divider = 0x7f0a0015;
        public static final int fast_backward = 0x7f0a0003;
        public static final int fast_forward = 0x7f0a0004;
        public static final int gridview = 0x7f0a002b;
        public static final int header = 0x7f0a0021;
        public static final int hint_info = 0x7f0a0009;
        public static final int hint_text = 0x7f0a0026;
        public static final int history_desc = 0x7f0a0016;
        public static final int history_list = 0x7f0a0012;
        public static final int home_page = 0x7f0a001c;
        public static final int image = 0x7f0a0027;
        public static final int installed = 0x7f0a001d;
        public static final int item_list = 0x7f0a0031;
        public static final int left_state_container = 0x7f0a002e;
        public static final int loading_image = 0x7f0a0029;
        public static final int loading_text = 0x7f0a002a;
        public static final int main_title = 0x7f0a0010;
        public static final int marquee_comment = 0x7f0a001b;
        public static final int media_cover = 0x7f0a0013;
        public static final int media_name = 0x7f0a0014;
        public static final int menu_container = 0x7f0a000a;
        public static final int menu_item = 0x7f0a000b;
        public static final int pieQrcode = 0x7f0a001f;
        public static final int play_left_state = 0x7f0a0019;
        public static final int play_pause = 0x7f0a0005;
        public static final int play_progress = 0x7f0a0006;
        public static final int play_right_state = 0x7f0a001a;
        public static final int play_state = 0x7f0a0007;
        public static final int pop_time = 0x7f0a000f;
        public static final int qcode_layout = 0x7f0a001e;
        public static final int right_state_container = 0x7f0a002d;
        public static final int slash = 0x7f0a002f;
        public static final int splash_image = 0x7f0a0032;
        public static final int state_container = 0x7f0a0008;
        public static final int subtitle = 0x7f0a0011;
        public static final int surfaceView = 0x7f0a0028;
        public static final int sv_danmaku = 0x7f0a002c;
        public static final int tobe_play_name = 0x7f0a0024;
        public static final int total_time = 0x7f0a000e;
        public static final int videoTitle = 0x7f0a0033;
        public static final int video_controller = 0x7f0a0001;
        public static final int video_player = 0x7f0a0000;
        public static final int volume_adjust = 0x7f0a000c;
        public static final int watch_progress = 0x7f0a0018;
        public static final int wchatQrcode = 0x7f0a0020;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int back_popup = 0x7f030001;
        public static final int comment_surface = 0x7f030002;
        public static final int count_down_pop_layout = 0x7f030003;
        public static final int hint_text = 0x7f030004;
        public static final int history_item = 0x7f030005;
        public static final int history_list = 0x7f030006;
        public static final int image = 0x7f030007;
        public static final int list_txt_item = 0x7f030008;
        public static final int live_play = 0x7f030009;
        public static final int loading_layout = 0x7f03000a;
        public static final int main_image_view = 0x7f03000b;
        public static final int marquee_comment = 0x7f03000c;
        public static final int play_fragment = 0x7f03000d;
        public static final int play_seek_popup = 0x7f03000e;
        public static final int play_time_pop = 0x7f03000f;
        public static final int player_container = 0x7f030010;
        public static final int pop_list = 0x7f030011;
        public static final int resolution_ratio_item = 0x7f030012;
        public static final int splash_layout = 0x7f030013;
        public static final int title_popup = 0x7f030014;
        public static final int video_controller = 0x7f030015;
        public static final int volume_bar = 0x7f030016;
    }
    public static final class menu {
        public static final int main = 0x7f0d0000;
    }
    public static final class raw {
        public static final int qr_logo = 0x7f050000;
        public static final int qr_tianci = 0x7f050001;
        public static final int qr_tvpie = 0x7f050002;
    }
    public static final class string {
        public static final int VideoView_error_button = 0x7f0b0029;
        public static final int VideoView_error_text_invalid_progressive_playback = 0x7f0b002c;
        public static final int VideoView_error_text_unknown = 0x7f0b002a;
        public static final int VideoView_error_title = 0x7f0b002b;
        public static final int action_settings = 0x7f0b0001;
        public static final int app_logo = 0x7f0b0003;
        public static final int app_name = 0x7f0b0000;
        public static final int app_tvpie = 0x7f0b0039;
        public static final int aspect_ratio = 0x7f0b0013;
        public static final int back_confirm_desc = 0x7f0b0025;
        public static final int buffering = 0x7f0b003f;
        public static final int category_cartoon = 0x7f0b0021;
        public static final int category_movie = 0x7f0b001e;
        public static final int category_show = 0x7f0b0020;
        public static final int category_television = 0x7f0b001f;
        public static final int char_slash = 0x7f0b0024;
        public static final int chat_hint_text1 = 0x7f0b0035;
        public static final int chat_hint_text2 = 0x7f0b0036;
        public static final int chat_text = 0x7f0b0038;
        public static final int check_installed = 0x7f0b0031;
        public static final int cinema_style_reminder = 0x7f0b0032;
        public static final int cover_desc = 0x7f0b001a;
        public static final int curr_play_title = 0x7f0b0023;
        public static final int default_formated_time = 0x7f0b0010;
        public static final int fast_backward_30 = 0x7f0b0027;
        public static final int fast_forward_30 = 0x7f0b0026;
        public static final int four_to_three = 0x7f0b0017;
        public static final int full_screen = 0x7f0b0019;
        public static final int func_developing = 0x7f0b003d;
        public static final int hello_world = 0x7f0b0002;
        public static final int init_decoders = 0x7f0b002d;
        public static final int last_episode = 0x7f0b0011;
        public static final int live_play_error = 0x7f0b002e;
        public static final int loading = 0x7f0b0012;
        public static final int loading_channel = 0x7f0b003e;
        public static final int mediacontroller_play_pause = 0x7f0b0028;
        public static final int menu_head = 0x7f0b0009;
        public static final int network_disconnected = 0x7f0b0030;
        public static final int no_network = 0x7f0b002f;
        public static final int order_alert = 0x7f0b003a;
        public static final int origin_media_subtitle = 0x7f0b001c;
        public static final int origin_media_title = 0x7f0b001b;
        public static final int origin_screen = 0x7f0b0016;
        public static final int origin_watch_progress = 0x7f0b001d;
        public static final int pie_hint_text1 = 0x7f0b0033;
        public static final int pie_hint_text2 = 0x7f0b0034;
        public static final int pie_text = 0x7f0b0037;
        public static final int play_err_format_unsupported = 0x7f0b0004;
        public static final int play_fastbackward = 0x7f0b0005;
        public static final int play_fastforward = 0x7f0b0006;
        public static final int play_no_url = 0x7f0b000f;
        public static final int play_pause = 0x7f0b0007;
        public static final int play_state = 0x7f0b0008;
        public static final int play_the_same_episode = 0x7f0b000e;
        public static final int play_the_same_resolution = 0x7f0b000d;
        public static final int resolution = 0x7f0b0014;
        public static final int resolution_high = 0x7f0b000b;
        public static final int resolution_normal = 0x7f0b000c;
        public static final int resolution_super = 0x7f0b000a;
        public static final int seek_to = 0x7f0b0040;
        public static final int sixteen_to_nine = 0x7f0b0018;
        public static final int source_change = 0x7f0b0015;
        public static final int transient_not_upgrade = 0x7f0b0042;
        public static final int unsupported_mute = 0x7f0b003b;
        public static final int unsupported_power = 0x7f0b003c;
        public static final int upgrade = 0x7f0b0043;
        public static final int upgrade_msg = 0x7f0b0044;
        public static final int upgrade_title = 0x7f0b0041;
        public static final int watch_history = 0x7f0b0022;
        public static final int weixin_tianci = 0x7f0b0045;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0c0000;
        public static final int AppTheme = 0x7f0c0001;
        public static final int MediaController_Text = 0x7f0c0008;
        public static final int Widget_SeekBar_Normal = 0x7f0c000b;
        public static final int bottomToUpStyle = 0x7f0c0004;
        public static final int loadingDialog = 0x7f0c0007;
        public static final int popupStyle = 0x7f0c0002;
        public static final int text_marquee_style = 0x7f0c0006;
        public static final int timeStyle = 0x7f0c0009;
        public static final int titleStyle = 0x7f0c000a;
        public static final int topInOutStyle = 0x7f0c0005;
        public static final int translateStyle = 0x7f0c0003;
    }
}
