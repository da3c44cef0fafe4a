/*
 * Gives a list of TopicModel entries its own concrete list type.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import java.util.ArrayList;

public class TopicResponse extends ArrayList<TopicModel> {
}
