/*
 * Shows the market intro as one row holding a snapping slide carousel and indicator dots. In full
 * mode it has resource texts and images, a close button and dots; in collapsed mode it has server
 * messages or one default line under a compact header. load reads the persisted collapsed flag,
 * may fetch messages, then lets buildItems create both adapters over one shared list before
 * reporting loaded, so bind finds adapters ready. The scroll listener and CircleIndicatorAdapter
 * share currentPage. Dismissing stores the collapsed flag, rebuilds the items and refreshes the
 * band; bind and onDetach compare the stored flag with the in-memory one.
 */
package com.soltator.android.marketsection.band;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.features.FeatureFlags;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IntroBand extends BaseBand {

    /**
     * Feeds slides to the carousel; the collapsed flag picks the item layout for every position.
     */
    public final class IntroSlideAdapter extends RecyclerView.Adapter {

        private List<IntroItem> items;
        private boolean collapsed;

        public IntroSlideAdapter(boolean collapsed, List<IntroItem> items) {
            this.collapsed = collapsed;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the layout resource id returned by getItemViewType, so it is inflated
            // directly.
            return new SlideViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SlideViewHolder slideViewHolder = (SlideViewHolder) holder;
            IntroItem item = items.get(position);

            // The collapsed layout may have no image view, and collapsed items carry no image id,
            // so both are checked before an image is shown.
            if (slideViewHolder.image != null && item.imageResId != null) {
                slideViewHolder.image.setVisibility(View.VISIBLE);
                slideViewHolder.image.setImageResource(item.imageResId);
            }

            slideViewHolder.promoText.setText(item.text);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning a layout id as the view type keeps full and collapsed holders in separate
            // recycling pools.
            return collapsed ? R.layout.intro_item_collapsed : R.layout.intro_item;
        }

        public final class SlideViewHolder extends RecyclerView.ViewHolder {

            final TextView promoText;
            final ImageView image;

            public SlideViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                promoText = (TextView) itemView.findViewById(R.id.promo);
            }
        }
    }

    /**
     * Draws one dot per slide. It is always built over the same list as the slide adapter, so the
     * dot count matches the slide count.
     */
    public final class CircleIndicatorAdapter extends RecyclerView.Adapter {

        private List<IntroItem> items;

        public CircleIndicatorAdapter(List<IntroItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CircleIndicatorViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.super_card_circle_indicator_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CircleIndicatorViewHolder indicatorViewHolder = (CircleIndicatorViewHolder)holder;

            // currentPage is the outer band's field; the slide scroll listener updates it before
            // calling notifyDataSetChanged here.
            if(position == currentPage) {
                indicatorViewHolder.itemView.setBackgroundResource(R.drawable.super_card_selected_circle_shape);
            } else {
                indicatorViewHolder.itemView.setBackgroundResource(R.drawable.super_card_default_circle_shape);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final class CircleIndicatorViewHolder extends RecyclerView.ViewHolder {

            /**
             * The holder has no fields: a dot is styled only through its item view's background.
             */
            public CircleIndicatorViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    final class IntroViewHolder extends RecyclerView.ViewHolder {

        final RecyclerView slidesView;
        final RecyclerView indicatorView;
        ImageView headerImage;
        ImageView closeButton;
        /**
         * The listener added by the last bind, kept so that a rebind can remove it before adding a
         * new one.
         */
        RecyclerView.OnScrollListener scrollListener;

        IntroViewHolder(View itemView) {
            super(itemView);
            slidesView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // Nested scrolling is turned off on both lists, so their scrolls are not dispatched to
            // a nested-scrolling parent.
            slidesView.setNestedScrollingEnabled(false);
            // The snap helper settles the carousel on one slide after each fling, so
            // findLastCompletelyVisibleItemPosition matches the slide being shown.
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(slidesView);

            indicatorView = (RecyclerView) itemView.findViewById(R.id.recycler_view_circle_indicator);
            indicatorView.setNestedScrollingEnabled(false);

            headerImage = (ImageView) itemView.findViewById(R.id.market_intro_header);
            closeButton = (ImageView) itemView.findViewById(R.id.close);
        }
    }

    private final class IntroItem {

        String text;
        /**
         * Null for collapsed items, which have text only.
         */
        Integer imageResId;
    }

    static String logTag = IntroBand.class.getSimpleName();

    /**
     * The in-memory mode. The preference market_intro_show_collapsed_mode is its persisted copy
     * and can run ahead of it.
     */
    boolean collapsed;
    /**
     * Zero-based index of the shown slide; reset on each load.
     */
    int currentPage = 0;
    CircleIndicatorAdapter indicatorAdapter;

    private Context context;
    private String country;
    private IntroSlideAdapter slideAdapter;

    /**
     * Server messages for collapsed mode, or null when they were not fetched or the call failed.
     */
    private List<String> messages;

    public IntroBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter mainAdapter, Context context) {
        super(mainAdapter);
        this.context = context;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_intro, parent, false);
        return new IntroViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IntroViewHolder viewHolder = (IntroViewHolder) holder;

        // The intro was dismissed before; switch this band to the collapsed mode.
        if(shouldShowCollapsedMode()) {
            // Deferred with post, so that flipping the mode and notifying the binder happen after
            // the current bind instead of during it. The runnable stores the flag, rebuilds the
            // items, refreshes the band and reports the collapsed band as shown.
            viewHolder.slidesView.post(new Runnable() {
                @Override
                public void run() {
                    collapsed = true;
                    MainApplication.getWineListPrefs().edit().putBoolean(
                            "market_intro_show_collapsed_mode", collapsed).apply();
                    buildItems();
                    notifyBinderDataSetChanged();

                    trackIntroShown();
                }
            });
        } else {
            // The adapters come from buildItems, so load must have run first; scrolling to
            // currentPage restores the slide after a rebind.
            viewHolder.slidesView.setAdapter(slideAdapter);
            viewHolder.slidesView.scrollToPosition(currentPage);

            viewHolder.indicatorView.setAdapter(indicatorAdapter);

            // Removing the previous listener keeps a reused holder from collecting one listener
            // per bind.
            if (viewHolder.scrollListener != null) {
                viewHolder.slidesView.removeOnScrollListener(viewHolder.scrollListener);
            }
            viewHolder.scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        final int page = layoutManager.findLastCompletelyVisibleItemPosition();
                        // findLastCompletelyVisibleItemPosition returns -1 when no slide is fully
                        // visible, so such idle states are ignored. The slide event uses 1-based
                        // numbers: page 0 is reported as slide 1. The listener casts to
                        // LinearLayoutManager, so the slide list needs that layout manager.
                        if (page >= 0) {
                            currentPage = page;
                            indicatorAdapter.notifyDataSetChanged();

                            if (!collapsed) {
                                MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.eventName,
                                        new Serializable[]{"Band type", "Market intro", "Action", "Slide", "Slide",
                                                currentPage + 1, "Position of the band", getBandPosition(0)});
                            }
                        }
                    }
                }
            };
            viewHolder.slidesView.addOnScrollListener(viewHolder.scrollListener);

            viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dismiss event names the slide as text, e.g. page 2 gives "no. 3". The
                    // flag is then stored so that later loads start collapsed.
                    MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.eventName,
                            new Serializable[]{"Band type", "Market intro", "Action", "Dismiss", "Slide",
                                    "no. " + (currentPage+1)});
                    collapsed = true;
                    MainApplication.getWineListPrefs().edit().putBoolean(
                            "market_intro_show_collapsed_mode", collapsed).apply();
                    buildItems();
                    notifyBinderDataSetChanged();
                }
            });
            // The close button and dots are made visible first because holders are reused;
            // collapsed mode hides them again below.
            viewHolder.closeButton.setVisibility(View.VISIBLE);
            viewHolder.indicatorView.setVisibility(View.VISIBLE);

            if(collapsed) {
                viewHolder.headerImage.setImageResource(R.drawable.market_intro_header_compact);
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.indicatorView.setVisibility(View.GONE);
            } else {
                viewHolder.headerImage.setImageResource(R.drawable.market_intro_header);
            }
        }
    }

    @Override
    public void load(final BandCallback bandCallback) {

        // The mode is read back from preferences on every load. Messages and currentPage are
        // reset, so a reload starts at the first slide without earlier messages.
        collapsed = MainApplication.getWineListPrefs().getBoolean("market_intro_show_collapsed_mode", false);
        country = ApiClient.getInstance().getPreferences().getString("pref_key_country", null);
        String stateCode = Address.getStateCode(ApiClient.getInstance().getPreferences().getString("pref_key_state", null), context);

        messages = null;
        currentPage = 0;

        Long messageFeatureFlag = FeatureFlags.getValue(FeatureFlags.FeatureFlag.market_intro_messages);
        // Messages are fetched only when the flag value is 1, and a null or empty state code is
        // sent as an empty string. Every path here, whether success, HTTP error or failure, builds
        // items, tracks the shown event and reports loaded.
        if(messageFeatureFlag == 1) {
            ApiClient.getInstance().soltatorGoApi
                    .getRandomMarketMessage(country, TextUtils.isEmpty(stateCode) ? "" : stateCode)
                    .enqueue(new Callback<List<String>>() {
                        @Override
                        public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                            // Only a successful HTTP response replaces messages; its body can
                            // still be null, which buildItems treats as no messages.
                            if (response.raw().isSuccessful()) {
                                messages = response.body();
                            }

                            buildItems();
                            trackIntroShown();
                            bandCallback.onLoaded();
                        }

                        @Override
                        public void onFailure(Call<List<String>> call, Throwable t) {
                            buildItems();
                            trackIntroShown();
                            bandCallback.onLoaded();
                        }
                    });
        } else {
            buildItems();
            trackIntroShown();
            bandCallback.onLoaded();
        }
    }

    /**
     * Refreshes the band when it is due to switch to the collapsed mode.
     */
    @Override
    public void onDetach() {
        if(shouldShowCollapsedMode()) {
            notifyBinderDataSetChanged();
        }
    }

    /**
     * True only when the stored preference says collapsed while this instance still shows full
     * mode, for example after a dismissal was stored but this band has not rebuilt yet.
     */
    private boolean shouldShowCollapsedMode() {
        return !collapsed && MainApplication.getWineListPrefs().getBoolean("market_intro_show_collapsed_mode", false);
    }

    /**
     * Collapsed mode makes one text-only item per message, or a single default item. Full mode
     * pairs each entry of intro_text with the same index of intro_images. Both new adapters share
     * one list, and they take effect only when the next bind attaches them.
     */
    final void buildItems() {
        List<IntroItem> newItems = new ArrayList<>();

        if(collapsed) {
            if(messages != null && !messages.isEmpty()) {
                String firstName = MainApplication.getWineListPrefs().getString("pref_key_first_name", "");
                firstName = TextUtils.isEmpty(firstName) ? "": firstName;

                for(String message: messages) {
                    IntroItem item = new IntroItem();
                    // The placeholder becomes a space plus the stored first name, or a lone space
                    // when no name is stored.
                    item.text = message.replace("{{IF user.first_name|, user.first_name|}}", " " + firstName);
                    newItems.add(item);
                }
            } else {
                IntroItem item = new IntroItem();
                item.text = context.getString(R.string.hundreds_of_retailers_all_in_one_place);
                newItems.add(item);
            }
        } else {
            TypedArray infoText = context.getResources().obtainTypedArray(R.array.intro_text);
            TypedArray infoImages = context.getResources().obtainTypedArray(R.array.intro_images);

            try {
                // The two arrays are read by the same index, so differing lengths fail at once.
                if (infoText.length() != infoImages.length()) {
                    throw new RuntimeException("R.array.intro_text and R.array.intro_images should have same size!");
                }

                for (int i = 0; i < infoText.length(); i++) {
                    IntroItem item = new IntroItem();
                    // In the US the first slide gets a different text, while its image still comes
                    // from the array.
                    if (i == 0 && ("us".equals(country))) {
                        item.text = context.getString(R.string.market_intro_1_us);
                    } else {
                        item.text = context.getString(infoText.getResourceId(i, 0));
                    }
                    item.imageResId = infoImages.getResourceId(i, 0);
                    newItems.add(item);
                }
            } finally {
                // The finally block recycles both TypedArrays even when the size check throws.
                infoText.recycle();
                infoImages.recycle();
            }
        }

        slideAdapter = new IntroSlideAdapter(collapsed, newItems);
        indicatorAdapter = new CircleIndicatorAdapter(newItems);
    }

    /**
     * Builds the show-band event for the current mode; collapsed mode with messages also carries
     * the first message.
     */
    final void trackIntroShown() {
        final Serializable[] event;
        if(collapsed) {
            if(messages != null && !messages.isEmpty()) {
                event = new Serializable[]{"Band type", "Market intro collapsed", "Message", messages.get(0)};
            } else {
                event = new Serializable[]{"Band type", "Market intro collapsed"};
            }
        } else {
            event = new Serializable[]{"Band type", "Market intro"};
        }

        MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND.eventName, event);
    }
}
