/*
 * Stand-in for SearchView of the lapism SearchView library (not served by any registry), written from
 * its callers EditWineSearchActivity and the search suggestion adapters: a search bar (menu arrow,
 * text field, optional voice button) over a list of suggestions.
 */
package com.lapism.searchview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The search is open while its text field has the focus. Typing reports each change to the
 * OnQueryTextListener and filters the adapter; the keyboard's search key submits the text.
 */
public class SearchView extends LinearLayout {

    public interface OnQueryTextListener {

        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnMenuClickListener {

        void onMenuClick();
    }

    /** Request code of the speech recognizer started by the voice button. */
    public static final int SPEECH_REQUEST_CODE = 4000;

    private static int iconColor = Color.argb(138, 0, 0, 0);
    private static int textColor = Color.argb(222, 0, 0, 0);
    private static int textHighlightColor = Color.rgb(0x8c, 0x1c, 0x2f);

    private final EditText editText;
    private final ImageView voiceImageView;
    private final RecyclerView suggestionsView;
    private SearchAdapter adapter;
    private OnQueryTextListener onQueryTextListener;
    private OnMenuClickListener onMenuClickListener;
    private boolean searchOpen;
    private boolean voice;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int iconSize = (int) (48 * density);
        int iconPadding = (int) (12 * density);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);

        ImageView menuImageView = new ImageView(context);
        menuImageView.setImageResource(android.R.drawable.ic_menu_revert);
        menuImageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        menuImageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        menuImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wasOpen = searchOpen;
                if (onMenuClickListener != null) {
                    onMenuClickListener.onMenuClick();
                }
                if (wasOpen) {
                    close(true);
                }
            }
        });
        bar.addView(menuImageView, new LayoutParams(iconSize, iconSize));

        editText = new EditText(context);
        // The text field keeps the id that the library's layout gives it, so hosts can find it.
        int inputId = getResources().getIdentifier("editText_input", "id", context.getPackageName());
        if (inputId != 0) {
            editText.setId(inputId);
        }
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setTextColor(textColor);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    open(true);
                } else {
                    close(true);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter instanceof Filterable) {
                    ((Filterable) adapter).getFilter().filter(s);
                }
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enterPressed = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enterPressed) {
                    return false;
                }
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextSubmit(editText.getText().toString());
                }
                return true;
            }
        });
        bar.addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        voiceImageView = new ImageView(context);
        voiceImageView.setImageResource(android.R.drawable.ic_btn_speak_now);
        voiceImageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        voiceImageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        voiceImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
            }
        });
        bar.addView(voiceImageView, new LayoutParams(iconSize, iconSize));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        suggestionsView = new RecyclerView(context);
        suggestionsView.setLayoutManager(new LinearLayoutManager(context));
        suggestionsView.setBackgroundColor(Color.WHITE);
        suggestionsView.setVisibility(GONE);
        addView(suggestionsView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVoice(true);
    }

    public static int getIconColor() {
        return iconColor;
    }

    public static int getTextColor() {
        return textColor;
    }

    public static int getTextHighlightColor() {
        return textHighlightColor;
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    /** The suggestion list's adapter; null shows no suggestions. */
    public void setAdapter(SearchAdapter adapter) {
        this.adapter = adapter;
        suggestionsView.setAdapter(adapter);
        if (adapter == null) {
            hideSuggestions();
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        onMenuClickListener = listener;
    }

    /** Whether the voice button shows (it does when a speech recognizer is there to start). */
    public void setVoice(boolean voice) {
        this.voice = voice;
        voiceImageView.setVisibility(voice && isVoiceAvailable() ? VISIBLE : GONE);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /** Opens the search: focus on the text field, keyboard and suggestions shown. */
    public void open(boolean animate) {
        // This stub ignores the animate argument and opens at once; the library animates the
        // opening when animate is true.
        searchOpen = true;
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
        showSuggestions();
    }

    /** Closes the search: suggestions and keyboard hidden, focus taken off the text field. */
    public void close(boolean animate) {
        // As in open, animate is ignored and the search closes at once, where the library animates
        // the closing when it is true.
        searchOpen = false;
        hideSuggestions();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (editText.hasFocus()) {
            editText.clearFocus();
        }
    }

    /** Shows the suggestion list if there is an adapter with rows. */
    public void showSuggestions() {
        if (adapter != null && adapter.getItemCount() > 0) {
            suggestionsView.setVisibility(VISIBLE);
        }
    }

    public void hideSuggestions() {
        suggestionsView.setVisibility(GONE);
    }

    private boolean isVoiceAvailable() {
        return !getContext().getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    private void startVoiceSearch() {
        if (voice && getContext() instanceof Activity) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            try {
                ((Activity) getContext()).startActivityForResult(intent, SPEECH_REQUEST_CODE);
            } catch (ActivityNotFoundException ignored) {
                setVoice(false);
            }
        }
    }
}
