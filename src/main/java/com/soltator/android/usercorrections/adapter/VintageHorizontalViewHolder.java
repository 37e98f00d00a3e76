package com.soltator.android.usercorrections.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.b.aa;
import com.a.b.ah;
import com.a.b.w;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.jsonModels.VintageHelper;
import com.makeramen.roundedimageview.b_2;
import com.soltator.android.usercorrections.R;

/**
 * Row for the narrow non-search lists, showing the wine name and a thumbnail. It accepts vintages
 * without a local wine.
 */
public final class VintageHorizontalViewHolder extends VintageViewHolder {

    private final static ah roundedTransform = new b_2()
            .a(5.0F).a();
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

        // The name is cleared when there is no wine, so a recycled row never shows an earlier
        // wine's name.
        if(wine != null){
            nameView.setText(wine.getName());
        }else{
            nameView.setText("");
        }

        final Uri imageUrl = VintageHelper.getImageUrl(vintage);
        if (imageUrl != null) {
            aa creator = w.a(itemView.getContext()).a(imageUrl);
            creator.b = true;
            creator.c().a(R.drawable.thumbnail_placeholder).b(R.drawable.thumbnail_placeholder).a(roundedTransform).a(imageView, null);
        } else {
            imageView.setImageResource(R.drawable.thumbnail_placeholder);
        }
    }
}
