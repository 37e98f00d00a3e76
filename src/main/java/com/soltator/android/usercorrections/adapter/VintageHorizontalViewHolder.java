/*
 * Binds one vintage into a compact row holding a wine name and a rounded thumbnail, used by
 * VintageBaseAdapter for narrow item rows. bind fills both views every time, so a recycled row
 * never keeps data from the vintage it showed before.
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
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.jsonModels.VintageHelper;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.usercorrections.R;

public final class VintageHorizontalViewHolder extends VintageViewHolder {

    /**
     * Built once and shared by every instance; it rounds all corners by 5 dp.
     */
    private final static Transformation roundedTransform = new RoundedTransformationBuilder()
            .cornerRadiusDp(5.0F).build();
    private final ImageView imageView;
    protected final TextView nameView;

    public VintageHorizontalViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.vintage_horizontal_results, parent, false));
        imageView = itemView.findViewById(R.id.wineimage);
        nameView = itemView.findViewById(R.id.winename_textView);
    }


    @Override
    public final void bind(final Vintage vintage) {
        Wine wine = vintage.getLocal_wine();
        if (wine != null) {
            nameView.setText(vintage.getLocal_wine().getName());
        }

        if(wine != null){
            nameView.setText(wine.getName());
        }else{
            // A vintage without a local wine clears the name instead of leaving the previous row's
            // text.
            nameView.setText("");
        }

        final Uri imageUrl = VintageHelper.getImageUrl(vintage);
        if (imageUrl != null) {
            RequestCreator creator = Picasso.with(itemView.getContext()).load(imageUrl);
            creator.fit();
            creator.centerInside().placeholder(R.drawable.thumbnail_placeholder).error(R.drawable.thumbnail_placeholder).transform(roundedTransform).into(imageView, null);
        } else {
            // Cancelling first stops a load started for this view's earlier item from finishing
            // later over the placeholder.
            Picasso.with(itemView.getContext()).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.thumbnail_placeholder);
        }
    }
}
