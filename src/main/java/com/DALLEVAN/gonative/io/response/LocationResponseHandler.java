/*
 * Turns a country-list reply into a successful Response that carries a parcelable ArrayList of
 * CountryModel under KEY_LOCATION. The body, already wrapped as {"data": [...]} by ResponseHandler
 * if it was a bare array, is parsed by Gson as a CountriesResponse.
 */
package com.DALLEVAN.gonative.io.response;

import android.content.Context;

import com.DALLEVAN.gonative.io.gsonmodel.CountriesResponse;
import com.DALLEVAN.gonative.io.gsonmodel.CountryModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class LocationResponseHandler extends ResponseHandler {

    public static final String KEY_LOCATION = "com.tubik.spative.io.response.LocationResponseHandler.KEY_LOCATION";

    private Context mContext;

    @Override
    protected Response handleSuccess(final Context context, final String response) throws IOException, JSONException {
        mContext = context;
        Response result = new Response(true);

        final CountriesResponse countriesResponse = new Gson().fromJson(response, CountriesResponse.class);
        // The copy into an ArrayList is what putParcelableArrayList accepts. The constructor call
        // means CountriesResponse is a Collection of CountryModel.
        final ArrayList<CountryModel> locationsList =  new ArrayList<>(countriesResponse);

        result.addParceableArrayList(KEY_LOCATION, locationsList);

        return result;
    }



}
