/*
 * Binds a caller-owned list of RecentContact to rows inflated from nim_recent_contact_item. Each
 * bind reads the display name through the UI kit's user info provider, asks the optional callback
 * for an attachment digest and falls back to the message content. It also shows the unread count
 * as a badge.
 */
package com.melsatra.insta360.nim.uikit.business.recent.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.nim.uikit.api.NimUIKit;
import com.melsatra.insta360.nim.uikit.business.recent.RecentContactsCallback;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * One row per recent contact: the contact's name, the last message and the unread count.
 */
public class RecentContactAdapter extends RecyclerView.Adapter<RecentContactAdapter.Holder> {

    /**
     * Held by reference, not copied, so a change the caller makes to the list shows only after the
     * adapter is notified.
     */
    private final List<RecentContact> mData;
    private RecentContactsCallback mCallback;

    public RecentContactAdapter(RecyclerView recyclerView, List<RecentContact> data) {
        mData = data;
    }

    public void setCallback(RecentContactsCallback callback) {
        mCallback = callback;
    }

    public RecentContact getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_recent_contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RecentContact recent = getItem(position);
        // The name is looked up again on every bind, so a changed card shows the next time the row
        // binds.
        holder.name.setText(NimUIKit.getUserInfoProvider().getUserInfo(recent.getContactId()).getName());
        String digest = null;
        // The callback is asked only when the last message has an attachment. With no callback, or
        // a null answer, the row shows the raw content.
        if (recent.getAttachment() != null && mCallback != null) {
            digest = mCallback.getDigestOfAttachment(recent, recent.getAttachment());
        }
        holder.message.setText(digest != null ? digest : recent.getContent());
        int unread = recent.getUnreadCount();
        // A zero count hides the badge, but the text is still set, so a recycled row keeps no
        // count from its last contact.
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(String.valueOf(unread));
    }

    /**
     * Caches the row's three text views so that binding does no view lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView message;
        final TextView unread;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_nickname);
            message = (TextView) itemView.findViewById(R.id.tv_message);
            unread = (TextView) itemView.findViewById(R.id.unread_number_tip);
        }
    }
}
