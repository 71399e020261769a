/*
 * Base card that lays out three progress bars and three time views for day, week and month, with a
 * header, sub-header and star checkbox. Subclasses make the views they use visible and override
 * updateView to fill them. The star state lives in the logged-in user's SharedPreferences: the key
 * is the widget id and the value is the card's type name. A card counts as starred when the stored
 * value matches its type, ignoring case. Each star toggle writes preferences and then notifies the
 * registered listeners.
 */
package se.valtatix.android.otg.features.queue.statistics;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.queue.widget.WidgetConfiguration;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixProgressBar;
import se.valtatix.android.otg.shared.view.ValtatixStatisticsTimeView;
import se.valtatix.api.internal.dto.QueueStatDTO;

public class StatisticsCardView extends FrameLayout {
    Context mContext;
    ValtatixProgressBar mDayProgress;
    ValtatixProgressBar mWeekProgress;
    ValtatixProgressBar mMonthProgress;
    ValtatixStatisticsTimeView mDayTime;
    ValtatixStatisticsTimeView mWeekTime;
    ValtatixStatisticsTimeView mMonthTime;
    private TextView mHeader;
    private TextView mSubHeader;
    /**
     * Replaced in init by the given widget id, which may be null; a null id hides the checkbox.
     */
    private String mAssociatedWidget = "";
    private CheckBox mCheckBox;
    private WidgetConfiguration.TYPE mType;

    /**
     * Only touched inside the synchronized add and dispatch methods.
     */
    LinkedList<StarredChangeListener> mListeners = new LinkedList<StarredChangeListener>();

    public StatisticsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attaches the shared layout to this card; each findViewById below depends on these ids
        // existing in it.
        inflate(getContext(), R.layout.main_queue_statistics_servicelevel, this);
        mDayProgress = (ValtatixProgressBar) findViewById(R.id.day_progress);
        mWeekProgress = (ValtatixProgressBar) findViewById(R.id.week_progress);
        mMonthProgress = (ValtatixProgressBar) findViewById(R.id.month_progress);
        mDayTime = (ValtatixStatisticsTimeView) findViewById(R.id.day_time);
        mDayTime.setAllCaps(false);
        mWeekTime = (ValtatixStatisticsTimeView) findViewById(R.id.week_time);
        mWeekTime.setAllCaps(false);
        mMonthTime = (ValtatixStatisticsTimeView) findViewById(R.id.month_time);
        mMonthTime.setAllCaps(false);
        mHeader = (TextView) findViewById(R.id.header);
        mSubHeader = (TextView) findViewById(R.id.sub_header);
        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
    }

    public interface StarredChangeListener {
        public void dispatchStarChanged(StatisticsCardView view, boolean stared);
    }

    /**
     * Null listeners and ones already present, as judged by equals, are ignored, so each instance
     * is notified once per change.
     */
    public synchronized void addStarredChangedListener(StarredChangeListener l) {
        if (l!=null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    /**
     * Listeners run in the order they were added, on the calling thread, while this card's lock is
     * held.
     */
    private synchronized void dispatchStarChanged(boolean stared) {
        for (StarredChangeListener l : mListeners) {
            l.dispatchStarChanged(this, stared);
        }
    }
    /**
     * Unstarring removes the key only if it currently holds this card's type, so a star set by
     * another card survives. Starring overwrites whatever type the key held. commit writes
     * synchronously, and listeners are told even when nothing was written.
     */
    private void setStared(boolean stared) {
        final SharedPreferences.Editor editor = Utils.getSharedPreferencesForUser(mContext, ValtatixApplication.getLoggedInKey()).edit();
        if (getStared() && !stared) {
            // remove
            editor.remove(mAssociatedWidget);
            editor.commit();
        } else if (stared) {
            // add
            editor.putString(mAssociatedWidget, mType.name());
            editor.commit();
        }
        dispatchStarChanged(stared);
    }

    /**
     * For example, if the stored value equals this card's type string ignoring case, the result is
     * true; a missing key or any other type gives false.
     */
    private boolean getStared() {
        final String widgetType = Utils
                .getSharedPreferencesForUser(mContext,
                        ValtatixApplication.getLoggedInKey()).getString(mAssociatedWidget, null);
        if (widgetType == null) {
            return false;
        } else if (widgetType.equalsIgnoreCase(mType.toString())) {
            return true;
        }
        return false;
    }

    /**
     * The checkbox is shown only when both the type and the widget id are non-null. Its click
     * handler reads the checked state the click has already toggled and saves it.
     */
    public void init(String widgetId, WidgetConfiguration.TYPE type, String header, String subHeader) {
        mHeader.setText(header);
        mSubHeader.setText(subHeader);
        setType(type);
        setAssociatedWidget(widgetId);

        if (mType!=null && mAssociatedWidget!=null) {
            mCheckBox.setChecked(getStared());
            mCheckBox.setOnClickListener(view -> {
                setStared(mCheckBox.isChecked());
            });
            mCheckBox.setVisibility(View.VISIBLE);
        } else {
            mCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * When animated, ObjectAnimator drives the "progress" property from 0 up to the target over
     * 1000 ms, after a 300 ms delay. Each call restarts at 0, whatever the bar showed before.
     */
    public static void setProgressBarToValue(boolean animate, ValtatixProgressBar progressBar, int toProgress) {
        if (animate) {
            ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, toProgress);
            anim.setStartDelay(300);
            anim.setDuration(1000);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.start();
        } else {
            progressBar.setProgress(toProgress);
        }

    }
    /**
     * The "text" property is animated as a float from 0 to the value, so the time view must accept
     * setText(float); callers pass whole numbers widened to float.
     */
    public static void setStatisticsTimeToValue(boolean animate, ValtatixStatisticsTimeView time, float value) {
        if (animate) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(time, "text", 0.0f, value);
            anim.setStartDelay(300);
            anim.setDuration(1000);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.start();
        } else {
            time.setText(value);
        }

    }


    /**
     * Does nothing; subclasses call it first and then fill in their own views.
     */
    public void updateView(QueueStatDTO dayStats, QueueStatDTO weekStats, QueueStatDTO monthStats) {}
    public void updateCheckedStatus() {
        if (mCheckBox!=null) {
            mCheckBox.setChecked(getStared());
        }
    }

    private void setType(WidgetConfiguration.TYPE mType) {
        this.mType = mType;
    }

    private void setAssociatedWidget(String mAssociatedWidget) {
        this.mAssociatedWidget = mAssociatedWidget;
    }
}
