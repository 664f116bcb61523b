/*
 * Retained list fragment that shows a category's threads inside ActivityOpenCategory and loads
 * more pages on demand. The host supplies the parser and category in onActivityCreated, and the
 * first batch through setThreads. Separate listener classes that hold this fragment handle
 * scrolling and the footer's load-more and go-top buttons. loadMore asks for the page after
 * currentPage, sized like the first batch, and hands the response to ThreadPageLoadCallback.
 */
package com.syvetor.ezforum;

import android.app.Activity;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.ezforum.adapter.ThreadAdapter;
import com.syvetor.ezforum.parser.ForumParser;
import com.syvetor.ezforum.parser.PageParser;
import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

public class FragmentThread extends ListFragment {
    Future<Response<String>> loadingRequest;
    private ForumDatabaseHelper dbHelper;
    ListView listView;
    ThreadAdapter threadAdapter;
    ArrayList<ItemThread> threads;
    private ItemCategory category;
    PageParser page;
    ForumParser parser;
    View footer;
    ActivityOpenCategory host;
    private TextView goTopButton;
    TextView loadMoreButton;
    LinearLayout footerButtons;
    ProgressBar loadMoreProgress;
    /**
     * 1-based index of the last page shown; loadMore requests currentPage + 1 but does not change
     * this value itself.
     */
    int currentPage = 1;
    /**
     * Threads per page used in load-more URLs; replaced by the size of the list given to
     * setThreads.
     */
    private int pageSize = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new ForumDatabaseHelper(getActivity().getApplicationContext());
        // Keeps fields such as threads and currentPage across configuration changes, while
        // onCreateView rebuilds the widgets.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Copied from the host, so the host must set parser and category before this lifecycle
        // step.
        parser = host.parser;
        category = host.category;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_thread, container, false);
        listView = (ListView) v.findViewById(R.id.listview);
        footer = v.findViewById(R.id.footer);
        goTopButton = (TextView) v.findViewById(R.id.gotop);
        loadMoreButton = (TextView) v.findViewById(R.id.loadmore);
        loadMoreProgress = (ProgressBar) v.findViewById(R.id.progressmore);
        footerButtons = (LinearLayout) v.findViewById(R.id.footer_buttons);
        listView.setOnItemClickListener(new ThreadListItemClickListener(this));
        registerForContextMenu(listView);
        listView.setOnScrollListener(new ThreadScrollListener(this));
        loadMoreButton.setOnClickListener(new ThreadLoadMoreClickListener(this));
        goTopButton.setOnClickListener(new ThreadScrollToTopListener(this));
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = (ActivityOpenCategory) activity;
    }

    /**
     * Needs listView, so it must follow onCreateView. Passing 20 threads sets pageSize to 20, and
     * the next loadMore asks for page 2 with 20 per page; an empty list sets pageSize to 0.
     */
    public void setThreads(ArrayList<ItemThread> threads) {
        this.threads = threads;
        pageSize = this.threads.size();
        threadAdapter = new ThreadAdapter(getActivity(), R.layout.list_thread_item, this.threads);
        listView.setAdapter(threadAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.closeDatabase();
        dbHelper.close();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the footer buttons and shows the spinner before sending; this method never switches
     * them back.
     */
    public void loadMore() {
        loadMoreProgress.setVisibility(View.VISIBLE);
        footerButtons.setVisibility(View.GONE);
        String url = parser.buildForumPageUrlBySize(category.getId(), currentPage + 1,
                pageSize);
        AppUtils.doNothing("FragmentThread loadmore url = " + url);
        // The request carries a fixed desktop Firefox user-agent and is bound to this fragment
        // through Ion.with(this). Its future is kept in loadingRequest.
        loadingRequest = Ion.with(this).load(url).userAgent(
                "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0").asString().withResponse()
                .setCallback(new ThreadPageLoadCallback(this));
    }
}
