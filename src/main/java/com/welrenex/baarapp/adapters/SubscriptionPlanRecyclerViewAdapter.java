/*
 * Lists subscription plans as cards and starts PaymentGatewaysActivity when a plan's select button
 * is pressed. onBindViewHolder writes each plan's name, duration, price and CFA price, each behind
 * a label. The inner holder reads the adapter's Activity, plan list and jobId directly. The jobId
 * given to the constructor is not displayed; it is forwarded with every selection under the job_id
 * key.
 */
package com.welrenex.baarapp.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrenex.baarapp.PaymentGatewaysActivity;
import com.welrenex.baarapp.R;
import com.welrenex.baarapp.bean.SubscriptionPlanBean;
import com.welrenex.baarapp.common.CM;

import java.util.ArrayList;

public class SubscriptionPlanRecyclerViewAdapter  extends RecyclerView.Adapter<SubscriptionPlanRecyclerViewAdapter.SubscriptionPlanViewHolder> {

    /**
     * An Activity rather than a plain Context, used both for resource strings and to start the
     * payment screen.
     */
    Activity context;
    ArrayList<SubscriptionPlanBean> subscriptionPlanArrayList;
    String jobId;
    public SubscriptionPlanRecyclerViewAdapter(Activity context, ArrayList<SubscriptionPlanBean> subscriptionPlansArray,String jobID) {
        this.context = context;
        this.subscriptionPlanArrayList = subscriptionPlansArray;
        this.jobId = jobID;
    }

    @Override
    public SubscriptionPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_subscription_list, parent, false);
        return new SubscriptionPlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubscriptionPlanViewHolder holder, int position) {
        SubscriptionPlanBean subplanBean = subscriptionPlanArrayList.get(position);
        // Each label comes from string resources and the value is appended directly, for example
        // the pl_name string followed by the plan name.
        holder.planName.setText(context.getResources().getString(R.string.pl_name)+subplanBean.getPlanName());
        holder.planDuration.setText(context.getResources().getString(R.string.pl_duration)+subplanBean.getDuration());
        holder.planPrice.setText(context.getResources().getString(R.string.pl_price)+subplanBean.getPrice());
        // The CFA label is a fixed literal, not a string resource like the three labels above.
        holder.plan_price_cfa.setText("CFA : "+subplanBean.getPrice_cfa());
    }

    @Override
    public int getItemCount() {
        return  subscriptionPlanArrayList.size();
    }

/**
 * Non-static inner class, so onClick can reach the adapter's context, plan list and jobId.
 */
class SubscriptionPlanViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView planName,planDuration,planPrice,plan_price_cfa;
    Button plan_selection_button;

    public SubscriptionPlanViewHolder(View itemView) {
        super(itemView);
        planName=(TextView)itemView.findViewById(R.id.tv_subscription_planName);
        planDuration=(TextView)itemView.findViewById(R.id.tv_subscription_planDuration);
        planPrice=(TextView)itemView.findViewById(R.id.tv_subscription_planPrice);
        plan_price_cfa=(TextView)itemView.findViewById(R.id.tv_subscription_cfa_planPrice);
        plan_selection_button=(Button)itemView.findViewById(R.id.btn_plan_select);
        // Only the select button listens, so a tap on the rest of the card does nothing.
        plan_selection_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_plan_select:
                // The message passed to CM.showToast puts a dollar sign before getPrice; the CFA
                // price is only sent in the intent.
                CM.showToast(context,"Selected Plan : "+ subscriptionPlanArrayList.get(getAdapterPosition()).getPlanName() + " :: plan price : $ "+subscriptionPlanArrayList.get(getAdapterPosition()).getPrice());
                Intent intent = new Intent(context,PaymentGatewaysActivity.class);
                // Every plan field is re-read through getAdapterPosition, so the extras plan_name,
                // plan_price, plan_id, plan_duration and plan_cfa describe the row tapped now.
                intent.putExtra("plan_name", subscriptionPlanArrayList.get(getAdapterPosition()).getPlanName());
                intent.putExtra("plan_price", subscriptionPlanArrayList.get(getAdapterPosition()).getPrice());
                intent.putExtra("plan_id", subscriptionPlanArrayList.get(getAdapterPosition()).getId());
                intent.putExtra("plan_duration", subscriptionPlanArrayList.get(getAdapterPosition()).getDuration());
                intent.putExtra("plan_cfa",subscriptionPlanArrayList.get(getAdapterPosition()).getPrice_cfa());
                intent.putExtra("job_id",jobId);
                context.startActivity(intent);
                break;
        }
    }
}
}
