/*
 * Gson wrapper that holds only the "user" object of a comment as a UserInCommentModel.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import com.google.gson.annotations.SerializedName;

public class CommentUserModel {



    @SerializedName("user")
    protected UserInCommentModel mUser;
    public UserInCommentModel getUserInfo() {
        return mUser;
    }
    public void setUserInfo(UserInCommentModel user) {
        mUser = user;
    }



}
