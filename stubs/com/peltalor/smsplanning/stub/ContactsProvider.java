package com.peltalor.smsplanning.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider, which the host (Robolectric) lacks. It keeps one
 * table of data rows in SQLite, under the column names of ContactsContract.Data, and answers a
 * query with its own selection, arguments and sort order. The start and the tests register it for
 * ContactsContract.AUTHORITY and insert their contacts with insert().
 */
public class ContactsProvider extends ContentProvider {

    private static final String TABLE = "data";
    private SQLiteOpenHelper helper;

    /**
     * Values for one phone number of a visible contact, as insert() takes them.
     */
    public static ContentValues phone(long contactId, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId);
        values.put(ContactsContract.Data.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.Data.IN_VISIBLE_GROUP, 1);
        values.put(ContactsContract.Data.HAS_PHONE_NUMBER, 1);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "local");
        return values;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, "
                        + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " INTEGER, "
                        + ContactsContract.Data.DISPLAY_NAME + " TEXT, "
                        + ContactsContract.CommonDataKinds.Phone.NUMBER + " TEXT, "
                        + ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI + " TEXT, "
                        + ContactsContract.Data.MIMETYPE + " TEXT, "
                        + ContactsContract.Data.IN_VISIBLE_GROUP + " INTEGER, "
                        + ContactsContract.Data.HAS_PHONE_NUMBER + " INTEGER, "
                        + ContactsContract.RawContacts.ACCOUNT_TYPE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so every query reads the one data table, whereas the platform
        // contacts provider picks its table or view from the URI.
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Throws here, whereas the platform contacts provider updates the matching rows.
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here, whereas the platform contacts provider deletes the matching rows.
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform contacts provider returns a MIME type for each of
        // its URIs.
        return null;
    }
}
