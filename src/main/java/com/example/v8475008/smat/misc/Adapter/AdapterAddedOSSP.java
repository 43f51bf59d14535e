/*
 * RecyclerView adapter for a list of OSSPDetails rows. Each row shows the employee name with the
 * number in parentheses, the organisation name, and a delete icon. Deleting removes the entry from
 * the local database by employee number and from the list, then reports the new count through
 * RemoveClickListner. Taps on a row's layout go to a static ItemClickListener that every instance
 * shares.
 */
package com.example.v8475008.smat.misc.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.v8475008.smat.R;
import com.example.v8475008.smat.misc.Helper.DBHelper;
import com.example.v8475008.smat.model.OSSPDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdapterAddedOSSP extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "Login";
    private static LayoutInflater inflater = null;
    Typeface tf = null;
    private DBHelper objDBHelper = null;
    /**
     * Static, so the latest setClickListener call on any instance applies to rows of every
     * instance.
     */
    private static ItemClickListener clickListener;
    /**
     * Both list fields refer to the very list the caller passed in. Removals here therefore change
     * the caller's list too.
     */
    public List<OSSPDetails> originalData = null;
    public List<OSSPDetails> filterList = null;
    ArrayList<String> checkedItems = new ArrayList<String>();
    private Context mContext;
    private RemoveClickListner mListner;

    public AdapterAddedOSSP(Context mContext, ArrayList<OSSPDetails> originalData, Typeface tf, RemoveClickListner mListner) {
        this.originalData = originalData;
        this.filterList = originalData;
        this.mContext = mContext;
        this.tf = tf;
        this.mListner = mListner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View listViewLayout = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_selected_sggi, null);
        final RecyclerView.ViewHolder viewHolder = new CustomViewHolder(listViewLayout);

        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder customViewHolder, final int position) {
        // The count is reported on every bind, not only after deletes, so the listener hears the
        // size each time a row is drawn.
        mListner.OnRemoveClick(originalData.size());
        // For a name X with employee number 7 the row reads "X (7)".
        String name = originalData.get(position).getEmpname() + " " + "(" + originalData.get(position).getEmpno() + ")";
        CustomViewHolder holder = (CustomViewHolder) customViewHolder;

        holder.lbUserName.setText(name);
        holder.lbUserFunction.setText(originalData.get(position).getOrgName());
        // The row's position is read at tap time. Between a delete and the rebind that follows it
        // every row reports NO_POSITION, and such a tap is ignored.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = customViewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                try {
                    // A fresh DBHelper is created on each delete. If createDataBase throws an
                    // IOException, it is only logged and the delete is still attempted.
                    objDBHelper = new DBHelper(mContext);
                    objDBHelper.createDataBase();
                } catch (IOException ioe) {
                    Log.e(TAG, ioe.getMessage());
                }
                // The database row is removed before the list entry, using the position read at
                // tap time. Removing the list entry first would make get(position) return the next
                // row.
                objDBHelper.deleteOSSPDetails(originalData.get(position).getEmpno());
                originalData.remove(position);
                notifyItemRemoved(position);
                // notifyItemRemoved animates the removal, and notifyDataSetChanged then rebinds
                // every row so the remaining rows pick up their new positions.
                notifyDataSetChanged();
                // For example, deleting one of three rows reports 2.
                mListner.OnRemoveClick(originalData.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != originalData ? originalData.size() : 0);
    }
    public void setClickListener(ItemClickListener itemClickListener) {
        AdapterAddedOSSP.clickListener = itemClickListener;
    }
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        protected RelativeLayout loUser;
        protected TextView lbUserName;
        protected TextView lbUserFunction;
        protected ImageView imgDelete;

        public CustomViewHolder(View view) {
            super(view);
            loUser = view.findViewById(R.id.loUser);
            lbUserName = view.findViewById(R.id.lbUserName);
            lbUserFunction = view.findViewById(R.id.lbUserFunction);
            imgDelete = view.findViewById(R.id.checkBoxDelete);
            loUser.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is passed through unchecked, so it can be NO_POSITION.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
    public static interface RemoveClickListner{
        void OnRemoveClick(int size);
    }
}
