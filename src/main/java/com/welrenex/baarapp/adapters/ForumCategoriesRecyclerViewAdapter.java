/*
 * Shows forum categories as tappable cards and opens the question list for the tapped category.
 * The name on each card is the English or French category name, chosen from the stored device
 * language. The adapter keeps the caller's list reference. onBindViewHolder fills each row from
 * that list, and the holder's click handler reads the same list at the row's current position to
 * build the launch intent.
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
import com.welrenex.baarapp.ForumQuestionsList;
import com.welrenex.baarapp.R;
import com.welrenex.baarapp.bean.ForumCategoryBean;
import com.welrenex.baarapp.common.CV;

import java.util.ArrayList;

public class ForumCategoriesRecyclerViewAdapter extends RecyclerView.Adapter<ForumCategoriesRecyclerViewAdapter.ForumCategoryViewHolder> {

    Context context;
    ArrayList<ForumCategoryBean> forumCategoryList;

    public ForumCategoriesRecyclerViewAdapter(Context context, ArrayList<ForumCategoryBean> forumCategoryList) {
        this.context = context;
        this.forumCategoryList = forumCategoryList;
    }

    @Override
    public ForumCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_forum_category,parent,false);
        return new ForumCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ForumCategoryViewHolder holder, int position) {

        // The language preference is read again on every bind, so a change to CV.DEVICE_LANGUAGE
        // appears the next time rows rebind. Only "en", in any letter case, selects the English
        // name; any other stored value selects the French one.
        if (BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE,"").equalsIgnoreCase("en")) {
            holder.forumCategoryName.setText(forumCategoryList.get(position).getForum_category());
        } else {
            holder.forumCategoryName.setText(forumCategoryList.get(position).getForum_category_fr());
        }
        // Set on every bind so a recycled row shows the arrow whatever state its view had before.
        holder.next_button.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return forumCategoryList.size();
    }

    public class ForumCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView forumCategoryName;
        public CardView forum_category_list_card_view;
        public ImageView next_button;

        public ForumCategoryViewHolder(View itemView) {
            super(itemView);

            forumCategoryName = (TextView) itemView.findViewById(R.id.forum_category_name);
            forum_category_list_card_view = (CardView)itemView.findViewById(R.id.forum_category_list_card_view);
            next_button = (ImageView) itemView.findViewById(R.id.next_button);
            // Only the card gets this listener, so onClick's switch has just the card's id to
            // handle.
            forum_category_list_card_view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.forum_category_list_card_view:

                    Intent it = new Intent(context, ForumQuestionsList.class);
                    // getAdapterPosition is read at tap time rather than captured at bind, so the
                    // id and name belong to the item the row shows now. The name extra follows the
                    // same language rule as onBindViewHolder, so the next screen receives the text
                    // the row displayed.
                    it.putExtra(CV.INTENT_FORUM_CATEGORY_ID, forumCategoryList.get(getAdapterPosition()).getId());
                    if (BaaraApplication.sharedpreferences.getString(CV.DEVICE_LANGUAGE,"").equalsIgnoreCase("en")) {
                        it.putExtra(CV.INTENT_FORUM_NAME, forumCategoryList.get(getAdapterPosition()).getForum_category());
                    } else {
                        it.putExtra(CV.INTENT_FORUM_NAME, forumCategoryList.get(getAdapterPosition()).getForum_category_fr());
                    }
                    context.startActivity(it);

                    break;
            }
        }
    }
}
