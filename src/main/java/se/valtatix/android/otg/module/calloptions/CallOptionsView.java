/*
 * Holds the content of the call overlay: a circle that expands a horizontal panel showing either
 * the caller's name (lookup mode) or the forward and toggle actions (action mode).
 * CallOptionsService picks the mode, supplies the API client and drag listener, and stores the
 * dragged position for the logged-in user through the last-position methods. Toggling reads the
 * cached extension's first active call, marks it with a toggle transfer and sends it to the
 * server, showing a progress bar until a response arrives.
 */
package se.valtatix.android.otg.module.calloptions;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.activity.MainActivity;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.module.expandableview.ValtatixExpandableInterface;
import se.valtatix.android.otg.module.expandableview.ValtatixExpandableView;
import se.valtatix.android.otg.shared.utils.StatisticsHelper;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ActiveCallDTO;
import se.valtatix.api.internal.dto.CallTransferDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;

/**
 * The expandable panel reports back through this interface; only onCollapsed acts, hiding the
 * expanded part.
 */
public class CallOptionsView extends LinearLayout implements ValtatixExpandableInterface {
    @BindView(R.id.expandable_content)
    ValtatixExpandableView expandableView;
    @BindView(R.id.container_for_expanded_part)
    RelativeLayout containerForExpandedPart;
    @BindView(R.id.the_circle)
    RelativeLayout theCircle;

    @BindView(R.id.transfer_container)
    RelativeLayout forward_container;

    @BindView(R.id.toggle_container)
    RelativeLayout toggle_container;
    @BindView(R.id.toggle_progressbar)
    ProgressBar toggleProgressbar;
    @BindView(R.id.toggle_icon)
    ImageView toggleIcon;
    @BindView(R.id.toggle)
    ValtatixTextView toggleText;
    @BindView(R.id.callerid_container)
    RelativeLayout callerId;
    @BindView(R.id.caller_id)
    ValtatixTextView callerIdText;
    @BindView(R.id.options_separator)
    View optionsSeparator;

    private View rootView;
    /**
     * Set by displayToggle; when false, a tap on toggle is only logged.
     */
    private boolean displayToggle = false;
    /**
     * Must be set before a toggle tap, since toggleCall reads the cache through it.
     */
    private APIClient mApiClient;

    public CallOptionsView(Context context) {
        super(context);
        init(context);
    }

    public CallOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setApiClient(APIClient apiClient){
        this.mApiClient = apiClient;
    }

    /**
     * Inflating into this view and binding fields must come before the listeners are set, since
     * they use the bound views. NEW_TASK is needed to start an activity from a non-activity
     * context. Forward opens the main activity and hides the overlay content.
     */
    private void init(Context context) {
        rootView = inflate(context, R.layout.call_options_service_view, this);
        ButterKnife.bind(this);

        Intent landingIntent = new Intent(context, MainActivity.class);
        landingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        expandableView.setOrientation(ValtatixExpandableView.Orientation.HORIZONTAL);
        expandableView.setListener(this);

        toggle_container.setOnClickListener(v -> {
            StatisticsHelper.logCallWidgetToggle();
            if (displayToggle) {
                showToggleProgressbar(true);
                toggleCall();
            }
        });
        forward_container.setOnClickListener(v -> {
            StatisticsHelper.logCallWidgetForward();
            context.startActivity(landingIntent);
            rootView.setVisibility(View.GONE);
        });
        theCircle.setOnClickListener(v -> toggleExpand());
    }

    /**
     * The expanded container is made visible before expanding so there is content to animate;
     * onCollapsed hides it again.
     */
    public void toggleExpand(){
        if (!expandableView.expanded) {
            containerForExpandedPart.setVisibility(View.VISIBLE);
        }
        expandableView.toggleExpandCollapse();
    }

    public void showCallLookupMode() {
        forward_container.setVisibility(View.GONE);
        toggle_container.setVisibility(View.GONE);
        callerId.setVisibility(View.VISIBLE);
        optionsSeparator.setVisibility(View.GONE);
    }

    public void setCallLookupText(String text) {
        callerIdText.setText(text);
    }

    public void showCallActionMode(){
        forward_container.setVisibility(View.VISIBLE);
        toggle_container.setVisibility(View.VISIBLE);
        optionsSeparator.setVisibility(View.VISIBLE);
        callerId.setVisibility(View.GONE);
    }

    private void showToggleProgressbar(boolean show) {
        if (show) {
            toggleIcon.setVisibility(View.GONE);
            toggleProgressbar.setVisibility(View.VISIBLE);
        } else {
            toggleIcon.setVisibility(View.VISIBLE);
            toggleProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an (x, y) pair of Integers stored per logged-in user; the service treats -1 in
     * either as no saved position.
     */
    public Pair getLastPosition() {
        return ValtatixApplication.getUserSettings().getCallControlButtonsPosition(ValtatixApplication.getLoggedInKey());
    }

    public void saveLastPosition(int x, int y) {
        Pair position = new Pair(x, y);
        ValtatixApplication.getUserSettings().setCallControlButtonsPosition(ValtatixApplication.getLoggedInKey(), position);
    }

    /**
     * Animates the circle's alpha to fully opaque over 300 ms.
     */
    public void fadeinCircle(){
        ObjectAnimator.ofFloat(theCircle,"alpha",1f)
                .setDuration(300)
                .start();
    }

    /**
     * A disabled toggle has its text and icon greyed out.
     */
    public void displayToggle(boolean display) {
        displayToggle = display;

        if (!displayToggle) {
            toggleText.setTextColor(toggleText.getContext().getResources().getColor(R.color.app_light_grey));
            toggleIcon.setColorFilter(ContextCompat.getColor(toggleIcon.getContext(), R.color.app_light_grey));
        }
    }

    /**
     * The same drag listener on all three parts lets the user drag the window by any of them.
     */
    public void setTouchLister(OnTouchListener touchListener){
        toggle_container.setOnTouchListener(touchListener);
        forward_container.setOnTouchListener(touchListener);
        theCircle.setOnTouchListener(touchListener);
    }

    /**
     * Acts only on the first active call of the cached extension. Requests run on the io scheduler
     * and results reach the main thread. On each path where the request is not sent, the progress
     * bar is switched back to the icon.
     */
    public void toggleCall(){
        ExtensionDTO extensionDTO = mApiClient.getCache().getExtension(ValtatixApplication.getLoggedInKey());

        List<ActiveCallDTO> activeCalls = extensionDTO.getActiveCalls();

        if (activeCalls != null && activeCalls.size() >= 1){

            ActiveCallDTO activeCall = activeCalls.get(0);

            if (activeCall != null) {

                // The call object itself carries a TOGGLE transfer and is sent as the request
                // body.
                CallTransferDTO transferDTO = new CallTransferDTO();
                transferDTO.setTransferType(CallTransferDTO.TransferType.TOGGLE);
                activeCall.setCallTransfer(transferDTO);

                if (extensionDTO.getKey() != null && activeCall.getKey() != null && activeCall != null) {

                    StatisticsHelper.logToggleCall();
                    mApiClient.changeActiveCall(ValtatixApplication.getLoggedInKey(), activeCall.getKey(), activeCall)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DisposableSingleObserver<ActiveCallDTO>() {
                                @Override
                                public void onError(Throwable e) {
                                    // Errors are reported to Crashlytics and the user is told with
                                    // a toast.
                                    Crashlytics.logException(e);
                                    Toast.makeText(getContext(), "Could not toggle call" ,Toast.LENGTH_SHORT).show();
                                    showToggleProgressbar(false);
                                }

                                @Override
                                public void onSuccess(ActiveCallDTO o) {
                                    showToggleProgressbar(false);
                                }
                            });
                } else {
                    showToggleProgressbar(false);
                }
            } else {
                showToggleProgressbar(false);
            }
        } else if (activeCalls != null) {
            Toast.makeText(getContext(), "You have more then one active call, toggle attempt failed" ,Toast.LENGTH_SHORT).show();
            showToggleProgressbar(false);
        }
    }

    @Override
    public void onExpanded(View targetView) {

    }

    @Override
    public void onExpanded(int height) {

    }

    @Override
    public void onStartExpanding(View view) {

    }

    @Override
    public void onCollapsed() {
        containerForExpandedPart.setVisibility(View.GONE);
    }

    public void expand() {
        containerForExpandedPart.setVisibility(View.VISIBLE);
        expandableView.expand();
    }

    public void collapse(){
        expandableView.collapse();
    }
}
