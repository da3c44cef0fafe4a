/*
 * Loads notifications from the server, drops those of type 0 or 6, and shows the rest in a swipe
 * list. Swiping a row open asks the server to mark that single notification as read. Once the
 * server confirms, the notification is removed from the kept list and the adapter is rebuilt. The
 * load sets the shared list and adapter fields, and each confirmed swipe replaces the adapter over
 * the same list, so swipes depend on a successful load having happened first.
 */
package com.DALLEVAN.gonative.ui.fragments.newdis;

import android.view.View;
import android.widget.AdapterView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationModel;
import com.DALLEVAN.gonative.io.gsonmodel.NotificationResponse;
import com.DALLEVAN.gonative.io.gsonmodel.SuccessModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.ui.adapters.NotificationsAdapter;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.Collections;
import java.util.List;

public class NotificationsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private SwipeListView listNotifications;
    private NotificationsAdapter notificationsAdapter;
    /**
     * The filtered list behind the adapter. The load sets it and each confirmed swipe removes from
     * it.
     */
    private NotificationResponse notifications;

    @Override
    protected int getContentView() {
        return R.layout.fragment_notifications;
    }

    @Override
    protected void attachFragmentViews(View rootView) {
        listNotifications = (SwipeListView) rootView.findViewById(R.id.listNotifications_NotificationsFragment);
    }

    @Override
    protected void initFragmentViews() {
        listNotifications.setOnItemClickListener(this);
        // The listener is set before the load starts. onOpened fires for a swipe in either
        // direction.
        listNotifications.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(final int position, boolean toRight) {
                super.onOpened(position, toRight);
                // Mark the swiped notification as read, then remove it from the list
                final NotificationModel notification = notificationsAdapter.getItem(position);
                // Sends one id per call, wrapped in a single-element list because the API takes a
                // list.
                List<String> notificationMessageList = Collections.singletonList(notification.getId());
                // Unlike the other listeners this one is built without the fragment, and its
                // callbacks run off the UI thread. The result is therefore posted to the
                // activity's UI thread and skipped once the fragment is detached.
                NativeApi.getSharedInstance()
                        .markNotificationAsRead(notificationMessageList, new NetworkListener<SuccessModel>(SuccessModel.class) {
                            @Override
                            public void onSuccessBackground(SuccessModel responseObject) {
                                if (isAdded()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The row is removed only after the server confirms. A
                                            // failed call leaves it in place. It is removed as an
                                            // object, since an earlier removal may have shifted its
                                            // position. The adapter is recreated rather than notified.
                                            notifications.remove(notification);
                                            notificationsAdapter = new NotificationsAdapter(getActivity(), notifications);
                                            listNotifications.setAdapter(notificationsAdapter);
                                        }
                                    });
                                }
                            }

                            // A failure is ignored, so the row stays in the list.
                            @Override
                            public void onFailureBackground(String errorMessage) {

                            }
                        });
            }
        });
        // No waiting dialog is shown for this load, and if the call fails the list stays empty.
        NativeApi.getSharedInstance().getNotifications(new NetworkListener<NotificationResponse>(this, NotificationResponse.class) {
            @Override
            public void onSuccess(NotificationResponse responseObject) {
                super.onSuccess(responseObject);
                // Only the filtered copy is kept. Swipe positions index into it and remove() takes
                // from it, which keeps them aligned with the adapter.
                notifications = filterNotifications(responseObject);
                notificationsAdapter = new NotificationsAdapter(getActivity(), notifications);
                listNotifications.setAdapter(notificationsAdapter);

            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);


            }
        });
    }

    /**
     * Taps on rows do nothing. Only swipes act.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Builds a new list, leaves the response untouched and keeps the original order. Example:
     * notifications of types [1, 0, 6, 3] leave only those of types 1 and 3.
     */
    private NotificationResponse filterNotifications(NotificationResponse notificationModels) {
        NotificationResponse filtered = new NotificationResponse();
        for (NotificationModel notificationModel : notificationModels) {
            int type = notificationModel.getType();
            if (type != 6 && type != 0) {
                filtered.add(notificationModel);
            }
        }
        return filtered;
    }
}
