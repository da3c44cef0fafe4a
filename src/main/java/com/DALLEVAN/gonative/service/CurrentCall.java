/*
 * Holds call-related state shared across classes: intent extra key names for call details and a
 * static slot for the active call.
 */
package com.DALLEVAN.gonative.service;

import com.sinch.android.rtc.calling.Call;

public class CurrentCall {
    public static final String CALL_TOPIC_KEY = "call_topic";
    public static final String FULLNAME_PROFILE_KEY = "fullname_profile";
    public static final String IMAGE_PROFILE_KEY = "image_profile";
    public static final String CALL_PROFILE_KEY = "call_profile";


    public static Call currentCall;
}
