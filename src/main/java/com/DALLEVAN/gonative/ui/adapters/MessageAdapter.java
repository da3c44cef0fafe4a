/*
 * Shows the messages of one chat as bubbles. Each row is bound either to the received layout, with
 * the other party's photo that reports taps to the listener, or to the sent layout, with the
 * current user's photo. The user's photo path is read once in the constructor, and the chat can be
 * swapped later through setChat or setAdapter, both of which refresh the list. Photos load
 * asynchronously through the shared Volley ImageLoader. The view's tag keeps a late answer from
 * painting a recycled row.
 */
package com.DALLEVAN.gonative.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.model.IIPMessage;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.DALLEVAN.gonative.utils.newdis.TypefaceFactory;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;

public class MessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The pattern gives the full weekday name, a literal " @ " and 24-hour time, for example
     * "Monday @ 14:05", in the default locale; the label carries no calendar date.
     */
    private SimpleDateFormat mFormatter;
    private IIPChat chat;
    /**
     * Must be non-null because getView trims it; an empty path keeps the placeholder.
     */
    private String myImg;

    /**
     * May be null, in which case taps on the receiver photo do nothing.
     */
    private OnNativeClickListner onNativeClickListener;

    /**
     * Receives taps on the receiver photo with the same arguments an AdapterView item click would
     * carry.
     */
    public interface OnNativeClickListner {
        void onUserClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Holds both bubble layouts of one row; each bind shows one and hides the other.
     */
    private class ViewHolder {
        public LinearLayout containerLayout;
        public ImageView userImgReceiver;
        public TextView messageReceived;
        public LinearLayout messageReceivedLayout;
        public TextView dateReceived;
        public ImageView userImg;
        public TextView message;
        public LinearLayout messageLayout;
        public TextView date;
    }

    public MessageAdapter(Activity activity, IIPChat chat, OnNativeClickListner onNativeClickListener) {
        inflater = activity.getLayoutInflater();
        mFormatter = new SimpleDateFormat("EEEE @ HH:mm");
        this.chat = chat;
        // A user profile must already be in Storage when the adapter is built; a later photo
        // change is seen only by new adapters.
        this.myImg = Storage.getInstance().getUserProfile().getImageUri();
        this.onNativeClickListener = onNativeClickListener;
    }

    @Override
    public int getCount() {
        // A null chat gives an empty list, so the adapter can be made first and filled later
        // through setChat.
        return chat == null ? 0 : chat.getIIPMessages().size();
    }

    @Override
    public IIPMessage getItem(int position) {
        // Copies the message collection into a fresh array on every call and indexes it, so the
        // position follows the collection's iteration order and each call costs time linear in the
        // message count.
        return chat.getIIPMessages().toArray(new IIPMessage[chat.getIIPMessages().size()])[position];
    }

    @Override
    public long getItemId(int i) {
        // Every row has id 0, so onUserClick always receives id 0.
        return 0L;
    }

    @Override
    public View getView(final int groupPosition, View convertView, final ViewGroup parent) {
        View itemView = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = inflater.inflate(R.layout.row_message_adapter_item, parent, false);

            holder.containerLayout = (LinearLayout) itemView.findViewById(R.id.chatLayout_MessageAdapter);
            holder.userImgReceiver = (ImageView) itemView.findViewById(R.id.chatUserImgReceiver_MessageAdapter);
            holder.messageReceived = (TextView) itemView.findViewById(R.id.chatMessageReceived_MessageAdapter);
            holder.messageReceivedLayout = (LinearLayout) itemView.findViewById(R.id.messageReceived_MessageAdapter);
            holder.userImg = (ImageView) itemView.findViewById(R.id.chatUserImg_MessageAdapter);
            holder.message = (TextView) itemView.findViewById(R.id.chatMessage_MessageAdapter);
            holder.messageLayout = (LinearLayout) itemView.findViewById(R.id.message_MessageAdapter);
            holder.dateReceived = (TextView) itemView.findViewById(R.id.dateReceived_MessageAdapter);
            holder.date = (TextView) itemView.findViewById(R.id.date_MessageAdapter);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // The bound message comes from chat.getMessage, not from getItem.
        IIPMessage currentMessage = chat.getMessage(groupPosition);

        // A message whose recipient is the chat's receiver was sent by the user. Example:
        // receiverId "42" and recipient "42" take the sent branch, while recipient "7" takes the
        // received branch. Each branch sets the visibility of both bubble layouts.
        if (!currentMessage.getRecipientId().equals(chat.getReceiverId())) {
            holder.messageReceivedLayout.setVisibility(View.VISIBLE);
            holder.userImgReceiver.setImageResource(R.drawable.image_temp_photo);
            if (!TextUtils.isEmpty(chat.getReceiverPhoto().trim())) {
                // The full URL goes into the tag before the request, so the callback can discard
                // an answer meant for a previous binding of this view.
                holder.userImgReceiver.setTag(NativeApi.getBaseUrl() + chat.getReceiverPhoto());
                final ViewHolder finalHolder = holder;
                NativeApi.getSharedInstance().getImageLoader().get(NativeApi.getBaseUrl() + chat.getReceiverPhoto(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() == null || !response.getRequestUrl().equals(finalHolder.userImgReceiver.getTag())) {
                            return;
                        }
                        finalHolder.userImgReceiver.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }

            // The listener is replaced on every received-branch bind, so it reports this row's
            // current position; the parent must be an AdapterView for the cast to hold.
            final View finalConvertView = itemView;
            holder.userImgReceiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onNativeClickListener != null) {
                        onNativeClickListener.onUserClick((AdapterView<?>) parent, finalConvertView, groupPosition, getItemId(groupPosition));
                    }
                }
            });
            holder.messageReceived.setText(currentMessage.getTextBody());
            holder.messageReceived.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
            holder.dateReceived.setText(mFormatter.format(currentMessage.getDate()));
            holder.dateReceived.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
            holder.messageLayout.setVisibility(View.GONE);
        } else {
            holder.messageReceivedLayout.setVisibility(View.GONE);
            holder.userImg.setImageResource(R.drawable.image_temp_photo);
            // A blank own-photo path keeps the placeholder and starts no request.
            if (!TextUtils.isEmpty(myImg.trim())) {
                holder.userImg.setTag(NativeApi.getBaseUrl() + myImg);
                final ViewHolder finalHolder = holder;
                NativeApi.getSharedInstance().getImageLoader().get(NativeApi.getBaseUrl() + myImg, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() == null || !response.getRequestUrl().equals(finalHolder.userImg.getTag())) {
                            return;
                        }
                        finalHolder.userImg.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
            holder.message.setText(currentMessage.getTextBody());
            holder.message.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
            holder.date.setText(mFormatter.format(currentMessage.getDate()));
            holder.date.setTypeface(TypefaceFactory.getInstanceFactory().getSourceSansProRegular());
            holder.messageLayout.setVisibility(View.VISIBLE);
        }
        return itemView;
    }

    /**
     * Does the same as setChat: replaces the chat and asks the list to redraw.
     */
    public void setAdapter(IIPChat chat) {
        this.chat = chat;
        notifyDataSetChanged();
    }

    public void setChat(IIPChat chat) {
        this.chat = chat;
        notifyDataSetChanged();
    }
}
