package com.soltator.checkout;

/**
 * One row of a single-choice list (RadioItemAdapter): its title, the details below it and whether
 * it is the chosen one.
 */
final class OptionItem {

    CharSequence title;
    CharSequence details;
    boolean checked;
}
