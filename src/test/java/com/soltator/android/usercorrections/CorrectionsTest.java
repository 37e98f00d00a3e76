/*
 * Robolectric tests for the screens that change which wine a user's bottle is linked to, on the
 * base class WithBackend. open builds an activity through setup and settles, and next asserts and
 * takes the next started intent. fragment and list find a fragment and its list, and type fills
 * the search field. localUserVintage stores a new bottle with a fresh local id. Tests walk the
 * screen chain as the app would: each intent returned by next is passed to open, and results are
 * fed back with receiveResult. The outcome is then read from the database, the started intents, or
 * the corrections the backend received.
 */
package com.soltator.android.usercorrections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Corrections;
import com.android.vivino.databasemanager.vivinomodels.LightWinery;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.usercorrections.activities.ChangeWineActivity;
import com.soltator.android.usercorrections.activities.ChangeWineConfirmationActivity;
import com.soltator.android.usercorrections.activities.ChangeWineForLightWineActivity;
import com.soltator.android.usercorrections.activities.ChangeWineryActivity;
import com.soltator.android.usercorrections.activities.EditWineActivity;
import com.soltator.android.usercorrections.activities.EditWineSearchActivity;
import com.soltator.android.usercorrections.fragments.SearchVintageResultsFragment;
import com.soltator.android.usercorrections.fragments.WinerySearchVintageResultsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Date;

import soltator.web.app.WithBackend;

@RunWith(RobolectricTestRunner.class)
public class CorrectionsTest extends WithBackend {

    /**
     * settle(1500) after setup leaves time for the screen's loads before the test reads its views.
     */
    private static <A extends Activity> A open(Class<A> type, Intent intent) throws InterruptedException {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(1500);
        return activity;
    }

    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next start after the one before. A missing start fails with the source activity in the
        // message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RecyclerView list(Fragment fragment) {
        // The fragment must already have created its view, since getView() is null before that.
        return (RecyclerView) fragment.getView().findViewById(R.id.list);
    }

    private static <F extends Fragment> F fragment(AppCompatActivity activity, Class<F> type) {
        // isInstance lets a subclass of the requested type match. The first such fragment in the
        // manager's list is returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Only sets the text of editText_input, with no editor action, so the search has to react to
     * the text change alone. The settle lets the results arrive.
     */
    private static void type(Activity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editText_input)).setText(text);
        settle(1500);
    }

    /** A user vintage of Barolo 2015 (vintage 4017, Cantina Nebbia Bassa) kept only on this phone. */
    private static UserVintage localUserVintage() throws Exception {
        // Saving the server's results for this query stores the vintage that the new row links to
        // in the database.
        VintageHelper.saveVintages(ApiClient.getInstance().soltatorGoApi.findVintages("Barolo 2015").execute().body());
        UserVintage userVintage = new UserVintage(null, null, null, 4017L, null, null, null, new Date(), 0, null, false, null, null, null);
        // insert gives the row its local id, which the tests pass as arg_user_vintage_id.
        SoltatorDbHelper.userVintageDao.insert(userVintage);
        return userVintage;
    }

    @Test
    public void editWineFromALinkSearchesTheWineryLocallyAndAllWinesOnTheServer() throws Exception {
        // The linked wine is not stored yet (as before the sign-in fetched the user's wines): it is fetched first.
        SoltatorDbHelper.userVintageDao.deleteAll();
        // This screen is opened with the bottle's server id under "user_vintage_id", unlike the
        // local id under "arg_user_vintage_id" that the other tests use.
        EditWineActivity edit = open(EditWineActivity.class, new Intent().putExtra("user_vintage_id", 8101L));
        assertEquals("Barolo 2015", ((TextView) edit.findViewById(R.id.wine_name_textView)).getText().toString());
        // change_winery is GONE for this bottle but VISIBLE for the light wine in a later test.
        assertEquals(View.GONE, edit.findViewById(R.id.change_winery).getVisibility());
        edit.findViewById(R.id.search_wine).performClick();

        EditWineSearchActivity search = open(EditWineSearchActivity.class, next(edit, EditWineSearchActivity.class));
        type(search, "Barolo");
        // Each list ends with the footer that adds a wine, as the bottle has its label scan.
        RecyclerView winery = list(fragment(search, WinerySearchVintageResultsFragment.class));
        assertEquals(1 + 1, winery.getAdapter().getItemCount());
        // Typing a new query updates both tabs. The winery tab's RecyclerView is kept and is
        // counted again after this search.
        type(search, "Chianti");
        RecyclerView all = list(fragment(search, SearchVintageResultsFragment.class));
        assertEquals(3 + 1, all.getAdapter().getItemCount());
        // The server's results are stored in the database, so the vintage picked below can be
        // loaded by id.
        assertNotNull(SoltatorDbHelper.vintageDao.load(4016L));
        // The winery tab searches only the winery's wines.
        assertEquals(0 + 1, winery.getAdapter().getItemCount());

        // Laying out the list at 720 by 2000 pixels creates its view holders. Without this,
        // findViewHolderForAdapterPosition returns null and no click can be made. The same step
        // precedes every list click in this file.
        all.measure(0, 0);
        all.layout(0, 0, 720, 2000);
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent confirm = next(search, ChangeWineConfirmationActivity.class);
        // The confirmation intent carries only the new vintage's id, so the vintage is read back
        // from the database to check it is the tapped Chianti.
        Vintage picked = SoltatorDbHelper.vintageDao.load(confirm.getLongExtra("arg_new_vintage_id", 0));
        assertTrue(picked.getLocal_wine().getName().startsWith("Chianti"));
        assertTrue(confirm.getBooleanExtra("FROM_SEARCH", false));
    }

    @Test
    public void confirmingRelinksTheUserVintageAndItsJobSendsIt() throws Exception {
        UserVintage userVintage = localUserVintage();
        // A pending correction row keyed by the bottle's local id. It must be gone once the change
        // is confirmed.
        SoltatorDbHelper.correctionsDao.insert(new Corrections(userVintage.getLocal_id(), "it"));
        // The Riserva search stores vintage 4016 and its wine locally, so the confirmation screen
        // can show them.
        VintageHelper.saveVintages(ApiClient.getInstance().soltatorGoApi.findVintages("Riserva").execute().body());
        // The winery is not stored, so the screen fetches it before asking.
        SoltatorDbHelper.wineryDao.deleteByKey(207L);

        ChangeWineConfirmationActivity confirmation = open(ChangeWineConfirmationActivity.class, new Intent()
                .putExtra("arg_user_vintage_id", userVintage.getLocal_id()).putExtra("arg_new_vintage_id", 4016L));
        // Opening the screen fetched the deleted winery back before the dialog was shown.
        assertNotNull(SoltatorDbHelper.wineryDao.load(207L));
        // The confirmation dialog is a DialogFragment added under the tag "dialog". Its
        // AlertDialog's positive button confirms the change.
        DialogFragment dialog = (DialogFragment) confirmation.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Chianti Classico Riserva 2015", ((TextView) dialog.getDialog().findViewById(R.id.wine_name_textView)).getText().toString());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle covers the requests. idleFor then advances the main looper's clock by 600 ms, so
        // tasks posted with a delay also run before the checks.
        settle(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // refresh() reloads the entity from the database, so the checks see what the confirmation
        // wrote rather than the object built in localUserVintage. A non-null server id shows that
        // the job sent the change.
        userVintage.refresh();
        Vintage changed = userVintage.getLocal_vintage();
        assertEquals("2015", changed.getYear());
        assertEquals("Chianti Classico Riserva", changed.getLocal_wine().getName());
        assertNull(SoltatorDbHelper.correctionsDao.load(userVintage.getLocal_id()));
        assertNotNull("sent by ChangeUserVintageJob", userVintage.getId());
        // The confirmation returns to EditWineActivity with arg_close set and then finishes
        // itself.
        assertTrue(next(confirmation, EditWineActivity.class).getBooleanExtra("arg_close", false));
        assertTrue(confirmation.isFinishing());
    }

    @Test
    public void aRefusedNewVintageClosesTheConfirmation() throws Exception {
        UserVintage userVintage = localUserVintage();
        // A wine the server does not know: creating its vintage is refused.
        SoltatorDbHelper.wineDao.insert(new Wine(999L, "Unknown Red", null, null, null, null));
        // Vintage 9990 belongs to wine 999, so confirming asks for a vintage of a wine the server
        // has no record of.
        SoltatorDbHelper.vintageDao.insert(new Vintage(9990L, null, "2015", "Unknown Red 2015", null, null, 999L, null, null, null));

        ChangeWineConfirmationActivity confirmation = open(ChangeWineConfirmationActivity.class, new Intent()
                .putExtra("arg_user_vintage_id", userVintage.getLocal_id()).putExtra("arg_new_vintage_id", 9990L));
        DialogFragment dialog = (DialogFragment) confirmation.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1500);

        // On refusal the screen still finishes, and the bottle keeps the vintage 4017 that
        // localUserVintage gave it.
        assertTrue(confirmation.isFinishing());
        userVintage.refresh();
        assertEquals(4017L, (long) userVintage.getVintage_id());
    }

    @Test
    public void theUsersLightWineOffersToChangeItsWinery() throws Exception {
        // Stored at the start: a wine that the user added with only its winery's name.
        EditWineActivity edit = open(EditWineActivity.class, new Intent().putExtra("user_vintage_id", 8105L));
        // Unlike the bottle in the first test, this bottle shows change_winery.
        assertEquals("Cantina Nebia", ((TextView) edit.findViewById(R.id.winery_name)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.change_winery).getVisibility());
        edit.findViewById(R.id.change_winery).performClick();

        ChangeWineForLightWineActivity light = open(ChangeWineForLightWineActivity.class, next(edit, ChangeWineForLightWineActivity.class));
        assertEquals("Cantina Nebia", ((TextView) light.findViewById(R.id.winery_name)).getText().toString());
        assertEquals("Piemonte, Italy", ((TextView) light.findViewById(R.id.country)).getText().toString());
    }

    @Test
    public void aLightWineGetsItsWineryFromTheSearchAndThenItsWine() throws Exception {
        UserVintage userVintage = localUserVintage();
        // Wine 998 gets a light winery under the same id and a vintage 9980. Relinking the bottle
        // to 9980 makes it a light-wine bottle for the screens below.
        SoltatorDbHelper.wineDao.insert(new Wine(998L, "Rosso della casa", null, null, null, null));
        SoltatorDbHelper.vintageDao.insert(new Vintage(9980L, null, "2015", null, null, null, 998L, null, null, null));
        SoltatorDbHelper.lightWineryDao.insert(new LightWinery(998L, "Cantina Nebia", "Piemonte", "it"));
        userVintage.setVintage_id(9980L);
        // update() writes the new vintage id to the database, so the screen sees it when it loads
        // the bottle by local id.
        userVintage.update();

        ChangeWineForLightWineActivity light = open(ChangeWineForLightWineActivity.class,
                new Intent().putExtra("arg_user_vintage_id", userVintage.getLocal_id()));
        assertEquals("Cantina Nebia", ((TextView) light.findViewById(R.id.winery_name)).getText().toString());
        light.findViewById(R.id.change_winery).performClick();
        // The intent is kept because it is reopened for a second search and later handed back to
        // the light screen along with the result.
        Intent pick = next(light, ChangeWineryActivity.class);

        ChangeWineryActivity wineries = open(ChangeWineryActivity.class, pick);
        EditText input = (EditText) wineries.findViewById(R.id.editText_input);
        input.setText("Cantin");
        // Unlike type(), this fires the IME search action, after which the term is found in the
        // "wineries_search_terms" preference set.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(1500);
        RecyclerView found = (RecyclerView) wineries.findViewById(R.id.list);
        // Two wineries match "Cantin", and the first of them has id 208.
        assertEquals(2, found.getAdapter().getItemCount());
        assertTrue(ApiClient.getInstance().getPreferences().getStringSet("wineries_search_terms", null).contains("Cantin"));
        found.measure(0, 0);
        found.layout(0, 0, 720, 2000);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a winery returns RESULT_OK with its id under arg_winery_id.
        assertEquals(Activity.RESULT_OK, shadowOf(wineries).getResultCode());
        assertEquals(208L, shadowOf(wineries).getResultIntent().getLongExtra("arg_winery_id", 0));

        // The next winery search offers the earlier name, filtered by what is typed.
        ChangeWineryActivity again = open(ChangeWineryActivity.class, pick);
        type(again, "cant");
        // The suggestions list is taken as the searchView's second child, so this check depends on
        // that layout order.
        RecyclerView suggestions = (RecyclerView) ((ViewGroup) again.findViewById(R.id.searchView)).getChildAt(1);
        assertEquals(1, suggestions.getAdapter().getItemCount());

        // receiveResult delivers the winery result to the light screen under the original request
        // intent, as the system would after ChangeWineryActivity finishes. The light screen then
        // starts ChangeWineActivity.
        shadowOf(light).receiveResult(pick, Activity.RESULT_OK, shadowOf(wineries).getResultIntent());
        ChangeWineActivity wines = open(ChangeWineActivity.class, next(light, ChangeWineActivity.class));
        RecyclerView winesList = (RecyclerView) wines.findViewById(R.id.list);
        assertEquals("one per wine: Barolo", 1, winesList.getAdapter().getItemCount());
        winesList.measure(0, 0);
        winesList.layout(0, 0, 720, 2000);
        winesList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent confirm = next(wines, ChangeWineConfirmationActivity.class);
        // The whole chain keeps the same bottle: the confirmation is for the local id the light
        // screen was opened with.
        assertEquals(userVintage.getLocal_id().longValue(), confirm.getLongExtra("arg_user_vintage_id", 0));
    }

    @Test
    public void aScannedBottleThatNoWineMatchesOffersToAddItsWine() throws Exception {
        // The start stored the user's bottle with its label scan.
        UserVintage bottle = SoltatorDbHelper.userVintageDao.queryBuilder().where(UserVintageDao.Properties.Id.eq(8101L)).unique();
        // The bottle, found by its server id 8101, carries label scan 7101 from the start's data.
        // The search screen is then opened with its local id.
        assertEquals(7101L, (long) bottle.getLabelScan().getId());
        EditWineSearchActivity search = open(EditWineSearchActivity.class, new Intent().putExtra("arg_user_vintage_id", bottle.getLocal_id()));
        type(search, "Zinfandel");
        RecyclerView all = list(fragment(search, SearchVintageResultsFragment.class));
        assertEquals("the footer alone", 1, all.getAdapter().getItemCount());
        all.measure(0, 0);
        all.layout(0, 0, 720, 2000);
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The footer returns to EditWineActivity with arg_add_wine set instead of picking a wine.
        assertTrue(next(search, EditWineActivity.class).getBooleanExtra("arg_add_wine", false));
    }

    @Test
    public void theAddedWineIsSentAsACorrectionOfTheBottlesWineOnlyWithANameAndProducer() throws Exception {
        UserVintage userVintage = localUserVintage();
        // The controller is kept so that a new intent can be delivered below to the same running
        // activity.
        ActivityController<EditWineActivity> controller = Robolectric.buildActivity(EditWineActivity.class,
                new Intent().putExtra("arg_user_vintage_id", userVintage.getLocal_id())).setup();
        EditWineActivity edit = controller.get();
        // The search's footer comes back to the screen that holds the bottle (singleTask).
        controller.newIntent(new Intent().putExtra("arg_add_wine", true));
        // newIntent hands the intent to the running activity, and arg_add_wine makes it show the
        // add form.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.add_wine_form).getVisibility());
        ((EditText) edit.findViewById(R.id.add_wine_producer)).setText("Cascina Sole");
        edit.findViewById(R.id.send_wine).performClick();
        // Without a name the send is refused: the name field gets an error and the screen stays
        // open.
        assertNotNull(((EditText) edit.findViewById(R.id.add_wine_name)).getError());
        assertFalse(edit.isFinishing());

        // The count taken before sending makes get(sent) below the first correction that this send
        // added.
        int sent = backend.corrections().size();
        ((EditText) edit.findViewById(R.id.add_wine_name)).setText("Langhe Nebbiolo");
        ((EditText) edit.findViewById(R.id.add_wine_year)).setText("2019");
        edit.findViewById(R.id.send_wine).performClick();
        // A valid form finishes the screen at once, and the settle that follows gives the
        // correction time to reach the backend before it is read.
        assertTrue(edit.isFinishing());
        settle(1500);
        JsonObject correction = backend.corrections().get(sent);
        // Each field is read from the JSON the backend received. The year and the type id are
        // compared as strings.
        assertEquals(314, correction.get("wine_id").getAsLong());
        assertEquals("Langhe Nebbiolo", correction.get("wine_name").getAsString());
        assertEquals("Cascina Sole", correction.get("producer").getAsString());
        assertEquals("2019", correction.get("vintage_year").getAsString());
        assertEquals("1", correction.get("wine_type_id").getAsString());
    }

    @Test
    public void anEmptySearchShowsNothingAndNoMessage() throws Exception {
        UserVintage userVintage = localUserVintage();
        EditWineSearchActivity search = open(EditWineSearchActivity.class,
                new Intent().putExtra("arg_user_vintage_id", userVintage.getLocal_id()));
        // A query of only spaces counts as empty: both lists stay at zero items, without even the
        // footer, and the no-match text stays GONE.
        type(search, "   ");
        SearchVintageResultsFragment all = fragment(search, SearchVintageResultsFragment.class);
        assertEquals(0, list(all).getAdapter().getItemCount());
        assertEquals(View.GONE, all.getView().findViewById(R.id.no_wine_match_TextView).getVisibility());
        assertEquals(0, list(fragment(search, WinerySearchVintageResultsFragment.class)).getAdapter().getItemCount());

        // A real query with no match shows the message, which ends with the typed text.
        type(search, "Zinfandel");
        TextView noMatch = (TextView) all.getView().findViewById(R.id.no_wine_match_TextView);
        assertEquals(View.VISIBLE, noMatch.getVisibility());
        assertTrue(noMatch.getText().toString().endsWith("Zinfandel"));
    }
}
