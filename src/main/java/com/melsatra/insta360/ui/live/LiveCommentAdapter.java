package com.melsatra.insta360.ui.live;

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

import com.melsatra.insta360.R;
import com.melsatra.insta360.model.thirdparty.facebook.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Appends live comments to a RecyclerView, one row per comment showing the commenter's name and
 * message. Comments are only ever added, one at a time with a full refresh or in batches with a
 * range insert. The nested decoration puts a fixed gap below every row except the last.
 */
public class LiveCommentAdapter extends RecyclerView.Adapter<LiveCommentAdapter.CommendViewHolder> {

    private List<Comment> comments;
    private Context mContext;
    /**
     * Only read in onBindViewHolder, to log the first completely visible position.
     */
    private LinearLayoutManager mLayoutManager;

    public LiveCommentAdapter(Context context, LinearLayoutManager layoutManager) {
        mContext = context;
        comments = new ArrayList<>();
        this.mLayoutManager = layoutManager;

    }

    public boolean addItem(Comment comment) {
        // ArrayList.add always returns true, so every single add triggers a full
        // notifyDataSetChanged.
        boolean isOk = comments.add(comment);
        if (isOk) notifyDataSetChanged();
        return isOk;
    }

    public boolean addItems(List<Comment> list) {
        // The size is taken before addAll so that the notified range covers only the new items.
        // For example, 5 existing and 3 new comments give notifyItemRangeInserted(5, 3). An empty
        // list makes addAll return false, and nothing is notified.
        int start = comments.size();
        boolean isOk = comments.addAll(list);
        if (isOk) notifyItemRangeInserted(start, comments.size() - start);
        return isOk;
    }

    @Override
    public CommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.view_live_reaction_item, parent, false);
        return new CommendViewHolder(v);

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
     * Looks up the two text views once per row view, so binding does not search the view hierarchy
     * again.
     */
    static class CommendViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv, commentEtv;

        public CommendViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.tv_name);
            commentEtv = (TextView) itemView.findViewById(R.id.etv_comment);

        }
    }

    /**
     * space is a pixel offset, because ItemDecoration offsets are measured in pixels.
     */
    public static class MyItemDecoration extends RecyclerView.ItemDecoration {
        private int space = 0;

        public MyItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the last adapter item gets no bottom gap. With 4 items and space 8, positions 0
            // to 2 get 8 px below them and position 3 gets 0.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = space;
            }

        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

        }
    }
}
