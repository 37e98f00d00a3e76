package com.helpshift.support.conversations.adapters;

import android.content.Context;

/**
 * Stand-in for the Helpshift SDK's conversation header adapter, which this app's copy of the SDK
 * does not hold: MessageAdapterRegistry creates it; the conversation list here has no header.
 */
public final class ConversationHeaderAdapter {

    public ConversationHeaderAdapter(Context context) {
    }
}
