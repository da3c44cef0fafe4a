/*
 * Keeps a socket.io connection to the app's backend open in a sticky service and relays its chat
 * events to the rest of the app as broadcasts limited to this package. onCreate builds the socket
 * once into a static field shared across service instances, registers event handlers, takes a
 * Wi-Fi lock and connects. On connect, the stored user token and id are sent as an auth event.
 * Chat-created, chat-ended and ban events become broadcasts, a ban also refreshes the stored
 * profile, and ping beats get a pong. onTaskRemoved and onDestroy remove all handlers, disconnect
 * and release the lock.
 */
package com.DALLEVAN.gonative.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.DALLEVAN.gonative.interfaces.NetworkListener;
import com.DALLEVAN.gonative.io.gsonmodel.ChatModel;
import com.DALLEVAN.gonative.io.gsonmodel.PersoneModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.DALLEVAN.gonative.utils.newdis.Storage;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketService extends Service {

    private static final String serverWebSocketUrl = NativeApi.getBaseUrl();
    /**
     * Static, so it outlives a single service instance: a recreated service reuses the existing
     * socket and only re-registers handlers on it.
     */
    private static Socket socket;

    private static final String AUTH = "auth";

    private static final String CHAT_CREATED = "chat-created";
    private static final String CHAT_END = "chat-ended";
    private static final String CHAT_BANNED = "chat-ban";

    private static final String WIFI_LOCK_TAG = "wifi_lock_tag";

    /**
     * Per-instance lock, created lazily by wifiLockAcquire.
     */
    private WifiManager.WifiLock wifiLock;



    public WebSocketService() {
        super();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        createSocket();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after it is killed, which runs
        // onCreate and so createSocket again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        if (socket != null) {
            // off() with no arguments removes every handler, so stale listeners from this instance
            // cannot fire after it is gone.
            socket.off();
            socket.disconnect();
        }
        wifiLockRelease();
        stopForeground(true);
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        wifiLockRelease();
        stopForeground(true);
        if (socket != null) {
            socket.off();
            socket.disconnect();
        }
        super.onDestroy();
    }


    private void createSocket() {
        try {
            // Options: reconnect automatically, wait 10000 ms to connect, and use a fresh manager
            // instead of a cached one for this URL.
            if (socket == null) {
                IO.Options opts = new IO.Options();
                opts.reconnection = true;
                opts.timeout = 10000;
                opts.forceNew = true;
                socket = IO.socket(serverWebSocketUrl, opts).open();
            }

            // Handlers are attached on every call, including when the socket already existed; the
            // off() in onDestroy and onTaskRemoved keeps them from piling up.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    sendLoginMessage();
                }
            }).on(CHAT_CREATED, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        // String.valueOf reparses the payload from its text, so it works whether
                        // the library delivers a JSONObject or a string. A missing "chat" key
                        // makes optJSONObject return null, and the resulting exception is caught
                        // below.
                        JSONObject data = new JSONObject(String.valueOf(args[0]));
                        JSONObject jsonObjectChat = data.optJSONObject("chat");

                        Gson gson = new Gson();
                        ChatModel chatModel = gson.fromJson(jsonObjectChat.toString(), ChatModel.class);
                        sendChatDetails(chatModel);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).on(CHAT_END, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    sendEndCall();
                }
            }).on(CHAT_BANNED, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    sendBan();
                    updateUserData();
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    sendEndCall();
                }
            }).on("ping", sendPong);

            wifiLockAcquire();
            socket.connect();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }


    private Emitter.Listener sendPong = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Only a beat value of exactly "1" gets a reply; a missing "beat" key makes this
            // return silently.
            JSONObject obj = (JSONObject) args[0];
            String serverMessage ;
            try {
                serverMessage = obj.getString("beat");
            } catch (JSONException e) {
                return;
            }
            if (serverMessage.equals("1")){
                socket.emit("pong", "pong");
            }
        }
    };


    public void sendLoginMessage(){
        JSONObject jsonObject = new JSONObject();
        try {
            // If a put fails, the auth event is still emitted with whatever fields were set.
            jsonObject.put("token", Storage.getInstance().getUserProfile().getToken());
            jsonObject.put("_id", Storage.getInstance().getUserProfile().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.emit(AUTH, jsonObject);

    }


    public void sendChatDetails(ChatModel chatModel) {
        Intent intent = new Intent();
        intent.setAction("com.iip.gonative.chatid");
        intent.setPackage(getPackageName());
        // Carried under the key "CHAT_MODEL_TAG"; receivers must read that same key.
        intent.putExtra("CHAT_MODEL_TAG", chatModel);
        sendBroadcast(intent);
    }

    public void sendEndCall() {
        Intent intent = new Intent();
        intent.setAction("com.iip.gonative.chatend");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
    public void sendBan() {
        Intent intent = new Intent();
        intent.setAction("com.iip.gonative.chatban");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }


    private void updateUserData() {
        // Profile is refetched after a ban, and a null response leaves the stored profile
        // unchanged.
        NativeApi.getSharedInstance().getMyProfile(new NetworkListener<PersoneModel>(PersoneModel.class) {

            @Override
            public void onSuccessBackground(PersoneModel responseObject) {
                if (responseObject != null) {
                    Storage.getInstance().saveUserProfile(responseObject);
                }
            }
        });
    }


    private void wifiLockAcquire() {
        if (wifiLock == null) {
            wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG);
        }
        // WifiLocks are reference-counted by default, so the isHeld check keeps repeated
        // createSocket calls from stacking acquisitions that one release would not undo.
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    private void wifiLockRelease() {
        // Releasing a lock that is not held throws, which is why both the null and isHeld checks
        // come first.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
