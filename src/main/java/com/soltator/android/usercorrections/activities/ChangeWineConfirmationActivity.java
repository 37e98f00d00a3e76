/*
 * Confirms and carries out moving a user vintage onto a vintage of another wine. The activity
 * loads both records by the ids in its intent. It swaps in the stored vintage of the new wine for
 * the same year when one exists, and makes sure the wine's winery is stored locally before it
 * shows the dialog fragment, fetching the winery over the network first when needed. The fragment
 * reloads the records from its arguments and renders the winery, name, year, origin, type, price
 * and rating. On confirm it requests the vintage for that wine and year, saves it, repoints the
 * user vintage, queues a background job and opens the edit screen. Network calls and the progress
 * dialog are held on the activity, so onDestroy can cancel and dismiss them.
 */
package com.soltator.android.usercorrections.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.othermodels.WineryReviewStatus;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.VintageDao;
import com.android.vivino.databasemanager.vivinomodels.Winery;
import com.android.vivino.jobqueue.ChangeUserVintageJob;
import com.android.vivino.jsonModels.DaoHelper;
import com.android.vivino.jsonModels.UserVintageHelper;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.requestbodies.CreateNewVintageBody;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.restmanager.vivinomodels.WineryBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.views.ViewUtils;
import com.android.soltator.winedetails.WineTypeNames;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.usercorrections.CorrectionsAnalytics;
import com.soltator.android.usercorrections.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.Locale;

/**
 * Shows a confirmation dialog before the wine of a user vintage is changed to another vintage.
 */
public class ChangeWineConfirmationActivity extends AppCompatActivity {

    private static final String TAG = ChangeWineConfirmationActivity.class.getSimpleName();

    UserVintage userVintage;
    /**
     * Target vintage of the change; onCreate replaces it with the stored same-year vintage when
     * one exists, and the fragment's confirm step reads its wine id and local wine through the
     * activity.
     */
    Vintage vintage;
    /**
     * Stored vintage of the new wine in the user vintage's year, or null when none is stored.
     */
    private Vintage existingVintage;
    /**
     * Set only while the winery request is pending, so onDestroy cancels nothing that has already
     * finished.
     */
    private Call<WineryBackend> wineryCall;

    /**
     * Read from the FROM_SEARCH extra and passed on under the same key to EditWineActivity after a
     * successful change.
     */
    Boolean fromSearch;
    /**
     * Shared by the winery fetch here and the vintage request in the fragment; each path nulls it
     * after dismissing, so onDestroy only dismisses a dialog that is still showing.
     */
    ProgressDialog progressDialog;

    /**
     * Vintage request started by the fragment's confirm button, kept here so it is cancelled with
     * the activity.
     */
    Call<VintageBackend> vintageCall;

    /**
     * When the new wine has a winery id but no loaded winery with a review status, the winery is fetched and saved first,
     * with a progress dialog shown in the meantime, and the confirmation dialog follows.
     *
     * If the winery can't be fetched, the activity finishes.
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives id 0; the checks below reject any id that loads no record.
        userVintage = SoltatorDbHelper.userVintageDao.load(getIntent().getLongExtra("arg_user_vintage_id", 0L));
        vintage = SoltatorDbHelper.vintageDao.load(getIntent().getLongExtra("arg_new_vintage_id", 0));


        // Both the user vintage and its vintage id are needed, because the same-year query and the
        // tracking below read them.
        if (userVintage == null || userVintage.getVintage_id() == null)
            throw new IllegalArgumentException("user vintage not found");

        if (vintage == null)
            throw new IllegalArgumentException("vintage not found");

        fromSearch = getIntent().getBooleanExtra("FROM_SEARCH", false);
        // Finds a stored vintage of the new wine in the user vintage's year, for example the
        // user's 2015 bottle moved to wine 42 matches wine 42's 2015 vintage; limit(1) caps the
        // result at one row for unique().
        existingVintage = SoltatorDbHelper.vintageDao
            .queryBuilder()
            .where(VintageDao.Properties.Wine_id.eq(vintage.getWine_id()),
                VintageDao.Properties.Year.eq(userVintage.getLocal_vintage().getYear()))
            .limit(1)
            .build()
            .unique();

        // Reports the id the change will actually use: the same-year vintage when found, otherwise
        // the vintage passed in.
        CorrectionsAnalytics.track(CorrectionsAnalytics.Event.WINE_EDIT_CONFIRMATION_SHOW, "Previous Vintage id", userVintage.getVintage_id(), "New Vintage id", existingVintage != null ? existingVintage.getId() : vintage.getId());

        // From here on the dialog and the confirm step work on the same-year vintage, so its id is
        // the one handed to the fragment.
        if (existingVintage != null) {
            vintage = existingVintage;
        }

        // The dialog can show at once when the winery is stored with a review status, or when the
        // wine has no winery id to fetch; && binds tighter than ||, so these are two independent
        // cases, and every other case fetches the winery first.
        if (vintage.getLocal_wine().getLocal_winery() != null && vintage.getLocal_wine().getLocal_winery().getReview_status() != null
            || vintage.getLocal_wine().getWinery_id() == null) {

            // Removes any earlier dialog tagged "dialog" before showing the new one, so at most
            // one confirmation exists.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Only ids cross into the fragment; it reloads both records itself, so it can be
            // rebuilt from its arguments alone.
            DialogFragment fragment = ConfirmationDialogFragment.newInstance(userVintage.getLocal_id(), vintage.getId());
            fragment.show(ft, "dialog");
        } else {
            // Blocks the screen during the winery fetch; both callbacks dismiss it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.loading);
            progressDialog.show();

            wineryCall = ApiClient.getInstance().soltatorGoApi.getWineryDetails(vintage.getLocal_wine().getWinery_id());
            wineryCall.enqueue(new Callback<WineryBackend>() {
                @Override
                public final void onResponse(final Call<WineryBackend> call, final Response<WineryBackend> response) {
                    // Clears the shared fields first, so onDestroy does not act on a finished call
                    // or a dismissed dialog.
                    progressDialog.dismiss();
                    progressDialog = null;
                    wineryCall = null;

                    // Only a successful HTTP status counts as a winery; any other status ends the
                    // flow without a dialog.
                    if (response.raw().isSuccessful()) {
                        // Stores the winery, then links the wine to it by id, so later local reads
                        // resolve it.
                        DaoHelper.saveWinery(response.body());
                        vintage.getLocal_wine().setWinery_id(response.body().getId());

                        // A wine with no cached winery gets the stored one attached; a cached one
                        // is refreshed from the database, so it picks up the review status just
                        // saved.
                        if (vintage.getLocal_wine().getLocal_winery() == null) {
                            Winery winery = SoltatorDbHelper.wineryDao.load(response.body().getId());
                            vintage.getLocal_wine().setLocal_winery(winery);
                        } else {
                            vintage.getLocal_wine().getLocal_winery().refresh();
                        }

                        // Same dialog setup as the direct path, now that the winery is stored.
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        DialogFragment fragment = ConfirmationDialogFragment.newInstance(userVintage.getLocal_id(), vintage.getId());
                        fragment.show(ft, "dialog");

                    } else {
                        // supportFinishAfterTransition closes the activity, running an exit
                        // transition when one is set.
                        supportFinishAfterTransition();
                    }
                }

                @Override
                public final void onFailure(final Call<WineryBackend> call, final Throwable t) {
                    // A network failure cleans up and closes, as a non-successful response does.
                    wineryCall = null;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    supportFinishAfterTransition();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request and dismisses a progress dialog that is still showing; each
        // field is null once its work is done, so only pending work is touched.
        super.onDestroy();
        if (wineryCall != null) {
            wineryCall.cancel();
            wineryCall = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (vintageCall != null) {
            vintageCall.cancel();
            vintageCall = null;
        }
    }

    /**
     * Confirmation dialog for the change; onClick casts the host to ChangeWineConfirmationActivity
     * and uses its fields, so the fragment must be shown by that activity.
     */
    public static class ConfirmationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

        private static final String TAG = ConfirmationDialogFragment.class.getSimpleName();
        private UserVintage userVintage;
        private Vintage     vintage;
        /**
         * Rounds both thumbnails' corners by 5 dp.
         */
        private final Transformation imageTransform = new RoundedTransformationBuilder().cornerRadiusDp(5.0F).build();
        /**
         * Same-year lookup as the activity's; here it decides whether the price and rating rows
         * show and which id is tracked.
         */
        private Vintage existingVintage;

        public ConfirmationDialogFragment() {
            // Not cancelable, so the dialog closes only through its two buttons, and both of them
            // finish the activity.
            setCancelable(false);
        }

        /**
         * Stores the two ids under the same keys the activity reads from its intent.
         */
        public static DialogFragment newInstance(long user_vintage_id, long vintage_id) {
            DialogFragment frag = new ConfirmationDialogFragment();
            Bundle args = new Bundle();
            args.putLong("arg_user_vintage_id", user_vintage_id);
            args.putLong("arg_new_vintage_id", vintage_id);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The arguments carry the activity's id after any same-year swap, so vintage here is
            // already the same-year one when one exists.
            userVintage = SoltatorDbHelper.userVintageDao.load(getArguments().getLong("arg_user_vintage_id", 0L));
            vintage = SoltatorDbHelper.vintageDao.load(getArguments().getLong("arg_new_vintage_id", 0));
            existingVintage = SoltatorDbHelper.vintageDao
                .queryBuilder()
                .where(VintageDao.Properties.Wine_id.eq(vintage.getWine_id()),
                    VintageDao.Properties.Year.eq(userVintage.getLocal_vintage().getYear()))
                .limit(1)
                .build()
                .unique();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // No parent is passed because the AlertDialog provides the container for this view.
            View v = inflater.inflate(R.layout.dialog_change_wine_confirmation, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setNegativeButton(R.string.cancel, this)
                .setPositiveButton(R.string.change, this);

            // The thumbnails of the user's photo and the target wine show only when the winery's
            // review status is Completed; otherwise the whole image row is hidden.
            if (vintage.getLocal_wine() != null && vintage.getLocal_wine().getLocal_winery() != null
                && vintage.getLocal_wine().getLocal_winery().getReview_status() == WineryReviewStatus.Completed) {

                Uri user_vintage_uri = UserVintageHelper.getImageUrl(userVintage);

                if (user_vintage_uri != null) {
                    // centerCrop with fit() scales the image to the ImageView's measured size; the
                    // null argument means there is no load callback.
                    RequestCreator rc = Picasso.with(getContext()).load(user_vintage_uri).placeholder(R.drawable.thumbnail_placeholder).centerCrop();
                    rc.fit();
                    rc.transform(imageTransform).into((ImageView) v.findViewById(R.id.yourImage), null);
                }

                Uri vintage_uri = VintageHelper.getImageUrl(vintage);

                if (vintage_uri != null) {
                    RequestCreator rc = Picasso.with(getContext()).load(vintage_uri).placeholder(R.drawable.thumbnail_placeholder).centerCrop();
                    rc.fit();
                    rc.transform(imageTransform).into((ImageView) v.findViewById(R.id.wineImage), null);
                }
            } else {
                v.findViewById(R.id.wineImages).setVisibility(View.GONE);
            }

            // The winery name comes from the fully loaded winery first and falls back to the light
            // winery; when both are absent or empty, the layout's own text stays.
            String               wineryName         = null;
            String               year               = userVintage.getLocal_vintage().getYear();
            if (vintage.getLocal_wine() != null && vintage.getLocal_wine().getLocal_winery() != null)
                wineryName = vintage.getLocal_wine().getLocal_winery().getName();
            else if (vintage.getLocal_wine() != null && vintage.getLocal_wine().getLightWinery() != null)
                wineryName = vintage.getLocal_wine().getLightWinery().getName();

            if (!TextUtils.isEmpty(wineryName)) {
                ((TextView) v.findViewById(R.id.winery_name_textView)).setText(wineryName);
            }

            String wineName = null;
            if (vintage.getLocal_wine() != null)
                wineName = vintage.getLocal_wine().getName();

            // Year suffix: "U.V." adds nothing, "N.V." adds the localized non-vintage label, and
            // any other year is appended, for example wine "Reserva" in 2015 shows "Reserva 2015".
            if ("U.V.".equalsIgnoreCase(year))
                wineName = wineName;
            else if ("N.V.".equalsIgnoreCase(year))
                wineName = wineName + " " + getString(R.string.n_v);
            else
                wineName = wineName + " " + year;

            ((TextView) v.findViewById(R.id.wine_name_textView)).setText(wineName);

            String region = VintageHelper.getRegionName(vintage);
            String country = VintageHelper.getCountryCode(vintage);

            // Origin is "region, country name" when both exist, otherwise whichever exists; the
            // code becomes a name in the user's locale, for example "FR" gives "France" for an
            // English locale.
            String origin = null;
            if (!TextUtils.isEmpty(region)) {
                if (!TextUtils.isEmpty(country)) {
                    origin = region + ", " + new Locale("", country).getDisplayCountry(MainApplication.userLocale);
                } else {
                    origin = region;
                }
            } else if (!TextUtils.isEmpty(country)) {
                origin = new Locale("", country).getDisplayCountry(MainApplication.userLocale);
            }

            // Without a country code the country row keeps its layout text and no flag, even when
            // a region is known.
            if (!TextUtils.isEmpty(country)) {
                TextView countryView = (TextView) v.findViewById(R.id.country);
                countryView.setCompoundDrawablesWithIntrinsicBounds(ViewUtils.getCountryFlagDrawable(getContext(), country), null, null, null);
                countryView.setText(origin);
            }

            ImageView iconView = (ImageView) v.findViewById(R.id.wineTypeIcon);
            ((TextView) v.findViewById(R.id.wineType)).setText(WineTypeNames.getWineTypeLabel(vintage.getLocal_wine().getType_id(), getContext()));
            // A missing type id is reloaded from the database; if it is still missing, UNKNOWN is
            // stored, so the switch below never switches on null.
            if (vintage.getLocal_wine().getType_id() == null) vintage.getLocal_wine().refresh(); // only refresh when the type is missing
            if (vintage.getLocal_wine().getType_id() == null) {
                vintage.getLocal_wine().setType_id(WineType.UNKNOWN);
                vintage.getLocal_wine().update();
            }

            // Each known type gets its own icon; UNKNOWN and any type not listed share the generic
            // icon.
            switch (vintage.getLocal_wine().getType_id()) {
                case WHITE: {
                    iconView.setImageResource(R.drawable.winetype_white);
                    break;
                }
                case RED: {
                    iconView.setImageResource(R.drawable.winetype_red);
                    break;
                }
                case ROSE: {
                    iconView.setImageResource(R.drawable.winetype_rose);
                    break;
                }
                case SPARKLING: {
                    iconView.setImageResource(R.drawable.winetype_sparkling);
                    break;
                }
                case DESSERT: {
                    iconView.setImageResource(R.drawable.winetype_dessert);
                    break;
                }
                case PORT: {
                    iconView.setImageResource(R.drawable.winetype_port);
                    break;
                }
                case  UNKNOWN:{
                    iconView.setImageResource(R.drawable.winetype_other);
                    break;
                }
                default:
                    iconView.setImageResource(R.drawable.winetype_other);
                    break;
            }

            // Price shows only for a stored same-year vintage that has availability data.
            final PriceAvailability availability = vintage.getPriceAvailability();
            if (existingVintage == null || availability == null) {
                v.findViewById(R.id.priceLayout).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.priceLayout).setVisibility(View.VISIBLE);
                // Formats the median retail price with its currency in the user's locale.
                String priceText = com.android.vivino.views.TextUtils.avgPriceFormatter(
                    availability.getRetail_prices_median(),
                    availability.getCurrency(),
                    MainApplication.userLocale);

                ((TextView) v.findViewById(R.id.winePrice)).setText(priceText);
            }

            // Ratings show only for a stored same-year vintage whose statistics have an average
            // above zero.
            if (existingVintage == null || vintage.getLocal_statistics() == null || !(vintage.getLocal_statistics().getRatings_average() > 0)) {
                v.findViewById(R.id.ratingsLayout).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.ratingsLayout).setVisibility(View.VISIBLE);
                // The resource is filled with the average and then the count, and the result is
                // parsed as HTML before display.
                String ratingText = getString(R.string.rating_num_ratings, vintage.getLocal_statistics().getRatings_average(), vintage.getLocal_statistics().getRatings_count());
                ((TextView) v.findViewById(R.id.wineRating)).setText(Html.fromHtml(ratingText));
            }

            return builder.create();
        }

        /**
         * Has the code to perform change wine action
         */
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // The confirm path runs its request through the activity's fields, so onDestroy can
            // cancel it; the else branch covers every other button.
            if (which == Dialog.BUTTON_POSITIVE) {

                // Same id choice as the activity's tracking: the same-year vintage when stored,
                // otherwise the target vintage.
                Serializable ev = existingVintage != null ? existingVintage.getId() : vintage.getId();
                CorrectionsAnalytics.track(CorrectionsAnalytics.Event.WINE_EDIT_CONFIRMATION_CONFIRM, "Previous Vintage id", userVintage.getVintage_id(), "New Vintage id", ev);

                // The cast needs this fragment to be hosted by ChangeWineConfirmationActivity,
                // whose progress dialog and call fields are reused here.
                final ChangeWineConfirmationActivity activity = ((ChangeWineConfirmationActivity) getActivity());
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setMessage(activity.getString(R.string.loading));
                activity.progressDialog.show();

                // The requested vintage is identified by the target wine id and the user vintage's
                // year, with a newly built CreateNewVintageBody as the body.
                activity.vintageCall = ApiClient.getInstance().soltatorGoApi.createNewVintage(
                    activity.vintage.getWine_id(),
                    activity.userVintage.getLocal_vintage().getYear(),
                    new CreateNewVintageBody());

                activity.vintageCall.enqueue(new Callback<VintageBackend>() {
                    @Override
                    public void onResponse(final Call<VintageBackend> call, final Response<VintageBackend> response) {
                        // Clears the shared fields before handling the result, as the winery
                        // callback does.
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                        activity.vintageCall = null;

                        // Needs both a success status and a body; anything else closes the
                        // activity with nothing changed locally.
                        if (response.raw().isSuccessful() && response.body() != null) {
                            VintageBackend savedVintage = response.body();

                            // Saves the returned vintage locally before the user vintage is
                            // pointed at it.
                            VintageHelper.saveVintage(savedVintage);

                            if (savedVintage.wine == null) { // Keep the previous wine when the response has none.
                                savedVintage.setLocal_wine(activity.vintage.getLocal_wine());
                                savedVintage.update();
                            }

                            // The user vintage takes the new vintage's wine image and is repointed
                            // to it before the job that sends it is queued.
                            activity.userVintage.setWineImage(savedVintage.getWineImage());
                            activity.userVintage.setLocal_vintage(savedVintage);

                            // Next: Send the new user vintage.
                            MainApplication.getJobManager().addJobInBackground(new ChangeUserVintageJob(activity.userVintage));

                            // Delete the local corrections, keeping the local id.
                            if (activity.userVintage.getLocal_corrections() != null) {
                                Long localId = activity.userVintage.getLocal_id();
                                activity.userVintage.getLocal_corrections().delete();
                                activity.userVintage.setLocal_id(localId);
                            }

                            // Saves the repointed vintage, the image and the restored local id to
                            // the database.
                            activity.userVintage.update();

                            // Last: Finish.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    // Runs 500 ms after the response, while this activity is
                                    // already finishing; arg_wine_changed and arg_close are set to
                                    // true and fromSearch is passed on.
                                    Intent intent = new Intent(activity, EditWineActivity.class);
                                    intent.putExtra("arg_wine_changed", true);
                                    intent.putExtra("arg_close", true);
                                    intent.putExtra("FROM_SEARCH", activity.fromSearch);
                                    activity.startActivity(intent);
                                }
                            }, 500);

                            // Finishes at once; the posted runnable keeps its own reference to the
                            // activity for starting the next screen.
                            activity.supportFinishAfterTransition();
                        } else {
                            // A refused change finishes as a failure does, instead of leaving an
                            // empty screen behind the closed dialog.
                            activity.supportFinishAfterTransition();
                        }
                    }

                    @Override
                    public void onFailure(final Call<VintageBackend> call, final Throwable t) {
                        // Error.
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        activity.vintageCall = null;
                        // Any network failure closes the flow without changing local data.
                        activity.supportFinishAfterTransition();
                    }
                });

            } else {
                // Only the cancel button is tracked; any other button that reaches here just
                // closes.
                if (which == Dialog.BUTTON_NEGATIVE) {
                    Serializable ev = existingVintage != null ? existingVintage.getId() : vintage.getId();
                    CorrectionsAnalytics.track(CorrectionsAnalytics.Event.WINE_EDIT_CONFIRMATION_CANCEL, "Previous Vintage id", userVintage.getVintage_id(), "New Vintage id", ev);
                }

                // Finishing the activity also closes the dialog.
                getActivity().supportFinishAfterTransition();
            }
        }
    }

}
