/*
 * Shows the queue's login status and lets the logged-in user join or leave the queue with a
 * switch. setup builds a QueueInfo from the queue and the logged-in key, then draws the status
 * line from it. It shows the switch row only when that QueueInfo finds the user among the members.
 * Moving the switch calls changeQueueLogin, which changes the member, redraws through setup and
 * sends the change to the server. On an error it restores the old value and redraws again.
 */
package se.valtatix.android.otg.features.queue.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.service.QueueMemberStatusViewHelper;
import se.valtatix.android.otg.shared.utils.QueueInfo;
import se.valtatix.android.otg.shared.utils.QueueUtils;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.view.ValtatixSwitch;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;

/**
 * Who is logged in to the queue, and, when the user is a member, the switch that logs the user in
 * or out of it.
 */
public class MainQueueLoggedInView extends LinearLayout {
    private static final Logger LOG = LoggerFactory.getLogger(MainQueueLoggedInView.class);

    private ImageView mStatusIcon;
    private TextView mStatusText;
    private View mLoginRow;
    private ValtatixSwitch mLoginSwitch;
    /**
     * Replaced on every setup. changeQueueLogin reads it, so setup must have run before the switch
     * can be moved.
     */
    private QueueInfo mQueueInfo;

    public MainQueueLoggedInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.main_queue_logged_in, this);
        mStatusIcon = findViewById(R.id.queue_status_icon);
        mStatusText = findViewById(R.id.queue_status_text);
        mLoginRow = findViewById(R.id.queue_login_row);
        mLoginSwitch = findViewById(R.id.queue_login_switch);
        // The listener is attached once here and fires for every change of the switch's checked
        // state.
        mLoginSwitch.setOnCheckedChangeListener((button, checked) -> changeQueueLogin(checked));
    }

    public void setup(QueueDTO queueDTO) {
        // The logged-in key picks out which member, if any, is the current user.
        mQueueInfo = QueueUtils.createQueueInfo(queueDTO, ValtatixApplication.getLoggedInKey());
        QueueMemberStatusViewHelper.setQueueMembersLoggedIn(mQueueInfo, mStatusIcon, mStatusText);

        QueueMemberDTO me = mQueueInfo.getMyQueueMember();
        // With no member for the user the row is hidden, so the switch listener only runs while
        // getMyQueueMember returned a member.
        mLoginRow.setVisibility(me != null ? View.VISIBLE : View.GONE);
        if (me != null) {
            // A null login state shows as unchecked.
            mLoginSwitch.setCheckedSilent(Boolean.TRUE.equals(me.getLoggedIn()));
        }
    }

    /**
     * Optimistic update: the member gets the new state before the request, and its former state
     * back if the server refuses it.
     */
    private void changeQueueLogin(boolean loggedIn) {
        // Held in a final local because setup replaces mQueueInfo. The error handler then restores
        // and redraws the member and queue of this request, not those of a later setup.
        final QueueInfo queueInfo = mQueueInfo;
        final QueueMemberDTO me = queueInfo.getMyQueueMember();
        // The member object is changed in place, and that same object is sent to updateQueueMember
        // below.
        me.setLoggedIn(loggedIn);
        setup(queueInfo.getQueue());

        ValtatixApplication.getAPIClient().updateQueueMember(queueInfo.getQueueKey(), me)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<QueueMemberDTO>() {
                    @Override
                    public void onSuccess(QueueMemberDTO queueMemberDTO) {
                        SubscriberErrorHandler.okRequest(getContext());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Puts back the opposite of the requested value, which was the state
                        // before the switch moved. The switch is then redrawn with it.
                        me.setLoggedIn(!loggedIn);
                        setup(queueInfo.getQueue());
                        SubscriberErrorHandler.handleThrowable(getContext(), LOG, e);
                    }
                });
    }
}
