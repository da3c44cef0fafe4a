/*
 * Integer codes for a chat's state, from 0 for unknown to 3 for banned.
 */
package com.DALLEVAN.gonative.utils.newdis;

public interface ChatStates {
    int UNKNOWN = 0;
    int DECLINED = 1;
    int ACCEPTED = 2;
    int BANNED = 3;

}
