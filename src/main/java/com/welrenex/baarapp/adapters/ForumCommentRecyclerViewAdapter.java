/*
 * Lists forum comments and asks for more of them as the user scrolls near the end. The constructor
 * attaches a scroll listener to the given RecyclerView. That listener calls the registered
 * OnLoadMoreListener and then blocks further requests until setLoaded is called. A null entry in
 * the list stands for a loading row, which gets a spinner layout. Real entries get a card with the
 * user's name, the topic text and a profile photo loaded by Picasso. The list is read live from
 * the caller's reference, so the caller's changes appear once it notifies the adapter.
 */
package com.welrenex.baarapp.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrenex.baarapp.R;
import com.welrenex.baarapp.bean.ForumCommentBean;
import com.welrenex.baarapp.interfaceimpl.OnLoadMoreListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ForumCommentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<ForumCommentBean> forumCommentList;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * How close, in rows, the last visible row must come to the end of the list before another
     * page is requested.
     */
    private int visibleThreshold = 5;
    private int totalItemCount, lastVisibleItem;
    /**
     * Set when a load is triggered and cleared only by setLoaded, so one approach to the end fires
     * one request.
     */
    private boolean isLoading;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * The RecyclerView must already have a LinearLayoutManager. It is cast here and queried in
     * every scroll callback.
     */
    public ForumCommentRecyclerViewAdapter(Context context, ArrayList<ForumCommentBean> forumCommentList, RecyclerView forum_recyclerview) {

        this.context = context;
        this.forumCommentList = forumCommentList;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) forum_recyclerview.getLayoutManager();

        forum_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and last visible position 15, 20 <= 15 + 5 holds and a
                // load starts; at position 14, 20 <= 19 fails. isLoading is set even when no
                // listener is registered, so nothing fires again until setLoaded.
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

    @Override
    public int getItemViewType(int position) {
        // A null element marks the loading row; any other element is a real comment.
        return forumCommentList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_forum_comment, parent, false);
            holder = new ForumCommentViewHolder(view);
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
        if (holder instanceof ForumCommentViewHolder) {

            ForumCommentBean forumBean = forumCommentList.get(position);
            ForumCommentViewHolder forumCommentViewHolder = (ForumCommentViewHolder) holder;

            forumCommentViewHolder.companyName.setText(forumBean.getUser_name());
            // Hidden on every bind, so this layout's second text line never shows for comments.
            forumCommentViewHolder.profileName.setVisibility(View.GONE);
            forumCommentViewHolder.profileDescription.setText(forumBean.getForum_topic());

            // For an empty URL, any Picasso request still pending for this recycled ImageView is
            // cancelled before the placeholder is set. This stops an image requested for an
            // earlier row from arriving later and replacing it. Non-empty URLs are trimmed before
            // loading.
            if (!forumBean.getUser_profile_photo().isEmpty()) {
                Picasso.with(context).load(forumBean.getUser_profile_photo().trim()).placeholder(R.drawable.user_placeholder).into(forumCommentViewHolder.user_image);
            } else {
                Picasso.with(context).cancelRequest(forumCommentViewHolder.user_image);
                forumCommentViewHolder.user_image.setImageResource(R.drawable.user_placeholder);
            }

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return forumCommentList.size();
    }

    /**
     * Call once the requested page has been added, so that the scroll listener may request the
     * next one.
     */
    public void setLoaded() {
        isLoading = false;
    }

    class ForumCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView user_image;
        TextView companyName;
        TextView profileName;
        TextView profileDescription;
        CardView mainCard;

        public ForumCommentViewHolder(View itemView) {
            super(itemView);

            mainCard = (CardView) itemView.findViewById(R.id.mainCard);
            user_image = (ImageView) itemView.findViewById(R.id.user_image);
            companyName = (TextView) itemView.findViewById(R.id.companyName);
            profileName = (TextView) itemView.findViewById(R.id.profileName);
            profileDescription = (TextView) itemView.findViewById(R.id.profileDescription);

            mainCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
