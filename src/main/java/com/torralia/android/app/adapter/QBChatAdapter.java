/*
 * Shows chat messages as list rows with a sender label, the message body and how long ago the
 * message was sent. A batch of messages is appended and then re-sorted by time. A single message
 * is appended at the end without sorting. Both paths refresh the list. The no-argument update only
 * redraws the rows so that the relative times are recomputed.
 */
package com.torralia.android.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.utility.DateUtils;
import com.torralia.android.app.utility.Utils;
import com.quickblox.chat.model.QBChatMessage;

import java.util.ArrayList;
import java.util.List;

public class QBChatAdapter extends BaseAdapter {

	private final Context mContext;
	private List<QBChatMessage> mItems = new ArrayList<QBChatMessage>();

	public QBChatAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems != null ? mItems.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_row_chat, parent, false);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final QBChatMessage message = mItems.get(position);

		// Update sender
		final String name = (String) message.getProperty("sender_name");
		// The sender label uses the sender_name property when it is non-empty and falls back to
		// the numeric sender id otherwise. TextUtils.isEmpty also treats a missing property as
		// empty.
		final String id = String.valueOf(message.getSenderId());
		final String sender = !TextUtils.isEmpty(name) ? Utils.getString(R.string.text_sender, name) : Utils.getString(R.string.text_sender, id);
		holder.sender.setText(sender);

		// Update chat messages
		holder.message.setText(message.getBody());
        
        // Update time duration
        final long time = DateUtils.getTimeDifferenceFromNow(message.getDateSent() * 1000L);
        // The sent date is in seconds and is scaled to milliseconds before its difference from the
        // current time is taken and formatted.
        holder.time.setText(DateUtils.getChatMessageTime(time));

		return convertView;
	}

	/**
	 * Synchronized with the single-message update, so a batch append and sort cannot interleave
	 * with another addition to the same list.
	 */
	public synchronized void update(List<QBChatMessage> messages) {
            mItems.addAll(messages);
            Utils.sortChatMessagesByTime(mItems);
			notifyDataSetChanged();
	}
	
	public synchronized void update(QBChatMessage message) {
        mItems.add(message);
        notifyDataSetChanged();
	}

    /**
     * Rebinding recomputes each row's time difference from now. Nothing happens while the list is
     * empty.
     */
    public void update() {
        if (mItems.size() > 0) {
            notifyDataSetChanged();
        }
    }

	private static class ViewHolder {

        public TextView sender;
		public TextView message;
		public TextView time;

		public ViewHolder(View root) {
            sender = (TextView) root.findViewById(R.id.text_sender);
            message = (TextView) root.findViewById(R.id.text_message);
            time = (TextView) root.findViewById(R.id.text_time);
		}
	}
}
