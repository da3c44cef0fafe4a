/*
 * Fills a list view with one row per chat, showing the other party's photo and name, the last
 * message text with its formatted date, and an unread-count badge. The list given to the
 * constructor is kept as the field itself and read on every call, so getCount, getItem and getView
 * follow changes to it whenever the list view asks again. getView reuses recycled rows through a
 * ViewHolder stored as the row's tag. It resets the photo, starts an asynchronous photo request
 * through the shared Volley ImageLoader, and fills the text fields synchronously.
 */
package com.DALLEVAN.gonative.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.utils.DateTimeFormatter;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class ConversationsAdapter extends BaseAdapter {

    /**
     * Rows index this list directly, so it must be non-null (getCount calls size) and getItem or
     * getView throw for a position outside 0 to size minus one.
     */
    private List<IIPChat> list;
    private Context context;

    public ConversationsAdapter(Context c, List<IIPChat> list) {
        super();
        this.context = c;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public IIPChat getItem(int position) {
        return list.get(position);
    }

    /**
     * The row position doubles as the id, so an id names a different chat once the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View row = v;
        ViewHolder holder = null;

        // The inflater is fetched on every call but is only used when no recycled row is passed
        // in.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null view means a fresh row: inflate it, look up its views once and keep them in the
        // tag; otherwise reuse the looked-up views.
        if (row == null) {
            row = inflater.inflate(R.layout.item_conversation, parent, false);
            holder = new ViewHolder();
            holder.photo = (ImageView) row.findViewById(R.id.ImageView_photo_conversations);
            holder.name = (TextView) row.findViewById(R.id.TextView_name_conversations);
            holder.text = (TextView) row.findViewById(R.id.TextView_text_conversations);
            holder.date = (TextView) row.findViewById(R.id.TextView_date_conversations);
            holder.countMessages = (TextView) row.findViewById(R.id.TextView_count_messages_conversation);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        IIPChat conversation = list.get(position);

        // Reset to the placeholder first, so a recycled row never shows the previous
        // conversation's photo while the new one loads; the cleared tag drops a late answer.
        holder.photo.setImageResource(R.drawable.image_temp_photo);
        holder.photo.setTag(null);
        // getReceiverPhoto() must not be null. An empty or whitespace-only path keeps the
        // placeholder and starts no request.
        if (!TextUtils.isEmpty(conversation.getReceiverPhoto().trim())) {
            // The tag holds the exact URL requested for this binding. Example: a row showing chat
            // A is recycled for chat B, so the tag becomes base URL plus B's path; A's late answer
            // carries a different URL and is dropped by the check below.
            holder.photo.setTag(NativeApi.getBaseUrl() + conversation.getReceiverPhoto());
            final ViewHolder finalHolder = holder;
            NativeApi.getSharedInstance().getImageLoader().get(NativeApi.getBaseUrl() + conversation.getReceiverPhoto(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley calls onResponse at once with a null bitmap when the image is not
                    // cached, which leaves the placeholder until the real answer arrives.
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

        holder.name.setText(conversation.getReceiverName());
        holder.name.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());

        // getLastMessage() must be non-null; both the text and the date are read from it.
        holder.text.setText(conversation.getLastMessage().getTextBody());
        holder.text.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProSemibold());

        holder.date.setText(DateTimeFormatter.getConversationDate(conversation.getLastMessage().getDate()));
        holder.date.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProLight());

        // A count of zero or below hides the badge; INVISIBLE keeps its space so the rest of the
        // row does not shift.
        if (conversation.getNewMessagesCount() > 0) {
            holder.countMessages.setVisibility(View.VISIBLE);
            holder.countMessages.setText(String.valueOf(conversation.getNewMessagesCount()));
        } else {
            holder.countMessages.setVisibility(View.INVISIBLE);
        }

        return row;
    }

    /**
     * Caches the five looked-up views of one row so that rebinding needs no findViewById calls.
     */
    private class ViewHolder {
        ImageView photo;
        TextView name;
        TextView text;
        TextView date;
        TextView countMessages;

    }
}
