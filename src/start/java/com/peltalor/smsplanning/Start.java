/*
 * A Robolectric test used as a launcher. It fills ContactsProvider, registered under the contacts
 * authority, with three phone entries and builds MainActivity through its full lifecycle. After
 * running pending main-looper work, it prints the title, the number of contacts ContactLoader read
 * and every visible text in the window. Finally it draws the decor view into a bitmap, which
 * NATIVE graphics mode renders for real, and writes it out as a PNG.
 */
package com.peltalor.smsplanning;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltalor.smsplanning.stub.ContactsProvider;
import com.peltalor.smsplanning.util.ContactLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app on its host, Robolectric: the contacts stand-in gets a few contacts, MainActivity
 * starts, the home screen's texts are printed and a picture of it is saved as target/home.png.
 * Run it with the start command in README.md; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Registered under ContactsContract.AUTHORITY, so the app's contact queries reach this
        // provider.
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.insert(ContactsContract.Data.CONTENT_URI, ContactsProvider.phone(1, "Grace Hopper", "555-0102"));
        contacts.insert(ContactsContract.Data.CONTENT_URI, ContactsProvider.phone(2, "Ada Lovelace", "555-0101"));
        contacts.insert(ContactsContract.Data.CONTENT_URI, ContactsProvider.phone(3, "Alan Turing", "555-0103"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks already posted to the main looper, so the texts and the picture show the
        // screen after them.
        ShadowLooper.idleMainLooper();

        System.out.println("Title: " + activity.getTitle());
        System.out.println("Contacts read: " + ContactLoader.getInstance(activity).getContacts().size());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream("target/home.png");
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved target/home.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children, so the texts of
        // invisible parts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print as well; empty texts
        // are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
