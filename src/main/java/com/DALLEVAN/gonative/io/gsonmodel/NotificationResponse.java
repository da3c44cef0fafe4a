/*
 * Concrete NotificationModel list type whose element type stays readable at run time.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import java.util.ArrayList;

public class NotificationResponse extends ArrayList<NotificationModel> {
}
