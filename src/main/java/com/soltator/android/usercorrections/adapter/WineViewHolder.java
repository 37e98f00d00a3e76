/*
 * Binds a vintage into a card holding a thumbnail and a wine name, used for wide item rows and
 * extended by WineTypeViewHolder.
 */
package com.soltator.android.usercorrections.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.VintageHelper;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.usercorrections.R;

public class WineViewHolder extends VintageViewHolder {

    /**
     * Shared by every instance; only corners 0 and 1 get a 5 dp radius.
     */
    private final static Transformation roundedTransform = new RoundedTransformationBuilder()
            .cornerRadiusDp(0, 5.0F).cornerRadiusDp(1, 5.0F).build();
    private final ImageView wineImageView;
    private final TextView wineNameView;

    public WineViewHolder(ViewGroup parent) {
        // Inflating against parent without attaching gives itemView layout params, which the
        // adapters read and resize in the wide layout.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_wine_wine, parent, false));
        wineImageView = itemView.findViewById(R.id.wineImage);
        wineNameView = itemView.findViewById(R.id.wine_name_textView);
    }


    @Override
    public final void bind(final Vintage vintage) {

        Uri imageUrl = VintageHelper.getImageUrl(vintage);
        if (imageUrl != null) {
            RequestCreator creator = Picasso.with(itemView.getContext()).load(imageUrl);
            creator.fit();
            creator.centerCrop().transform(roundedTransform).placeholder(R.drawable.thumbnail_placeholder_square).error(R.drawable.thumbnail_placeholder_square).into(wineImageView, null);
        } else {
            // Cancelling any pending load stops an earlier item's image from replacing the
            // placeholder on a recycled card.
            Picasso.with(itemView.getContext()).cancelRequest(wineImageView);
            wineImageView.setImageResource(R.drawable.thumbnail_placeholder_square);
        }

        // There is no null check, so bind expects every vintage to carry a local wine.
        wineNameView.setText(vintage.getLocal_wine().getName());
    }
}
