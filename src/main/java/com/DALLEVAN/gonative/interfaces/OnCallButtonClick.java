package com.DALLEVAN.gonative.interfaces;

import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;

/**
 * Callback for a call button. The number is passed separately from the person model it belongs to.
 */
public interface OnCallButtonClick {

    /**
     * on object button call click to make a phone call use this method
     *
     * @param phone        phone number which want to call
     * @param callingModel data model of user which you want to call
     */
    void onCallClick(String phone, PersoneModel callingModel);
}
