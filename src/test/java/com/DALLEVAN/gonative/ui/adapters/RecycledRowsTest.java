/*
 * Checks that five list adapters keep a photo that arrives late off a row that has already been
 * reused. For each adapter, a new ListView gets row 0 bound to an item with a photo path. The same
 * row is then rebound to item 1, which has no photo. Pending work is flushed, and the row's image
 * must still be the placeholder drawable. For the comments adapter, the reused row's text and
 * rating must also be blank.
 */
package com.DALLEVAN.gonative.ui.adapters;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.DALLEVAN.gonative.AppTest;
import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.CommentsModel;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationResponse;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneResponse;
import com.DALLEVAN.gonative.io.gsonmodel.ReservationModel;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.model.IIPMessage;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A list row reused for the next item while the first item's photo is still loading (J11, J12, J16, J23, J24). */
public class RecycledRowsTest extends AppTest {

    /**
     * Only the first item of each pair carries this path and the second has an empty one, so any
     * real photo seen on the reused row can only be the first item's.
     */
    private static final String PHOTO = "/flags/en.png";
    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();
    private final Gson gson = new Gson();

    /** Binds a row to the first item, reuses it for the second (no photo), then lets the first photo's answer in. */
    private View reused(BaseAdapter adapter, int photo) {
        ListView parent = new ListView(app);
        View row = adapter.getView(0, null, parent);
        // Passing the row from the first call as convertView is what makes the adapter reuse it
        // for item 1.
        adapter.getView(1, row, parent);
        // Flushing posted work before idling the main looper lets a load started for item 0
        // deliver its result; without the idle, the check could pass only because nothing had
        // arrived yet.
        awaitPost();
        shadowOf(Looper.getMainLooper()).idle();
        // The message names the adapter class, so a failure shows which of the five let the photo
        // through.
        assertEquals(adapter.getClass().getSimpleName(), R.drawable.image_temp_photo,
                shadowOf(((ImageView) row.findViewById(photo)).getDrawable()).getCreatedFromResId());
        return row;
    }

    private static IIPChat chat(String photo) {
        IIPChat chat = new IIPChat();
        // The receiver id is built from the photo, so the two chats get different ids
        // ("u/flags/en.png" and "u").
        chat.setReceiverId("u" + photo);
        chat.setReceiverPhoto(photo);
        IIPMessage message = new IIPMessage();
        message.setDate(new Date());
        message.setTextBody("Hi");
        chat.getIIPMessages().add(message);
        return chat;
    }

    @Test
    public void theLatePhotoStaysOffTheReusedRow() {
        // Gson reads these single-quoted documents because its fromJson parses leniently.
        Storage.getInstance().saveUserProfile(gson.fromJson("{'is_student':'true'}", PersoneModel.class));
        reused(new ConversationsAdapter(app, Arrays.asList(chat(PHOTO), chat(""))), R.id.ImageView_photo_conversations);
        reused(new NativesAdapter(app, gson.fromJson("[{'fullname':'Ann','image':'" + PHOTO + "'},{'fullname':'Bob','image':''}]",
                PersoneResponse.class)), R.id.userPhoto_NativesAdapter);
        reused(new ReservationsAdapter(app, gson.fromJson("[{'person':{'fullname':'Ann','image':'" + PHOTO + "'}},"
                + "{'person':{'fullname':'Bob','image':''}}]", ReservationModel[].class), null, null), R.id.ImageView_photo_reservation);
        reused(new NotificationsAdapter(app, gson.fromJson("[{'type':2,'sender':{'fullname':'Ann','image':'" + PHOTO + "'}},"
                + "{'type':2,'sender':{'fullname':'Bob','image':''}}]", NotificationResponse.class)), R.id.imagePhoto_NotificationsAdapter);
        // The second comment has no author: nothing of the first one stays on its row either.
        View comment = reused(new UserCommentsAdapter(app, gson.fromJson("[{'user':{'fullname':'Ann','image':'" + PHOTO + "'},"
                + "'rate':4,'comment':'Clear'},{'rate':2,'comment':'Slow'}]", CommentsModel[].class)), R.id.photo_UserCommentsAdapter);
        // The second comment has rate 2 and text "Slow", yet its row is expected to show an empty
        // name, empty text and a zero rating; a delta of 0 asks for an exact float match.
        assertEquals("", text(comment, R.id.name_UserCommentsAdapter));
        assertEquals("", text(comment, R.id.coments_UserCommentsAdapter));
        assertEquals(0f, ((RatingBar) comment.findViewById(R.id.rating_UserCommentsAdapter)).getRating(), 0);
    }
}
