// Stand-in for the Sinch SDK end causes; the value equals the ordinal.
package com.sinch.android.rtc.calling;

public enum CallEndCause {
    NO_ANSWER, HUNG_UP;

    public int getValue() {
        return ordinal();
    }
}
