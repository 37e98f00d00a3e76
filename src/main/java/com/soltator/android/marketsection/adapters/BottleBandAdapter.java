/*
 * Shows a horizontal band of at most four bottle slots, with a subclass supplying the count and
 * the per-position vintage, thumbnail and rating data through the abstract getters. getItemCount
 * caps the band. Every bind first resets the recycled holder to hidden views and a placeholder
 * image, and cancels any image load still aimed at it. The bind then either turns the fourth slot
 * into a "+N" overflow tile or loads the thumbnail and shows either the rating count or the
 * unavailable icon.
 */
package com.soltator.android.marketsection.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.android.vivino.cart.PriceDisplay;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.marketsection.R;

public abstract class BottleBandAdapter extends RecyclerView.Adapter
{
    private static final String TAG = BottleBandAdapter.class.getSimpleName();
    /**
     * Used only for Picasso calls while binding; inflation takes the parent's context instead.
     */
    private final Context       context;

    /**
     * Caches the four child views once per inflated item so that onBindViewHolder can read them
     * directly without repeated lookups.
     */
    public final class BottleViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView        bottleImageView;
        private WhitneyTextView  bottleCountTextView;
        private WhitneyTextView  extraBottlesTextView;
        private ImageView        vintageUnavailableImageView;

        public BottleViewHolder(View view)
        {
            super(view);

            bottleImageView = (ImageView) view.findViewById(R.id.bottle_image_view);
            bottleCountTextView = (WhitneyTextView) view.findViewById(R.id.bottle_count_text_view);
            vintageUnavailableImageView = (ImageView) view.findViewById(R.id.vintage_unavailable_image_view);
            extraBottlesTextView = (WhitneyTextView) view.findViewById(R.id.extra_bottles_text_view);
        }
    }

    public BottleBandAdapter(Context context)
    {
        this.context = context;
    }

    // At most four slots are shown; the last one summarises any further bottles.
    @Override
    public final int getItemCount()
    {
        // getBottleCount is read twice here and again while binding, so a subclass must return the
        // same value across these calls; e.g. 7 bottles give 4 slots, 3 bottles give 3.
        if (getBottleCount() <= 4)
        {
            return getBottleCount();
        }
        else
        {
            return 4;
        }
    }

    /**
     * The per-position getters are only called for positions below getItemCount, and never for the
     * overflow slot, so a subclass with more than four bottles is asked about positions 0 to 2
     * only.
     */
    protected abstract int getBottleCount();
    protected abstract VintageBackend getVintage(int position);
    protected abstract boolean isRatingAvailable(int position);
    protected abstract int getRatingCount(int position);
    protected abstract Uri getThumbnailUri(int position);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.overview_bottle_item, parent, false);
        return new BottleViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder tholder, int position)
    {
        BottleViewHolder holder = (BottleViewHolder) tholder;
        // Holders are recycled, so without this reset a slot that once showed "+N" or a rating
        // would keep that text when rebound to another bottle.
        holder.bottleCountTextView.setVisibility(View.GONE);
        holder.vintageUnavailableImageView.setVisibility(View.GONE);
        holder.extraBottlesTextView.setVisibility(View.GONE);
        // A slow request started for the holder's previous bottle could otherwise finish later and
        // overwrite this slot's image.
        Picasso.with(context).cancelRequest(holder.bottleImageView);
        holder.bottleImageView.setImageResource(R.drawable.thumbnail_placeholder_square);

        // The overflow tile replaces the fourth bottle as well, so it counts everything from index
        // 3 on: with 7 bottles, slots 0 to 2 show bottles and slot 3 shows "+4".
        if (position == 3 && getBottleCount() > 4)
        {
            int extraCount = getBottleCount() - 3;
            holder.extraBottlesTextView.setText("+" + String.valueOf(extraCount));
            holder.extraBottlesTextView.setVisibility(View.VISIBLE);
            holder.bottleImageView.setImageResource(R.drawable.rounded_gray_background);
        }
        else
        {
            // With no vintage, or no thumbnail URI, the placeholder set above stays, but the
            // rating or unavailable indicator below is still chosen.
            if (getVintage(position) != null)
            {
                Uri thumbnailUrl = getThumbnailUri(position);
                if (thumbnailUrl != null)
                {
                    RequestCreator creator = Picasso.with(context)
                            .load(thumbnailUrl)
                            .placeholder(R.drawable.thumbnail_placeholder_square)
                            .error(R.drawable.thumbnail_placeholder_square);
                    // The request skips the fade-in, resizes to the view's measured size, crops to
                    // fill it and then applies the shared price-display transformations.
                    creator.noFade();
                    creator.fit();
                    creator.centerCrop()
                            .transform(PriceDisplay.getTransformations())
                            .into(holder.bottleImageView, null);
                }
            }

            // Exactly one of the count text or the unavailable icon becomes visible, because both
            // were hidden at the start of the bind.
            if (isRatingAvailable(position))
            {
                holder.bottleCountTextView.setText(String.valueOf(getRatingCount(position)));
                holder.bottleCountTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.vintageUnavailableImageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
