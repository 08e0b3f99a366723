/*
 * Lists scheduled messages from DbItem objects, one row each showing recipients, formatted date,
 * message body and a repeat label. Each row has a button that asks for confirmation before
 * deleting. A confirmed delete removes the message from MessageRepository by id and from the
 * adapter's list, which getItems hands out as the same object, then notifies the RecyclerView.
 */
package com.peltalor.smsplanning.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltalor.smsplanning.R;
import com.peltalor.smsplanning.db.DbItem;
import com.peltalor.smsplanning.db.MessageRepository;

import java.util.List;

public class ScheduledAdapter extends RecyclerView.Adapter<ScheduledAdapter.ScheduledHolder> {

    private Context context;
    private List<DbItem> items;

    public ScheduledAdapter(Context context, List<DbItem> items) {
        this.context = context;
        this.items = items;
    }

    public List<DbItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public ScheduledHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(final ScheduledHolder scheduledHolder, int position) {
        bindItem(scheduledHolder, position);
    }

    public void bindItem(final ScheduledHolder scheduledHolder, int position) {
        final DbItem item = this.items.get(position);
        // The position is captured at bind time and used later by the delete dialog, so rows after
        // a deleted one must be rebound to refresh it.
        final int adapterPosition = scheduledHolder.getAdapterPosition();

        scheduledHolder.nameText.setText(item.getNumbersSummary());
        scheduledHolder.nameText.setSelected(true);
        scheduledHolder.dateText.setText(item.getFormattedScheduledDate());
        scheduledHolder.bodyText.setText(item.getMessage());

        final String[] array = context.getResources().getStringArray(R.array.repeat_array);
        // The repeat value indexes the repeat_array resource directly, so it must lie between 0
        // and the array length minus one.
        scheduledHolder.repeatText.setText(array[item.getRepeat()]);

        scheduledHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setMessage(R.string.delete_confirmation)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The order is fixed: the repository entry is deleted, then the
                                // list entry, then the view is notified, so the adapter count
                                // matches the list.
                                MessageRepository.getInstance().delete(item.getId());
                                items.remove(adapterPosition);
                                ScheduledAdapter.this.notifyItemRemoved(adapterPosition);
                                // Rebinding the later rows refreshes their captured positions.
                                // Example: with five items, deleting position 1 leaves four, and
                                // the old row 2 is rebound as position 1 so its delete targets the
                                // right entry.
                                ScheduledAdapter.this.notifyItemRangeChanged(adapterPosition, items.size());
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

    }

    public ScheduledHolder createHolder(ViewGroup parent, int viewType) {
        RelativeLayout root = (RelativeLayout) getInflater().inflate(R.layout.list_item_scheduled, parent, false);

        return new ScheduledHolder(root);
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }

    /**
     * Caches the row's views, found once per inflated layout.
     */
    public static class ScheduledHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView dateText;
        TextView repeatText;
        TextView bodyText;
        ImageButton menuButton;
        private final RelativeLayout root;

        public ScheduledHolder(RelativeLayout root) {
            super(root);
            this.root = root;
            nameText = (TextView) root.findViewById(R.id.list_item_scheduled_name);
            dateText = (TextView) root.findViewById(R.id.list_item_scheduled_date);
            repeatText = (TextView) root.findViewById(R.id.list_item_scheduled_repeat);
            bodyText = (TextView) root.findViewById(R.id.list_item_scheduled_text);
            menuButton = (ImageButton) root.findViewById(R.id.menu_items);
        }
    }
}
