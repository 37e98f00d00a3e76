/*
 * List adapter that shows each OptionItem as a row with a title, a details line and a checkmark
 * that is visible only for checked items. A row is inflated from radio_item only when there is
 * none to recycle. Its ViewHolder is kept in the row's tag, so later bindings reuse the looked-up
 * views instead of calling findViewById again.
 */
package com.soltator.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class RadioItemAdapter extends ArrayAdapter<OptionItem> {

    private LayoutInflater inflater;

    RadioItemAdapter(Context context, List<OptionItem> objects) {
        // getView inflates its own layout, so the simple_list_item_1 resource given to the
        // superclass does not shape these rows.
        super(context, android.R.layout.simple_list_item_1, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a row is inflated and its holder
        // attached; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.radio_item, parent, false);
            holder = new ViewHolder();
            holder.checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.details = (TextView) convertView.findViewById(R.id.details);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        OptionItem optionItem = getItem(position);
        // When getItem returns null, the views keep whatever text and checkmark they already held.
        if (optionItem != null) {
            holder.title.setText(optionItem.title);
            holder.details.setText(optionItem.details);
            // GONE rather than INVISIBLE, so unchecked rows take up no space for the checkmark.
            holder.checkmark.setVisibility(optionItem.checked ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    static final class ViewHolder {

        public ImageView checkmark;
        public TextView title;
        public TextView details;
    }
}
