/*
 * Reuses KeywordAdapter's one-line rows for saved court searches, changing only how each item
 * becomes text.
 */
package cn.melrerix.app.adapter;

import android.content.Context;

import cn.melrerix.app.model.ViewModel.SearchCourtHistoryViewModel;

/**
 * The saved court searches, one text row each (SearchCourtHistoryViewModel.toFormatString()).
 */
public class SearchHistoryAdapter extends KeywordAdapter<SearchCourtHistoryViewModel> {

    public SearchHistoryAdapter(Context context) {
        super(context);
    }

    /**
     * Unlike the base String.valueOf, a null item in data throws here.
     */
    @Override
    protected String textOf(SearchCourtHistoryViewModel item) {
        return item.toFormatString();
    }
}
