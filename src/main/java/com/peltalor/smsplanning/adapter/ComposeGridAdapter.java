/*
 * Binds the recipient cells of the compose grid from a list of Contact items, reusing inflated
 * cells through a GridItemHolder kept as each view's tag. On every bind, the item count and
 * whether items carry id -1 decide three things: which cell shows the "to" label, which cell shows
 * the add button, and whether the whole cell acts as the add target. Add and cancel clicks go to
 * the hosting MainActivity, so the context must be a MainActivity or the casts throw.
 */
package com.peltalor.smsplanning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltalor.smsplanning.MainActivity;
import com.peltalor.smsplanning.R;
import com.peltalor.smsplanning.model.Contact;
import com.peltalor.smsplanning.util.ContactLoader;
import com.peltalor.smsplanning.util.ImageLoaderUtils;

import java.util.List;

public class ComposeGridAdapter extends ArrayAdapter<Contact> {

    private final DisplayImageOptions imageOptions;
    private final ImageLoader imageLoader;

    private LayoutInflater getInflater() {
        return LayoutInflater.from(getContext());
    }

    public ComposeGridAdapter(final Context context, final int resource, final List<Contact> contacts) {
        super(context, resource, contacts);
        imageOptions = ImageLoaderUtils.createDisplayOptions(true,
                R.drawable.ic_choose_ic_contact_placeholder);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final GridItemHolder holder;
        // Only a fresh cell is inflated and searched for child views, and a recycled cell reuses
        // its tagged holder. Every visibility and listener below must therefore be reset on each
        // bind.
        if (convertView == null) {
            holder = new GridItemHolder();
            convertView = getInflater().inflate(R.layout.grid_item_compose, parent, false);
            holder.mainView = convertView.findViewById(R.id.grid_item_main);
            holder.infoContainer = convertView.findViewById(R.id.grid_item_info_container);
            holder.toText = (TextView) convertView.findViewById(R.id.grid_item_compose_to);
            holder.image = (ImageView) convertView.findViewById(R.id.grid_item_compose_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.grid_item_compose_name);
            holder.cancelView = convertView.findViewById(R.id.grid_item_compose_cancel);
            holder.addView = convertView.findViewById(R.id.grid_item_add);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        if (position == 0) {
            holder.toText.setVisibility(View.VISIBLE);
        } else {
            holder.toText.setVisibility(View.GONE);
        }

        final Contact contact = getItem(position);
        // A recycled cell may come from the placeholder state, which hides the info container.
        holder.infoContainer.setVisibility(View.VISIBLE);

        // In the first layout, a real first contact puts the add button on the second cell. In the
        // second, exactly two id -1 items turn the cell into one large add target with its info
        // hidden. Otherwise the add button sits on the first cell. Example: items [id 7, id -1]
        // take the first branch, so position 1 shows the add button.
        if (getCount() > 1 && getItem(0).getId() != -1) {
            // The cell listener is cleared here because a recycled cell may still carry the add
            // listener from the placeholder branch.
            holder.mainView.setOnClickListener(null);
            if (position == 1) {
                holder.addView.setVisibility(View.VISIBLE);
            } else {
                holder.addView.setVisibility(View.GONE);
            }
        } else if (getCount() == 2 && getItem(0).getId() == -1 && getItem(1).getId() == -1) {
            holder.mainView.setOnClickListener(new AddClickListener());
            holder.addView.setVisibility(View.GONE);
            holder.infoContainer.setVisibility(View.GONE);
        } else {
            holder.mainView.setOnClickListener(null);
            if (position == 0) {
                holder.addView.setVisibility(View.VISIBLE);
            } else {
                holder.addView.setVisibility(View.GONE);
            }
        }

        holder.nameText.setText(contact.getName());
        holder.nameText.setSelected(true);
        imageLoader.displayImage(contact.getPhoto(), holder.image, imageOptions);

        // Listeners are rebuilt on every bind so that the cancel handler captures this position's
        // contact rather than the one a recycled cell held earlier.
        holder.addView.setOnClickListener(new AddClickListener());
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is removed from the ContactLoader store first, and the activity is
                // notified afterwards.
                ContactLoader.getInstance(getContext()).removeContact(contact);
                ((MainActivity) getContext()).onContactRemoved();
            }
        });

        return convertView;
    }

    /**
     * Cached child views of one cell, stored as its tag so later binds skip findViewById.
     */
    public static class GridItemHolder {
        View mainView;
        View infoContainer;
        TextView toText;
        ImageView image;
        TextView nameText;
        View cancelView;
        View addView;
    }

    /**
     * One handler serves both the add button and the whole-cell add target.
     */
    private class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ((MainActivity) getContext()).onAddContactClicked();
        }
    }

}
