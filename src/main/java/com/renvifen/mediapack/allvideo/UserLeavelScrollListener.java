/*
 * Pages through the ranking list. When scrolling stops with the last row visible, it loads the
 * next page or shows a toast saying this is the last page.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.AbsListView;
import android.widget.Toast;

/**
 * 滚动分页
 */
class UserLeavelScrollListener implements AbsListView.OnScrollListener {
    final UserLeavelSortActivity activity;

    UserLeavelScrollListener(UserLeavelSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This needs the adapter built for page 0 and a lastPage above 0. With one page (lastPage
        // 0), scrolling never requests more.
        if(activity.adapter != null && (activity.lastPage > 0)){
            if((activity.listView.getLastVisiblePosition() == activity.adapter.getCount() - 1)){
                if(scrollState == SCROLL_STATE_IDLE){
                    if(activity.currentPage == activity.lastPage){
                        AppPrefs.showToast(activity,"当前是最后一页",Toast.LENGTH_SHORT);
                    }else{
                        // The page is incremented before loading, so UserLeavelRankCallback sees a
                        // nonzero currentPage and updates the existing adapter.
                        activity.currentPage++;
                        activity.loadPage(activity.currentPage);
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
