package com.DALLEVAN.gonative.io.gsonmodel;

/**
 * Integer codes for the kind of a notification.
 */
public interface NotificationTypes {

    /**
     * missed call
     */
    int missed_call = 1;

    /**
     * call request
     */
    int call_request = 2;

    /**
     * user added you to favorites
     */
    int added_to_favorites = 3;

    /**
     * user rated you
     */
    int rated = 4;

    /**
     * withdrawal
     */
    int withdraw = 5;

    /**
     * custom notification
     */
    int custom = 6;

    /**
     * 0 is also the default value of an int field, so a missing type reads as undefined.
     */
    int undefined = 0;

}
