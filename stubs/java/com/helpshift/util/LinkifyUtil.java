package com.helpshift.util;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Stand-in for the Helpshift SDK's link helper: adds links to a TextView with Linkify and sends
 * their taps to a LinkClickListener instead of opening them.
 */
public final class LinkifyUtil {

    public interface LinkClickListener {
        void onLinkClicked(String url);
    }

    private LinkifyUtil() {
    }

    public static void addLinks(TextView textView, LinkClickListener listener) {
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        sendClicksTo(textView, listener);
    }

    public static void addPatternLinks(TextView textView, Pattern pattern, LinkClickListener listener) {
        Linkify.addLinks(textView, pattern, null);
        sendClicksTo(textView, listener);
    }

    private static void sendClicksTo(TextView textView, LinkClickListener listener) {
        if (!(textView.getText() instanceof Spannable)) {
            return;
        }
        Spannable text = (Spannable) textView.getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (!(span instanceof ListenerSpan)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new ListenerSpan(span.getURL(), listener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static final class ListenerSpan extends URLSpan {

        private final LinkClickListener listener;

        ListenerSpan(String url, LinkClickListener listener) {
            super(url);
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onLinkClicked(getURL());
            }
        }
    }
}
