/*
 * Lists a cart's items, then extra vintages given by id, one row each, reusing CartNavigator's
 * item view holder and binding helpers. Rows run through all valid cart items in cart order, then
 * the invalid ones, then the entries of vintageIds. The first row after the valid items carries
 * the unavailable-from-merchant header. setCart swaps the cart and rebinds every row, and a
 * quantity change on any row refreshes just that row.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.android.vivino.cart.CartNavigator;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.fragments.QuantityPickerBottomSheetDialogFragment;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.band.BaseBand;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.HashMap;
import java.util.List;

public class CartItemsBinder extends BaseBand
{

    private static String TAG = CartItemsBinder.class.getSimpleName();

	protected CartBackend cart;
    private final Activity activity;
    private QuantityPickerBottomSheetDialogFragment.OnChangeListener quantityPicker;
    /**
     * One map instance is handed to every quantity binder call, so entries written while binding
     * one row are still there when that row or another is bound again.
     */
    private HashMap<Long, Integer> quantities = new HashMap<Long, Integer>();
    private AlertDialog removeDialog;
    /**
     * Built once and shared by all rows, so every thumbnail gets the same 5 dp rounded corners.
     */
    private Transformation roundedTransform = new RoundedTransformationBuilder().cornerRadiusDp(5.0f).build();
    private CartNavigator.CartView cartCallbacks;
    private FragmentManager fragmentManager;

    /**
     * Ids of the vintages shown after the cart items; they are null when the shorter constructor
     * is used, which getRowCount treats as no extra rows.
     */
    public List<Long> vintageIds;
    private final CartNavigator.WineListener wineListener;

    public final void setCart(CartBackend cart)
    {
        this.cart = cart;
        notifyDataSetChanged();
    }
    @Override public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_item_binder, parent, false);
        return new CartNavigator.CartItemViewHolder(view);
    }


    @Override public final void bindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        CartNavigator.CartItemViewHolder itemsHolder = (CartNavigator.CartItemViewHolder)holder;

        CartItemBackend cartItemBackend = null;
        // Two passes map the row position to an item: the first counts only valid items, and the
        // second continues the same index over the invalid ones. For items [A valid, B invalid, C
        // valid], position 0 is A, position 1 is C and position 2 is B.
        if(cart.items != null)
        {
            int index = 0;
            for (final CartItemBackend cartItem : cart.items)
            {
                //valid items
                if (cartItem.valid)
                {
                    if(index == position)
                    {
                        cartItemBackend = cartItem;
                        break;
                    }
                    index ++;
                }
            }

            if(cartItemBackend == null)
            {
                //invalid items
                for (final CartItemBackend cartItem : cart.items)
                {
                    if (!cartItem.valid)
                    {
                        if(index == position)
                        {
                            cartItemBackend = cartItem;
                            break;
                        }
                        index ++;
                    }
                }
            }
        }

        if(cartItemBackend != null)
        {
            // position == 0 marks the top row. isFirstInvalid is true only for the row right after
            // the valid ones; with two valid items, that is position 2.
            CartNavigator.bindCartItem(activity, fragmentManager, removeDialog, quantityPicker, cartCallbacks, cart, cartItemBackend, itemsHolder, position == 0, roundedTransform, countValidItems(), isFirstInvalid(position));
            // position is captured at bind time, so a quantity change refreshes the row position
            // that was bound.
            CartNavigator.bindItemQuantity(activity, itemsHolder,cartItemBackend, quantities, new CartNavigator.ActionCallback()
            {
                @Override
                public final void onChanged()
                {
                    notifyBinderItemChanged(position);
                }
            });
        }
        else
        {
            //vintages outside the cart follow the cart items
            int vintageIndex = position - (cart.items.size() - 1) - 1;
            // The index works out to position minus cart.items.size(): with three cart items,
            // position 4 reads vintageIds[1]. This path reads cart.items.size(), so it expects
            // cart.items to be set.
            Long id = vintageIds.get(vintageIndex);
            // The vintage comes from the local database by id; if no row exists for that id,
            // nothing in the holder is bound again.
            final Vintage vintage = SoltatorDbHelper.vintageDao.load(id);
            if(vintage != null)
            {
                Activity activity = this.activity;
                AlertDialog removeDialog = this.removeDialog;
                CartNavigator.WineListener wineListener = this.wineListener;
                Transformation roundedTransform = this.roundedTransform;
                boolean firstInvalid = isFirstInvalid(position);

                // The header is hidden first and shown only at the first position after the valid
                // items. With two valid items and no invalid ones, the first vintage row, at
                // position 2, gets it.
                itemsHolder.headerText.setVisibility(View.GONE);
                if(firstInvalid)
                {
                    itemsHolder.headerText.setText(com.soltator.android.views.R.string.unavailable_from_merchant);
                    itemsHolder.headerText.setVisibility(View.VISIBLE);
                }

                // Text fields are cleared because holders are recycled; otherwise a field this
                // vintage lacks would keep an earlier row's value.
                itemsHolder.wineryText.setText(null);
                itemsHolder.wineNameText.setText(null);
                itemsHolder.detailsText.setText(null);
                itemsHolder.priceText.setText(null);
                itemsHolder.discountText.setText(null);
                itemsHolder.stockText.setText(null);
                itemsHolder.infoView.setVisibility(View.VISIBLE);



                CartNavigator.loadVintageDetails(activity, null, removeDialog, itemsHolder, null, null, vintage.getId(), wineListener);


                if (vintage != null)
                {
                    // Retrieve image.
                    if (VintageHelper.getImageUrl(vintage) != null)
                    {
                        // The image is loaded with the shared rounded transform and fitted to the
                        // view; the same placeholder covers both loading and a failed load.
                        RequestCreator request = Picasso.with(activity)
                                .load(VintageHelper.getImageUrl(vintage))
                                .transform(roundedTransform);
                        request.fit();
                        request.placeholder(com.soltator.android.views.R.drawable.thumbnail_placeholder)
                                .error(com.soltator.android.views.R.drawable.thumbnail_placeholder)
                                .into(itemsHolder.wineImage, null);
                    }

                    // Setup wine name, winery and vintage.
                    if (vintage.getLocal_wine() != null)
                    {
                        if (vintage.getLocal_wine().getLocal_winery() != null)
                            itemsHolder.wineryText.setText(vintage.getLocal_wine().getLocal_winery().getName());

                        if (TextUtils.isEmpty(vintage.getLocal_wine().getName()) == false)
                        {
                            itemsHolder.wineNameText.setText(vintage.getLocal_wine().getName());

                            // "U.V." adds nothing to the name, "N.V." adds the localized n_v
                            // string, and any other year string is appended after a space.
                            String vintageString = vintage.getYear();
                            if("U.V.".equalsIgnoreCase(vintageString) == false)
                            {
                                if("N.V.".equalsIgnoreCase(vintageString))
                                {
                                    itemsHolder.wineNameText.append(" " + activity.getString(com.soltator.android.views.R.string.n_v));
                                }
                                else
                                {
                                    itemsHolder.wineNameText.append(" " + vintageString);
                                }
                            }
                        }
                    }
                }

                // Vintage rows hide the quantity, stock, price and discount views and show the
                // status and action views.
                itemsHolder.quantityView.setVisibility(View.GONE);


                itemsHolder.stockText.setVisibility(View.GONE);

                itemsHolder.statusView.setVisibility(View.VISIBLE);
                itemsHolder.priceText.setVisibility(View.GONE);
                itemsHolder.discountText.setVisibility(View.GONE);
                itemsHolder.actionView.setVisibility(View.VISIBLE);


                if(vintage != null)
                {
                    itemsHolder.container.setOnClickListener(new CartNavigator.WineClickListener(activity, vintage));
                }


                // Quantity for these rows is bound from the vintage itself, using the same
                // quantities map as the cart items.
                CartNavigator.bindVintageQuantity(this.activity, itemsHolder,vintage, quantities, new CartNavigator.ActionCallback()
                {
                    @Override
                    public final void onChanged()
                    {
                        notifyBinderItemChanged(position);
                    }
                });
            }
        }

    }


    @Override public final int getRowCount()
    {
        // Counts all cart items, valid or not, plus vintageIds; for example, three items and two
        // ids give five rows. When cart.items is null the result is 0, even if vintageIds has
        // entries.
        int rowCount = 0;

        if(cart.items != null)
        {
            rowCount = cart.items.size();
            if(vintageIds != null)
            {
                rowCount += vintageIds.size();
            }
        }


        return rowCount;
    }


    public CartItemsBinder(DataBindAdapter adapter, Activity activity, CartBackend cart, FragmentManager fragmentManager, CartNavigator.CartView cartCallbacks, QuantityPickerBottomSheetDialogFragment.OnChangeListener quantityPicker, List<Long> vintageIds, CartNavigator.WineListener wineListener)
    {
        super(adapter);
        this.activity = activity;
        this.cart = cart;
        this.fragmentManager = fragmentManager;
        this.cartCallbacks = cartCallbacks;
        this.quantityPicker = quantityPicker;
        this.vintageIds = vintageIds;
        this.wineListener = wineListener;



        // The removal confirmation dialog is created once here and passed to the helpers on every
        // bind.
        removeDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.remove_wine_question_mark).create();
    }

    public CartItemsBinder(DataBindAdapter adapter, Activity activity, CartBackend cart, FragmentManager fragmentManager, CartNavigator.CartView cartCallbacks, QuantityPickerBottomSheetDialogFragment.OnChangeListener quantityPicker)
    {
        this(adapter, activity, cart, fragmentManager, cartCallbacks, quantityPicker, null, null);
    }

    @Override
    public final void load(BandCallback callback)
    {
        // A cart whose items list is empty or null reports onNotLoaded.
        if(getRowCount() == 0)
        {
            callback.onNotLoaded();
        }
        else
        {
            callback.onLoaded();
        }
    }

    private boolean isFirstInvalid(final int position) {
        // Valid items occupy positions 0 to count minus 1, so a position equal to the count is the
        // first row after them.
        return position == countValidItems();
    }

    private int countValidItems() {
        int count = 0;
        for (final CartItemBackend cartItemBackend : cart.items) {
            if (cartItemBackend.valid) {
                count++;
            }
        }
        return count;
    }
}
