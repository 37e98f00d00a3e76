/*
 * Renders one row with the shipping name and address and, when the billing address differs, the
 * billing name and address as the payment address. The card information container is hidden on
 * every bind. Shipping, billing and both their addresses are dereferenced on every bind, so they
 * must be non-null.
 */
package com.soltator.android.marketsection.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.jsonModels.Billing;
import com.android.vivino.jsonModels.Shipping;
import com.android.vivino.views.TextUtils;
import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.marketsection.R;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

public final class ShippingBinder extends DataBinder {
    private final Billing billing;
    private final Shipping shipping;

    public final class AddressViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cardInfoContainer;
        private LinearLayout paymentAddressContainer;
        private LinearLayout paymentInfoContainer;
        private WhitneyTextView nameAndAddress;
        private WhitneyTextView paymentAddress;

        public AddressViewHolder(View itemView) {
            super(itemView);
            this.cardInfoContainer = (LinearLayout) itemView.findViewById(R.id.card_information_container);
            this.paymentInfoContainer = (LinearLayout) itemView.findViewById(R.id.payment_information_container);
            this.paymentAddressContainer = (LinearLayout) itemView.findViewById(R.id.container_payment_address);
            this.nameAndAddress = (WhitneyTextView) itemView.findViewById(R.id.nameAndAddress);
            this.paymentAddress = (WhitneyTextView) itemView.findViewById(R.id.payment_address);
        }
    }

    @Override
    public final int getItemCount() {
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new AddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_shipping_item, parent, false));
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
        // Card details never show in this row.
        addressViewHolder.cardInfoContainer.setVisibility(View.GONE);
        addressViewHolder.nameAndAddress.setText(TextUtils.getFormattedAddress(this.shipping.name, this.shipping.address));
        // The payment sections show by default and are hidden only when all the compared address
        // fields match.
        boolean includePayment = true;
        Address shippingAddress = this.shipping.address;
        Address billingAddress = this.billing.address;
        // Only street, street2, state, city and zip are compared, so a different billing name
        // alone still hides the payment section; TextUtils.equals treats two nulls as equal, e.g.
        // a street2 that is null on both sides counts as a match.
        if (android.text.TextUtils.equals(shippingAddress.street, billingAddress.street) && android.text.TextUtils.equals(shippingAddress.street2, billingAddress.street2) && android.text.TextUtils.equals(shippingAddress.state, billingAddress.state) && android.text.TextUtils.equals(shippingAddress.city, billingAddress.city) && android.text.TextUtils.equals(shippingAddress.zip, billingAddress.zip)) {
            includePayment = false;
        }
        if (includePayment) {
            addressViewHolder.paymentInfoContainer.setVisibility(View.VISIBLE);
            addressViewHolder.paymentAddressContainer.setVisibility(View.VISIBLE);
            addressViewHolder.paymentAddress.setText(TextUtils.getFormattedAddress(this.billing.name, this.billing.address));
            // The return skips the hiding steps below; each branch sets both visibilities, so a
            // recycled row never keeps the other branch's state.
            return;
        }
        addressViewHolder.paymentInfoContainer.setVisibility(View.GONE);
        addressViewHolder.paymentAddressContainer.setVisibility(View.GONE);
    }

    public ShippingBinder(PurchaseAdapter adapter, Shipping shipping, Billing billing) {
        super(adapter);
        this.shipping = shipping;
        this.billing = billing;
    }
}
