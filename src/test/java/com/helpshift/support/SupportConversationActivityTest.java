/*
 * Tests the support conversation screen's message list under Robolectric. The seeded conversation
 * renders nine items: user, admin, screenshot-request, file, image, rejected and review messages,
 * then a footer. Taps on these items start intents or show toasts. A new conversation takes the
 * user's typed messages, which survive a recreation and a fresh launch. `show()` binds the fields
 * to a screen, `layOut()` runs posted work and lays out the list at a fixed size, and `item()`
 * returns a bound row.
 */
package com.helpshift.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.helpshift.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportConversationActivityTest {

    /**
     * `show()` rebinds these three fields whenever a new activity instance is shown.
     */
    private ActivityController<SupportConversationActivity> controller;
    private SupportConversationActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(SupportConversationActivity.class).setup();
        show(controller.get());
    }

    private void show(SupportConversationActivity screen) {
        activity = screen;
        list = (RecyclerView) activity.findViewById(R.id.hs__messages_list);
        layOut();
    }

    private void layOut() {
        // Runs work posted to the main looper first, so adapter changes are applied before the
        // layout pass.
        shadowOf(Looper.getMainLooper()).idle();
        // The 1080×8000 exact size is tall enough that every item gets a view holder.
        // `findViewHolderForAdapterPosition` returns null for items that were not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    private View item(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the position in the message, so a missing row is named.
        assertNotNull("item " + position, holder);
        return holder.itemView;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static int visibility(View item, int id) {
        return item.findViewById(id).getVisibility();
    }

    @Test
    public void showsEachMessageTypeAndTheFooter() {
        // Nine items: eight messages at positions 0 to 7, and the footer at 8.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("My wine order has not arrived yet.", text(item(0), R.id.user_message_text));
        // Dates show a short weekday and 24-hour time.
        assertEquals("Mon 09:58", text(item(0), R.id.user_date_text));
        assertEquals("Sorry to hear that! Let us look into it.", text(item(1), R.id.admin_message_text));
        // The reply bar is hidden while the seeded conversation is ended, as the footer shows.
        assertEquals(View.GONE, activity.findViewById(R.id.hs__reply_bar).getVisibility());

        View screenshotRequest = item(2);
        // The help link sits on a second line of the request text; a later test clicks it.
        assertEquals("Could you attach a screenshot of the error?\nHow to take one: https://support.example.com/screenshots",
                text(screenshotRequest, R.id.admin_attachment_request_text));
        assertEquals("Mon 10:02", text(screenshotRequest, R.id.admin_date_text));
        assertEquals(View.VISIBLE, visibility(screenshotRequest, R.id.admin_attach_screenshot_button));

        View attachment = item(3);
        assertEquals("order-receipt.pdf", text(attachment, R.id.attachment_file_name));
        assertEquals("47.1 KB", text(attachment, R.id.attachment_file_size));
        assertEquals("Mon 10:05", text(attachment, R.id.attachment_date));
        // An attachment not yet downloaded shows the download ring and icon, with the progress bar
        // and file icon hidden.
        assertEquals(View.VISIBLE, visibility(attachment, R.id.download_button_ring));
        assertEquals(View.VISIBLE, visibility(attachment, R.id.download_icon));
        assertEquals(View.GONE, visibility(attachment, R.id.progress));
        assertEquals(View.GONE, visibility(attachment, R.id.attachment_icon));

        View image = item(4);
        assertEquals(View.VISIBLE, visibility(image, R.id.admin_attachment_imageview));
        // The image row already has a drawable before any download is started.
        assertNotNull(((ImageView) image.findViewById(R.id.admin_attachment_imageview)).getDrawable());
        assertEquals(View.VISIBLE, visibility(image, R.id.download_button));
        assertEquals(View.GONE, visibility(image, R.id.download_attachment_progressbar));
        assertEquals("177.8 KB", text(image, R.id.attachment_file_size));
        assertEquals("Mon 10:06", text(image, R.id.date));

        View rejected = item(5);
        // A rejected message shows a fixed string resource, not message text.
        assertEquals(activity.getString(R.string.hs__cr_msg), text(rejected, R.id.admin_message_text));
        assertEquals("Mon 10:20", text(rejected, R.id.admin_date_text));

        View reviewRequest = item(6);
        assertEquals(activity.getString(R.string.hs__review_request_message), text(reviewRequest, R.id.review_request_message));
        assertEquals("Tue 09:00", text(reviewRequest, R.id.review_request_date));
        assertEquals(View.VISIBLE, visibility(reviewRequest, R.id.review_request_button));

        View reviewAccepted = item(7);
        assertEquals(activity.getString(R.string.hs__review_accepted_message), text(reviewAccepted, R.id.review_accepted_message));
        assertEquals("Tue 09:01", text(reviewAccepted, R.id.review_accepted_date));

        View footer = item(8);
        assertEquals(activity.getString(R.string.hs__conversation_end_msg), text(footer, R.id.footer_message));
        // The footer offers both a new conversation and a satisfaction rating.
        assertEquals(View.VISIBLE, visibility(footer, R.id.hs__new_conversation_btn));
        assertEquals(View.VISIBLE, visibility(footer, R.id.csat_view_layout));
    }

    @Test
    public void messageAndFooterTapsReachTheScreen() {
        ShadowActivity screen = shadowOf(activity);

        // The review button opens the store page for this app's own package.
        item(6).findViewById(R.id.review_request_button).performClick();
        Intent store = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        layOut();
        // After the relayout, the button is gone, so the request can be answered only once.
        assertEquals(View.GONE, visibility(item(6), R.id.review_request_button));

        item(2).findViewById(R.id.admin_attach_screenshot_button).performClick();
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A RESULT_OK with an empty Intent is enough to hide the attach button.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        layOut();
        assertEquals(View.GONE, visibility(item(2), R.id.admin_attach_screenshot_button));

        TextView requestText = (TextView) item(2).findViewById(R.id.admin_attachment_request_text);
        Spanned linked = (Spanned) requestText.getText();
        // The first clickable span in the request text is the link; clicking it opens its URL.
        linked.getSpans(0, linked.length(), ClickableSpan.class)[0].onClick(requestText);
        assertEquals("https://support.example.com/screenshots", screen.getNextStartedActivity().getDataString());

        // Tapping the attachment message shows its file name in a toast.
        item(3).findViewById(R.id.admin_message).performClick();
        assertEquals("order-receipt.pdf", ShadowToast.getTextOfLatestToast());

        View footer = item(8);
        ((RatingBar) footer.findViewById(R.id.csat_rating_bar)).setRating(4);
        footer.findViewById(R.id.csat_submit).performClick();
        // The rating given is formatted into the thanks message.
        assertEquals(activity.getString(R.string.hs__csat_thanks, 4), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewConversationTakesTheUsersMessagesButNoBlankOne() {
        // Starting a new conversation shows the reply bar that was hidden.
        item(8).findViewById(R.id.hs__new_conversation_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hs__reply_bar).getVisibility());
        EditText reply = (EditText) activity.findViewById(R.id.hs__messageText);
        // Three sends: "   " is only whitespace and is dropped, and " Where is my order? " is
        // trimmed before it is shown.
        for (String typed : new String[] {"Hello", "   ", " Where is my order? "}) {
            reply.setText(typed);
            activity.findViewById(R.id.hs__sendMessageBtn).performClick();
        }
        layOut();
        // Two items: the old messages and the footer are gone, leaving only the two sent messages.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hello", text(item(0), R.id.user_message_text));
        assertEquals("Where is my order?", text(item(1), R.id.user_message_text));
        // The input field is cleared after a send.
        assertEquals("", reply.getText().toString());
    }

    @Test
    public void theUsersConversationStaysAfterARotationAndOnReopening() {
        item(8).findViewById(R.id.hs__new_conversation_btn).performClick();
        for (String typed : new String[] {"Hello", "Where is my order?"}) {
            ((EditText) activity.findViewById(R.id.hs__messageText)).setText(typed);
            activity.findViewById(R.id.hs__sendMessageBtn).performClick();
        }
        // `recreate()` rebuilds the activity as a rotation would, so `show()` rebinds the fields
        // to the new instance.
        show(controller.recreate().get());
        assertTheUsersOpenConversation();
        controller.pause().stop().destroy(); // back, then the launcher menu's support chat again
        // A brand-new activity still shows the two messages, so the open conversation is kept
        // outside any one activity instance.
        show(Robolectric.buildActivity(SupportConversationActivity.class,
                new Intent(activity.getApplication(), SupportConversationActivity.class)).setup().get());
        assertTheUsersOpenConversation();
    }

    private void assertTheUsersOpenConversation() {
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hello", text(item(0), R.id.user_message_text));
        assertEquals("Where is my order?", text(item(1), R.id.user_message_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hs__reply_bar).getVisibility());
    }
}
