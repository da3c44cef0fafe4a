package com.DALLEVAN.gonative.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.DALLEVAN.gonative.GoNativeApp;
import com.DALLEVAN.gonative.model.IIPChat;
import com.DALLEVAN.gonative.model.IIPMessage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The local chat store (SQLite through ORMLite). One shared instance; every method is
 * synchronized, so it can be used from the UI thread and from worker threads.
 */
public class DbManager extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "chats.db";
    private static final int DATABASE_VERSION = 1;

    private static DbManager instance;

    private final Dao<IIPChat, String> chatDao;
    private final Dao<IIPMessage, Long> messageDao;

    private DbManager(Context context) throws SQLException {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        chatDao = getDao(IIPChat.class);
        messageDao = getDao(IIPMessage.class);
    }

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            try {
                instance = new DbManager(GoNativeApp.getAppContext());
            } catch (SQLException e) {
                // Without its tables' DAOs there is no store for any caller to use.
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, IIPChat.class);
            TableUtils.createTable(connectionSource, IIPMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * The chats that have at least one message, the most recent conversation first.
     */
    public synchronized ArrayList<IIPChat> getAllChats() {
        ArrayList<IIPChat> chats = new ArrayList<>();
        try {
            for (IIPChat chat : chatDao.queryForAll()) {
                loadMessages(chat);
                if (chat.getLastMessage() != null) {
                    chats.add(chat);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Collections.sort(chats, new Comparator<IIPChat>() {
            @Override
            public int compare(IIPChat left, IIPChat right) {
                return right.getLastMessage().getDate().compareTo(left.getLastMessage().getDate());
            }
        });
        return chats;
    }

    /**
     * The stored chat with that receiver, messages included, or null (also when it can't be read).
     */
    public synchronized IIPChat getChatWithReceiver(String receiverId) {
        try {
            IIPChat chat = chatDao.queryForId(receiverId);
            if (chat != null) {
                loadMessages(chat);
            }
            return chat;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the chat (keyed by receiver id) and the messages of its list not stored yet.
     */
    public synchronized void createOrUpdateChat(IIPChat chat) {
        try {
            chatDao.createOrUpdate(chat);
            for (IIPMessage message : chat.getIIPMessages()) {
                if (message.getId() == 0) {
                    message.setChatId(chat.getReceiverId());
                    messageDao.create(message);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized void clearChats() {
        try {
            TableUtils.clearTable(connectionSource, IIPMessage.class);
            TableUtils.clearTable(connectionSource, IIPChat.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadMessages(IIPChat chat) throws SQLException {
        chat.setIIPMessages(messageDao.queryBuilder()
                .orderBy(IIPMessage.DATE, true).orderBy(IIPMessage.ID, true)
                .where().eq(IIPMessage.CHAT_ID, chat.getReceiverId()).query());
    }
}
