// Stand-in for Google Analytics v4's Tracker.
package com.google.android.gms.analytics;

public class Tracker {
}
