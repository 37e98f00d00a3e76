/*
 * Runs the shopping cart screens. CartAdapter lists only the valid items of a CartBackend and
 * binds each row through bindCartItem and bindMerchantAvailability. CartSummaryPresenter fills the
 * summary block from any SummaryData source, including an adapter over a cart and an optional
 * order. Cart changes go to the checkout API: deleting an item from the remove dialog, or changing
 * a quantity. They report through CartView in the order showProgress, then onCartUpdated on
 * success, then hideProgress, and failures show a snackbar. Counts of other merchants per vintage
 * live in a map owned by the adapter, filled in the background and followed by a redraw.
 */
package com.android.vivino.cart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Volume;
import com.android.vivino.fragments.QuantityPickerBottomSheetDialogFragment;
import com.android.vivino.jobqueue.WishlistJob;
import com.android.vivino.jobqueue.events.VintageChangedEvent;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.ErrorResponse;
import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;
import com.android.vivino.jsonModels.MerchantWithCheckoutPrices;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.PurchaseOrderFull;
import com.android.vivino.requestbodies.PutCartItem;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.views.ViewUtils;
import com.android.vivino.views.WhitneyButton;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.soltator.android.CoreApplication;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.views.R;

import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static helpers and nested types and keeps no state of its own. Every helper takes the
 * activity, views, cart and callbacks it needs as arguments, so callers own all lifetimes.
 */
public abstract class CartNavigator
{
    /**
     * View holder of a cart item in the cart list
     */
    public static class CartItemViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Unlike the views below it is not final. It receives the tap that opens the vintage page,
         * which bindCartItem sets on every bind.
         */
        public View contentContainer;
        public final ImageView wineImage, invalidImage;
        /**
         * Looked up once per inflated row. A recycled row keeps these same view objects, which is
         * why bindCartItem resets each text, listener and visibility before filling them.
         */
        public final TextView wineCount, wineryName, wineName, bottleCountText, bottleAmountText, bottleType, discountFromPrice, itemTotal, promoMessage;
        public final WhitneyButton removeButton, bottleCountButton, buyAgainButton;
        /**
         * Shown only for invalid items. It holds the not-available label and the availableAt line
         * that bindAvailableAtOthers fills with the other-merchant count.
         */
        public final View notAvailableContainer;
        public final TextView notAvailable, availableAt;
        /**
         * The same views under the names the band rows use: the header line, names, details
         * (bottle size), price, old price, stock line, promo info, the bottle count button, the
         * not-available status, the remove action and the tappable row.
         */
        public final TextView headerText, wineryText, wineNameText, detailsText, priceText, discountText, stockText;
        public final View infoView, quantityView, statusView, actionView, container;

        /**
         * Finds each view by id once, then points the alias fields at the same objects, so
         * changing a view through either name changes the same view.
         */
        public CartItemViewHolder(View itemView)
        {
            super(itemView);

            contentContainer = itemView.findViewById(R.id.content_container);

            wineImage = (ImageView) itemView.findViewById(R.id.wine_image);
            invalidImage = (ImageView) itemView.findViewById(R.id.image_invalid);
            wineCount = (TextView) itemView.findViewById(R.id.wine_count);
            wineryName = (TextView) itemView.findViewById(R.id.winery_name);
            wineName = (TextView) itemView.findViewById(R.id.wine_name);
            bottleCountText = (TextView) itemView.findViewById(R.id.bottle_count_text_view);
            bottleAmountText = (TextView) itemView.findViewById(R.id.bottle_amount_text_view);
            bottleType = (TextView) itemView.findViewById(R.id.bottle_type);
            discountFromPrice = (TextView) itemView.findViewById(R.id.discount_from_price);
            itemTotal = (TextView) itemView.findViewById(R.id.item_total);
            promoMessage = (TextView) itemView.findViewById(R.id.promo_message);
            removeButton = (WhitneyButton) itemView.findViewById(R.id.remove);
            bottleCountButton = (WhitneyButton) itemView.findViewById(R.id.bottle_count);
            buyAgainButton = (WhitneyButton) itemView.findViewById(R.id.buy_again_button);

            notAvailableContainer = itemView.findViewById(R.id.not_available_container);
            notAvailable = (TextView) itemView.findViewById(R.id.not_available);
            availableAt = (TextView) itemView.findViewById(R.id.available_at);

            headerText = wineCount;
            wineryText = wineryName;
            wineNameText = wineName;
            detailsText = bottleType;
            priceText = itemTotal;
            discountText = discountFromPrice;
            stockText = availableAt;
            infoView = promoMessage;
            quantityView = bottleCountButton;
            statusView = notAvailableContainer;
            actionView = removeButton;
            container = contentContainer;
        }
    }

    /**
     * Adapter listing the valid items of a cart
     */
    public final static class CartAdapter extends RecyclerView.Adapter<CartItemViewHolder>
    {
        /**
         * Count of other merchants offering each vintage, keyed by vintage id and filled by
         * bindAvailableAtOthers. It is shared by all rows and kept across updateCart. A 0 entry
         * also marks a request that is still running.
         */
        private HashMap<Long, Integer> availableAtMap;
        /**
         * Built once with 5 dp corners and reused for every row's wine image.
         */
        private Transformation roundedTransform;
        private AppCompatActivity activity;
        private CartBackend cart;
        private CartView cartView;
        private QuantityPickerBottomSheetDialogFragment.OnChangeListener changeListener;
        /**
         * One dialog for the whole list. setupRemoveClick sets its buttons again on each remove
         * tap, so the dialog always acts on the row that was tapped.
         */
        private AlertDialog removeDialog;

        /**
         * Builds the shared transform and remove dialog from the activity before any row binds.
         * The listener and cart view are handed on to every row bind.
         */
        public CartAdapter(AppCompatActivity a, CartBackend c, QuantityPickerBottomSheetDialogFragment.OnChangeListener l, CartView v)
        {
            this.availableAtMap = new HashMap<>();
            this.roundedTransform = new RoundedTransformationBuilder().cornerRadiusDp(5.0F).build();
            this.removeDialog = new AlertDialog.Builder(a).setMessage(R.string.remove_wine_question_mark).create();

            this.activity = a;
            this.cart = c;
            this.changeListener = l;
            this.cartView = v;
        }

        @Override
        public void onBindViewHolder(CartItemViewHolder v, int position)
        {
            // Only the first adapter row carries the wines-in-cart header.
            boolean isTop = position == 0;

            if (cart.items != null)
            {
                int valid = 0;

                for (CartItemBackend item : cart.items)
                {
                    if (item.valid)
                    {
                        if (valid == position)
                        {
                            // cartSize is the valid count from getItemCount, and
                            // unavailableFromMerchant is always false here, so only the top row
                            // shows a header.
                            bindCartItem(activity, activity.getSupportFragmentManager(), removeDialog, changeListener, cartView, cart, item, v, isTop, roundedTransform, getItemCount(), false);
                            // The callback redraws the whole list once a merchant count has
                            // loaded. The next bind then finds the count in availableAtMap and
                            // shows it without a new request.
                            bindMerchantAvailability(activity, v, item, availableAtMap, new CartNavigator.DoneCallback()
                            {
                                @Override
                                public void onDone()
                                {
                                    notifyDataSetChanged();
                                }
                            });
                            return;
                        }
                        valid++;
                    }
                }
            }

            throw new RuntimeException("next valid cart item was not found");
        }

        @Override
        public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new CartItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_binder, parent, false));
        }

        @Override
        public int getItemCount()
        {
            int count = 0;
            if (this.cart.items != null)
            {
                for (CartItemBackend item : this.cart.items) if (item.valid) count++;
            }
            return count;
        }

        public void updateCart(CartBackend cart)
        {
            this.cart = cart;
            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks of cart requests: progress and the updated cart.
     */
    public interface CartView
    {
        void showProgress();
        void onCartUpdated(CartBackend cartBackend);
        void hideProgress();
    }

    /**
     * Interface that will be called when an item has been removed from the cart.
     */
    public interface RemoveCallback
    {
        /**
         * When an item has been removed from the cart, this will be called.
         * @param vintageId the id of the vintage that have been removed.
         */
        void onRemove(Long vintageId);
    }

    /**
     * Called when a background load has finished.
     */
    public interface DoneCallback
    {
        /**
         * In bindAvailableAtOthers this is called only after a successful load. An HTTP error or a
         * failure never calls it.
         */
        void onDone();
    }

    /**
     * Called when a row's shown quantity changed and the row must be bound again.
     */
    public interface ActionCallback
    {
        void onChanged();
    }

    /**
     * Told when a vintage listed outside the cart is taken off the list (removed or moved to the
     * wishlist from its row).
     */
    public interface WineListener extends RemoveCallback
    {
    }

    /**
     * Opens the vintage page of a row's vintage, as a cart item row does.
     */
    public static class WineClickListener implements View.OnClickListener
    {
        private final Activity activity;
        private final Vintage vintage;

        public WineClickListener(Activity activity, Vintage vintage)
        {
            this.activity = activity;
            this.vintage = vintage;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClassName(activity.getApplicationContext(), "com.android.soltator.winedetails.VintageDetailsActivity");
            intent.putExtra("VINTAGE_ID", vintage.getId());
            activity.startActivity(intent);
        }
    }

    /**
     * Whether nothing in the cart can be bought: no items, or none of them valid.
     */
    public static boolean isUnavailable(CartBackend cart)
    {
        return !cart.hasAtLeastOneValidItem();
    }

    /**
     * Keeps the item's bottle count under its vintage id, so the list knows how many of each
     * vintage the cart holds. The row itself shows the count through bindCartItem.
     */
    public static void bindItemQuantity(Activity activity, CartItemViewHolder viewHolder, CartItemBackend item, HashMap<Long, Integer> quantities, ActionCallback callback)
    {
        // Items without a vintage are skipped. When two items share a vintage, the later one's
        // count stays, because put overwrites the earlier entry.
        if (item.vintage != null) quantities.put(item.vintage.getId(), item.bottle_count);
    }

    /**
     * Shows on the row's bottle count button how many bottles of a vintage outside the cart are
     * kept in quantities; a vintage without a kept count shows nothing there.
     */
    public static void bindVintageQuantity(Activity activity, CartItemViewHolder viewHolder, Vintage vintage, HashMap<Long, Integer> quantities, ActionCallback callback)
    {
        // Cleared first so a recycled row never keeps another vintage's count.
        viewHolder.bottleCountButton.setText(null);
        Integer count = quantities.get(vintage.getId());
        // Example: a kept count of 2 shows the num_bottles plural for 2.
        if (count != null) viewHolder.bottleCountButton.setText(activity.getResources().getQuantityString(R.plurals.num_bottles, count, count));
    }

    /**
     * Sets up the row of a vintage: its remove button removes the item from the cart through v
     * when a cart view is given, and otherwise tells the listener that the vintage left the list.
     */
    public static void loadVintageDetails(Activity activity, CartView v, AlertDialog removeDialog, CartItemViewHolder viewHolder, CartBackend cart, CartItemBackend item, long vintageId, WineListener listener)
    {
        // The listener is cleared first so a recycled row drops an earlier row's handler. Without
        // a dialog, or with neither a cart view nor a listener, the button stays inert. The
        // listener is passed on as the RemoveCallback.
        viewHolder.removeButton.setOnClickListener(null);
        if (removeDialog != null && (v != null || listener != null)) setupRemoveClick(activity, v, removeDialog, viewHolder, cart, item, vintageId, listener);
    }

    /**
     * Set up click handler for when "Remove" button has been clicked.
     * @param activity {@link Activity} showing the cart.
     * @param v {@link CartView} receiving the request callbacks, or null.
     * @param removeDialog {@link AlertDialog} asking whether to remove the wine.
     * @param viewHolder {@link CartItemViewHolder} of the item.
     * @param cartBackend {@link CartBackend} cart backend object.
     * @param item {@link CartItemBackend} cart item backend object.
     * @param vintageId id of the item's vintage.
     * @param removeCallback {@link RemoveCallback} called instead of the request when no {@link CartView} is given.
     */
    public static void setupRemoveClick(final Activity activity, final CartView v, final AlertDialog removeDialog, final CartItemViewHolder viewHolder, final CartBackend cartBackend, final CartItemBackend item, final long vintageId, final RemoveCallback removeCallback)
    {
        // Each tap arms the shared dialog again: both buttons get handlers bound to this row's
        // cart, item and vintage id, then the dialog is shown.
        viewHolder.removeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Remove button. The network is needed only when a cart view will send the delete;
                // with v null the callback path also runs offline. With no network the dialog
                // stays open and the no-network message is shown.
                removeDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.remove), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (MainApplication.isNetworkAvailable() || v == null)
                        {
                            // which is the pressed button, so this handler always takes the
                            // BUTTON_POSITIVE case, which only tracks the remove event. The
                            // negative case is the same wishlist code as in the move-to-wishlist
                            // handler.
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                {
                                    MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.CART_BUTTON_REMOVE_WINE.code);

                                    break;
                                }

                                case DialogInterface.BUTTON_NEGATIVE:
                                {
                                    UserVintage userVintage;
                                    // Every local row for the vintage is marked wishlisted and
                                    // saved. The first row is the one handed to the wishlist job.
                                    List<UserVintage> userVintages = SoltatorDbHelper.userVintageDao.queryBuilder().where(UserVintageDao.Properties.Vintage_id.eq(vintageId)).build().list();
                                    if (userVintages.isEmpty()) userVintage = null;
                                    else
                                    {
                                        for (UserVintage localRow : userVintages)
                                        {
                                            localRow.setWishlisted(true);
                                            localRow.update();
                                        }
                                        userVintage = userVintages.get(0);
                                    }
                                    // With no local row, a new wishlisted row is inserted, stamped
                                    // with the current time. A VintageChangedEvent is then posted
                                    // carrying its local id, read after the insert. Existing rows
                                    // post no event.
                                    if (userVintage == null)
                                    {
                                        userVintage = new UserVintage();
                                        userVintage.setVintage_id(vintageId);
                                        userVintage.setCreated_at(new Date());
                                        userVintage.setWishlisted(true);
                                        SoltatorDbHelper.userVintageDao.insert(userVintage);
                                        EventBus.getDefault().post(new VintageChangedEvent(userVintage.getLocal_id()));
                                    }
                                    // The server sync is queued as a background job, whether the
                                    // row was new or already existed.
                                    MainApplication.getJobManager().addJobInBackground(new WishlistJob(userVintage));

                                    break;
                                }
                            }

                            // Both choices take the item out of the cart. With a cart view the
                            // server delete runs; without one, the caller's callback gets the
                            // vintage id and does the removal itself.
                            if (v != null)
                            {
                                final Activity localActivity = activity;
                                final CartView localView = v;
                                CartBackend localCart = cartBackend;
                                CartItemBackend localItem = item;

                                // Progress is shown before the request and hidden in both the
                                // response and failure callbacks, so it never stays on screen.
                                v.showProgress();

                                ApiClient.getInstance().checkoutApi.deleteCartItem(localCart.id, localItem.id).enqueue(new Callback<CartBackend>()
                                {
                                    @Override
                                    public void onResponse(Call<CartBackend> call, Response<CartBackend> response)
                                    {
                                        if (localActivity != null)
                                        {
                                            // A non-successful response shows the server's error
                                            // message and leaves the cart view's cart unchanged.
                                            if (response.isSuccessful()) localView.onCartUpdated(response.body());
                                            else showErrorSnackbar(localActivity, response);
                                        }
                                        localView.hideProgress();
                                    }

                                    @Override
                                    public void onFailure(Call<CartBackend> call, Throwable t)
                                    {
                                        showGenericError(localActivity);
                                        localView.hideProgress();
                                    }
                                });
                            }
                            else removeCallback.onRemove(vintageId);
                            // Dismissed once the action has started; the enqueued request runs on
                            // after the dialog closes.
                            dialog.dismiss();
                        }
                        else
                        {
                            CoreApplication.showNoNetworkMessage(activity);
                        }
                    }
                });
                // Move-to-wishlist button. It runs the same flow as the remove handler, but here
                // the BUTTON_NEGATIVE case runs: the vintage is marked wishlisted locally and its
                // sync is queued before the cart item is removed.
                removeDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.move_to_wishlist), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (MainApplication.isNetworkAvailable() || v == null)
                        {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                {
                                    MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.CART_BUTTON_REMOVE_WINE.code);

                                    break;
                                }

                                case DialogInterface.BUTTON_NEGATIVE:
                                {
                                    UserVintage userVintage;
                                    List<UserVintage> userVintages = SoltatorDbHelper.userVintageDao.queryBuilder().where(UserVintageDao.Properties.Vintage_id.eq(vintageId)).build().list();
                                    if (userVintages.isEmpty()) userVintage = null;
                                    else
                                    {
                                        for (UserVintage localRow : userVintages)
                                        {
                                            localRow.setWishlisted(true);
                                            localRow.update();
                                        }
                                        userVintage = userVintages.get(0);
                                    }
                                    if (userVintage == null)
                                    {
                                        userVintage = new UserVintage();
                                        userVintage.setVintage_id(vintageId);
                                        userVintage.setCreated_at(new Date());
                                        userVintage.setWishlisted(true);
                                        SoltatorDbHelper.userVintageDao.insert(userVintage);
                                        EventBus.getDefault().post(new VintageChangedEvent(userVintage.getLocal_id()));
                                    }
                                    MainApplication.getJobManager().addJobInBackground(new WishlistJob(userVintage));

                                    break;
                                }
                            }

                            if (v != null)
                            {
                                final Activity localActivity = activity;
                                final CartView localView = v;
                                CartBackend localCart = cartBackend;
                                CartItemBackend localItem = item;

                                v.showProgress();

                                ApiClient.getInstance().checkoutApi.deleteCartItem(localCart.id, localItem.id).enqueue(new Callback<CartBackend>()
                                {
                                    @Override
                                    public void onResponse(Call<CartBackend> call, Response<CartBackend> response)
                                    {
                                        if (localActivity != null)
                                        {
                                            if (response.isSuccessful()) localView.onCartUpdated(response.body());
                                            else showErrorSnackbar(localActivity, response);
                                        }
                                        localView.hideProgress();
                                    }

                                    @Override
                                    public void onFailure(Call<CartBackend> call, Throwable t)
                                    {
                                        showGenericError(localActivity);
                                        localView.hideProgress();
                                    }
                                });
                            }
                            else removeCallback.onRemove(vintageId);
                            dialog.dismiss();
                        }
                        else
                        {
                            CoreApplication.showNoNetworkMessage(activity);
                        }
                    }
                });

                // Read on each tap. The move-to-wishlist button is hidden when the vintage's first
                // local row is already wishlisted, since there is nothing left to move.
                List<UserVintage> userVintages = SoltatorDbHelper.userVintageDao.queryBuilder().where(UserVintageDao.Properties.Vintage_id.eq(vintageId)).build().list();
                final int visibility = userVintages != null && !userVintages.isEmpty() && userVintages.get(0).getWishlisted() ? View.GONE : View.VISIBLE;

                // A tap while the dialog is already open does not show it a second time.
                if(!removeDialog.isShowing())
                {
                    // The listener is set before show because an AlertDialog's buttons exist only
                    // once it is shown. Calling getButton earlier returns null.
                    removeDialog.setOnShowListener(new DialogInterface.OnShowListener()
                    {
                        @Override
                        public void onShow(DialogInterface dialog)
                        {
                            removeDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(visibility);
                        }
                    });
                    removeDialog.show();
                }
            }
        });
    }

    /**
     * Binds a cart item to its view holder and sets up its click handlers.
     * @param activity {@link Activity} showing the cart.
     * @param manager {@link FragmentManager} used to show the quantity picker.
     * @param removeDialog {@link AlertDialog} asking whether to remove the wine.
     * @param changeListener {@link QuantityPickerBottomSheetDialogFragment.OnChangeListener} listener.
     * @param v {@link CartView} receiving the request callbacks.
     * @param cartBackend {@link CartBackend} cart backend object.
     * @param item {@link CartItemBackend} cart item backend object.
     * @param viewHolder {@link CartItemViewHolder} of the item.
     * @param topItem whether the item is the top one from the list.
     * @param roundedTransform {@link Transformation} applied to the wine image.
     * @param cartSize number of valid items in the cart.
     * @param unavailableFromMerchant whether to show the item as unavailable from the merchant.
     */
    public static void bindCartItem(final Activity activity, final FragmentManager manager, final AlertDialog removeDialog, final QuantityPickerBottomSheetDialogFragment.OnChangeListener changeListener, final CartView v, final CartBackend cartBackend, final CartItemBackend item, final CartItemViewHolder viewHolder, boolean topItem, Transformation roundedTransform, int cartSize, boolean unavailableFromMerchant)
    {
        // Hidden first, then shown on the top row, or on a non-top row marked unavailable from the
        // merchant. Example: cartSize 3 on the top row gives x_wines_in_cart with 3, while
        // cartSize 1 gives one_wine_in_cart.
        viewHolder.wineCount.setVisibility(View.GONE);
        if (topItem)
        {
            if (cartSize > 1) viewHolder.wineCount.setText(activity.getString(R.string.x_wines_in_cart, cartSize));
            else viewHolder.wineCount.setText(R.string.one_wine_in_cart);

            viewHolder.wineCount.setVisibility(View.VISIBLE);
        }
        else if (unavailableFromMerchant)
        {
            viewHolder.wineCount.setText(R.string.unavailable_from_merchant);
            viewHolder.wineCount.setVisibility(View.VISIBLE);
        }

        // Texts, the image and the remove listener are cleared first so a recycled row never keeps the
        // previous item's values when fields are missing.
        viewHolder.wineryName.setText(null);
        viewHolder.wineName.setText(null);
        viewHolder.bottleType.setText(null);
        viewHolder.itemTotal.setText(null);
        viewHolder.bottleCountButton.setText(null);
        viewHolder.promoMessage.setText(null);
        viewHolder.removeButton.setVisibility(View.VISIBLE);
        viewHolder.removeButton.setOnClickListener(null);
        // Any pending image load for this recycled view is cancelled, so a slow request for an
        // earlier item cannot overwrite this item's image.
        Picasso.with(activity).cancelRequest(viewHolder.wineImage);
        viewHolder.wineImage.setImageResource(R.drawable.thumbnail_placeholder);

        if (item.vintage != null)
        {
            // Load image
            if (item.vintage.image != null && item.vintage.image.variations != null
                    && item.vintage.image.variations.large != null)
            {
                // Runs only when the large variation exists; otherwise the placeholder set above
                // stays. fit() scales the image to the view's size, and a failed load falls back
                // to the placeholder.
                RequestCreator requestCreator = Picasso.with(activity).load(item.vintage.image.variations.large).transform(roundedTransform);
                requestCreator.fit();
                requestCreator.placeholder(R.drawable.thumbnail_placeholder).error(R.drawable.thumbnail_placeholder)
                        .into(viewHolder.wineImage, null);
            }

            if (item.vintage.wine != null)
            {
                // Set winery name.
                if (item.vintage.wine.winery != null) viewHolder.wineryName.setText(item.vintage.wine.winery.getName());

                // Set wine name.
                if (!TextUtils.isEmpty(item.vintage.wine.getName()))
                {
                    viewHolder.wineName.setText(item.vintage.wine.getName());

                    // Year suffix rules, compared ignoring case: "U.V." adds nothing, "N.V." adds
                    // the localized n_v string, and any other year is appended as it is, so "2015"
                    // gives "Name 2015". No year is added when the wine name is empty.
                    String year = item.vintage.getYear();

                    if (!"U.V.".equalsIgnoreCase(year))
                    {
                        if ("N.V.".equalsIgnoreCase(year))
                        {
                            viewHolder.wineName.append(" " + activity.getString(R.string.n_v));
                        }
                        else viewHolder.wineName.append(" " + year);
                    }
                }
            }

            // The remove handler is wired only when the item has a vintage. Otherwise the button
            // stays visible but does nothing, because its listener was cleared above.
            setupRemoveClick(activity, v, removeDialog, viewHolder, cartBackend, item, item.vintage.getId(), null);
        }

        // The bottle size name comes from the local volume table, looked up by the item's
        // bottle_type_id. With no matching row the text stays empty.
        Volume volume = SoltatorDbHelper.volumeDao.load(item.bottle_type_id);
        if (volume !=  null) viewHolder.bottleType.setText(volume.getName());

        // The old price stays hidden unless the item has a price with a currency and a positive
        // discount_from_price. That old price is then shown struck through beside the current
        // amount.
        viewHolder.discountFromPrice.setVisibility(View.GONE);
        if (item.price != null && item.price.currency != null)
        {
            viewHolder.itemTotal.setText(com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(item.price.amount, item.price.currency, MainApplication.userLocale));
            if (item.price.discount_from_price != null && item.price.discount_from_price > 0)
            {
                viewHolder.discountFromPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.discountFromPrice.setText(com.android.vivino.views.TextUtils.avgPriceFormatter(item.price.discount_from_price, item.price.currency, MainApplication.userLocale));
                viewHolder.discountFromPrice.setVisibility(View.VISIBLE);
            }
        }

        // Example: bottle_count 6 shows the num_bottles plural for 6.
        int count = item.bottle_count;
        viewHolder.bottleCountButton.setText(activity.getResources().getQuantityString(R.plurals.num_bottles, count, count));
        // The tap is tracked even when the item has no vintage, in which case the picker does not
        // open. The picker gets the cart, the item and its price, the vintage id twice, the cart's
        // merchant id and the current count. Its result goes to changeListener, not to this
        // method.
        viewHolder.bottleCountButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.CART_BUTTON_CHANGE_NUMBER_OF_BOTTLES.code);
                if (item.vintage == null) return;

                QuantityPickerBottomSheetDialogFragment changeQuantityFragment = QuantityPickerBottomSheetDialogFragment.newInstance(cartBackend, item, item.price, item.vintage.getId(), item.vintage.getId(), cartBackend.merchant_id, item.bottle_count, TrackingScreen.MERCHANT_STOREFRONT);
                changeQuantityFragment.listener = changeListener;
                changeQuantityFragment.show(manager, changeQuantityFragment.getTag());
            }
        });
        // The promo line shows only for a non-empty promo_message.
        viewHolder.promoMessage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.promo_message))
        {
            viewHolder.promoMessage.setText(item.promo_message);
            viewHolder.promoMessage.setVisibility(View.VISIBLE);
        }

        // Visibilities are reset to the valid state first, then flipped for an invalid item: the
        // invalid badge and the not-available block show, while the price and the count button
        // hide.
        viewHolder.invalidImage.setVisibility(View.GONE);

        viewHolder.itemTotal.setVisibility(View.VISIBLE);
        viewHolder.bottleCountButton.setVisibility(View.VISIBLE);
        viewHolder.notAvailableContainer.setVisibility(View.GONE);

        if (!item.valid)
        {
            viewHolder.invalidImage.setVisibility(View.VISIBLE);

            viewHolder.itemTotal.setVisibility(View.GONE);
            viewHolder.bottleCountButton.setVisibility(View.GONE);
            viewHolder.notAvailableContainer.setVisibility(View.VISIBLE);
        }

        // Tapping the row opens the vintage page; an item without a vintage ignores the tap.
        viewHolder.contentContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (item.vintage == null) return;
                Intent intent = new Intent();
                intent.setClassName(activity.getApplicationContext(), "com.android.soltator.winedetails.VintageDetailsActivity");
                intent.putExtra("VINTAGE_ID", item.vintage.getId());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Updates the quantity of a single cart item.
     * @param activity {@link Activity} showing the cart.
     * @param v {@link CartView} receiving the request callbacks.
     * @param cartId cart id.
     * @param item {@link CartItemBackend} cart item backend object.
     * @param price {@link CheckoutPrice} checkout price.
     * @param quantity count.
     */
    public static void updateCartItemQuantity(final Activity activity, final CartView v, long cartId, CartItemBackend item, CheckoutPrice price, int quantity)
    {
        // Offline, nothing is sent and the no-network message is shown. v must be non-null, since
        // its callbacks are called unguarded.
        if (MainApplication.isNetworkAvailable())
        {
            final Activity localActivity = activity;

            v.showProgress();

            // The bottle type comes from the chosen price rather than the item. The item's seen
            // image and seen vintage id are sent back as the item holds them.
            PutCartItem cartItem = new PutCartItem(price.bottle_type_id, quantity, item.seen_image, item.seen_vintage_id);

            ApiClient.getInstance().checkoutApi.updateCartItem(cartId, item.id, cartItem).enqueue(new Callback<CartBackend>()
            {
                @Override
                public void onResponse(Call<CartBackend> call, Response<CartBackend> response)
                {
                    // localActivity is the argument itself. A null activity skips both the cart
                    // update and the error message, but progress is still hidden.
                    if (localActivity != null)
                    {
                        if (response.isSuccessful()) v.onCartUpdated(response.body());
                        else showErrorSnackbar(localActivity, response);
                    }
                    v.hideProgress();
                }

                @Override
                public void onFailure(Call<CartBackend> call, Throwable t)
                {
                    showGenericError(localActivity);
                    v.hideProgress();
                }
            });
        }
        else
        {
            CoreApplication.showNoNetworkMessage(activity);
        }
    }

    /**
     * Shows the error message of the response in a snackbar, or the generic error if it can't be read.
     * @param activity {@link Activity} showing the snackbar.
     * @param response {@link Response} that failed.
     */
    public static void showErrorSnackbar(Activity activity, Response response)
    {
        if (activity != null)
        {
            try
            {
                // Reads the error body as JSON into ErrorResponse. Any exception on the way falls
                // back to the generic message, for example an unreadable body or a missing error
                // object.
                ErrorResponse errorResponse = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
                Snackbar.make(activity.findViewById(android.R.id.content), errorResponse.getError().getMessage(), Snackbar.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                showGenericError(activity);
            }
        }
    }

    /**
     * Shows a generic error in a snackbar.
     * @param activity {@link Activity} showing the snackbar.
     */
    public static void showGenericError(Activity activity)
    {
        if (activity != null)
        {
            // Anchored to the activity's content view; a null activity shows nothing.
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.something_went_wrong_please_try_again_later, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Finishes the activity when the cart has no items.
     * @param activity {@link AppCompatActivity} to finish.
     * @param cart {@link CartBackend}.
     */
    public static void finishIfCartEmpty(AppCompatActivity activity, CartBackend cart)
    {
        // Only a null cart or an empty or missing item list finishes the activity; a cart whose
        // items are all invalid stays open. Finishing runs the activity's exit transition.
        if (cart == null || cart.items == null || cart.items.isEmpty()) activity.supportFinishAfterTransition();
    }

    /**
     * Whether the cart ships to another country than the one in the preferences.
     * @param cart {@link CartBackend}.
     * @return true if both countries are known and differ.
     */
    public static boolean isShippingCountryDifferent(CartBackend cart)
    {
        // The country preference defaults to "us", and the comparison ignores case. A cart country
        // of "US" with the preference "us" gives false, "de" with "us" gives true, and an empty
        // cart country gives false.
        String country = ApiClient.getInstance().getPreferences().getString("pref_key_country", "us");

        return !TextUtils.isEmpty(cart.shipping_country) && !TextUtils.isEmpty(country) && !cart.shipping_country.equalsIgnoreCase(country);
    }

    /**
     * Whether a US cart's shipping state differs from the state of the order's shipping address.
     * @param cart {@link CartBackend}.
     * @param body {@link PurchaseOrderBody}.
     * @return true if both states are known and differ.
     */
    public static boolean isShippingStateInvalid(CartBackend cart, PurchaseOrderBody body)
    {
        // Applies only when shipping_country is exactly lowercase "us". The order address state is
        // first turned into a state code by Address.getStateCode, then compared with the cart's
        // state ignoring case. An empty state on either side gives false.
        return "us".equals(cart.shipping_country) && !TextUtils.isEmpty(cart.shipping_state) && !TextUtils.isEmpty(body.shipping.address.state) && !cart.shipping_state.equalsIgnoreCase(Address.getStateCode(body.shipping.address.state, MainApplication.getAppContext()));
    }

    /**
     * For an invalid item, shows at how many other merchants its vintage is available.
     * @param context context used for the texts.
     * @param viewHolder {@link CartItemViewHolder} of the item.
     * @param item {@link CartItemBackend} cart item backend object.
     * @param availableAtMap {@link HashMap} of merchant counts by vintage id.
     * @param doneCallback {@link DoneCallback} called when a count has been loaded.
     */
    public static void bindMerchantAvailability(Context context, CartItemViewHolder viewHolder, CartItemBackend item, HashMap<Long, Integer> availableAtMap, DoneCallback doneCallback)
    {
        // Hidden first so a recycled row loses an old count. Only invalid items look for other
        // merchants.
        viewHolder.availableAt.setVisibility(View.GONE);

        if(!item.valid) bindAvailableAtOthers(context, viewHolder, item.vintage, availableAtMap, doneCallback);
    }

    /**
     * Shows at how many other merchants the vintage is available, loading the count once per vintage.
     * @param context {@link Context} used for the texts.
     * @param viewHolder {@link CartItemViewHolder} of the item.
     * @param vintage {@link Vintage} vintage object.
     * @param availableAtMap {@link HashMap} of merchant counts by vintage id.
     * @param doneCallback {@link DoneCallback} called when a count has been loaded.
     */
    public static void bindAvailableAtOthers(final Context context, final CartItemViewHolder viewHolder, final Vintage vintage, final HashMap<Long, Integer> availableAtMap, final DoneCallback doneCallback){
        viewHolder.availableAt.setVisibility(View.GONE);

        // The map entry has three states. An absent entry means the vintage has not been asked
        // about yet, so a request starts. A 0 means a request is running or no other merchant was
        // found, so nothing shows. A value of 1 or more shows the matching text, e.g. 4 gives
        // available_at_n_other_merchants with 4.
        if(availableAtMap.containsKey(vintage.getId()))
        {
            int value = availableAtMap.get(vintage.getId());
            if(value == 1)
            {
                viewHolder.availableAt.setText(context.getString(R.string.available_at_one_other_merchant));
                viewHolder.availableAt.setVisibility(View.VISIBLE);
            }
            else if(value > 1)
            {
                viewHolder.availableAt.setText(context.getString(R.string.available_at_n_other_merchants, value));
                viewHolder.availableAt.setVisibility(View.VISIBLE);
            }
        }
        else if(!availableAtMap.containsKey(vintage.getId()))
        {
            // A zero entry keeps the request from being started again while it runs.
            availableAtMap.put(vintage.getId(), 0);

            // Load price and availability
            SharedPreferences prefs = MainApplication.getWineListPrefs();
            // The country comes from the wine list preferences with an empty default, and the
            // state from the API client's preferences with a null default.
            String country = prefs.getString("pref_key_country", "");
            String state = ApiClient.getInstance().getPreferences().getString("pref_key_state", null);

            Call<MerchantCheckoutPricesAndAvailability> pricesCall = ApiClient.getInstance().checkoutApi.getMerchantCheckoutPricesAndAvailability(vintage.getId(), country, state);
            pricesCall.enqueue(new Callback<MerchantCheckoutPricesAndAvailability>()
            {
                @Override
                public void onResponse(Call<MerchantCheckoutPricesAndAvailability> call, Response<MerchantCheckoutPricesAndAvailability> response)
                {
                    if (response.isSuccessful())
                    {
                        int count = 0;
                        MerchantCheckoutPricesAndAvailability availability = response.body();
                        if(availability != null && availability.merchants_with_prices != null)
                        {
                            for(MerchantWithCheckoutPrices merchant : availability.merchants_with_prices)
                            {
                                // Counts merchants whose status is 3 and that list at least one
                                // price; all others are skipped.
                                if(merchant.merchant != null && merchant.merchant.getStatus() == 3 &&
                                        merchant.prices != null && !merchant.prices.isEmpty())
                                {
                                    count++;
                                }
                            }
                        }
                        // The count, even 0, replaces the placeholder, so a vintage with no other
                        // merchants is not asked about again while the map lives. onDone then
                        // triggers a rebind that reads the stored count.
                        availableAtMap.put(vintage.getId(), count);
                        doneCallback.onDone();
                    }
                    else availableAtMap.remove(vintage.getId());
                }

                @Override
                public void onFailure(Call<MerchantCheckoutPricesAndAvailability> call, Throwable t)
                {
                    // On a failure, as on a non-successful response, the entry is removed so the
                    // next bind of the row retries. onDone is not called, so no redraw follows.
                    availableAtMap.remove(vintage.getId());
                }
            });
        }
    }

    /**
     * Fills the views of a cart summary
     */
    public static final class CartSummaryPresenter
    {
        /**
         * Options are public and read on each bind: showMerchantShipsTo, showUnavailableWarning,
         * showPrices and showDiscounts default to true, showEmptyCart and warnAlways to false.
         * itemsShown is set by bindSummary; bindCart shows item prices and amounts per showPrices.
         */
        public boolean showMerchantShipsTo, showUnavailableWarning, showEmptyCart, warnAlways, itemsShown, showPrices, showDiscounts;
        /**
         * A compact summary leaves out the item lines and the shipping message, for screens that
         * show them in rows of their own.
         */
        public boolean compact;
        public Context context;
        /**
         * The closing part of the summary (summary_footer), where the layout has one.
         */
        public View summaryFooter;

        public ImageView flag;
        /**
         * Looked up once from the given layout. bindSummary sets their text and visibility again
         * on every bind.
         */
        public View promoDiscountContainer, shippingContainer, taxContainer, totalContainer, merchantShipsToContainer, warningMessageContainer, shippingMessageContainer, emptyCartContainer;
        public TextView shippingMessage, merchantShipsToMessage, warningMessage, promoDiscountLabel, promoDiscount, shippingLabel,shipping, taxIncluded, tax, total;
        public LinearLayout itemsInCart;

        /**
         * compact and itemsShown keep Java's false default. The options can be changed after
         * construction and take effect on the next bind.
         */
        public CartSummaryPresenter(Context c, View view)
        {
            this.showMerchantShipsTo = true;
            this.showUnavailableWarning = true;
            this.showEmptyCart = false;
            this.warnAlways = false;
            this.showPrices = true;
            this.showDiscounts = true;
            this.context = c;

            this.flag = (ImageView) view.findViewById(R.id.flag);;
            this.promoDiscountContainer = view.findViewById(R.id.promo_discount_container);
            shippingContainer = view.findViewById(R.id.shipping_container);
            taxContainer = view.findViewById(R.id.tax_container);
            totalContainer = view.findViewById(R.id.total_container);
            merchantShipsToContainer = view.findViewById(R.id.merchant_ships_to);
            warningMessageContainer = view.findViewById(R.id.warning_message_container);
            shippingMessageContainer = view.findViewById(R.id.shipping_message_container);
            emptyCartContainer = view.findViewById(R.id.shopping_cart_empty_container);
            shippingMessage = (TextView) view.findViewById(R.id.shipping_message);
            merchantShipsToMessage = (TextView) view.findViewById(R.id.merchant_ships_to_message);
            warningMessage = (TextView) view.findViewById(R.id.warning_message);
            promoDiscountLabel = (TextView) view.findViewById(R.id.promo_discount_label);
            promoDiscount = (TextView) view.findViewById(R.id.promo_discount);
            shippingLabel = (TextView) view.findViewById(R.id.shipping_label);
            shipping = (TextView) view.findViewById(R.id.shipping);
            taxIncluded = (TextView) view.findViewById(R.id.tax_included);
            tax = (TextView) view.findViewById(R.id.tax);
            total = (TextView) view.findViewById(R.id.total);
            itemsInCart = (LinearLayout) view.findViewById(R.id.items_in_cart);
            summaryFooter = view.findViewById(R.id.summary_footer);
        }

        /**
         * Values shown in a cart summary
         */
        public interface SummaryData
        {
            /**
             * bindSummary calls getItemCount and getItem only when hasItems is true. It reads the
             * amount rows only with a non-null currency, although the dash rules at its end also
             * read the tax and shipping amounts. A null amount leaves its row text unset.
             */
            String getShippingMessage();
            String getShippingCountry();
            BigDecimal getShippingAmount();
            boolean shouldShowMerchantShipping();
            boolean hasItems();
            boolean isValid();
            String getInvalidMessage();
            Currency getCurrency();
            BigDecimal getTaxAmount();
            BigDecimal getTotalAmount();
            int getItemCount();
            boolean hasCoupon();
            BigDecimal getCouponShippingAmount();
            BigDecimal getCouponAmount();
            boolean isTaxIncluded();
            boolean hasOrderDiscount();
            SummaryItem getItem(int pos);
        }

        /**
         * One item line of a cart summary
         */
        public interface SummaryItem
        {
            /**
             * getSubtotal and getCurrency are read only when item prices are shown. A valid item
             * must return a vintage, because its name is read.
             */
            boolean isValid();
            int getBottleCount();
            VintageBackend getVintage();
            BigDecimal getSubtotal();
            Currency getCurrency();
        }

        /**
         * Fills the summary views from the given data.
         * @param summaryData cart summary data.
         * @param showItemPrices whether item prices and the amount rows are shown.
         */
        public void bindSummary(SummaryData summaryData, boolean showItemPrices)
        {
            // Every bind starts by resetting visibilities and colors, so the presenter can be
            // bound again with other data. The tax and shipping rows start shown, the other rows
            // hidden, and the shipping texts dark.
            promoDiscountContainer.setVisibility(View.GONE);
            totalContainer.setVisibility(View.GONE);
            merchantShipsToContainer.setVisibility(View.GONE);
            warningMessageContainer.setVisibility(View.GONE);

            taxContainer.setVisibility(View.VISIBLE);
            taxIncluded.setVisibility(View.GONE);
            shippingContainer.setVisibility(View.VISIBLE);

            shippingLabel.setTextColor(ContextCompat.getColor(context, R.color.dark_text));
            shipping.setTextColor(ContextCompat.getColor(context, R.color.dark_text));

            shippingMessage.setVisibility(View.GONE);
            shippingMessageContainer.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(summaryData.getShippingMessage()))
            {
                shippingMessage.setText(summaryData.getShippingMessage());
                shippingMessage.setVisibility(View.VISIBLE);
                shippingMessageContainer.setVisibility(View.VISIBLE);
            }

            // Old item lines are dropped and itemsShown starts true. It ends false when there are
            // no items or when every item is unavailable.
            itemsInCart.removeAllViews();
            itemsShown = true;
            // The note names the shipping country in the user's locale through
            // Locale.getDisplayCountry, e.g. code "fr" gives France for an English locale, and
            // shows that country's flag.
            if(showMerchantShipsTo && summaryData.shouldShowMerchantShipping())
            {
                merchantShipsToContainer.setVisibility(View.VISIBLE);
                merchantShipsToMessage.setText(context.getString(R.string.this_merchant_only_ships_to_x, new Locale("", summaryData.getShippingCountry()).getDisplayCountry(MainApplication.userLocale)));
                flag.setImageDrawable(ViewUtils.getCountryFlagDrawable(context, summaryData.getShippingCountry()));
            }

            if(summaryData.hasItems())
            {
                int unavailable = 0;
                // Only valid items get a line; invalid ones are only counted.
                for(int i = 0; i < summaryData.getItemCount(); i++)
                {
                    SummaryItem item = summaryData.getItem(i);
                    if(item.isValid())
                    {
                        // Inflated without a parent, so the root layout params in
                        // item_in_cart_summary are not applied before addView.
                        View v = LayoutInflater.from(context).inflate(R.layout.item_in_cart_summary, null);
                        TextView qty = (TextView) v.findViewById(R.id.item_quantity);
                        TextView wineName = (TextView) v.findViewById(R.id.wine_name);
                        TextView total = (TextView) v.findViewById(R.id.item_total);

                        qty.setText(Integer.toString(item.getBottleCount()));
                        wineName.setText(item.getVintage().getName());

                        // The subtotal shows only when item prices are on, the amount is positive
                        // and a currency is present.
                        if(showItemPrices && item.getSubtotal() != null && item.getSubtotal().doubleValue() > 0 && item.getCurrency() != null)
                        {
                            total.setVisibility(View.VISIBLE);
                            total.setText(com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(item.getSubtotal().doubleValue(), item.getCurrency(), MainApplication.userLocale));
                        }
                        else total.setVisibility(View.GONE);

                        itemsInCart.addView(v);
                    }
                    else unavailable++;
                }

                // Example with warnAlways false: 3 items with 1 unavailable show
                // some_items_not_available_in_cart. With 3 of 3 unavailable, the all-items text
                // shows, the lines are removed and itemsShown becomes false. With warnAlways true
                // the some-items text shows even when nothing is unavailable.
                if(showUnavailableWarning && (warnAlways || unavailable > 0))
                {
                    if(!warnAlways && unavailable >= summaryData.getItemCount())
                    {
                        warningMessage.setText(R.string.all_items_not_available_in_cart);
                        itemsInCart.removeAllViews();
                        itemsShown = false;
                    }
                    else
                    {
                        warningMessage.setText(R.string.some_items_not_available_in_cart);
                    }

                    warningMessageContainer.setVisibility(View.VISIBLE);
                }

                // An invalid summary's own message replaces whichever warning text was chosen
                // above.
                if(!summaryData.isValid() && !TextUtils.isEmpty(summaryData.getInvalidMessage()))
                {
                    warningMessageContainer.setVisibility(View.VISIBLE);
                    warningMessage.setText(summaryData.getInvalidMessage());
                }

                // Without a currency no amount text is set, so the rows keep their earlier text
                // unless they are hidden below.
                if(summaryData.getCurrency() != null)
                {
                    if(summaryData.getShippingAmount() != null)
                    {
                        String shippingAmount = com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(summaryData.getShippingAmount().doubleValue(), summaryData.getCurrency(), MainApplication.userLocale);
                        shipping.setText(shippingAmount);

                        // A shipping coupon takes precedence over an amount coupon; only one of
                        // the two shows.
                        if(summaryData.hasCoupon())
                        {
                            if(summaryData.getCouponShippingAmount() != null && summaryData.getCouponShippingAmount().doubleValue() > 0)
                            {
                                shippingLabel.setTextColor(ContextCompat.getColor(context, R.color.vc_green));
                                shipping.setTextColor(ContextCompat.getColor(context, R.color.vc_green));

                                // Example: shipping 10 with a shipping coupon of 4 shows the
                                // formatted 10 struck through, then the formatted 6, both in
                                // green.
                                String newShippingAmount = com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(summaryData.getShippingAmount().doubleValue() - summaryData.getCouponShippingAmount().doubleValue(), summaryData.getCurrency(), MainApplication.userLocale);

                                shipping.append(" " + newShippingAmount);

                                // Strike through the original shipping price
                                Spannable spannable = (Spannable) shipping.getText();
                                // The strike covers only the original amount, from index 0 to its
                                // formatted length. The discounted amount after the space stays
                                // plain.
                                spannable.setSpan(new StrikethroughSpan(), 0, shippingAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            else if(summaryData.getCouponAmount() != null && summaryData.getCouponAmount().doubleValue() > 0)
                            {
                                // The label switches to order_discount only when there is an order
                                // discount; otherwise it keeps its current text. The amount is
                                // shown with a leading minus.
                                if(summaryData.hasOrderDiscount()) promoDiscountLabel.setText(R.string.order_discount);

                                promoDiscountContainer.setVisibility(View.VISIBLE);
                                promoDiscount.setText("-" + com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(summaryData.getCouponAmount().doubleValue(), summaryData.getCurrency(), MainApplication.userLocale));
                            }
                        }
                    }

                    if(summaryData.getTaxAmount() != null)
                    {
                        // With tax included and nonzero, the amount shows in parentheses beside
                        // the included text. With tax included and zero, nothing is set here and
                        // the dash rule below fills the row.
                        if(summaryData.isTaxIncluded())
                        {
                            if(summaryData.getTaxAmount().doubleValue() != 0)
                            {
                                taxIncluded.setVisibility(View.VISIBLE);

                                taxIncluded.setText("(" + com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(summaryData.getTaxAmount().doubleValue(), summaryData.getCurrency(), MainApplication.userLocale) + ")");
                                tax.setText(R.string.included);
                            }
                        }
                        else
                        {
                            tax.setText(com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(summaryData.getTaxAmount().doubleValue(), summaryData.getCurrency(), MainApplication.userLocale));
                        }
                    }

                    if(summaryData.getTotalAmount() != null)
                    {
                        totalContainer.setVisibility(View.VISIBLE);
                        total.setText(com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(summaryData.getTotalAmount().doubleValue(), summaryData.getCurrency(), MainApplication.userLocale));
                    }
                }
            }
            else itemsShown = false;

            // Zero tax and shipping amounts are shown as dashes
            if(summaryData.getTaxAmount() != null && summaryData.getTaxAmount().doubleValue() == 0)
            {
                // Zero tax reads "--" when the shipping country is US in any case, and the
                // included text elsewhere. These zero rules run even with no items or no currency.
                if("us".equalsIgnoreCase(summaryData.getShippingCountry()))
                {
                    tax.setText("--");
                }
                else tax.setText(R.string.included);
            }

            if(summaryData.getShippingAmount() != null && summaryData.getShippingAmount().doubleValue() == 0)
            {
                // This overwrites any struck-through coupon text set above.
                shipping.setText("--");
            }

            // Without item prices or shown items, the amount rows are hidden.
            if(!showItemPrices || itemsInCart.getChildCount() == 0)
            {
                // The no-lines case includes a cart whose items were all unavailable and whose
                // lines were removed.
                taxContainer.setVisibility(View.GONE);
                shippingContainer.setVisibility(View.GONE);
                totalContainer.setVisibility(View.GONE);
            }

            // The promo discount is only shown with item prices, and while discounts are shown.
            if(!showItemPrices || !showDiscounts)
            {
                promoDiscountContainer.setVisibility(View.GONE);
            }

            if(!summaryData.isValid())
            {
                // The dash is visible only if the total row was shown above.
                total.setText("--");
            }

            // compact hides the item lines and the shipping message, but the amount rows were
            // still decided from the line count.
            itemsInCart.setVisibility(compact ? View.GONE : View.VISIBLE);
            if (compact) shippingMessageContainer.setVisibility(View.GONE);

            emptyCartContainer.setVisibility(View.GONE);
            // The empty-cart block shows only when the option is on and there are no items at all.
            if(showEmptyCart && !summaryData.hasItems())
            {
                emptyCartContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the summary of a cart, taking tax and coupon amounts from the order when one is given.
         */
        public void bindCart(final CartBackend cart, final PurchaseOrderFull order)
        {
            // Adapts the cart and optional order to SummaryData and shows it, with showPrices
            // deciding item prices. Shipping, total, currency and items always come from the cart.
            // Tax and coupon amounts come from the order when one is given.
            bindSummary(new SummaryData()
            {
                @Override
                public boolean hasCoupon()
                {
                    // A coupon counts only when it has a non-empty code. bindSummary reads the
                    // coupon amounts only after this returns true.
                    return cart.coupon_discount != null && !TextUtils.isEmpty(cart.coupon_discount.code);
                }

                @Override
                public BigDecimal getCouponShippingAmount()
                {
                    return cart.coupon_discount.shipping_amount;
                }

                @Override
                public boolean hasOrderDiscount()
                {
                    return false;
                }

                @Override
                public BigDecimal getCouponAmount()
                {
                    // Example: an order with tax included, discount sum 5 and discount tax 1 gives
                    // 6. An order without tax included gives 5. No order gives the cart coupon's
                    // subtotal_amount. isTaxIncluded is false without an order, so the first
                    // branch always has one.
                    if( isTaxIncluded() )
                        return BigDecimal.valueOf(order.coupon_discount_sum + order.coupon_discount_tax);
                    else if( order != null )
                        return BigDecimal.valueOf(order.coupon_discount_sum);
                    else
                        return cart.coupon_discount.subtotal_amount;
                }

                @Override
                public boolean isTaxIncluded()
                {
                    // Tax counts as included only when an order is given and says so; a cart alone
                    // is treated as tax excluded.
                    return order != null && order.items_tax_included;
                }

                @Override
                public String getShippingMessage()
                {
                    return cart.shipping_message;
                }

                @Override
                public String getShippingCountry()
                {
                    return cart.shipping_country;
                }

                @Override
                public BigDecimal getShippingAmount()
                {
                    return cart.shipping_amount;
                }

                @Override
                public boolean shouldShowMerchantShipping()
                {
                    // Compares the cart's shipping country with the stored country preference.
                    return isShippingCountryDifferent(cart);
                }

                @Override
                public boolean hasItems()
                {
                    return cart.items != null && !cart.items.isEmpty();
                }

                @Override
                public boolean isValid()
                {
                    return cart.valid;
                }

                @Override
                public String getInvalidMessage()
                {
                    return cart.invalid_message;
                }

                @Override
                public Currency getCurrency()
                {
                    return cart.currency;
                }

                @Override
                public BigDecimal getTaxAmount()
                {
                    if(order != null)
                    {
                        // Example: items tax 8, shipping tax 2 and coupon tax 1 give 9.
                        return BigDecimal.valueOf(order.items_tax_sum + order.shipping_tax - order.coupon_discount_tax);
                    }
                    else
                    {
                        return cart.tax_amount;
                    }
                }

                @Override
                public BigDecimal getTotalAmount()
                {
                    return cart.total_amount;
                }

                @Override
                public int getItemCount()
                {
                    // Reads cart.items directly; bindSummary calls this only after hasItems.
                    return cart.items.size();
                }

                @Override
                public SummaryItem getItem(int position)
                {
                    // Wraps the item at this position in cart.items, invalid items included, and
                    // bindSummary filters them on isValid. The currency is null for an item
                    // without a price.
                    final CartItemBackend item = cart.items.get(position);
                    return new SummaryItem()
                    {
                        @Override
                        public boolean isValid()
                        {
                            return item.valid;
                        }

                        @Override
                        public int getBottleCount()
                        {
                            return item.bottle_count;
                        }

                        @Override
                        public VintageBackend getVintage()
                        {
                            return item.vintage;
                        }

                        @Override
                        public BigDecimal getSubtotal()
                        {
                            return item.subtotal_amount;
                        }

                        @Override
                        public Currency getCurrency()
                        {
                            return item.price != null ? item.price.currency : null;
                        }
                    };
                }
            }, showPrices);
        }
    }
}
