/*
 * Shows languages in a spinner as a row with the language name and a flag image loaded over the
 * network. Both the closed spinner and its drop-down rows come from getCustomView, so they share
 * one layout, one ViewHolder scheme and one way of filling it. Count and items are read from
 * mLanguages, the same list handed to the ArrayAdapter superclass.
 */
package com.DALLEVAN.gonative.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.LanguageModel;
import com.DALLEVAN.gonative.model.Consts;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;
import com.android.volley.ui.NetworkImageView;

import java.util.ArrayList;

public class LanguageAdapter extends ArrayAdapter<LanguageModel> {
    private Context mContext;
    private ArrayList<LanguageModel> mLanguages;

    /**
     * textViewResourceId is only passed to the superclass; getCustomView always inflates
     * item_language itself.
     */
    public LanguageAdapter(Context context, int textViewResourceId, ArrayList<LanguageModel> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mLanguages = objects;
    }

    /**
     * Static holder for the two views of a row, stored as the row's tag.
     */
    private static class ViewHolder {
        NetworkImageView imageIcon;
        TextView textTitle;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a row only when no recycled one is given, then always rebinds the name, typeface
     * and flag URL, so a reused row never keeps another language's values.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // Get LanguageModel for a spinner row
        View row = convertView;
        LanguageModel language = mLanguages.get(position);
        ViewHolder holder;

        if(row == null){

            // The context must be an Activity; any other Context makes this cast throw.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(R.layout.item_language, parent, false);

            holder = new ViewHolder();
            holder.imageIcon = (NetworkImageView) row.findViewById(R.id.image_item_language);
            holder.textTitle = (TextView) row.findViewById(R.id.text_item_language);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Language name
        holder.textTitle.setText(language.getName());
        holder.textTitle.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());

        // Language flag
        holder.imageIcon.setImageUrl(Consts.DOMAIN_BASE_URL + language.getFlag(),
                NativeApi.getSharedInstance().getImageLoader());


        return row;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the spinner can be built before languages arrive.
        if( mLanguages == null ){
            return 0;
        }

        // A size is never negative, so this always returns the size.
        return (mLanguages.size() > 0) ? mLanguages.size() : 0;
    }

    @Override
    public LanguageModel getItem(int position) {
        // No null check here, unlike getCount.
        return mLanguages.get(position);
    }
}
