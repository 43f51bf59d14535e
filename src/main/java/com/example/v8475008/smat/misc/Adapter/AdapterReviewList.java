/*
 * RecyclerView adapter that shows Tag entries, one row each. A row shows the job task, tagged
 * date, plant and work center in the supplied typeface. The given list is kept by reference, and
 * the row count always follows its current size. Taps on a row's layout go, with the row position,
 * to a static ItemClickListener set through setClickListener.
 */
package com.example.v8475008.smat.misc.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.v8475008.smat.R;
import com.example.v8475008.smat.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class AdapterReviewList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static LayoutInflater inflater = null;
    Typeface tf = null;
    private List<Tag> originalData = null;
    /**
     * Static, so the latest setClickListener call on any instance serves every row of every
     * instance.
     */
    private static ItemClickListener clickListener;
    private Context mContext;

    public AdapterReviewList(Context mContext, ArrayList<Tag> originalData, Typeface tf) {
        this.originalData = originalData;
        this.mContext = mContext;
        this.tf = tf;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View listViewLayout = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_tag_status,null);
        final RecyclerView.ViewHolder viewHolder = new CustomViewHolder(listViewLayout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder customViewHolder, int i) {
        CustomViewHolder holder = (CustomViewHolder) customViewHolder;
        holder.lbJobTask.setText(originalData.get(i).getJobTask());
        holder.lbDate.setText(originalData.get(i).getTaggedDate());
        holder.lbPlant.setText(originalData.get(i).getPlant());
        holder.lbWorkCenter.setText(originalData.get(i).getWorkCenter());
        holder.lbJobTask.setTypeface(tf);
        holder.lbDate.setTypeface(tf);
        holder.lbPlant.setTypeface(tf);
        holder.lbWorkCenter.setTypeface(tf);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return (null != originalData ? originalData.size() : 0);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        protected RelativeLayout loPending;
        protected TextView lbJobTask;
        protected TextView lbDate;
        protected TextView lbPlant;
        protected TextView lbWorkCenter;

        public CustomViewHolder(View view) {
            super(view);
            this.loPending = view.findViewById(R.id.loPending);
            this.lbJobTask = view.findViewById(R.id.lbJobTask);
            this.lbDate = view.findViewById(R.id.lbDate);
            this.lbPlant = view.findViewById(R.id.lbPlant);
            this.lbWorkCenter = view.findViewById(R.id.lbWorkCenter);
            // Only the row's layout area reports taps. The holder itself forwards them to the
            // shared listener.
            loPending.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is passed through unchecked and can be NO_POSITION while a row is
            // pending removal or layout.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        AdapterReviewList.clickListener = itemClickListener;
    }

}
