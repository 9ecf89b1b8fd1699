/*
 * Feeds Facebook live comments into a RecyclerView by appending them to an in-memory list and
 * notifying the view of each change. Each row shows the commenter's name and message.
 * CommendViewHolder binds the row views once per inflated row, and MyItemDecoration puts space
 * between rows. The layout manager passed in is read only for logging.
 */
package com.melsatra.insta360one.ui.live;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.thirdparty.facebook.Comment;

import java.util.ArrayList;
import java.util.List;

public class LiveCommentAdapter extends RecyclerView.Adapter<LiveCommentAdapter.CommendViewHolder> {

    private Context mContext;
    private List<Comment> comments;
    /**
     * Used only to log the first completely visible position on each bind.
     */
    private LinearLayoutManager mLayoutManager;

    public LiveCommentAdapter(Context context, LinearLayoutManager linearLayoutManager) {
        mContext = context;
        comments = new ArrayList<>();
        mLayoutManager = linearLayoutManager;
    }

    public boolean addItem(Comment comment) {
        // ArrayList.add always returns true, so this always refreshes the whole list rather than
        // animating one inserted row.
        boolean flag = comments.add(comment);
        if (flag) {
            notifyDataSetChanged();
        }
        return flag;
    }

    public boolean addItems(List<Comment> comments) {
        // The parameter shadows the field, so comments in this method means the argument. addAll
        // returns false for an empty argument, so no notification is sent in that case.
        boolean flag = this.comments.addAll(comments);
        if (flag) {
            // The new items sit at the end of the list: with 5 existing and 3 added, the count
            // becomes 8 and the range starts at 5 with length 3.
            notifyItemRangeInserted(getItemCount() - comments.size(), comments.size());
        }
        return flag;
    }

    @Override
    public CommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_live_reaction_item, parent, false);
        return new CommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommendViewHolder holder, int position) {
        Comment comment = comments.get(position);
        holder.nameTv.setText(comment.getUserName());
        holder.commentEtv.setText(comment.getMessage());
        Log.i("live-test", "position" + mLayoutManager.findFirstCompletelyVisibleItemPosition());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Row holder; ButterKnife fills nameTv and commentEtv from the inflated row as soon as it is
     * constructed.
     */
    static class CommendViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_name)
        TextView nameTv;
        @Bind(R.id.etv_comment)
        TextView commentEtv;

        public CommendViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Adds space below every row except the last. With space 8 and 4 rows, rows 0 to 2 get an
     * 8-pixel bottom offset and row 3 gets none.
     */
    public static class MyItemDecoration extends RecyclerView.ItemDecoration {
        private int space = 0;
        public MyItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position != parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = space;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            // Draws nothing beyond the default; the gap comes only from getItemOffsets.
            super.onDraw(c, parent, state);
        }
    }

}
