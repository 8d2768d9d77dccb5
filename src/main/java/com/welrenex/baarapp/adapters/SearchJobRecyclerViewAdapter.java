/*
 * Shows paged job search results as cards, with a spinner row while the next page loads. The
 * constructor attaches a scroll listener to the given RecyclerView. When the last visible row
 * comes within visibleThreshold of the end and no load is pending, the listener calls the
 * OnLoadMoreListener and sets isLoading. A null entry in the list is turned by getItemViewType
 * into a loading row. The caller must call setLoaded once a requested page has been handled, or no
 * further page is requested. Card taps check USER_TYPE and open SignUpActivity or
 * JobDetailActivity with the job id and jobType.
 */
package com.welrenex.baarapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.welrenex.baarapp.bean.SearchJobBean;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.welrenex.baarapp.interfaceimpl.OnLoadMoreListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchJobRecyclerViewAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: a real job entry, or a null entry shown as a progress bar.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    Context context;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * True from a load-more trigger until setLoaded runs, which stops every scroll event in
     * between from firing again.
     */
    private boolean isLoading;
    /**
     * How many rows from the end loading starts.
     */
    private int visibleThreshold = 5;
    /**
     * Refreshed on each scroll event and used only for the threshold test.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Passed unchanged to JobDetailActivity under the JobType key.
     */
    private String jobType;
    private ArrayList<SearchJobBean> jobList;


    public SearchJobRecyclerViewAdapter(Context context, final ArrayList<SearchJobBean> jobList, RecyclerView searchJobListRecyclerView,String jobType) {
        this.jobList = jobList;
        this.context = context;
        this.jobType = jobType;

        // The RecyclerView must already have a LinearLayoutManager set when this adapter is built,
        // because the cast happens here and the listener keeps this reference.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) searchJobListRecyclerView.getLayoutManager();
        // Requests the next page once the user scrolls near the end of the list
        searchJobListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows and row 15 the last visible, 20 <= 15 + 5 holds and a load
                // fires; with row 14 last visible, 20 <= 19 fails and nothing happens.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so a scroll near the end before
                    // setOnLoadMoreListener uses up the trigger until setLoaded runs.
                    isLoading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, and any non-null bean is a job card.
        return jobList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two above, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.cardview_job_list, parent, false);
            viewHolder = new JobViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_loading_item, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of both kinds arrive here, so instanceof picks the binding; the loading row only
        // needs its spinner set to indeterminate.
        if (holder instanceof JobViewHolder) {
            SearchJobBean jobListBean = jobList.get(position);
            JobViewHolder userViewHolder = (JobViewHolder) holder;
            userViewHolder.comapnyName.setText(jobListBean.getCompany_name());
            userViewHolder.profileName.setText(jobListBean.getJob_title());
            userViewHolder.profileDescription.setText(JobDetailActivity.fromHtml(jobListBean.getJob_description()));
            if (!jobListBean.getJob_image_url().isEmpty()) {
                Picasso.with(context)
                        .load(jobListBean.getJob_image_url().trim())
                        .placeholder(R.drawable.job_default_icon)
                        .into(userViewHolder.job_image);
            } else {
                // Cancel any load still pending from this recycled holder's previous row, so it
                // cannot replace the default icon.
                Picasso.with(context).cancelRequest(userViewHolder.job_image);
                userViewHolder.job_image.setImageResource(R.drawable.job_default_icon);
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return jobList == null ? 0 : jobList.size();
    }


    /**
     * Call after the requested page has been handled; until then the scroll listener will not
     * request another page.
     */
    public void setLoaded() {
        isLoading = false;
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }


    class JobViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView comapnyName, profileDescription, profileName;
        public CardView cardView;
        public ImageView job_image;

        public JobViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            comapnyName = (TextView) itemView.findViewById(R.id.tv_company_name);
            profileDescription = (TextView) itemView.findViewById(R.id.tv_job_description);
            profileName = (TextView) itemView.findViewById(R.id.tv_job_title);
            job_image = (ImageView) itemView.findViewById(R.id.job_image);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cv:
                    // Users without a free or paid account are sent to sign up first
                    if (!BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "").equalsIgnoreCase("free") &&
                            !BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "").equalsIgnoreCase("paid")) {
                        CM.showToast(context, context.getResources().getString(R.string.session_expired));
                        Intent intent = new Intent(context, SignUpActivity.class);
                        intent.putExtra("JobId", jobList.get(getAdapterPosition()).getId());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, JobDetailActivity.class);
                        intent.putExtra("JobId", jobList.get(getAdapterPosition()).getId());
                        // This path sends jobType, where the saved/applied adapter sends the image
                        // URL.
                        intent.putExtra("JobType", jobType);
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }

}
