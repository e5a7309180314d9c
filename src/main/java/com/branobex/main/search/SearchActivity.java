/*
 * A search screen with a text field and one action button that switches between searching and
 * clearing. It starts with a fragment of popular tags in the container. A search with at least two
 * characters replaces the container with a result fragment that carries the word, and the button
 * switches to clear mode. A tag click or a "keyword" intent extra fills the field and runs the
 * same search.
 */
package com.branobex.main.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branobex.R;
import com.branobex.util.IntentUtil;
import com.branobex.util.MessageUtil;

import me.gujun.android.taggroup.TagGroup;

public class SearchActivity extends AppCompatActivity {
    /**
     * In the action field, true means the button runs a search and false means it clears the
     * input.
     */
    private static final boolean ACTION_SEARCH = true;
    private static final boolean ACTION_DELETE = false;
    private boolean action = ACTION_SEARCH;

    private EditText mInputText;
    private SearchInitFragment mSearchInitFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_search);
        findViewById(R.id.titleUnderlineView).setVisibility(View.INVISIBLE);

        mInputText = (EditText) findViewById(R.id.txt_input);
        // Returning false leaves the editor's default action handling in place after the search is
        // started.
        mInputText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) requestSearch();
            return false;
        });
        // onTextChanged gets count 0 when the change inserted no characters, as with a backspace
        // or setText(""). The button then returns to search mode, so editing after a search asks
        // for a new one.
        mInputText.addTextChangedListener(new KeyWordLengthListener(this));
        actionToggle(ACTION_SEARCH);

        findViewById(R.id.btnSearchAction).setOnClickListener(v -> {
            if (action == ACTION_SEARCH) {
                // requestSearch switches to clear mode only when the search is made.
                requestSearch();
            } else {
                // setText("") also reaches the watcher with count 0. The explicit toggle below
                // sets the same search mode.
                mInputText.setText("");
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(mInputText, 0);
                actionToggle(ACTION_SEARCH);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnSideMenu).setOnClickListener(v -> IntentUtil.goMenuSide(this));
        // The tag fragment goes in first, so a keyword from the intent then replaces it with
        // results.
        replaceFragment(0, null);

        String keyword = getIntent().getStringExtra("keyword");
        if (keyword != null) {
            mInputText.setText(keyword);
            requestSearch();
        }
    }

    private void actionToggle(boolean isSearch) {
        ImageButton iBtn = (ImageButton) findViewById(R.id.btnSearchAction);
        if (isSearch) iBtn.setImageResource(R.drawable.search_icon);
        else iBtn.setImageResource(R.drawable.search_cancle_icon);
        action = isSearch;
    }

    private void requestSearch() {
        String word = mInputText.getText().toString();
        // The minimum length is two characters. For example, "a" shows a toast and puts focus back
        // in the field, while "ab" goes on to search. Making the field focusable in touch mode
        // lets requestFocus take effect.
        if (word.length() < 2) {
            MessageUtil.showToast(this, getString(R.string.search_length_error));
            mInputText.setFocusableInTouchMode(true);
            mInputText.requestFocus();
        } else {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
            replaceFragment(1, word);
            actionToggle(ACTION_DELETE);
        }
    }

    /**
     * Type 0 shows the popular-tags fragment and type 1 shows results for word. Any other type
     * does nothing.
     */
    private void replaceFragment(int type, String word) {
        if (type == 0) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (mSearchInitFragment == null) mSearchInitFragment = new SearchInitFragment();
            // The listener is set again on each call, so a reused fragment still forwards tag
            // clicks here.
            mSearchInitFragment.setTagClickListener(mTagClickListener);
            transaction.replace(R.id.container, mSearchInitFragment);
            transaction.commit();
        } else if (type == 1) {
            // A newly built fragment is not added yet, so the word goes into its "search_word"
            // argument, which it reads in onAttach.
            SearchResultOutlineFragment srof = new SearchResultOutlineFragment();
            if (srof.isAdded())
                srof.requestSearch(word);
            else {
                Bundle arg = new Bundle();
                arg.putString("search_word", word);
                srof.setArguments(arg);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, srof);
                transaction.commit();
            }
        }
    }

    /**
     * A tag click writes the tag into the field, moves the caret after it and runs requestSearch.
     * The two-character check therefore still applies to tags.
     */
    private final TagGroup.OnTagClickListener mTagClickListener = new TagGroup.OnTagClickListener() {
        @Override
        public void onTagClick(String tag) {
            if (mInputText != null) {
                mInputText.setText(tag);
                mInputText.setSelection(tag.length());
                requestSearch();
            }
        }
    };

    class KeyWordLengthListener implements TextWatcher {
        private final SearchActivity activity;

        KeyWordLengthListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count == 0) activity.actionToggle(ACTION_SEARCH);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
