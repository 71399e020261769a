package se.valtatix.android.otg.features.queue;

import android.os.Bundle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * Base of the screens that show and change one queue. The queue's key comes in the "DATA" extra
 * and the queue itself from the cache, so mQueueDTO is set when a subclass's onCreate goes on after
 * super.onCreate. Once the subclass has set its content, the action bar and the queue info are
 * drawn from it; every later change sent from here redraws the info with the server's answer.
 */
public abstract class QueueActivity extends ValtatixActivity {

    private static final Logger LOG = LoggerFactory.getLogger(QueueActivity.class);
    public static final String EXTRA_DATA = "DATA";

    protected QueueEntityKey mQueueEntityKey;
    protected QueueDTO mQueueDTO;

    public enum AlterQueueMemberType {
        ADD,
        REMOVE
    }

    protected abstract void initActionBar(QueueDTO queueDTO);

    protected abstract void setQueueInfo(QueueDTO queueDTO);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueueEntityKey = (QueueEntityKey) getIntent().getSerializableExtra(EXTRA_DATA);
        // Read from the cache only, with no request, so the screen shows what the cache held until
        // a later answer redraws it.
        mQueueDTO = getAPIClient().getCache().getQueue(mQueueEntityKey);
    }

    /**
     * Runs after the subclass's onCreate, when its views exist.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initActionBar(mQueueDTO);
        setQueueInfo(mQueueDTO);
    }

    /**
     * Fetches the whole queue, with contacts, settings and live state, and shows it.
     */
    protected void requestQueue(QueueEntityKey queueEntityKey) {
        // ALL, CONTACT, SETTINGS and LIVE together ask for the complete queue, so the answer can
        // replace mQueueDTO whole.
        handleSubscription(getAPIClient().getQueue(new RequestConfig(RequestConfig.RequestParam.ALL,
                RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.SETTINGS, RequestConfig.RequestParam.LIVE), queueEntityKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showQueue,
                        throwable -> SubscriberErrorHandler.handleThrowable(this, LOG, throwable)));
    }

    /**
     * Sends the queue, usually one made by createEmptyQueueWithKeyFromQueueDTO holding only the
     * changed fields, and shows the updated queue that comes back.
     */
    protected void updateQueueDTO(QueueDTO queueDTO) {
        handleSubscription(getAPIClient().updateQueueDTO(queueDTO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showQueue,
                        throwable -> SubscriberErrorHandler.handleThrowable(this, LOG, throwable)));
    }

    /**
     * Adds or removes the members one request at a time, then reloads the queue, since these
     * answers don't reach the cache.
     */
    protected void alterQueueMembers(QueueDTO queueDTO, List<QueueMemberDTO> members, AlterQueueMemberType type) {
        // Any type other than ADD removes the members.
        handleSubscription((type == AlterQueueMemberType.ADD
                ? getAPIClient().addQueueMembers(queueDTO.getKey(), members)
                : getAPIClient().removeQueueMembers(queueDTO.getKey(), members))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                        },
                        throwable -> SubscriberErrorHandler.handleThrowable(this, LOG, throwable),
                        () -> requestQueue(queueDTO.getKey())));
    }

    /**
     * Sends the member's new login state. If the server refuses it, the member gets its former
     * state back and the info is redrawn.
     */
    protected void alterQueueMemberLoggedInStatus(QueueDTO queueDTO, QueueMemberDTO member) {
        // The member already carries the new state; it is read before the request so an error can
        // put back the opposite of it.
        final boolean loggedIn = member.getLoggedIn();
        handleSubscription(getAPIClient().updateQueueMember(queueDTO.getKey(), member)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> SubscriberErrorHandler.okRequest(this),
                        throwable -> {
                            member.setLoggedIn(!loggedIn);
                            // Redraws from mQueueDTO, so the restored state shows only when member
                            // is one of mQueueDTO's members.
                            setQueueInfo(mQueueDTO);
                            SubscriberErrorHandler.handleThrowable(this, LOG, throwable);
                        }));
    }

    /**
     * A queue holding only the key, so that an update carries just the fields set on it.
     */
    protected QueueDTO createEmptyQueueWithKeyFromQueueDTO(QueueDTO queueDTO) {
        QueueDTO queue = new QueueDTO();
        queue.setKey(queueDTO.getKey());
        return queue;
    }

    private void showQueue(QueueDTO queueDTO) {
        // The server's answer replaces the held queue, so later redraws and rollbacks work on it.
        mQueueDTO = queueDTO;
        setQueueInfo(queueDTO);
        SubscriberErrorHandler.okRequest(this);
    }
}
