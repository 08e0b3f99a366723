/*
 * Checks small rules of the app against Robolectric: how a DbItem splits its numbers string, how
 * ContactLoader removes a selected contact, which compose-grid cell shows the add control, how
 * large FloatingEditText draws its hint, and how tall ExpandableHeightGridView measures. Every
 * test except the numbers one calls the inherited start() before it uses activity.
 */
package com.peltalor.smsplanning;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.ixlevia.widget.FloatingEditText;
import com.peltalor.smsplanning.adapter.ComposeGridAdapter;
import com.peltalor.smsplanning.db.DbItem;
import com.peltalor.smsplanning.model.Contact;
import com.peltalor.smsplanning.util.ContactLoader;
import com.peltalor.smsplanning.widget.ExpandableHeightGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    /**
     * Builds an item with only its numbers string set, so each assertion works on a fresh item.
     */
    private static DbItem numbers(String numbers) {
        DbItem item = new DbItem();
        item.setNumbers(numbers);
        return item;
    }

    @Test
    public void numbersAreNameNumberEntriesJoinedBySemicolons() {
        // A null and an empty string behave alike: an empty summary, no numbers and no valid
        // number.
        for (String none : new String[]{null, ""}) {
            assertEquals("", numbers(none).getNumbersSummary());
            assertTrue(numbers(none).getNumberList().isEmpty());
            assertFalse(numbers(none).hasValidNumber());
        }
        // Each entry has the form name^number; the summary shows the name and the list holds only
        // the number.
        assertEquals("Ann", numbers("Ann^123").getNumbersSummary());
        assertEquals(Collections.singletonList("123"), numbers("Ann^123").getNumberList());
        assertTrue(numbers("Ann^123").hasValidNumber());
        // With three entries, the summary is the first name, two spaces and "+2", the count of the
        // other entries.
        assertEquals("Ann  +2", numbers("Ann^123;Bo^456;Cy^789").getNumbersSummary());
        assertEquals(Arrays.asList("123", "456", "789"), numbers("Ann^123;Bo^456;Cy^789").getNumberList());
        // The literal text "null" after the caret does not count as a valid number.
        assertFalse(numbers("Ann^null").hasValidNumber());
    }

    private static Contact contact(int id) {
        Contact contact = new Contact(id);
        contact.setName("Contact " + id);
        return contact;
    }

    @Test
    public void removeContactRemovesTheFirstWithTheSameId() {
        start();
        // The test relies on getSelectedContacts returning the list that removeContact edits,
        // since it adds to that list and then reads it back.
        List<Contact> selected = ContactLoader.getInstance(activity).getSelectedContacts();
        selected.addAll(Arrays.asList(contact(1), contact(2), contact(1)));
        // No selected contact has id 9, so nothing is removed and nothing fails.
        ContactLoader.getInstance(activity).removeContact(contact(9));
        assertEquals(3, selected.size());
        // The argument is a new object, so removal goes by id; only the first of the two id-1
        // entries goes, which leaves ids [2, 1].
        ContactLoader.getInstance(activity).removeContact(contact(1));
        assertEquals(2, selected.get(0).getId());
        assertEquals(1, selected.get(1).getId());
        assertEquals(2, selected.size());
    }

    /**
     * Starts as null and then keeps the last cell across calls and adapters, so every getView
     * after the first receives a used cell to rebind.
     */
    private View recycled;

    /**
     * Which cells of the compose grid show the add control. Each call reuses the last cell made,
     * as the grid does.
     */
    private boolean[] addControls(Contact... contacts) {
        ComposeGridAdapter adapter = new ComposeGridAdapter(activity, R.layout.grid_item_compose, Arrays.asList(contacts));
        ViewGroup parent = new FrameLayout(activity);
        boolean[] shown = new boolean[contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            View cell = adapter.getView(i, recycled, parent);
            recycled = cell;
            shown[i] = cell.findViewById(R.id.grid_item_add).getVisibility() == View.VISIBLE;
            // Every cell is checked against the first contact, so the main view takes clicks and
            // the info container is hidden only when that contact's id is -1.
            assertEquals(contacts[0].getId() == -1, cell.findViewById(R.id.grid_item_main).hasOnClickListeners());
            assertEquals(contacts[0].getId() == -1 ? View.GONE : View.VISIBLE,
                    cell.findViewById(R.id.grid_item_info_container).getVisibility());
        }
        return shown;
    }

    @Test
    public void addControlSitsOnTheFirstRowsLastCell() {
        start();
        // Two id -1 cells show no add control. One real contact shows it on cell 0, and three real
        // contacts show it on cell 1 only.
        assertTrue(Arrays.equals(new boolean[]{false, false}, addControls(new Contact(-1), new Contact(-1))));
        assertTrue(Arrays.equals(new boolean[]{true}, addControls(contact(1))));
        assertTrue(Arrays.equals(new boolean[]{false, true, false}, addControls(contact(1), contact(2), contact(3))));
    }

    @Test
    public void floatingHintIsRaisedAboveTextSetInTheLayout() {
        start();
        // The text and hint come from the attribute set, as if inflated from a layout, so the
        // field has text before it is ever drawn.
        FloatingEditText field = new FloatingEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "Hello")
                .addAttribute(android.R.attr.hint, "Message").build());
        final float[] hintSize = new float[1];
        // Gives the field a 400 by 200 frame so that draw has bounds to paint in.
        field.layout(0, 0, 400, 200);
        // This canvas records only the paint size used for the text "Message"; every drawText call
        // is swallowed, so nothing is actually painted.
        field.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.equals("Message")) {
                    hintSize[0] = paint.getTextSize();
                }
            }
        });
        // The hint must be drawn at half the field's text size, within 0.01.
        assertEquals(field.getTextSize() / 2, hintSize[0], 0.01f);
    }

    @Test
    public void expandedGridIsAsTallAsAllItsRows() {
        start();
        ExpandableHeightGridView grid = new ExpandableHeightGridView(activity);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c", "d", "e", "f"}));
        // Width is exactly 300; height is capped at 50.
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST);

        grid.measure(width, height);
        // Not yet expanded, the grid keeps to the 50 cap.
        assertEquals(50, grid.getMeasuredHeight());
        grid.setExpanded(true);
        grid.measure(width, height);
        // Once expanded, the grid ignores the cap and measures all three rows of the six items in
        // two columns; the check only asks that the height pass 100.
        assertTrue(grid.getMeasuredHeight() > 100);
    }
}
