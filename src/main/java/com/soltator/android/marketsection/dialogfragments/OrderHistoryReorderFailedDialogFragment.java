/*
 * Builds an alert dialog with a fixed title, the failure message given at creation, and an OK
 * button.
 */
package com.soltator.android.marketsection.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.soltator.android.marketsection.R;

/**
 * Tells why the wines of an order could not be ordered again.
 */
public class OrderHistoryReorderFailedDialogFragment extends DialogFragment {

    /**
     * The message is kept in the arguments bundle under "message", so it is still there when the
     * system recreates the fragment and onCreateDialog runs again.
     */
    public static OrderHistoryReorderFailedDialogFragment newInstance(String message) {
        OrderHistoryReorderFailedDialogFragment fragment = new OrderHistoryReorderFailedDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With a null listener on the positive button, OK only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.order_history_reorder_failed_title)
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
