/*
 * Holds the views of one message row, looked up once from a view the caller has already inflated:
 * an image, a user-type icon, the message text, its creation time and a separator.
 */
package com.android.soltator.buyingoption;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.R;

public final class MessageViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final ImageView userType;
    public final TextView message;
    public final TextView created;
    public final View separator;

    public MessageViewHolder(View view) {
        super(view);

        // Ids come from several generated R classes; each id must exist in the inflated layout, or
        // findViewById returns null for that field.
        this.image = (ImageView) view.findViewById(R.id.image);
        this.userType = (ImageView) view.findViewById(soltator.web.app.R.id.user_type);
        this.message = (TextView) view.findViewById(soltator.web.app.R.id.message);
        this.created = (TextView) view.findViewById(soltator.web.app.R.id.created);
        this.separator = view.findViewById(com.helpshift.R.id.separator);
    }



}
