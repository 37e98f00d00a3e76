package com.helpshift.support;

import android.app.Activity;

/**
 * Stand-in for the Helpshift SDK's review prompt screen. HelpshiftSession's stand-in configures no
 * review prompt, so it is never shown.
 */
public final class HSReview extends Activity {
}
