/*
 * Lets the user type a search term, tap a suggested word or reuse a past search, then opens
 * SearchResultActivity for the chosen term. Suggested words come from one request made at
 * creation; they collect in mList and are drawn after MSG_SEARCH_WORD. Past searches live in
 * preferences as one string joined by "%", newest first, which putToHistory, removeHistory and
 * getFromHistory read and rewrite. getSearchHistory redraws that list on every resume and after
 * changes, including changes SearchHistoryAdapter makes through the public methods.
 */
package com.syvetix.app.ui.article_135;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvetix.app.R;
import com.syvetix.app.http.HttpHandler;
import com.syvetix.app.http.HttpRequester;
import com.syvetix.app.http.response.SearchWordResp;
import com.syvetix.app.ui.base.BaseActivity;
import com.syvetix.app.util.PreferencesUtil;
import com.syvetix.app.util.UserUtil;
import com.syvetix.app.view.NoScrollGridView;
import com.syvetix.app.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SearchActivity extends BaseActivity {

    /**
     * Preference key for the joined history string.
     */
    private static final String PREF_SEARCH_HISTORY = "search_history";

    private static final int MSG_SEARCH_WORD = 1;

    @BindView(R.id.rlTop)
    RelativeLayout rlTop;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.tvSearchWord)
    TextView tvSearchWord;
    @BindView(R.id.gvSearchWord)
    NoScrollGridView gvSearchWord;
    @BindView(R.id.tvSearchHistory)
    TextView tvSearchHistory;
    @BindView(R.id.tvClearSearchHistory)
    TextView tvClearSearchHistory;
    @BindView(R.id.llSearchHistory)
    LinearLayout llSearchHistory;
    @BindView(R.id.lvSearchHistory)
    NoScrollListView lvSearchHistory;

    private List<SearchWordResp.Data> mList;
    private SearchWordAdapter searchWordAdapter;
    private SearchHistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
    }

    private void init() {
        mList = new ArrayList<>();
        // The word adapter starts empty. Words arrive later through updateSearchWordUi.
        searchWordAdapter = new SearchWordAdapter(this, null);
        gvSearchWord.setAdapter(searchWordAdapter);

        getSearchWord();

        etSearch.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // The search action, an unspecified action, a null action and the Enter key all count
            // as submitting. Returning false leaves the editor's default handling in place.
            if (actionId == EditorInfo.IME_NULL
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // An empty term is still written, but getFromHistory skips empty pieces, so it
                // never shows in the list.
                putToHistory(etSearch.getText().toString());
                SearchResultActivity.toSearchResultActivity(SearchActivity.this, etSearch.getText().toString());
            }
            return false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reread on every resume, so terms saved before opening the results screen show
        // when the user comes back.
        getSearchHistory();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEARCH_WORD:
                updateSearchWordUi();
                break;
            default:
                break;
        }
    }

    private void getSearchWord() {
        // Asks for the first page of 20 suggested words.
        HttpRequester.getRequester().searchWord("https://www.content-platform.example/Iosdroid/lists/SearchWord",
                UserUtil.getTokenHead(), 1, 1, 20).enqueue(new HttpHandler<SearchWordResp>() {
            @Override
            public void onSuccess(Call<SearchWordResp> call, @NonNull SearchWordResp response) {
                super.onSuccess(call, response);
                if (response != null && response.content != null && response.content.datalist != null) {
                    // Words are appended, not replaced, into the list the word adapter is later
                    // given.
                    mList.addAll(response.content.datalist);
                    sendMessage(MSG_SEARCH_WORD);
                }
            }
        });
    }

    public void getSearchHistory() {
        List<String> historyWords = getFromHistory();
        // The history block is hidden when nothing is stored or the stored string holds no
        // non-empty term.
        if (historyWords != null && historyWords.size() > 0) {
            llSearchHistory.setVisibility(View.VISIBLE);
        } else {
            llSearchHistory.setVisibility(View.GONE);
        }
        // The first call creates the history adapter. Later calls hand it the freshly parsed list.
        if (historyAdapter == null) {
            historyAdapter = new SearchHistoryAdapter(this, historyWords);
            lvSearchHistory.setAdapter(historyAdapter);
        } else {
            historyAdapter.notifyDataSetChanged(historyWords);
        }
    }

    private void updateSearchWordUi() {
        searchWordAdapter.notifyDataSetChanged(mList);
    }

    @OnClick({R.id.tvCancel, R.id.tvClearSearchHistory})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                finish();
                break;
            case R.id.tvClearSearchHistory:
                // Writes null as the history, then redraws the list from whatever is now stored.
                PreferencesUtil.putString(PREF_SEARCH_HISTORY, null);
                getSearchHistory();
                break;
        }
    }

    // History is stored as one string, newest first, separated by "%"
    public void putToHistory(String text) {
        List<String> historyWords = getFromHistory();
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        if (historyWords != null) {
            // A term already present is removed first so it appears once, at the front. For
            // example, stored "b%a" with text "a" becomes "a%b".
            if (historyWords.contains(text)) {
                historyWords.remove(text);
            }
            for (String s : historyWords) {
                sb.append("%");
                sb.append(s);
            }
        }
        PreferencesUtil.putString(PREF_SEARCH_HISTORY, sb.toString());
    }

    public void removeHistory(String text) {
        List<String> historyWords = getFromHistory();
        StringBuilder sb = new StringBuilder();
        if (historyWords != null) {
            if (historyWords.contains(text)) {
                historyWords.remove(text);
            }
            // Joins the remaining terms with "%" between them and none at the ends. Removing the
            // only term stores an empty string.
            for (int i = 0; i < historyWords.size(); i++) {
                if (i > 0) {
                    sb.append("%");
                }
                sb.append(historyWords.get(i));
            }
        }
        PreferencesUtil.putString(PREF_SEARCH_HISTORY, sb.toString());
    }

    private List<String> getFromHistory() {
        String history = PreferencesUtil.getString(PREF_SEARCH_HISTORY);
        List<String> historyWords = null;
        // Splitting an empty or doubled separator yields empty pieces, which are skipped. The
        // method returns null only when nothing is stored, and otherwise a new list that callers
        // may change.
        if (history != null) {
            String[] hists = history.split("%");
            historyWords = new ArrayList<>();
            for (String hist : hists) {
                if (!hist.equals("")) {
                    historyWords.add(hist);
                }
            }
        }
        return historyWords;
    }
}
