// Stand-in for the Sinch SDK push pair; push is not used, so it carries nothing.
package com.sinch.android.rtc;

public interface PushPair {
}
