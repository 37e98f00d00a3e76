/*
 * Stand-in for the Helpshift SDK's conversation screen and the support service behind it: the
 * conversation is an in-memory one, built here and kept for the app's run (its Application), shown
 * through ConversationAdapter with the app's message adapters and footer; the user's replies are
 * added to it.
 */
package com.helpshift.support;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.helpshift.R;
import com.helpshift.conversation.model.message.AdminAttachmentMessage;
import com.helpshift.conversation.model.message.AdminImageAttachmentMessage;
import com.helpshift.conversation.model.message.AdminMessage;
import com.helpshift.conversation.model.message.ConfirmationRejectedMessage;
import com.helpshift.conversation.model.message.Message;
import com.helpshift.conversation.model.message.RequestAppReviewMessage;
import com.helpshift.conversation.model.message.RequestScreenshotMessage;
import com.helpshift.conversation.model.message.ReviewAcceptedMessage;
import com.helpshift.conversation.model.message.UserMessage;
import com.helpshift.support.conversations.adapters.ConversationAdapter;
import com.helpshift.support.conversations.adapters.ConversationItemListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The support chat screen: a conversation's messages and, once it has ended, its footer; while it
 * is open, a reply field and Send.
 */
public class SupportConversationActivity extends AppCompatActivity implements ConversationItemListener {

    private static final int PICK_SCREENSHOT = 1;

    /**
     * The support service's conversation, kept for the app's run (a new Application starts it
     * again): its messages, and whether the user started it and it is open for writing.
     */
    private static Application conversationApp;
    private static List<Message> conversation;
    private static boolean conversationOpen;

    private List<Message> messages;
    private ConversationAdapter adapter;
    private RecyclerView list;
    private View replyBar;
    private EditText replyField;
    private RequestScreenshotMessage screenshotRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs__support_conversation);
        setTitle(R.string.hs__support_chat);
        if (conversationApp != getApplication()) {
            conversationApp = getApplication();
            conversation = buildConversation();
            conversationOpen = false;
        }
        messages = conversation;
        list = (RecyclerView) findViewById(R.id.hs__messages_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConversationAdapter(this, messages, this);
        list.setAdapter(adapter);
        replyBar = findViewById(R.id.hs__reply_bar);
        replyField = (EditText) findViewById(R.id.hs__messageText);
        findViewById(R.id.hs__sendMessageBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // The built-in conversation has ended: its footer offers a new one to write in, which stays open.
        adapter.showFooter = !conversationOpen;
        replyBar.setVisibility(conversationOpen ? View.VISIBLE : View.GONE);
    }

    /** Adds the reply field's text as the user's message; an empty or blank text is not sent. */
    private void sendMessage() {
        String text = replyField.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        messages.add(new UserMessage(text, new SimpleDateFormat("EEE HH:mm", Locale.US).format(new Date())));
        replyField.setText("");
        adapter.notifyDataSetChanged();
        list.scrollToPosition(messages.size() - 1);
    }

    /**
     * The conversation is built here in memory: the SDK's conversation source is the support
     * service, which is outside this app.
     */
    private List<Message> buildConversation() {
        List<Message> conversation = new ArrayList<>();
        conversation.add(new UserMessage("My wine order has not arrived yet.", "Mon 09:58"));
        conversation.add(new AdminMessage("Sorry to hear that! Let us look into it.", "Mon 10:01"));
        conversation.add(new RequestScreenshotMessage(
                "Could you attach a screenshot of the error?\nHow to take one: https://support.example.com/screenshots",
                "Mon 10:02"));
        conversation.add(new AdminAttachmentMessage("order-receipt.pdf", 48213,
                AdminAttachmentMessage.DownloadState.DOWNLOAD_NOT_STARTED, "Mon 10:05"));
        conversation.add(new AdminImageAttachmentMessage(182044,
                AdminImageAttachmentMessage.ImageState.THUMBNAIL_DOWNLOADED, writeThumbnail(), null, "Mon 10:06"));
        conversation.add(new ConfirmationRejectedMessage("Mon 10:20"));
        conversation.add(new RequestAppReviewMessage("Tue 09:00"));
        conversation.add(new ReviewAcceptedMessage("Tue 09:01"));
        return conversation;
    }

    /** A plain thumbnail file for the image attachment, as a finished thumbnail download leaves. */
    private String writeThumbnail() {
        File file = new File(getCacheDir(), "hs__thumbnail.png");
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ContextCompat.getColor(this, R.color.primary));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view) {
    }

    @Override
    public void onLinkClicked(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onAttachmentClicked(AdminAttachmentMessage message) {
        Toast.makeText(this, message.fileName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onImageClicked(AdminImageAttachmentMessage message) {
        Toast.makeText(this, R.string.hs__image_attachment, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessageClicked(Message message) {
    }

    @Override
    public void onReviewRequestClicked(RequestAppReviewMessage message) {
        message.isAnswered = true;
        adapter.notifyDataSetChanged();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public void onScreenshotRequestClicked(RequestScreenshotMessage message) {
        screenshotRequest = message;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_SCREENSHOT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_SCREENSHOT && resultCode == RESULT_OK && screenshotRequest != null) {
            screenshotRequest.isAnswered = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRatingSubmitted(int rating, String feedback) {
        Toast.makeText(this, getString(R.string.hs__csat_thanks, rating), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFooterAction() {
        messages.clear();
        conversationOpen = true;
        adapter.showFooter = false;
        adapter.notifyDataSetChanged();
        replyBar.setVisibility(View.VISIBLE);
    }
}
