/*
 * Builds the JSON object for a person by hand rather than by reflection, writing fifteen
 * properties under the same keys that PersoneModel's annotations use. Lists, arrays, booleans,
 * rating, status, cost and minute fields are not written.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PersoneModelSerializer implements JsonSerializer<PersoneModel> {

    @Override
    public JsonElement serialize(PersoneModel personeModel, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject obj = new JsonObject();

        obj.addProperty("_id", personeModel.getId());

        obj.addProperty("email", personeModel.getEmail());

        obj.addProperty("fullname", personeModel.getFullName());

        obj.addProperty("nickname", personeModel.getNickName());

        obj.addProperty("language", personeModel.getLanguage());

        // Balance is added as a Number, so it is written unquoted.
        obj.addProperty("balance", personeModel.getBalance());

        obj.addProperty("is_student", personeModel.getIsStudent());

        obj.addProperty("rebtel_login", personeModel.getRebtelId());

        obj.addProperty("image", personeModel.getImageUri());

        obj.addProperty("about", personeModel.getAbout());

        obj.addProperty("interest", personeModel.getInterest());
        obj.addProperty("location", personeModel.getLocation());
        obj.addProperty("background", personeModel.getBackgroundUri());
        obj.addProperty("token", personeModel.getToken());

        obj.addProperty("introduction_video", personeModel.getIntroductionVideo());

        return obj;
    }

}
