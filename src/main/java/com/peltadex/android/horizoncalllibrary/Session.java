package com.peltadex.android.horizoncalllibrary;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.calls.CallData;
import com.peltadex.android.horizoncalllibrary.calls.OutgoingCall;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.model.CallSettings;
import com.peltadex.android.horizoncalllibrary.net.CallStateHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the context, the call statistics and state, and the message database
 * (conversations, their messages and the message routing of each ext).
 */
public class Session extends Application {

    private static final String TAG = Session.class.getName();

    private static Context context;
    private static Database database;

    public static float threshold1, threshold2, threshold3;
    public static float sessionLimit1, sessionLimit2, sessionLimit3;
    public static float callPacketLoss, callJitter, callLatency;
    public static final Ringer ringer = new Ringer();
    /**
     * The state that the app's call screens set: connecting while a call is set up, in a call once
     * it is. The progress media that routing sends belongs to the incoming call and sets neither.
     */
    public static volatile boolean inCall, callConnecting;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        database = null;
        CallStateHolder.account = new UserAccount(null);
    }

    public static Context getContext() {
        return context;
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    /**
     * The ";"-joined account settings last stored, or "".
     */
    public static String getStoredUserInfo() {
        return userInfo().getString("UserInfo", "");
    }

    public static void storeUserInfo(String userInfo) {
        userInfo().edit().putString("UserInfo", userInfo).commit();
    }

    private static android.content.SharedPreferences userInfo() {
        return context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static boolean isInCall() {
        return inCall;
    }

    public static boolean isCallConnecting() {
        return callConnecting;
    }

    /**
     * A balance from the server may rise only while no call is going on.
     */
    public static boolean isBalanceIncreaseAllowed() {
        return !isInCall();
    }

    /**
     * An open main screen shows the new balance.
     */
    public static void onCreditCharged() {
        MainActivity activity = MainActivity.getInstance();
        if (activity != null) {
            activity.showBalance();
        }
    }

    /**
     * True when the number is that of the conversation on screen.
     */
    public static boolean isActiveNumber(String number) {
        return MessagesActivity.isVisible && number != null && number.equals(MessagesActivity.getActiveNumber());
    }

    /**
     * Drops spaces, dashes, dots and brackets, and turns a leading "00" into "+", so
     * "0044 (20) 123-4" gives "+4420 1234" without the space.
     */
    public static String normalizeNumber(String number) {
        String digits = number.replaceAll("[\\s\\-().]", "");
        return digits.startsWith("00") ? "+" + digits.substring(2) : digits;
    }

    /**
     * The contact's name for the number, else the number as given.
     */
    public static String lookupContactName(String number) {
        String name = queryContacts(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                ContactsContract.PhoneLookup.DISPLAY_NAME, null, null);
        return name == null ? number : name;
    }

    /**
     * The contact id of the number, or 0 when no contact has it.
     */
    public static long getContactId(long number) {
        String id = queryContacts(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, String.valueOf(number)),
                ContactsContract.PhoneLookup._ID, null, null);
        return id == null ? 0 : Long.parseLong(id);
    }

    /**
     * The contact's lookup key, or "" when there is none.
     */
    public static String getContactKey(long contactId) {
        String key = queryContacts(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts._ID + " = ?", new String[] { String.valueOf(contactId) });
        return key == null ? "" : key;
    }

    private static String queryContacts(Uri uri, String column, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, selection, args, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException ex) {
            log(TAG, "Contacts not readable: " + ex);
            return null;
        }
    }

    /**
     * Saves the message in its number's conversation (made when missing) and gives it the row id.
     */
    public static long saveMessage(CallData message, boolean read) {
        ContentValues values = new ContentValues();
        values.put("conversation_id", findConversation(message.getNumber()));
        values.put("direction", message.getDirection());
        values.put("content", message.getContent());
        values.put("type", message.getCommunicationType());
        values.put("date", message.getDate());
        values.put("status", message.getStatus());
        values.put("read", read ? 1 : 0);
        values.put("media_url", message.getMediaUrl());
        long id = db().insert("messages", null, values);
        message.setId(id);
        return id;
    }

    /**
     * The id of the number's conversation, which is made when missing.
     */
    public static synchronized long findConversation(String number) {
        try (Cursor cursor = db().rawQuery("SELECT _id FROM conversations WHERE number = ?", new String[] { number })) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("number", number);
        return db().insert("conversations", null, values);
    }

    public static void updateLastMessageTime(long conversationId, String time) {
        db().execSQL("UPDATE conversations SET last_time = ? WHERE _id = ?", new Object[] { time, conversationId });
    }

    /**
     * Each conversation as {number, last message time}, the latest first.
     */
    public static List<String[]> getConversations() {
        List<String[]> conversations = new ArrayList<String[]>();
        try (Cursor cursor = db().rawQuery("SELECT number, last_time FROM conversations ORDER BY last_time DESC", null)) {
            while (cursor.moveToNext()) {
                conversations.add(new String[] { cursor.getString(0), cursor.getString(1) });
            }
        }
        return conversations;
    }

    /**
     * The messages of the number's conversation, oldest first.
     */
    public static List<CallData> getMessages(String number) {
        List<CallData> messages = new ArrayList<CallData>();
        try (Cursor cursor = db().rawQuery("SELECT m._id, m.direction, m.content, m.type, m.date, m.status, m.read, m.media_url"
                + " FROM messages m JOIN conversations c ON m.conversation_id = c._id WHERE c.number = ? ORDER BY m._id",
                new String[] { number })) {
            while (cursor.moveToNext()) {
                CallData message = new OutgoingCall(number, cursor.getInt(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getInt(6) != 0, cursor.getString(7), "",
                        CallSettings.getDefault(), 0L, false, null, 0);
                message.setId(cursor.getLong(0));
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Keeps the node route by which messages reach the ext.
     */
    public static void storeMessageRouting(long ext, String route) {
        db().execSQL("INSERT OR REPLACE INTO routing (ext, route) VALUES (?, ?)", new Object[] { ext, route });
    }

    /**
     * The stored route of the ext, or null.
     */
    public static String getMessageRouting(long ext) {
        try (Cursor cursor = db().rawQuery("SELECT route FROM routing WHERE ext = ?", new String[] { String.valueOf(ext) })) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static synchronized SQLiteDatabase db() {
        if (database == null) {
            database = new Database(context);
        }
        return database.getWritableDatabase();
    }

    private static class Database extends SQLiteOpenHelper {

        Database(Context context) {
            super(context, "messages.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE NOT NULL, last_time TEXT)");
            db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_id INTEGER NOT NULL,"
                    + " direction INTEGER, content TEXT, type INTEGER, date TEXT, status INTEGER, read INTEGER, media_url TEXT)");
            db.execSQL("CREATE TABLE routing (ext INTEGER PRIMARY KEY, route TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
