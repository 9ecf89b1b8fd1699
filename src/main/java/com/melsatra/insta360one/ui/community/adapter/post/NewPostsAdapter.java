/*
 * Lists community posts under a single search row at position 0, and leaves post rows, footer and
 * empty view to the base posts adapter. Creating and binding holders asks the base class first and
 * handles only the search row itself. Tapping that row opens the search screen. refresh replaces
 * the list with a fetched page, while addNewPostsBean appends the next page; both pass along the
 * page's last id with its posts.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.SearchActivity;
import com.melsatra.insta360one.ui.community.bean.NewPostsBean;
import com.melsatra.insta360one.ui.community.viewholder.SearchViewHolder;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.List;

public class NewPostsAdapter extends BasePostsAdapter {

    private static final int TYPE_SEARCH = 1;

    public NewPostsAdapter(Context context) {
        super(context);

        mAdapterName = "NewPosts";
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 inside the one-row header becomes the search row; the base class types
        // every other position, header or not.
        if (position < getHeaderSize()) {
            if (position == 0) {
                return TYPE_SEARCH;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        // A null from the base class means it does not build this view type, so the search row is
        // built here.
        if (viewHolder == null) {
            switch (viewType) {
                case TYPE_SEARCH: {
                    return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_search, parent, false));
                }
                default: {
                    return null;
                }
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        super.onBindViewHolder(viewHolder, position, payloads);
        switch (getItemViewType(position)){
            case TYPE_SEARCH:
                // The click listener is attached only on a full bind; partial updates that carry
                // payloads leave the existing listener in place.
                if (payloads==null||payloads.isEmpty()){
                    ((SearchViewHolder) viewHolder).mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, SearchActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
                }
                break;
        }
    }

    @Override
    int getHeaderSize() {
        return 1;
    }

    public void refresh(NewPostsBean newPostsBean) {
        clearItems();
        addItems(newPostsBean.getPosts(), newPostsBean.getLastId());
    }

    public void addNewPostsBean(NewPostsBean newPostsBean) {
        addItems(newPostsBean.getPosts(), newPostsBean.getLastId());
    }

    @Override
    protected int getDefaultEmptyViewHeight() {
        // The base empty-view height is reduced by 56 dp, converted to pixels for the current
        // screen density.
        return super.getDefaultEmptyViewHeight() - SystemUtils.dp2px(56);
    }
}
