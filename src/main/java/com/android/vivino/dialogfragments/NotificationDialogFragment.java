/*
 * Shows an AlertDialog built from the title, message and int type held in its arguments. It
 * reports OK and back to the host activity through whichever listener interface the activity
 * implements. Each branch checks its interface on its own, so an activity implementing both
 * interfaces gets both calls, NotificationDialogListener first.
 */
package com.android.vivino.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A message with a title and an OK button. The host activity hears how it closed: through
 * NotificationDialogListener (OK dismisses, back cancels with the dialog's type) or through
 * Listener (OK acts with the type, back dismisses).
 */
public class NotificationDialogFragment extends DialogFragment {

    public interface NotificationDialogListener {

        void onDialogDismissed();

        void onDialogCancelled(int type);
    }

    public interface Listener {

        void onDialogDismissed();

        void onDialogAction(int type);
    }

    /**
     * The values go in the arguments bundle rather than fields, so the system can restore them
     * when it recreates the fragment; this is why the handlers reread them on each event.
     */
    public static DialogFragment newInstance(String title, String message, int type) {
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int type = getArguments().getInt("type");
                        // When the fragment is detached, getActivity() is null, instanceof is
                        // false and no callback fires.
                        if (getActivity() instanceof NotificationDialogListener) {
                            ((NotificationDialogListener) getActivity()).onDialogDismissed();
                        }
                        if (getActivity() instanceof Listener) {
                            ((Listener) getActivity()).onDialogAction(type);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back, or any other cancel of the dialog, arrives here; the OK button only dismisses the
        // dialog and never reaches onCancel.
        super.onCancel(dialog);
        int type = getArguments().getInt("type");
        if (getActivity() instanceof NotificationDialogListener) {
            ((NotificationDialogListener) getActivity()).onDialogCancelled(type);
        }
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onDialogDismissed();
        }
    }
}
