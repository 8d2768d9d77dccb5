/*
 * Lists job offers with company, title, description and image, and loads more as the user scrolls
 * near the end. The constructor hooks a scroll listener to the given RecyclerView. That listener
 * calls the registered OnLoadMoreListener and then stays quiet until setLoaded. Null entries in
 * the caller's list show a spinner row. Tapping a job card checks the stored user type. A "free"
 * or "paid" user goes to JobDetailActivity; anyone else sees a login message and goes to
 * SignUpActivity. Both intents carry the job id.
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

import com.welrenex.baarapp.BaaraApplication;
import com.welrenex.baarapp.JobDetailActivity;
import com.welrenex.baarapp.R;
import com.welrenex.baarapp.SignUpActivity;
import com.welrenex.baarapp.bean.JobListBean;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.interfaceimpl.OnLoadMoreListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class JobListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<JobListBean> jobListBeanArrayList;

    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * How close, in rows, the last visible row must come to the end before another page is
     * requested.
     */
    private int visibleThreshold = 5;
    private int totalItemCount, lastVisibleItem;
    /**
     * Set when a page is requested and cleared only by setLoaded, so repeated scroll events near
     * the end fire one request.
     */
    private boolean isLoading;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public JobListRecyclerViewAdapter(Context context, ArrayList<JobListBean> jobListArray, RecyclerView jobListRecyclerView) {
        this.context = context;
        this.jobListBeanArrayList = jobListArray;

        // The RecyclerView must already have a LinearLayoutManager. It is cast here and queried on
        // every scroll event.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) jobListRecyclerView.getLayoutManager();

        jobListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 30 jobs and last visible position 25, 30 <= 25 + 5 holds and a
                // load starts; at 24, 30 <= 29 fails. The flag is set even with no listener
                // registered, so requests resume only after setLoaded.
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
        // A null element marks the loading row; any other element is a job.
        return jobListBeanArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_job_list, parent, false);
            holder = new JobViewHolder(view);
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
        if (holder instanceof JobViewHolder) {
            JobListBean joblistbean = jobListBeanArrayList.get(position);
            JobViewHolder userViewHolder = (JobViewHolder) holder;

            userViewHolder.comapnyName.setText(joblistbean.getCompany_name());
            userViewHolder.profileName.setText(joblistbean.getJob_title());
            // The description text goes through JobDetailActivity.fromHtml before it is set, not
            // as raw text.
            userViewHolder.profileDescription.setText(JobDetailActivity.fromHtml(joblistbean.getJob_description()));

            // For an empty image URL, any pending Picasso request for this recycled ImageView is
            // cancelled before the placeholder is set. This keeps an image requested for an
            // earlier row out of this one. Non-empty URLs are trimmed before loading.
            if (!joblistbean.getJob_image_url().isEmpty()) {
                Picasso.with(context).load(joblistbean.getJob_image_url().trim()).placeholder(R.drawable.user_placeholder).into(userViewHolder.job_image);
            } else {
                Picasso.with(context).cancelRequest(userViewHolder.job_image);
                userViewHolder.job_image.setImageResource(R.drawable.user_placeholder);
            }

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before the list exists.
        return (jobListBeanArrayList == null) ? 0 : jobListBeanArrayList.size();
    }

    /**
     * Call after the requested page has been added, so that the next scroll near the end can
     * request another.
     */
    public void setLoaded() {
        isLoading = false;
    }

    class JobViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView comapnyName;
        public TextView profileName;
        public TextView profileDescription;
        public CardView cardView;
        public ImageView job_image;

        public JobViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.mainCard);
            comapnyName = (TextView) itemView.findViewById(R.id.companyName);
            profileDescription = (TextView) itemView.findViewById(R.id.profileDescription);
            profileName = (TextView) itemView.findViewById(R.id.profileName);
            job_image = (ImageView) itemView.findViewById(R.id.job_image);
            // Only the card has this listener, so onClick handles just the card's id.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.mainCard:

                    Log.i("log_tag","getAdapterPosition : "+getAdapterPosition());
                    try {
                        // The user type is read from shared preferences at tap time and compared
                        // ignoring case. Only "free" or "paid" opens the detail screen, with
                        // "JobId" and "imageUrl". Any other value calls CM.showToast with the
                        // login string and opens SignUpActivity, passing only "JobId".
                        if (BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "").equalsIgnoreCase("free") || BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "").equalsIgnoreCase("paid")) {
                            Intent intent = new Intent(context, JobDetailActivity.class);
                            intent.putExtra("JobId", jobListBeanArrayList.get(getAdapterPosition()).getId());
                            intent.putExtra("imageUrl", jobListBeanArrayList.get(getAdapterPosition()).getJob_image_url());
                            context.startActivity(intent);
                        } else {
                            CM.showToast(context,context.getResources().getString(R.string.login));
                            Intent intent = new Intent(context, SignUpActivity.class);
                            intent.putExtra("JobId", jobListBeanArrayList.get(getAdapterPosition()).getId());
                            context.startActivity(intent);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.i("log_tag","getAdapterPosition : "+e.getMessage());
                    }
                    break;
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
