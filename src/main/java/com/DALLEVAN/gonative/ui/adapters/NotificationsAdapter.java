/*
 * Binds notifications to swipe-list rows, showing the sender's photo and name, the time the
 * notification was created, and one indicator chosen by notification type. getView reuses recycled
 * rows through a ViewHolder, resets the photo and row visibility, and then sets each part from the
 * item. Missing senders, unparsable times and some type values leave parts of the row without new
 * values instead of failing.
 */
package com.DALLEVAN.gonative.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationModel;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationResponse;
import com.DALLEVAN.gonative.network.NativeApi;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationsAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null; getCount then reports zero rows.
     */
    private NotificationResponse notifications;

    public NotificationsAdapter(Context context, NotificationResponse notifications) {
        this.notifications = notifications;
        this.context = context;
    }

    @Override
    public int getCount() {
        return notifications != null ? notifications.size() : 0;
    }

    @Override
    public NotificationModel getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View root = view;

        if (root == null) {
            holder = new ViewHolder();
            // The context must be an Activity; any other Context makes this cast throw.
            root = ((Activity) context).getLayoutInflater().inflate(R.layout.swipe_list_row, viewGroup, false);
            holder.row = (FrameLayout) root.findViewById(R.id.swipe_row_NotificationsAdapter);
            holder.photo = (ImageView) root.findViewById(R.id.imagePhoto_NotificationsAdapter);
            holder.name = (TextView) root.findViewById(R.id.name_NotificationsAdapter);
            holder.time = (TextView) root.findViewById(R.id.time_NotificationsAdapter);
            holder.btnMissedCall = (TextView) root.findViewById(R.id.btnMissedCall_NotificationsAdapter);
            holder.btnCallRequest = (TextView) root.findViewById(R.id.btnCallRequest_NotificationsAdapter);
            holder.favorite = (ImageView) root .findViewById(R.id.favorite_NotificationsFragment);
            holder.layoutRatingBar = (LinearLayout) root .findViewById(R.id.layoutRatingBar_NotificationsFragment);
            holder.ratingBar = (RatingBar) root .findViewById(R.id.ratingBar_NotificationsFragment);
            holder.buttons = (LinearLayout) root .findViewById(R.id.layoutButton_NotificationsFragment);

            root.setTag(holder);
        } else {
            holder = (ViewHolder) root.getTag();
        }

        // A null item keeps the placeholder photo and changes nothing else in the row.
        NotificationModel item = getItem(position);
        // Reset before any null checks, so a recycled row never keeps an earlier sender's photo;
        // the cleared tag drops a late answer.
        holder.photo.setImageResource(R.drawable.image_temp_photo);
        holder.photo.setTag(null);
        if (item != null) {
            // userdetails
            holder.name.setText(item.getSender() != null ? item.getSender().getFullName() : "");
            // A non-null sender must have a non-null image path, since it is trimmed here.
            if (item.getSender() != null && !TextUtils.isEmpty(item.getSender().getImageUri().trim())) {
                holder.photo.setTag(NativeApi.getBaseUrl() + item.getSender().getImageUri());
                final ViewHolder finalHolder = holder;
                NativeApi.getSharedInstance().getImageLoader()
                        .get(NativeApi.getBaseUrl() + item.getSender().getImageUri(), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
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

            // time
            try {
                // The created value is read as milliseconds since the epoch. A non-numeric value
                // throws, is printed, and leaves the time text unchanged.
                Date date = new Date(Long.parseLong(item.getCreated()));
                // Prints the short month name, a literal dot, the two-digit day, another dot,
                // 12-hour time and the AM/PM marker in the default locale; for example 14:30 on
                // the 5th shows the day as 05 and the time as 02:30PM.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM. dd. hh:mmaa");
                holder.time.setText(dateFormat.format(date));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // a recycled row may have been hidden for an earlier item
            holder.row.setVisibility(View.VISIBLE);

            // layouts
            switch (item.getType()) {
                // Types 0 and 6 hide the inner FrameLayout, but the item still takes a position in
                // the list.
                case 0:
                case 6:
                    holder.row.setVisibility(View.GONE);
                    break;
                // Types 1 to 4 each show exactly one of the four indicators and hide the button
                // layout; any other type value changes none of them.
                case 1:
                    // missed call notification
                    holder.btnMissedCall.setVisibility(View.VISIBLE);
                    holder.btnCallRequest.setVisibility(View.GONE);
                    holder.favorite.setVisibility(View.GONE);
                    holder.layoutRatingBar.setVisibility(View.GONE);
                    holder.buttons.setVisibility(View.GONE);
                    break;
                case 2:
                    // call request
                    holder.btnMissedCall.setVisibility(View.GONE);
                    holder.btnCallRequest.setVisibility(View.VISIBLE);
                    holder.favorite.setVisibility(View.GONE);
                    holder.layoutRatingBar.setVisibility(View.GONE);
                    holder.buttons.setVisibility(View.GONE);
                    break;
                case 3:
                    // favorite notification
                    holder.btnMissedCall.setVisibility(View.GONE);
                    holder.btnCallRequest.setVisibility(View.GONE);
                    holder.favorite.setVisibility(View.VISIBLE);
                    holder.layoutRatingBar.setVisibility(View.GONE);
                    holder.buttons.setVisibility(View.GONE);
                    break;
                case 4:
                    // rating notification
                    holder.btnMissedCall.setVisibility(View.GONE);
                    holder.btnCallRequest.setVisibility(View.GONE);
                    holder.favorite.setVisibility(View.GONE);
                    holder.layoutRatingBar.setVisibility(View.VISIBLE);
                    // Only rating notifications read getExtra(), which must be non-null for type
                    // 4.
                    holder.ratingBar.setRating(item.getExtra().getRating());
                    holder.buttons.setVisibility(View.GONE);
                    break;
            }
        }
        return root;
    }

    /**
     * Caches the looked-up views of a row, kept as the root view's tag.
     */
    private class ViewHolder {
        FrameLayout row;
        ImageView photo;
        TextView name;
        TextView time;
        TextView btnMissedCall;
        TextView btnCallRequest;
        ImageView favorite;
        LinearLayout layoutRatingBar;
        RatingBar ratingBar;
        LinearLayout buttons;
    }
}
