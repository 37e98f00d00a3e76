/*
 * Shows a bottom sheet where the user picks how many bottles, and which bottle size, of one wine
 * to buy at one checkout price, then either adds them to the cart or hands the choice back through
 * OnChangeListener. newInstance packs the inputs into fragment arguments, onCreate unpacks them
 * and settles the shipping country and state, and setupDialog builds the views, first looking up a
 * checkout price if none was passed. fetchCheckoutPrice loads the first price calculation; after
 * that, each plus, minus or size change requests a new calculation, which comes back through this
 * class's own onResponse and onFailure. Those callbacks and showPriceCalculation share quantity,
 * previousQuantity, increment, minimumBottleCount, maxQuantity and priceCache.
 */
package com.android.vivino.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.CartManager;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.cart.TrackingScreen;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.databasemanager.vivinomodels.Merchant;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Volume;
import com.android.vivino.dialogfragments.NotificationDialogFragment;
import com.android.vivino.jobqueue.events.AnalyticsEventJob;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.ErrorResponse;
import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;
import com.android.vivino.jsonModels.MerchantHelper;
import com.android.vivino.jsonModels.MerchantWithCheckoutPrices;
import com.android.vivino.jsonModels.VCPriceCalculation;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.retrofit.ApiClient;
import com.google.gson.Gson;
import com.soltator.android.CoreApplication;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.views.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is itself the Retrofit callback for every quantity or size price request, so those
 * responses all arrive in onResponse and onFailure below.
 */
public class QuantityPickerBottomSheetDialogFragment extends BottomSheetDialogFragment implements Callback<VCPriceCalculation> {

    final static String TAG = QuantityPickerBottomSheetDialogFragment.class.getSimpleName();

    /**
     * Kept so the bottom sheet callback stays attached; it is set at the end of setupDialog.
     */
    BottomSheetBehavior behavior;

    private long vintageId;
    private TrackingScreen source;
    /**
     * Taken from the arguments when given; otherwise filled from the first merchant that has
     * prices, in the lookup started by setupDialog.
     */
    private Long merchantId;
    /**
     * Lowest bottle count the minus button may reach; taken from each successful price
     * calculation.
     */
    private int minimumBottleCount;
    /**
     * Bottle count now shown. It is zero until the first calculation arrives, unless a
     * bottle_count argument sets it earlier.
     */
    private int quantity;
    /**
     * Step size for plus and minus, replaced by each calculation's increment; for example, with 6
     * a tap moves 12 bottles to 18.
     */
    private Integer increment = 1;
    /**
     * Must be set before setupDialog runs: that is where it swaps the add-to-cart button for the
     * change button.
     */
    public OnChangeListener listener;
    /**
     * Read when add to cart is tapped; when empty, the vintage's own image URL is used instead.
     */
    public String imageUrl;
    private CartBackend cartBackend;
    private CartItemBackend cartItemBackend;

    /**
     * The price being quoted. It is replaced when another bottle size is picked, and its id keys
     * every price request and the cart post.
     */
    CheckoutPrice checkoutPrice = null;
    /**
     * Calculations already received, keyed by bottle count, so stepping back to a count seen
     * before skips the network. Cleared when the size changes, because the counts belong to the
     * old price.
     */
    SparseArray<VCPriceCalculation> priceCache = new SparseArray<>();
    /**
     * Latest quantity or size request, kept so a newer tap can cancel it before starting its own.
     */
    Call<VCPriceCalculation> priceCall;
    /**
     * Starts unbounded, is lowered only after a not_enough_inventory error and is unbounded again
     * when the bottle size changes. For example, going from 12 to 18 bottles with that error caps
     * it at 12.
     */
    private Integer maxQuantity = Integer.MAX_VALUE;
    /**
     * Server error message saved with the cap and shown when plus would go past maxQuantity.
     */
    private String maxQuantityMessage;
    /**
     * Count in effect before the last step. Failed requests restore quantity from it, and a
     * not_enough_inventory error turns it into the cap. A success resets it to null.
     */
    private Integer previousQuantity;
    /**
     * Size of the current price. It must be loaded before showPriceCalculation runs, because that
     * method prints its short name.
     */
    Volume volume;
    /**
     * Both come from the cart when one was passed, otherwise from preferences, and are sent with
     * every price and cart request.
     */
    String shippingCountry;
    String shippingState;

    private View minusButton;
    private View plusButton;
    View progressView;
    private View divider;
    TextView bottleTypeText;
    private TextView pricePerBottleText;
    private TextView numBottlesText;
    private TextView subTotalText;
    private TextView minimumOrderText;
    private View freeShippingContainer;
    private View freeShippingInfoContainer;
    private View freeShippingOnOrderContainer;
    private TextView freeShippingInfoText;
    private TextView freeShippingOnOrderText;
    private ViewGroup volumeFrame;
    /**
     * Holds the current size at index 0 followed by each other size whose volume is found locally.
     */
    NumberPicker bottleTypePicker;
    /**
     * Loading overlay, shown until the first calculation returns and again while a cart post is in
     * flight.
     */
    private View fetchingView;

    /**
     * Implemented by callers that edit an existing cart line; it receives the chosen price and
     * count in place of a cart post.
     */
    public interface OnChangeListener {
        void onChangeRequested(CartItemBackend cartItem, CheckoutPrice checkoutPrice, int bottleCount);
    }

    /**
     * Short form for adding a new item, with no cart, cart line or starting bottle count.
     */
    public static QuantityPickerBottomSheetDialogFragment newInstance(CheckoutPrice checkoutPrice, long vintageId, long requestedVintageId, Long merchantId, TrackingScreen source) {
        return newInstance(null, null, checkoutPrice, vintageId, requestedVintageId, merchantId, null, source);
    }

    /**
     * Each optional value is stored only when non-null, so onCreate can use containsKey to tell a
     * missing value from a default one.
     */
    public static QuantityPickerBottomSheetDialogFragment newInstance(CartBackend cartBackend, CartItemBackend cartItemBackend, CheckoutPrice checkoutPrice, long vintageId, long requestedVintageId, Long merchantId, Integer bottleCount, TrackingScreen source) {
        final QuantityPickerBottomSheetDialogFragment fragment = new QuantityPickerBottomSheetDialogFragment();
        final Bundle args = new Bundle();
        args.putLong("vintage_id", vintageId);
        args.putLong("requested_vintage_id", requestedVintageId);
        args.putSerializable("source", source);

        if (checkoutPrice != null) {
            args.putSerializable("checkout_price", checkoutPrice);
        }

        if (merchantId != null) {
            args.putLong("merchant", merchantId);
        }

        if (bottleCount != null) {
            args.putInt("bottle_count", bottleCount);
        }

        if (cartBackend != null) {
            args.putSerializable("cart_backend", cartBackend);
        }

        if (cartItemBackend != null) {
            args.putSerializable("cart_item_backend", cartItemBackend);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the inputs from the arguments and settles the shipping destination before
     * setupDialog needs them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = (TrackingScreen) getArguments().getSerializable("source");
        vintageId = getArguments().getLong("vintage_id");

        if (getArguments().containsKey("checkout_price")) {
            checkoutPrice = (CheckoutPrice) getArguments().getSerializable("checkout_price");
        }

        if (getArguments().containsKey("merchant")) {
            merchantId = getArguments().getLong("merchant");
        }

        if (getArguments().containsKey("cart_backend")) {
            cartBackend = (CartBackend) getArguments().getSerializable("cart_backend");
        }

        if (getArguments().containsKey("cart_item_backend")) {
            cartItemBackend = (CartItemBackend) getArguments().getSerializable("cart_item_backend");
        }

        // A passed cart fixes the destination, so prices are quoted for where that cart ships.
        // Otherwise the country defaults to "us" and the saved state is turned into a state code.
        if (cartBackend != null) {
            shippingCountry = cartBackend.shipping_country;
            shippingState = cartBackend.shipping_state;
        } else {
            shippingCountry = ApiClient.getInstance().getPreferences().getString("pref_key_country", "us");
            shippingState = Address.getStateCode(
                    ApiClient.getInstance().getPreferences().getString("pref_key_state", null),
                    getContext()
            );
        }

        // With no network none of the requests can work, so the sheet closes straight away.
        if (!MainApplication.isNetworkAvailable()) {
            CoreApplication.showNoNetworkMessage(getActivity());
            dismiss();
        }
    }

    /**
     * Builds the sheet and wires its buttons. Prices load asynchronously, so plus and minus stay
     * disabled until fetchCheckoutPrice gets its first result.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.quantity_picker_bottom_sheet, null);
        dialog.setContentView(contentView);

        Button addToCartBtn = (Button) contentView.findViewById(R.id.add_to_cart);
        Button changeBtn = (Button) contentView.findViewById(R.id.change);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancel);

        fetchingView = contentView.findViewById(R.id.fetching_checkout_price_data);
        plusButton = contentView.findViewById(R.id.plus);
        minusButton = contentView.findViewById(R.id.minus);
        progressView = contentView.findViewById(R.id.progressBar);
        pricePerBottleText = (TextView) contentView.findViewById(R.id.price_per_bottle);
        bottleTypeText = (TextView) contentView.findViewById(R.id.bottle_type);
        numBottlesText = (TextView) contentView.findViewById(R.id.num_bottles);
        minimumOrderText = (TextView) contentView.findViewById(R.id.minimum_order);
        divider = contentView.findViewById(R.id.divider);
        bottleTypePicker = (NumberPicker) contentView.findViewById(R.id.bottle_types);
        volumeFrame = (ViewGroup) contentView.findViewById(R.id.volume_frame);
        freeShippingContainer = contentView.findViewById(R.id.free_shipping_container);
        freeShippingInfoContainer = contentView.findViewById(R.id.free_shipping_info_container);
        freeShippingOnOrderContainer = contentView.findViewById(R.id.free_shipping_on_this_order_container);
        freeShippingOnOrderText = (TextView) contentView.findViewById(R.id.free_shipping_on_this_order_text);
        freeShippingInfoText = (TextView) contentView.findViewById(R.id.free_shipping_info);
        subTotalText = (TextView) contentView.findViewById(R.id.sub_total_amount);

        // Edit mode: the change button passes the current item, price and count to the listener
        // and closes, with no cart request.
        if (listener != null) {
            addToCartBtn.setVisibility(View.GONE);
            changeBtn.setVisibility(View.VISIBLE);
            changeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChangeRequested(cartItemBackend, checkoutPrice, quantity);
                    dismiss();
                }
            });
        }

        // Without a checkout price the sheet first asks for merchants and their prices for this
        // vintage and destination, and keeps add to cart disabled until one is chosen.
        if (checkoutPrice == null) {
            addToCartBtn.setEnabled(false);
            ApiClient.getInstance().soltatorGoApi.getMerchantCheckoutPricesAndAvailability(vintageId, shippingCountry, shippingState).enqueue(new Callback<MerchantCheckoutPricesAndAvailability>() {

                @Override
                public void onResponse(Call<MerchantCheckoutPricesAndAvailability> call, Response<MerchantCheckoutPricesAndAvailability> response) {
                    if (response.raw().isSuccessful()) {
                        MerchantCheckoutPricesAndAvailability data = response.body();
                        if (data != null && data.merchants_with_prices != null) {
                            // Outside WE_RESULT, the first merchant with a non-empty price list
                            // wins and its first price is used. WE_RESULT instead takes the
                            // cheapest price from the whole response.
                            if (!TrackingScreen.WE_RESULT.equals(source)) {
                                for (MerchantWithCheckoutPrices item : data.merchants_with_prices) {
                                    if (item.prices != null && !item.prices.isEmpty()) {
                                        checkoutPrice = item.prices.get(0);
                                        // A merchant passed in the arguments is kept even when the
                                        // price comes from another merchant.
                                        if (merchantId == null) {
                                            merchantId = item.merchant.getId();
                                        }
                                        MerchantHelper.saveMerchant(item.merchant);
                                        break;
                                    }
                                }
                            } else {
                                checkoutPrice = PriceAvailabilityManager.findCheapestCheckoutPrice(data);
                            }
                        }

                        // An error, a failure or a response with no usable price closes the sheet,
                        // because nothing could be quoted.
                        if (checkoutPrice == null) {
                            dismiss();
                        } else {
                            fetchCheckoutPrice(checkoutPrice.id);
                            addToCartBtn.setEnabled(true);
                        }
                    } else {
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Call<MerchantCheckoutPricesAndAvailability> call, Throwable t) {
                    dismiss();
                }
            });
        } else {
            fetchCheckoutPrice(checkoutPrice.id);
        }

        // Shown and disabled until the first calculation arrives, which hides the overlay and
        // enables plus.
        fetchingView.setVisibility(View.VISIBLE);
        plusButton.setEnabled(false);

        plusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refuses to step past a cap set by an inventory error. For example, with cap 12
                // and increment 6, 12 + 6 = 18 > 12, so the saved message is shown instead.
                if (quantity + 1*increment > maxQuantity) {
                    MainApplication.showMessage(maxQuantityMessage);
                } else {
                    // Cancelling the older request means its onFailure returns early, so a stale
                    // result can neither revert nor overwrite the new count.
                    if (priceCall != null) {
                        priceCall.cancel();
                    }

                    // Saved so a failed request can restore it, or so an inventory error can turn
                    // it into the cap.
                    previousQuantity = quantity;
                    quantity = quantity + 1*increment;
                    // A cached calculation is shown at once and no request is made.
                    if (priceCache.get(quantity) != null) {
                        showPriceCalculation(priceCache.get(quantity));
                    } else {
                        // The new count is shown immediately while the price loads; the progress
                        // bar appears and the promo and shipping texts fade until the result
                        // arrives.
                        numBottlesText.setText(getResources().getQuantityString(R.plurals.num_bottles, quantity, quantity));
                        priceCall = ApiClient.getInstance().soltatorGoApi.calculatePrice(checkoutPrice.id, quantity, null, shippingCountry, shippingState);
                        priceCall.enqueue(QuantityPickerBottomSheetDialogFragment.this);
                        progressView.animate().alpha(1);
                        minimumOrderText.animate().alpha(0.2f);
                        freeShippingContainer.animate().alpha(0.2f);
                    }
                }
            }
        });

        minusButton.setEnabled(false);

        minusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stepping below the minimum disables minus instead. For example, with minimum 6
                // and increment 6, at 6 bottles 6 - 6 = 0 < 6. The minimum-order text is
                // highlighted only when more than one bottle is shown.
                if (quantity - 1*increment < minimumBottleCount) {
                    minusButton.setAlpha(0.5f);
                    minusButton.setEnabled(false);
                    if (quantity > 1) {
                        minimumOrderText.setAlpha(0f);
                        minimumOrderText.setTextColor(ContextCompat.getColor(getActivity(), R.color.minimum_order));
                        minimumOrderText.animate().alpha(1);
                    }
                } else {
                    // Mirrors the plus handler: cancel the pending request, remember the old
                    // count, then use the cache or ask the server.
                    if (priceCall != null) {
                        priceCall.cancel();
                    }

                    previousQuantity = quantity;
                    quantity = quantity + (-1)*increment;
                    if(priceCache.get(quantity) != null) {
                        showPriceCalculation(priceCache.get(quantity));
                    } else {
                        numBottlesText.setText(getResources().getQuantityString(R.plurals.num_bottles, quantity, quantity));
                        priceCall = ApiClient.getInstance().soltatorGoApi.calculatePrice(checkoutPrice.id, quantity, null, shippingCountry, shippingState);
                        priceCall.enqueue(QuantityPickerBottomSheetDialogFragment.this);
                        progressView.animate().alpha(1);
                        minimumOrderText.animate().alpha(0.2f);
                        freeShippingContainer.animate().alpha(0.2f);
                    }
                }
            }
        });

        // Posts the chosen price, count and an image URL to the cart, then opens the follow-up
        // screen with the returned cart.
        addToCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getApplicationInstance().trackAction(AnalyticsEvents.Event2.QUANTITY_PICKER_BUTTON_ADD_TO_CART.code);
                final Vintage vintage = SoltatorDbHelper.vintageDao.load(vintageId);
                String imageUrl = null;
                // The image URL set by the caller takes priority; otherwise the URL comes from the
                // locally stored vintage, and stays null if that lookup gives nothing.
                if (!TextUtils.isEmpty(QuantityPickerBottomSheetDialogFragment.this.imageUrl)) {
                    imageUrl = QuantityPickerBottomSheetDialogFragment.this.imageUrl;
                } else {
                    final Uri imageUri = VintageHelper.getImageUrl(vintage);

                    if (imageUri != null) {
                        imageUrl = imageUri.toString();
                    }
                }

                final PostCartBody postCartBody = new PostCartBody(checkoutPrice.id, imageUrl, vintageId, quantity);

                // Network is checked again here because it may have dropped since onCreate.
                if (MainApplication.isNetworkAvailable()) {
                    fetchingView.setVisibility(View.VISIBLE);
                    ApiClient.getInstance().soltatorGoApi.addItemToCart(postCartBody, shippingCountry, shippingState).enqueue(new Callback<CartBackend>() {

                        @Override
                        public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
                            fetchingView.setVisibility(View.GONE);
                            if (response.raw().isSuccessful()) {
                                final CartBackend cart = response.body();
                                // The returned cart is stored locally before the sheet closes.
                                CartManager.saveCart(cart);
                                dismiss();

                                // The add-to-cart tracking event needs the vintage id, so it is
                                // skipped when the vintage is not stored locally.
                                if (vintage != null) {
                                    Map<String, Object> appsflyerMap = new HashMap<>();
                                    appsflyerMap.put("af_content_type", "product");
                                    appsflyerMap.put("af_content_id", vintage.getId());
                                    appsflyerMap.put("deeplink_uri", "wineapp://www.wineapp.example/wines/" + vintage.getId());
                                    MainApplication.getApplicationInstance().trackEvent("af_add_to_cart", appsflyerMap);
                                }

                                /**
                                 * Launch transition activity
                                 */
                                final Intent intent = new Intent();
                                // The fragment may already be detached after dismiss, so the next
                                // screen starts only while an activity is still attached. It is
                                // started by class name and receives the cart id and the bottle
                                // count.
                                final Activity activity = getActivity();
                                
                                if (activity != null) {
                                    intent.setClassName(activity, "com.soltator.android.marketsection.activities.UpsellingActivity");
                                    intent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
                                    intent.putExtra("ARG_BOTTLE_ADDED_TO_CART", quantity);
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                                }

                            } else {
                                MainApplication.showToast(R.string.error);
                            }
                        }

                        @Override
                        public void onFailure(Call<CartBackend> call, Throwable t) {
                            fetchingView.setVisibility(View.GONE);
                            MainApplication.showToast(R.string.error);
                        }
                    });
                } else {
                    MainApplication.showToast(R.string.no_internet_connection);
                }
            }
        });

        // Tracks the cancel tap before closing.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getApplicationInstance().trackAction(AnalyticsEvents.Event2.QUANTITY_PICKER_BUTTON_CANCEL.code);
                dismiss();
            }
        });

        // Hooks into the sheet's container so that dragging it shut dismisses the fragment too.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        behavior.setBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * Closes the dialog once the sheet is hidden, so the fragment does not stay around with an
     * invisible sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }

        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Receives every quantity and size request from the plus and minus buttons, the picker and
     * fetchCheckoutPrice's follow-up request. Nothing is done if the fragment is no longer added.
     */
    @Override
    public void onResponse(Call<VCPriceCalculation> call, Response<VCPriceCalculation> response) {
        if (isAdded()) {
            if (response.raw().isSuccessful()) {
                final VCPriceCalculation calculation = response.body();
                // Caching by the count the server returns means a later step to that count is
                // answered from priceCache.
                priceCache.put(calculation.quantity, calculation);
                minimumBottleCount = calculation.minimum_bottle_count;
                increment = calculation.increment;
                showPriceCalculation(calculation);
                // Cleared after showPriceCalculation sets it, so a later failure does not revert
                // to a count from before this success.
                previousQuantity = null;
            } else {
                // For 400 and 404 the message comes from the JSON error body. 400 uses
                // notification type 1 and 404 type 2; both revert the count to the one before the
                // step.
                if (response.raw().code() == 400) {
                    final Gson gson = new Gson();
                    final ErrorResponse errorResponse = gson.fromJson(response.errorBody().charStream(), ErrorResponse.class);

                    String errorMessage = errorResponse.getError().getMessage();
                    // Only an inventory error sets a cap: the last count that worked,
                    // previousQuantity, becomes the maximum until the bottle size changes.
                    if ("not_enough_inventory".equals(errorResponse.getError().getCode())) {
                        maxQuantity = previousQuantity;
                        maxQuantityMessage = errorMessage;
                    }

                    // Any error dialog already shown under the same tag is removed first, so two
                    // errors never stack.
                    FragmentTransaction ft = QuantityPickerBottomSheetDialogFragment.this.getFragmentManager().beginTransaction();
                    Fragment prev = QuantityPickerBottomSheetDialogFragment.this.getFragmentManager().findFragmentByTag("quoteErrorDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    ft.addToBackStack(null);

                    DialogFragment dialogFragment = NotificationDialogFragment.newInstance(
                            getString(R.string.error),
                            errorMessage,
                            1);

                    dialogFragment.show(ft, "quoteErrorDialog");

                    progressView.animate().alpha(0);
                    if (previousQuantity != null) {
                        quantity = previousQuantity;
                    }

                } else if (response.raw().code() == 404) {
                    final Gson gson = new Gson();
                    final ErrorResponse errorResponse = gson.fromJson(response.errorBody().charStream(), ErrorResponse.class);
                    String errorMessage = errorResponse.getError().getMessage();

                    FragmentTransaction ft = QuantityPickerBottomSheetDialogFragment.this.getFragmentManager().beginTransaction();
                    Fragment prev = QuantityPickerBottomSheetDialogFragment.this.getFragmentManager().findFragmentByTag("quoteErrorDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    DialogFragment dialogFragment = NotificationDialogFragment.newInstance(
                            getString(R.string.error),
                            errorMessage,
                            2);

                    dialogFragment.show(ft, "quoteErrorDialog");

                    progressView.animate().alpha(0);
                    if (previousQuantity != null) {
                        quantity = previousQuantity;
                    }

                } else {
                    // Any other error code only reverts the count and shows a generic toast.
                    progressView.animate().alpha(0);
                    if (previousQuantity != null) {
                        quantity = previousQuantity;
                    }
                    MainApplication.showToast(R.string.error);
                }

            }
            // Runs on every added response, so the label always matches quantity after a success
            // or a revert.
            numBottlesText.setText(getResources().getQuantityString(R.plurals.num_bottles, quantity, quantity));
        }
    }

    /**
     * Cancelled calls come here too. They return early because a newer request has replaced them
     * and has already set quantity.
     */
    @Override
    public void onFailure(Call<VCPriceCalculation> call, Throwable t) {
        if (call.isCanceled() || !isAdded()) {
            return;
        }
        progressView.animate().alpha(0);
        if (previousQuantity != null) {
            quantity = previousQuantity;
        }
        numBottlesText.setText(getResources().getQuantityString(R.plurals.num_bottles, quantity, quantity));
    }

    /**
     * Renders one calculation: price per bottle, count, promo text, subtotal, shipping block and
     * minus state. It also sets quantity to the count the server returned.
     */
    private void showPriceCalculation(VCPriceCalculation calculation) {
        if (isAdded()) {
            progressView.animate().alpha(0);
            // Shifts the count so that quantity matches what the server priced, which may differ
            // from the count requested.
            previousQuantity = quantity;
            quantity = calculation.quantity;
            // Price per bottle followed by the bottle's short size name.
            pricePerBottleText.setText(String.format("%s / %s", com.android.vivino.views.TextUtils.avgPriceFormatter(calculation.price, calculation.currency, MainApplication.userLocale), volume.getShort_name()));

            // A price per liter is added only for German shipping, and only when the server sends
            // a positive one.
            if ("de".equals(shippingCountry) && calculation.price_per_liter != null && calculation.price_per_liter > 0.0f) {
                pricePerBottleText.append(" ");
                pricePerBottleText.append(getString(R.string.price_x_per_liter, com.android.vivino.views.TextUtils.avgPriceFormatter(calculation.price_per_liter, calculation.currency, MainApplication.userLocale)));
            }

            numBottlesText.setText(getResources().getQuantityString(R.plurals.num_bottles, calculation.quantity, calculation.quantity));

            // The divider shows only when there is a promo or a shipping message to separate.
            divider.setVisibility((!TextUtils.isEmpty(calculation.promo_message) || !TextUtils.isEmpty(calculation.shipping_message)) ? View.VISIBLE : View.INVISIBLE);

            if (!TextUtils.isEmpty(calculation.promo_message)) {
                minimumOrderText.setVisibility(View.VISIBLE);
                minimumOrderText.setText(calculation.promo_message);
            } else {
                minimumOrderText.setVisibility(View.GONE);
            }

            subTotalText.setText(getString(R.string.total_price, com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(calculation.subtotal_amount.doubleValue(), calculation.currency, MainApplication.userLocale)));

            if (!TextUtils.isEmpty(calculation.shipping_message)) {
                freeShippingContainer.setVisibility(View.VISIBLE);

                // A positive shipping amount shows the info block; zero or less shows the
                // free-on-this-order block. The slide-in only plays when the block changes, not on
                // every update.
                if (calculation.shipping_amount.doubleValue() > 0) {
                    if (freeShippingInfoContainer.getVisibility() != View.VISIBLE) {
                        freeShippingOnOrderContainer.setVisibility(View.GONE);
                        freeShippingInfoContainer.setVisibility(View.VISIBLE);
                        freeShippingInfoContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left));
                    }
                    freeShippingInfoText.setText(calculation.shipping_message);
                } else {
                    if (freeShippingOnOrderContainer.getVisibility() != View.VISIBLE) {
                        freeShippingInfoContainer.setVisibility(View.GONE);
                        freeShippingOnOrderContainer.setVisibility(View.VISIBLE);
                        freeShippingOnOrderContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left));
                    }
                    freeShippingOnOrderText.setText(calculation.shipping_message);
                }

            } else {
                freeShippingContainer.setVisibility(View.GONE);
            }

            // Minus is enabled only when the count is at least the minimum and above one. For
            // example, minimum 6 with 6 bottles enables it, while 1 bottle with minimum 1 does
            // not.
            if (quantity >= calculation.minimum_bottle_count && quantity > 1) {
                minusButton.setEnabled(true);
                minusButton.setAlpha(1);
            } else {
                minusButton.setEnabled(false);
                minusButton.setAlpha(0.5f);
            }

            // Restores the texts that a pending request faded to 0.2.
            minimumOrderText.animate().alpha(1);
            freeShippingContainer.animate().alpha(1);
        }

    }

    /**
     * Loads the first calculation for a checkout price, sets up the size picker from the other
     * sizes returned, and enables plus. setupDialog calls it once a price is known.
     */
    private void fetchCheckoutPrice(long checkoutPriceId) {

        // Report a price click for this checkout price.
        if (checkoutPrice != null) {
            ApiClient.getInstance().soltatorGoApi.sendPriceClickEvent(checkoutPriceId, new HashMap<String, String>()).enqueue(new Callback<Void>() {

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // We ignore the result, so we don't need to do anything here
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }
            });
        }

        // A bottle_count argument seeds quantity and is sent with the request; without one the
        // request passes null.
        Integer bottleCount = null;
        if(getArguments().containsKey("bottle_count")) {
            this.quantity = getArguments().getInt("bottle_count");
            bottleCount = this.quantity;
        }
        ApiClient.getInstance().soltatorGoApi.calculatePrice(checkoutPriceId, bottleCount, null, shippingCountry, shippingState).enqueue(new Callback<VCPriceCalculation>() {

            @Override
            public void onResponse(Call<VCPriceCalculation> call, Response<VCPriceCalculation> response) {
                fetchingView.setVisibility(View.GONE);
                if (response.raw().isSuccessful()) {
                    VCPriceCalculation calculation = response.body();
                    // The size must be loaded here, before showPriceCalculation, which uses it.
                    volume = SoltatorDbHelper.volumeDao.load(calculation.bottle_type_id);
                    bottleTypeText.setText(volume.getName());
                    minimumBottleCount = calculation.minimum_bottle_count;
                    increment = calculation.increment;

                    // Saved because showPriceCalculation replaces quantity with the server's
                    // count.
                    int initialQuantity = quantity;

                    showPriceCalculation(calculation);

                    // When a starting count was given, it is put back and priced again through the
                    // shared callback. For example, with bottle_count 12 and a response for 6, the
                    // screen shows 6 and then asks for 12.
                    if (initialQuantity != 0) {
                        previousQuantity = quantity;
                        quantity = initialQuantity;
                        priceCall = ApiClient.getInstance().soltatorGoApi.calculatePrice(calculation.id, quantity, null, shippingCountry, shippingState);
                        priceCall.enqueue(QuantityPickerBottomSheetDialogFragment.this);
                        progressView.animate().alpha(1);
                    }

                    // The size picker appears only when other sizes exist; tapping the size text
                    // forwards the click to the picker.
                    if (!calculation.other_sizes.isEmpty()) {
                        volumeFrame.setVisibility(View.VISIBLE);
                        bottleTypeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottleTypePicker.performClick();
                            }
                        });
                        // Index 0 is the current size and price, so picker position 0 means no
                        // change.
                        final String[] sizeNames = new String[calculation.other_sizes.size() + 1];
                        final CheckoutPrice[] prices = new CheckoutPrice[calculation.other_sizes.size() + 1];
                        sizeNames[0] = volume.getName();
                        prices[0] = checkoutPrice;
                        // x counts the entries actually filled. Sizes with no local volume are
                        // skipped, so both lists are trimmed to x. For example, two other sizes
                        // with one unknown gives x = 2 and picker range 0 to 1.
                        int x = 1;
                        for (CheckoutPrice other : calculation.other_sizes) {
                            final Volume v = SoltatorDbHelper.volumeDao.load(other.bottle_type_id);
                            if (v != null) {
                                sizeNames[x] = v.getName();
                                prices[x] = other;
                                x++;
                            }
                        }
                        bottleTypePicker.setDisplayedValues(Arrays.copyOf(sizeNames, x));
                        bottleTypePicker.setMinValue(0);
                        bottleTypePicker.setMaxValue(x - 1);
                        bottleTypePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                progressView.animate().alpha(1);
                                // A cap from one size says nothing about another, so it is lifted.
                                maxQuantity = Integer.MAX_VALUE;
                                // A new size is priced with no count, and the old size's cached
                                // counts are dropped. checkoutPrice and volume switch to the new
                                // size so that later steps and the cart post use it.
                                priceCall = ApiClient.getInstance().soltatorGoApi.calculatePrice(prices[newVal].id, null, null, shippingCountry, shippingState);
                                priceCall.enqueue(QuantityPickerBottomSheetDialogFragment.this);
                                priceCache.clear();
                                bottleTypeText.setText(sizeNames[newVal]);
                                checkoutPrice = prices[newVal];
                                volume = SoltatorDbHelper.volumeDao.load(checkoutPrice.bottle_type_id);
                            }
                        });
                        bottleTypePicker.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "OVERFLOW onClick ");
                            }
                        });
                    }

                    // Logs the buy event once the first calculation succeeds.
                    trackBuyEvent(vintageId, merchantId, checkoutPrice, source);

                    // Minus starts enabled only above one bottle; showPriceCalculation then
                    // refines it against the minimum.
                    if (quantity > 1) {
                        minusButton.setEnabled(true);
                    }
                    plusButton.setEnabled(true);

                }
            }

            @Override
            public void onFailure(Call<VCPriceCalculation> call, Throwable t) {
                fetchingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Gathers wine, rating, price and retailer details for one vintage and logs them as the buy
     * event. It does nothing when the vintage is not stored locally.
     */
    public static void trackBuyEvent(long vintageId, Long merchantId, CheckoutPrice checkoutPrice, TrackingScreen source) {
        final Vintage vintage = SoltatorDbHelper.vintageDao.load(vintageId);
        if (vintage != null) {
            final String name = vintage.getLocal_wine().getName();
            final String winery = vintage.getLocal_wine().getLocal_winery() != null ? vintage.getLocal_wine().getLocal_winery().getName() : "";
            final String vintageName = vintage.getName();
            Float avgRate = 0.0f;
            Integer totalRating = 0;

            // Rating fields default to zero when there are no statistics, and price fields default
            // to empty strings when there is no price or currency.
            if (vintage.getLocal_statistics() != null) {
                avgRate = vintage.getLocal_statistics().getRatings_average();
                totalRating = vintage.getLocal_statistics().getRatings_count();
            }

            String avgPrice = "";
            String currency = "";
            PriceAvailability priceAvailability = vintage.getPriceAvailability();
            if (priceAvailability != null && priceAvailability.getCurrency() != null) {
                avgPrice = com.android.vivino.views.TextUtils.avgPriceFormatter(priceAvailability.getRetail_prices_median(), priceAvailability.getCurrency(), MainApplication.userLocale);
                currency = priceAvailability.getCurrency().getCurrencyCode();
            }

            final String type = "" + vintage.getLocal_wine().getType_id();

            Float userRate = 0.0f;
            // The user's own rating comes from their newest review of this vintage; it stays zero
            // if there is none.
            Review review = SoltatorDbHelper.reviewDao.queryBuilder()
                    .where(ReviewDao.Properties.VintageId.eq(vintage.getId()))
                    .orderDesc(ReviewDao.Properties.Created_at)
                    .limit(1)
                    .build()
                    .unique();

            if (review != null) {
                userRate = review.getRating();
            }

            final String region = vintage.getLocal_wine().getLocal_region() != null ? vintage.getLocal_wine().getLocal_region().getName() : "";
            final String country = VintageHelper.getCountryCode(vintage);
            final String winestyle = vintage.getLocal_wine().getWineStyle() != null ? vintage.getLocal_wine().getWineStyle().getName() : "";

            Long retailer_id = 0L;
            String retailer_name = "";
            double retailer_price = 0d;
            String retailer_price_currency = "";
            // Retailer fields keep their defaults if the merchant cannot be loaded; that exception
            // is ignored without logging.
            if (merchantId != null) {
                try {
                    Merchant merchant = SoltatorDbHelper.merchantDao.load(merchantId);
                    retailer_id = merchant.getId();
                    retailer_name = merchant.getName();
                } catch (Exception e) {

                }
            }
            // Price and currency keep their defaults when the checkout price or its currency is
            // missing; the exception is logged.
            try {
                retailer_price = checkoutPrice.amount;
                retailer_price_currency = checkoutPrice.currency.getCurrencyCode();
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            }

            MainApplication.getApplicationInstance().logEvent(AnalyticsEvents.Event2.WINE_BUTTON_BUY.code,
                    "wine_name", name,
                    "winery_name", winery,
                    "vintage_name", vintageName,
                    "avg_rate", avgRate,
                    "avg_price", avgPrice,
                    "currency", currency,
                    "total_rating", totalRating,
                    "type", type,
                    "user_rate", userRate,
                    "region", region,
                    "country", country,
                    "winestyle", winestyle,
                    "retailer_id", retailer_id,
                    "retailer_name", retailer_name,
                    "retailer_price", retailer_price,
                    "retailer_price_currency", retailer_price_currency,
                    "Source", source != null ? source.toString() : ""
            );
            // Alongside the direct log, an analytics job is posted on the default event bus for
            // whatever subscribes to it.
            EventBus.getDefault().post(new AnalyticsEventJob("Event occurrences Wine - Button -  Buy"));
        }
    }

}
