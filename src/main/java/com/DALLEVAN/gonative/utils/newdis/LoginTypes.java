/*
 * Lists the supported login providers, each with a lower-case name.
 */
package com.DALLEVAN.gonative.utils.newdis;

public enum LoginTypes {
    Facebook("facebook"),
    Twitter("twitter"),
    Google("google"),
    Native("native");

    private String name;

    private LoginTypes(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches case-insensitively and returns the canonical lower-case name, so "FaceBook" gives
     * "facebook". Null or unknown text gives the empty string, not an enum value.
     */
    public static String fromString(String text) {
        if (text != null) {
            for (LoginTypes type : LoginTypes.values()) {
                if (text.equalsIgnoreCase(type.getName())) {
                    return type.getName();
                }
            }
        }
        return "";
    }
}
