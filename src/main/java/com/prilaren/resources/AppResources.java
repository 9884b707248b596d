package com.prilaren.resources;

import com.velnoza.logomaker.R;

/**
 * The libraries' resource ids, used like an R class; each field is the app's own id of the same
 * name.
 */
public final class AppResources {

    public static final class layout {
        public static final int activity_crash_browse = R.layout.activity_crash_browse;
        public static final int dialog_crash_log = R.layout.dialog_crash_log;
        public static final int item_crash_log = R.layout.item_crash_log;
        public static final int dialog_debug_menu = R.layout.dialog_debug_menu;
        public static final int dialog_version_filter = R.layout.dialog_version_filter;
        public static final int item_option_question = R.layout.item_option_question;
        public static final int activity_event_select = R.layout.activity_event_select;
        public static final int activity_event_browse = R.layout.activity_event_browse;
        public static final int item_event_check = R.layout.item_event_check;
        public static final int item_event_record = R.layout.item_event_record;
        public static final int activity_feedback = R.layout.activity_feedback;
        public static final int chat_item_text_left = R.layout.chat_item_text_left;
        public static final int chat_item_text_right = R.layout.chat_item_text_right;
        public static final int chat_item_image_left = R.layout.chat_item_image_left;
        public static final int chat_item_image_right = R.layout.chat_item_image_right;
        public static final int chat_item_option = R.layout.chat_item_option;
        public static final int chat_item_ask = R.layout.chat_item_ask;
        public static final int chat_item_tip = R.layout.chat_item_tip;
    }

    public static final class id {
        // crash browser
        public static final int rv_list = R.id.rv_list;
        public static final int tv_back = R.id.tv_back;
        public static final int tv_unresolved = R.id.tv_unresolved;
        public static final int tv_resolved = R.id.tv_resolved;
        public static final int tv_anr_unresolved = R.id.tv_anr_unresolved;
        public static final int tv_anr_resolved = R.id.tv_anr_resolved;
        public static final int tv_crash_log = R.id.tv_crash_log;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_count = R.id.tv_count;
        public static final int cb_resolve = R.id.cb_resolve;
        public static final int tv_exception_name = R.id.tv_exception_name;
        public static final int tv_exception_trace = R.id.tv_exception_trace;
        public static final int ll_exception_content = R.id.ll_exception_content;
        // debug menu
        public static final int tv_event_debug = R.id.tv_event_debug;
        public static final int tv_crash_debug = R.id.tv_crash_debug;
        public static final int tv_close = R.id.tv_close;
        // event debug
        public static final int btn_ok = R.id.btn_ok;
        public static final int rv_versions = R.id.rv_versions;
        public static final int cb_check = R.id.cb_check;
        public static final int cb_recording = R.id.cb_recording;
        public static final int cb_float = R.id.cb_float;
        public static final int et_search = R.id.et_search;
        public static final int tv_search = R.id.tv_search;
        public static final int tv_filter = R.id.tv_filter;
        public static final int tv_pend_newest = R.id.tv_pend_newest;
        public static final int tv_clear_pending = R.id.tv_clear_pending;
        public static final int tv_clear = R.id.tv_clear;
        public static final int tv_event = R.id.tv_event;
        // feedback chat
        public static final int rv_messages = R.id.rv_messages;
        public static final int et_message = R.id.et_message;
        public static final int tv_send = R.id.tv_send;
        public static final int tv_yes = R.id.tv_yes;
        public static final int tv_no = R.id.tv_no;
        public static final int time_label = R.id.time_label;
        public static final int chat_item_layout_content = R.id.chat_item_layout_content;
        public static final int chat_item_content_text = R.id.chat_item_content_text;
        public static final int ll_copy = R.id.ll_copy;
        public static final int chat_item_image = R.id.chat_item_image;
        public static final int chat_item_bubble_frame = R.id.chat_item_bubble_frame;
        public static final int rv_options = R.id.rv_options;
        public static final int text_view = R.id.text_view;
        public static final int tv_content = R.id.tv_content;
        public static final int cb_select = R.id.cb_select;
    }

    public static final class style {
        public static final int Dialog = R.style.Dialog;
    }

    public static final class string {
        public static final int copy_tip = R.string.copy_tip;
        public static final int feedback_send_failed = R.string.feedback_send_failed;
        public static final int feedback_network_error = R.string.feedback_network_error;
    }

    public static final class drawable {
        public static final int shape_event_float_bg = R.drawable.shape_event_float_bg;
        public static final int chat_bubble1 = R.drawable.chat_bubble1;
        public static final int chat_bubble2 = R.drawable.chat_bubble2;
    }
}
