/*
 * Lists people with photo, name, location, online icon and rating, and narrows them by name
 * through a Filter. The adapter keeps the full list and a filtered list. Count, items and views
 * all read the filtered list, and ItemFilter replaces it with the matches and then notifies the
 * view. Matching always runs against the full list, so widening a query brings people back.
 */
package com.DALLEVAN.gonative.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneResponse;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class NativesAdapter extends BaseAdapter {

    /**
     * The full set that filtering reads from; this class never modifies it.
     */
    private PersoneResponse list;
    /**
     * Starts from the full list through the PersoneResponse(list) constructor; after an empty
     * query it becomes the full list object itself.
     */
    private PersoneResponse filteredList;
    private Context context;
    /**
     * One filter instance is shared by every getFilter caller.
     */
    private ItemFilter mFilter = new ItemFilter();

    public NativesAdapter(Context c, PersoneResponse list) {
        super();
        this.context = c;
        this.list = list;
        this.filteredList = new PersoneResponse(list);
    }

    public int getCount() {
        return filteredList.size();
    }

    public PersoneModel getItem(int position) {
        return filteredList.get(position);
    }

    /**
     * The position is used as the id, so the ids shift whenever the filter changes the visible
     * rows.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        View row = v;
        ViewHolder holder = null;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (row == null) {
            row = inflater.inflate(R.layout.item_favorite, parent, false);
            holder = new ViewHolder();

            holder.photo = (ImageView) row.findViewById(R.id.userPhoto_NativesAdapter);
            holder.name = (TextView) row.findViewById(R.id.userName_NativesAdapter);
            holder.country = (TextView) row.findViewById(R.id.userCountry_NativesAdapter);
            holder.statusOnline = (ImageView) row.findViewById(R.id.userStatusOnline_NativesAdapter);
            holder.ratingBar = (RatingBar) row.findViewById(R.id.userRatingBar_NativesAdapter);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        PersoneModel person = filteredList.get(position);
        holder.photo.setImageResource(R.drawable.image_temp_photo);
        // The cleared tag drops a late answer for the person this row showed before.
        holder.photo.setTag(null);
        // getImageUri() must be non-null; a blank path keeps the placeholder and starts no
        // request.
        if (!TextUtils.isEmpty(person.getImageUri().trim())) {
            holder.photo.setTag(NativeApi.getBaseUrl() + person.getImageUri());
            final ViewHolder finalHolder = holder;

            NativeApi.getSharedInstance().getImageLoader().get(NativeApi.getBaseUrl() + person.getImageUri(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley first answers with a null bitmap when the image is not cached. A URL
                    // that no longer matches the tag belongs to a person this row showed earlier,
                    // so that answer is ignored.
                    if (response.getBitmap() == null || !response.getRequestUrl().equals(finalHolder.photo.getTag())) {
                        return;
                    }
                    finalHolder.photo.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }

        holder.name.setText(person.getFullName());
        holder.name.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());

        holder.country.setText(person.getLocation());
        holder.country.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());

        // Both conditions must hold for the online icon. Example: isOnline() true but status 0
        // shows the offline icon.
        if (person.isOnline() && person.getStatus() == 1) {
            holder.statusOnline.setImageResource(R.drawable.online_icon);
        } else {
            holder.statusOnline.setImageResource(R.drawable.offline_icon);
        }

        holder.ratingBar.setRating(person.getRating());

        return row;
    }

    private class ViewHolder {
        ImageView photo;
        TextView name;
        TextView country;
        ImageView statusOnline;
        RatingBar ratingBar;
    }

    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Both the query and each full name are lowercased, making the substring match
            // case-insensitive. Example: "An" becomes "an" and keeps anyone whose lowercased full
            // name contains "an" anywhere.
            String filterString = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // This local variable has the same name as the field, so the assignments below do not
            // touch what the adapter shows.
            PersoneResponse filteredList;

            if (filterString.isEmpty()) {
                // An empty query yields the full list object itself rather than a new list.
                filteredList = list;
            } else {
                filteredList = new PersoneResponse();

                for (PersoneModel modelItem: list) {
                    String filterableString = modelItem.getFullName().toLowerCase();

                    if (filterableString.contains(filterString)) {
                        filteredList.add(modelItem);
                    }
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults resultsVO) {
            // The result is installed as the adapter's list before notifyDataSetChanged makes the
            // view re-read count and rows.
            filteredList = (PersoneResponse) resultsVO.values;
            notifyDataSetChanged();
        }
    }
}
