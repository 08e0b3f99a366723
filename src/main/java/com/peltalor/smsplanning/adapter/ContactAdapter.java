/*
 * Shows contacts in a RecyclerView as a photo beside a two-line label, with the name above a
 * smaller gray number, and narrows the rows with a text filter. The adapter keeps a full list and
 * a filtered list. Counting and binding read only the filtered one, while filtering always
 * searches the full one, so a shorter query can widen the results again. Tapping a row adds that
 * contact to ContactLoader's selected contacts and pops the fragment back stack of the hosting
 * MainActivity.
 */
package com.peltalor.smsplanning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltalor.smsplanning.MainActivity;
import com.peltalor.smsplanning.R;
import com.peltalor.smsplanning.model.Contact;
import com.peltalor.smsplanning.util.ContactLoader;
import com.peltalor.smsplanning.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> implements Filterable {
    public static final String TAG = ContactAdapter.class.getSimpleName();
    private final DisplayImageOptions imageOptions;
    private final ImageLoader imageLoader;
    /**
     * The full list as passed in; filtering reads it and never changes it.
     */
    private final List<Contact> items;
    /**
     * Starts as the same list object as items and is replaced by each filter result; getItemCount
     * and bindItem read only this list.
     */
    private List<Contact> filteredItems;
    private Context context;
    private Filter filter = new ContactFilter();

    public ContactAdapter(List<Contact> list, Context context) {
        this.context = context;
        this.items = list;
        this.filteredItems = list;
        imageOptions = ImageLoaderUtils.createDisplayOptions(true, R.drawable.ic_choose_ic_contact_placeholder);
        imageLoader = ImageLoader.getInstance();
    }


    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(ContactHolder contactHolder, int position) {
        bindItem(contactHolder, position);
    }

    public void bindItem(ContactHolder holder, int position) {
        // The position indexes the filtered list, not the full one.
        final Contact contact = filteredItems.get(position);

        SpannableStringBuilder text = new SpannableStringBuilder();
        // The newline moves the number onto its own line below the name; a null name appends the
        // text "null".
        String name = contact.getName() + "\n";
        text.append(new SpannableString(name));

        String number = contact.getNumber();
        SpannableString numberSS = new SpannableString(number);
        // Gray color and 70% size cover only the number span, from 0 to its length; a null number
        // throws here.
        numberSS.setSpan(new ForegroundColorSpan(Color.GRAY), 0, number.length(), 0);
        numberSS.setSpan(new RelativeSizeSpan(0.7f), 0, number.length(), 0);
        text.append(numberSS);

        holder.text.setText(text, TextView.BufferType.SPANNABLE);

        imageLoader.displayImage(contact.getPhoto(), holder.image, imageOptions);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the context to be a MainActivity.
                ContactLoader.getInstance(context).getSelectedContacts().add(contact);
                ((MainActivity) context).getSupportFragmentManager().popBackStack();
            }
        });
    }

    public ContactHolder createHolder(ViewGroup parent, int viewType) {
        LinearLayout root = (LinearLayout) getInflater().inflate(R.layout.list_item_contact, parent, false);
        return new ContactHolder(root);
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
     * only publishResults swaps filteredItems and notifies the view.
     */
    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test on the number or the name, lowercased
            // in the default locale. An empty query matches every contact and a null one throws.
            // Example: "an" matches the names "Joan" and "ANNA".
            String filter = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            final List<Contact> list = items;
            int count = list.size();

            // The capacity is the full count, since at most every contact can match.
            final ArrayList<Contact> matches = new ArrayList<Contact>(count);

            Contact contact;

            for (int i = 0; i < count; i++) {
                contact = list.get(i);
                if (contact.getNumber().toLowerCase().contains(filter) || (contact.getName().toLowerCase().contains(filter))) {
                    matches.add(contact);
                }
            }

            result.values = matches;
            result.count = matches.size();

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The whole list is redrawn because every row's position may have shifted.
            filteredItems = (ArrayList<Contact>) results.values;
            ContactAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the row root for clicks, the photo view, and the combined name and number text.
     */
    public static class ContactHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text;
        private final LinearLayout root;

        public ContactHolder(LinearLayout root) {
            super(root);
            this.root = root;
            this.image = (ImageView) root.findViewById(R.id.list_item_contact_image);
            this.text = (TextView) root.findViewById(R.id.list_item_contact_name);
        }
    }
}
