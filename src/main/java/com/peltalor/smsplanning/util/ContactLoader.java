/*
 * Loads phone entries from the device's contacts provider into one shared list ordered by name,
 * and keeps a separate list of selected contacts. The first getInstance call runs loadContacts and
 * then publishes the instance. Later calls return that same instance and ignore their context.
 * Both getters return the live lists, so changes made by one caller are seen by every other user.
 */
package com.peltalor.smsplanning.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.peltalor.smsplanning.model.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactLoader {

    //Singleton holder.
    public static volatile ContactLoader instance;
    private List<Contact> contacts;
    private List<Contact> selectedContacts = new ArrayList<>();

    private ContactLoader() {
    }

    public static ContactLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactLoader.class) {
                // Written only here, after loading finishes; volatile makes the write visible to
                // threads that take the unsynchronized first check.
                if (instance == null) {
                    // Published only once loaded, so other threads never see a partial list.
                    ContactLoader loader = new ContactLoader();
                    loader.loadContacts(context);
                    instance = loader;
                }
            }
        }
        return instance;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    /**
     * Matches on id rather than object identity, and removes only the first match. If the list
     * holds two entries with one id, such as one per phone number, one entry remains.
     */
    public void removeContact(Contact contact) {
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getId() == contact.getId()) {
                getSelectedContacts().remove(i);
                break;
            }
        }
    }

    public List<Contact> getSelectedContacts() {
        return selectedContacts;
    }

    public void loadContacts(Context context) {
        // Replaces the list instead of clearing it, so a list returned earlier by getContacts
        // keeps its old contents.
        contacts = new ArrayList<Contact>();
        // Query visible contacts that have a phone number
        String selection = ContactsContract.Data.DISPLAY_NAME + "<>'' AND " +
                ContactsContract.Data.IN_VISIBLE_GROUP + "=1 AND " +
                ContactsContract.Data.HAS_PHONE_NUMBER + "=1 AND " +
                ContactsContract.RawContacts.ACCOUNT_TYPE + " <> 'com.whatsapp' " +
                " AND " + ContactsContract.Data.MIMETYPE + "=?";
        // Rows come from the Data table, one per phone number, so a contact with two numbers
        // yields two entries that share one id. The provider returns them ordered by contact id,
        // ahead of the name sort below.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                selection,
                new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        },
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        // Load all Contacts to List
        while (cursor.moveToNext()) {
            long id = -1;
            String name = "", number = "";
            String photo = "";

            try {
                id =cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                name = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                number = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                photo = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            } catch (Exception e) {
                // On a read failure the row is still added, with any fields read before the
                // exception and the defaults (-1 and empty strings) for the rest.
                Toast.makeText(context, "Move to Next Error! Can't retrieve contacts list.", Toast.LENGTH_LONG).show();
            }
            Contact contact = new Contact();
            contact.setId(id);
            contact.setName(name);
            contact.setNumber(number);
            contact.setPhoto(photo);
            contacts.add(contact);
//              sort
            Collections.sort(contacts, new Comparator() {
                // String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
                // Collections.sort is stable, so equal names keep their id order.
                public int compareByName(Contact contact, Contact other) {
                    return contact.getName().compareTo(other.getName());
                }

                @Override
                public int compare(Object arg0, Object arg1) {
                    return compareByName((Contact) arg0, (Contact) arg1);
                }
            });
        }       //end while
        cursor.close();
    }       //end method
}
