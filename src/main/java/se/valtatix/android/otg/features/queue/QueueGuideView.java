package se.valtatix.android.otg.features.queue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.api.internal.dto.QueueDTO;

/**
 * Card that walks a new queue's admin through the queue, one step at a time: call the queue, learn
 * about missed calls, open the settings and set the opening hours. It starts hidden; showGuide
 * shows a step and the button reports that step to the listener.
 */
public class QueueGuideView extends LinearLayout {

    /**
     * The order of these constants is the order nextStep walks; moving or inserting one changes
     * the guide.
     */
    public enum GuideStep {
        CALL_QUEUE,
        VOICE_MAIL,
        SETTINGS,
        OPEN_HOURS
    }

    public interface GuideListener {
        void onButtonClick(GuideStep guideStep);
    }

    private TextView mTitle;
    private TextView mText;
    private TextView mButton;
    private GuideListener mListener;
    /**
     * Null until showGuide runs; nextStep needs a step to have been shown first.
     */
    private GuideStep mCurrentStep;
    private QueueDTO mQueueDTO;

    public QueueGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.queue_guide_view, this);
        mTitle = findViewById(R.id.guide_title);
        mText = findViewById(R.id.guide_text);
        mButton = findViewById(R.id.guide_button);
        mButton.setOnClickListener(v -> {
            if (mListener != null) {
                // Reports the step shown at the moment of the tap, not the one that follows.
                mListener.onButtonClick(mCurrentStep);
            }
        });
        // Hidden until the first showGuide.
        setVisibility(View.GONE);
    }

    public void setGuideListener(GuideListener listener) {
        mListener = listener;
    }

    /**
     * The queue whose number the call step shows.
     */
    public void setQueueDTO(QueueDTO queueDTO) {
        mQueueDTO = queueDTO;
    }

    public GuideStep getCurrentStep() {
        return mCurrentStep;
    }

    public void showGuide(GuideStep step) {
        mCurrentStep = step;
        switch (step) {
            case CALL_QUEUE:
                // With no queue or no number set, the text is formatted without a number rather
                // than failing.
                String number = mQueueDTO != null && mQueueDTO.getNumber() != null
                        ? ContactHelper.getDisplayNumberFromNumberDTO(mQueueDTO.getNumber()) : "";
                setTexts(R.string.queue_guide_call_queue_title, getContext().getString(R.string.queue_guide_call_queue_text, number), R.string.call);
                break;
            case VOICE_MAIL:
                setTexts(R.string.queue_guide_voice_mail_title, getContext().getString(R.string.queue_guide_voice_mail_text), R.string.ok);
                break;
            case SETTINGS:
                setTexts(R.string.queue_guide_settings_title, getContext().getString(R.string.queue_guide_settings_text), R.string.queue_settings);
                break;
            case OPEN_HOURS:
                setTexts(R.string.queue_open_hours, getContext().getString(R.string.queue_guide_open_hours_text), R.string.queue_open_hours);
                break;
        }
        // Shown on every call, even after nextStep hid the guide at the end.
        setVisibility(View.VISIBLE);
    }

    /**
     * Shows the step after the current one; after the last step the guide is hidden.
     */
    public void nextStep() {
        // From SETTINGS, ordinal 2, the next is 3 (OPEN_HOURS); from OPEN_HOURS, 4 equals the
        // count of 4, so the guide hides and mCurrentStep stays OPEN_HOURS.
        int next = mCurrentStep.ordinal() + 1;
        if (next < GuideStep.values().length) {
            showGuide(GuideStep.values()[next]);
        } else {
            setVisibility(View.GONE);
        }
    }

    private void setTexts(int title, String text, int button) {
        mTitle.setText(title);
        mText.setText(text);
        mButton.setText(button);
    }
}
