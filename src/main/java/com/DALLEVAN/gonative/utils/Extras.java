/*
 * Holds the string keys for extras: message sender, time, type and name, topic, reservation id and
 * two profile values. All keys share one fully qualified prefix so they cannot clash with short
 * keys from other code.
 */
package com.DALLEVAN.gonative.utils;

public class Extras {
	public static final String
			EXTRA_MESSAGE_SENDER = "com.tubik.spative.utils.EXTRA_MESSAGE_SENDER",
			EXTRA_MESSAGE_TIME = "com.tubik.spative.utils.EXTRA_MESSAGE_TIME",
			EXTRA_MESSAGE_TYPE = "com.tubik.spative.utils.EXTRA_MESSAGE_TYPE",
			EXTRA_MESSAGE_NAME = "com.tubik.spative.utils.EXTRA_MESSAGE_NAME",


	        EXTRA_TOPIC = "com.tubik.spative.utils.EXTRA_TOPIC",
			EXTRA_RESERVATION_ID = "com.tubik.spative.utils.EXTRA_RESEVRATION_ID",


			EXTRA_NEED_PROFILE = "com.tubik.spative.utils.EXTRA_NEED_PROFILE",
			EXTRA_CALLER_PROFILE = "com.tubik.spative.utils.EXTRA_CALLER_PROFILE"

          ;
}
