/*
 * Shows forum topics with user name, post count, creation time, topic text and profile photo, and
 * loads more topics as the user scrolls. A scroll listener attached in the constructor calls the
 * registered OnLoadMoreListener when the end comes near. It then waits for setLoaded before asking
 * again. Null entries in the caller's list become loading rows with a spinner. Tapping a topic
 * card opens ForumTopicCommentListActivity with that topic's category id and id.
 */
package com.welrenex.baarapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrenex.baarapp.ForumTopicCommentListActivity;
import com.welrenex.baarapp.R;
import com.welrenex.baarapp.bean.ForumBean;
import com.welrenex.baarapp.interfaceimpl.OnLoadMoreListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ForumRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<ForumBean> forumList;
    Context context;
    /**
     * True from the moment a load is requested until setLoaded is called; while true, scrolling
     * requests nothing.
     */
    private boolean isLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    private int totalItemCount, lastVisibleItem;
    /**
     * How close, in rows, the last visible row must come to the end of the list before another
     * page is requested.
     */
    private int visibleThreshold = 5;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public ForumRecyclerViewAdapter(Context context, ArrayList<ForumBean> forumList, RecyclerView forum_recyclerview) {
        this.forumList = forumList;
        this.context = context;

        // The RecyclerView must already have a LinearLayoutManager. It is cast here and used on
        // every scroll event.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) forum_recyclerview.getLayoutManager();

        forum_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 10 items, last visible position 4 gives 10 <= 9, so nothing
                // happens; position 5 gives 10 <= 10, so a load starts. The flag is set even
                // without a listener, so only setLoaded re-arms the check.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Call after the requested page has been added, so that the next scroll near the end can
     * request another.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is shown as the loading row; any other element is a topic row.
        return forumList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_forum, parent, false);
            holder = new ForumHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_loading, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, which matches the two layouts onCreateViewHolder
        // inflates.
        if (holder instanceof ForumHolder) {
            ForumBean forumlistbean = forumList.get(position);
            final ForumHolder forumHolder = (ForumHolder) holder;
            forumHolder.userName.setText(forumlistbean.getUser_name());
            forumHolder.postNumbers.setText(forumlistbean.getSub_total());
            forumHolder.postTime.setText(forumlistbean.getCreate_date());
            forumHolder.forumQuestion.setText(forumlistbean.getForum_topic());

            Log.i("log_tag", "forum cat_id : " + forumlistbean.getCat_id() + " :: forum id : " + forumlistbean.getId());

            // For an empty URL, any pending Picasso request for this recycled ImageView is
            // cancelled before the placeholder is set. This keeps an image requested for an
            // earlier row out of this one. Non-empty URLs are trimmed before loading.
            if (!forumlistbean.getUser_profile_photo().isEmpty()) {
                Picasso.with(context).load(forumlistbean.getUser_profile_photo().trim()).placeholder(R.drawable.user_placeholder).into(forumHolder.user_image);
            } else {
                Picasso.with(context).cancelRequest(forumHolder.user_image);
                forumHolder.user_image.setImageResource(R.drawable.user_placeholder);
            }

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before the list exists.
        return (forumList == null) ? 0 : forumList.size();
    }

    class ForumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView user_image;
        TextView userName;
        TextView postNumbers;
        TextView postTime;
        TextView forumQuestion;
        CardView mainCard;

        public ForumHolder(View itemView) {
            super(itemView);

            mainCard = (CardView) itemView.findViewById(R.id.mainCard);
            user_image = (ImageView) itemView.findViewById(R.id.user_image);
            userName = (TextView) itemView.findViewById(R.id.userName);
            postNumbers = (TextView) itemView.findViewById(R.id.postNumbers);
            postTime = (TextView) itemView.findViewById(R.id.postTime);
            forumQuestion = (TextView) itemView.findViewById(R.id.forumQuestion);

            mainCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row is looked up at its current adapter position, and its category id and id are
            // passed as "cat_id" and "parent_id". Any exception from the lookup or the launch is
            // caught and ignored. An example is a position of -1 while the row is being removed,
            // so such a tap does nothing.
            try {
                switch (v.getId()) {
                    case R.id.mainCard:
                        Intent it = new Intent(context, ForumTopicCommentListActivity.class);

                        it.putExtra("cat_id", forumList.get(getAdapterPosition()).getCat_id());
                        it.putExtra("parent_id", forumList.get(getAdapterPosition()).getId());
                        context.startActivity(it);
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds the spinner shown for null list entries.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
