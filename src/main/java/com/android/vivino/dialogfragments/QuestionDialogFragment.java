/*
 * Builds an AlertDialog whose title, text and button labels come from the arguments set by
 * newInstance. The int id is read once when the dialog is created and passed to each answer
 * callback. The host must implement QuestionDialogListener, which extends
 * NotificationDialogListener so that the no answer can reuse onDialogCancelled. Only back reaches
 * closeScreen, and that call carries no id.
 */
package com.android.vivino.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A yes/no question, such as the age check before an order. The host activity hears the answer
 * with the question's id: yes confirms, no cancels, and leaving the question unanswered (back)
 * closes the host screen.
 */
public class QuestionDialogFragment extends DialogFragment {

    /**
     * onAgeConfirmed is the yes callback for every question, whatever it asks, since the id is the
     * only thing telling questions apart.
     */
    public interface QuestionDialogListener extends NotificationDialogFragment.NotificationDialogListener {

        void onAgeConfirmed(int id);

        void closeScreen();
    }

    public static DialogFragment newInstance(String title, String text, String yes, String no, int id) {
        QuestionDialogFragment fragment = new QuestionDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putString("yes", yes);
        args.putString("no", no);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once into a final local so the anonymous button listeners can capture it.
        final int id = getArguments().getInt("id");
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("text"))
                .setPositiveButton(getArguments().getString("yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A detached fragment has a null activity, so the answer is dropped
                        // without any callback.
                        if (getActivity() instanceof QuestionDialogListener) {
                            ((QuestionDialogListener) getActivity()).onAgeConfirmed(id);
                        }
                    }
                })
                .setNegativeButton(getArguments().getString("no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof QuestionDialogListener) {
                            ((QuestionDialogListener) getActivity()).onDialogCancelled(id);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or another cancel lands here; the yes and no buttons dismiss without calling
        // onCancel, so they never close the screen.
        super.onCancel(dialog);
        if (getActivity() instanceof QuestionDialogListener) {
            ((QuestionDialogListener) getActivity()).closeScreen();
        }
    }
}
