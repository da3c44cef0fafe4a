// Stand-in for the Sinch SDK delivery details; the app reads none.
package com.sinch.android.rtc.messaging;

public interface MessageDeliveryInfo {
}
