/*
 * Fills a list with one row per reservation from a fixed array, showing the other person's photo,
 * name, topic, formatted time and online state. getView inflates a row once, keeps its child views
 * in a ViewHolder stored as the row's tag, and rebinds them on every call. The photo is fetched
 * through the shared NativeApi image loader. What the row shows also depends on the user profile
 * read from Storage: a student sees the call button, anyone else does not. Photo taps go to
 * OnUserClickListner, and call-button taps for a person who is online go to OnCallButtonClick.
 */
package com.DALLEVAN.gonative.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.OnCallButtonClick;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReservationsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing array; its length is the row count and each index doubles as the item id.
     */
    private ReservationModel[] list;
    /**
     * Either listener may be null, in which case the matching tap is ignored.
     */
    private OnUserClickListner onUserClickListener;
    private OnCallButtonClick callListener;

    public ReservationsAdapter(Context context, ReservationModel[] list,  OnUserClickListner onUserClickListener, OnCallButtonClick callListener) {
        this.context = context;
        this.list = list;
        this.onUserClickListener = onUserClickListener;
        this.callListener = callListener;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public ReservationModel getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_reservation, parent, false);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.ImageView_photo_reservation);
           final View finalConvertView = convertView;
            // The listener is attached only when the row is first inflated, so it reads
            // holder.position at click time instead of capturing the position argument; that field
            // is refreshed on every bind.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onUserClickListener != null) {
                        // The parent is cast to AdapterView, so this adapter has to serve an
                        // AdapterView such as a ListView.
                        onUserClickListener.onUserClick((AdapterView<?>) parent, finalConvertView, holder.position, getItemId(holder.position));
                    }
                }
            });
            holder.name = (TextView) convertView.findViewById(R.id.TextView_name_reservation);
            holder.topic = (TextView) convertView.findViewById(R.id.TextView_topic_reservation);
            holder.time = (TextView) convertView.findViewById(R.id.TextView_time_reservation);

            holder.statusForStudent = (ImageView) convertView.findViewById(R.id.statusIsOnlineStudent_ResevationsAdapter);
            holder.statusForNative = (ImageView) convertView.findViewById(R.id.statusIsOnlineNative_ResevationsAdapter);

            holder.callNative = (TextView) convertView.findViewById(R.id.callNative_ReservationsAdapter);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, recycled rows included, so the photo click reports the row currently
        // shown.
        holder.position = position;
        final ReservationModel item = list[position];

        final PersoneModel person = item.getPerson();
        // Reset to the placeholder first so a recycled row never shows the previous person's photo
        // while the new one loads or if loading fails; the cleared tag drops a late answer.
        holder.photo.setImageResource(R.drawable.image_temp_photo);
        holder.photo.setTag(null);
        if (!TextUtils.isEmpty(person.getImageUri().trim())) {
            // The full URL is stored as the tag so the response callback can check that the row
            // still wants this image.
            holder.photo.setTag(NativeApi.getBaseUrl() + person.getImageUri() );
            NativeApi.getSharedInstance().getImageLoader().get(NativeApi.getBaseUrl() + person.getImageUri(), new ImageLoader.ImageListener() {
                // On failure nothing is done, so the placeholder set above stays.
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // the row may have been recycled for another user meanwhile
                    if (response.getBitmap() != null && response.getRequestUrl().equals(holder.photo.getTag()) ) {
                        holder.photo.setImageBitmap(response.getBitmap());
                    }
                }
            });
        }

        holder.name.setText(person.getFullName());
        holder.name.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());

        try {
            // The time is read as a string of milliseconds since the epoch; a value that is not a
            // number throws and is caught below, and the rest of the row is still filled. The
            // pattern gives an abbreviated month, a two-digit day, 12-hour hours and minutes, and
            // an AM/PM marker.
            Date date = new Date(Long.parseLong(item.getTime()));
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM. dd. hh:mmaa");
            holder.time.setText(dateFormat.format(date));
            holder.time.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.topic.setText(item.getTopic());
        holder.topic.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());

        // Read from shared storage on every bind; it decides below which status icon and whether
        // the call button are shown.
        PersoneModel userProfile = Storage.getInstance().getUserProfile();

        // The call button is live only when the person is online and their status equals 1.
        // Otherwise it is dimmed to 0.3 alpha and its click listener is removed, so taps do
        // nothing.
        if(person.isOnline() && person.getStatus() == 1) {

            holder.statusForStudent.setImageResource(R.drawable.online_icon);
            holder.statusForNative.setImageResource(R.drawable.online_icon);

            holder.callNative.setAlpha(1);
            holder.callNative.setTag(person);
            holder.callNative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(callListener != null){
                        // Passes the topic of this row's reservation together with the person.
                        callListener.onCallClick(item.getTopic(), person);
                    }
                }
            });
        }else {

            holder.statusForStudent.setImageResource(R.drawable.offline_icon);
            holder.statusForNative.setImageResource(R.drawable.offline_icon);

            holder.callNative.setAlpha(0.3f);
            holder.callNative.setOnClickListener(null);

        }

        // Both status icons are set above, but only one is shown: a student profile sees the
        // student icon and the call button, any other profile sees the native icon with the call
        // button gone.
        if(userProfile.isStudent()){
            holder.statusForStudent.setVisibility(View.VISIBLE);
            holder.statusForNative.setVisibility(View.GONE);

            holder.callNative.setVisibility(View.VISIBLE);
        }else{
            holder.statusForStudent.setVisibility(View.GONE);
            holder.statusForNative.setVisibility(View.VISIBLE);

            holder.callNative.setVisibility(View.GONE);
        }

        holder.callNative.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());


        return convertView;

    }

    /**
     * Cached child views of one row; position is the index the row was last bound to.
     */
    private class ViewHolder {

        ImageView photo;
        int position;
        TextView name;
        TextView topic;
        TextView time;

        private ImageView statusForStudent;
        private ImageView statusForNative;
        private TextView callNative;

    }

    /**
     * Callback for photo taps, with the same arguments as AdapterView.OnItemClickListener: parent,
     * row view, position and id.
     */
    public interface OnUserClickListner {
        public void onUserClick(AdapterView<?> adapterView, View view, int position, long id);
    }

}
