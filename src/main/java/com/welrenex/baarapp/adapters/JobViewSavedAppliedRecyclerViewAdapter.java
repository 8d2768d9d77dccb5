/*
 * Shows a list of job entries as cards and opens a follow-up screen when a card is tapped.
 * onCreateViewHolder inflates the card layout. onBindViewHolder fills the company, title,
 * description and image from the JobListBean at that position. The holder's click handler reads
 * the same list again through getAdapterPosition. On a tap, the stored USER_TYPE preference
 * decides between SignUpActivity and JobDetailActivity, and the job id is sent with either intent.
 */
package com.welrenex.baarapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrenex.baarapp.BaaraApplication;
import com.welrenex.baarapp.JobDetailActivity;
import com.welrenex.baarapp.R;
import com.welrenex.baarapp.SignUpActivity;
import com.welrenex.baarapp.bean.JobListBean;
import com.welrenex.baarapp.common.CM;
import com.welrenex.baarapp.common.CV;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class JobViewSavedAppliedRecyclerViewAdapter extends RecyclerView.Adapter<JobViewSavedAppliedRecyclerViewAdapter.ViewSavedAppliedViewHolder> {

    Context context;
    /**
     * Held by reference, not copied, and read directly by getItemCount and by every bind and
     * click, so the caller's later edits show once the adapter is notified.
     */
    ArrayList<JobListBean> jobListArray;

    public JobViewSavedAppliedRecyclerViewAdapter(Context context, ArrayList<JobListBean> jobListArray) {
        this.context = context;
        this.jobListArray = jobListArray;
    }

    @Override
    public ViewSavedAppliedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_job_list, parent, false);
        return new ViewSavedAppliedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewSavedAppliedViewHolder holder, int position) {
        // position comes from RecyclerView and indexes the same list whose size getItemCount
        // reports.
        JobListBean jobListBean = jobListArray.get(position);
        holder.comapnyName.setText(jobListBean.getCompany_name());
        holder.profileName.setText(jobListBean.getJob_title());
        holder.profileDescription.setText(JobDetailActivity.fromHtml(jobListBean.getJob_description()));
        // Only a non-empty URL is handed to Picasso, trimmed of surrounding spaces, with the
        // default icon shown while it loads.
        if (!jobListBean.getJob_image_url().isEmpty()) {
            Picasso.with(context)
                    .load(jobListBean.getJob_image_url().trim())
                    .placeholder(R.drawable.job_default_icon)
                    .into(holder.job_image);
        } else {
            // Holders are recycled, so a load still pending from an earlier row could land on this
            // ImageView after the default icon is set; cancelling it first keeps the icon.
            Picasso.with(context).cancelRequest(holder.job_image);
            holder.job_image.setImageResource(R.drawable.job_default_icon);
        }
    }

    @Override
    public int getItemCount() {
        return jobListArray.size();
    }

    public class ViewSavedAppliedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView comapnyName,profileDescription,profileName;
        public CardView cardView;
        public ImageView job_image;
        public ViewSavedAppliedViewHolder(View itemView) {
            super(itemView);
            cardView=(CardView)itemView.findViewById(R.id.cv);
            comapnyName=(TextView)itemView.findViewById(R.id.tv_company_name);
            profileDescription=(TextView)itemView.findViewById(R.id.tv_job_description);
            profileName=(TextView)itemView.findViewById(R.id.tv_job_title);
            job_image = (ImageView)itemView.findViewById(R.id.job_image);
            // Only the card is wired to onClick, so the switch below handles R.id.cv alone.
            cardView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cv:
                    // Users without a free or paid account are sent to sign up first
                    if (!BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "").equalsIgnoreCase("free") && !BaaraApplication.sharedpreferences.getString(CV.USER_TYPE, "").equalsIgnoreCase("paid")  ){
                        CM.showToast(context, context.getResources().getString(R.string.session_expired));
                        Intent intent = new Intent(context, SignUpActivity.class);
                        // The job id is also sent to SignUpActivity, under the same JobId key that
                        // the detail screen receives.
                        intent.putExtra("JobId", jobListArray.get(getAdapterPosition()).getId());
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context, JobDetailActivity.class);
                        intent.putExtra("JobId", jobListArray.get(getAdapterPosition()).getId());
                        // This path forwards the image URL, where the search adapter forwards a
                        // job type instead.
                        intent.putExtra("imageUrl", jobListArray.get(getAdapterPosition()).getJob_image_url());
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }
}
