/*
 * Lists the user's queues in a RecyclerView, one row per queue with its description and a login
 * switch. The row's QueueInfo is stored as the switch tag, and a change on the switch passes that
 * QueueInfo and the new state to the one registered listener. Data comes from setQueueInfos(), and
 * the owner must call notifyDataSetChanged afterwards.
 */
package se.valtatix.android.otg.module.profile.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.QueueInfo;
import se.valtatix.android.otg.shared.view.ValtatixSwitch;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class QueueLoginAdapter extends RecyclerView.Adapter<QueueLoginAdapter.ViewHolder> {

    private final static Logger LOG = LoggerFactory.getLogger(QueueLoginAdapter.class);


    private List<QueueInfo> mQueueInfos = null;
    /**
     * One listener only. addQueueLoginListener replaces any earlier one.
     */
    QueueLoginListener      mListener   = null;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ValtatixTextView  queueTitle;
        public ValtatixSwitch queueSwitch;

        public ViewHolder(View view) {

            super(view);

            queueTitle = (ValtatixTextView) view.findViewById(R.id.queue_name);
            queueSwitch = (ValtatixSwitch) view.findViewById(R.id.queue_member_logged_in_switch);
            // The switch keeps no position. The current QueueInfo comes from the tag that
            // onBindViewHolder sets, so a recycled row reports the queue it now shows.
            queueSwitch.setOnCheckedChangeListener((compoundButton, isChecked) ->
                    dispatchQueueLogInClick(compoundButton.getTag(), isChecked)
            );
        }
    }

    public void setQueueInfos(List<QueueInfo> queueInfos){
        mQueueInfos = queueInfos;
    }

    public QueueLoginAdapter() {
    }

    @Override
    public int getItemCount() {
        if(mQueueInfos == null) {
            return 0;
        }else{
            return mQueueInfos.size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View forwardingRowView = inflater.inflate(R.layout.queue_logged_in_item, parent, false);
        return new ViewHolder(forwardingRowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The tag is set before the switch state, so any change from here on reports this row's
        // queue.
        holder.queueSwitch.setTag(mQueueInfos.get(position));
        holder.queueSwitch.setCheckedSilent(mQueueInfos.get(position).getUserIsLoggedIn());
        // The title comes from the cached queue found by this row's queue key, not from the
        // QueueInfo itself.
        holder.queueTitle.setText(ValtatixApplication.getAPIClient().getCache().getQueue(mQueueInfos.get(position).getQueueKey()).getDescription());
    }

    public void addQueueLoginListener(QueueLoginListener listener){
        mListener = listener;
    }

    /**
     * Ignores the change when no listener is set or the tag is not a QueueInfo, for example a
     * switch not yet bound.
     */
    public void dispatchQueueLogInClick(Object tag, boolean isChecked){
        if(mListener != null && tag instanceof QueueInfo) {
            mListener.queueLogInChanged((QueueInfo) tag, isChecked);
        }
    }

    public interface QueueLoginListener {
        void queueLogInChanged(QueueInfo queueInfo, boolean isChecked);
    }
}
