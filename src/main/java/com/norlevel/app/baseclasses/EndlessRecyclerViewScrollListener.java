package com.norlevel.app.baseclasses;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A implementation of the {@link RecyclerView.OnScrollListener} to listen for
 * reaching the end of scrollable content. Works with a {@link LinearLayoutManager}.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    public boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    LinearLayoutManager mLayoutManager;
    int LastVisibleItemPosition = -1;
    int CurrentlastVisibleItemPosition =0;

    /**
     * startAfter sets both the starting index and the current page, so the first onLoadMore
     * receives startAfter + 1. loading starts true, so nothing loads until it is cleared.
     */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, int visibleThreshold, int startAfter) {
        this.visibleThreshold = visibleThreshold;
        this.startingPageIndex = startAfter;
        this.currentPage = startAfter;
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        CurrentlastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int visibleItemCount = view.getChildCount();

        int totalItemCount = mLayoutManager.getItemCount();

        //This block iterates over every item of the grid. It figures out the last visible item of
        // the grid and calls OnVisitItem to allow the implementor to do something after every scroll



        if(CurrentlastVisibleItemPosition > LastVisibleItemPosition)
        {
            // Visits each newly revealed position once. For example, last seen 4 and now 7 calls
            // onVisitItem for 5, 6 and 7. Scrolling back visits nothing.
            for(int i = LastVisibleItemPosition + 1 ; i <= CurrentlastVisibleItemPosition; i++)
            {
                onVisitItem(view, i);
            }
        }

        //This block allows the implementer to load more items when the last visible item
        // on the grid is about to get loaded.


        if (!loading && CurrentlastVisibleItemPosition + 1 + visibleThreshold >= totalItemCount) {

            currentPage++;
            loading = true; // we have started to load from server which is asynchronous call. So set it immediately to true.

            // If onLoadMore returns false, loading clears so a later scroll can try again. If it
            // returns true, loads stay blocked until the public flag is reset.
            loading = onLoadMore(view, currentPage, totalItemCount);
        }
        // Stored after both blocks so the next call visits only positions beyond this one.
        LastVisibleItemPosition = CurrentlastVisibleItemPosition;

    }


    public abstract boolean onLoadMore(RecyclerView view, int page, int totalItemsCount);
    public abstract boolean onVisitItem(RecyclerView view, int position);

}
