package com.DALLEVAN.gonative.io.gsonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * One category of call topics and the topics under it.
 */
public class TopicModel {
    @SerializedName("category")
    private String mCategory;

    @SerializedName("topics")
    private String[] mTopics;

    public String getCategory() {
        return mCategory;
    }

    public String[] getTopics() {
        return mTopics;
    }
}
