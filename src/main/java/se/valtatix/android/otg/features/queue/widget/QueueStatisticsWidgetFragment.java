/*
 * Shows a two-slot queue statistics card where each slot, driven by a WidgetConfiguration,
 * displays either an add placeholder, a progress-bar graph or a time readout. onCreateView binds
 * the views, wires the click handlers and applies the title, then initWidgets uses setStaticTexts
 * to pick the visible view for each slot and fill its fixed labels. Later, updateStatistics or
 * updateView pass a QueueStatDTO through setValuesForWidget to fill in the live numbers, animating
 * a slot only if shouldAnimateValues armed it beforehand. Taps are reported to an optional
 * LaunchIconListener with a key naming the side tapped.
 */
package se.valtatix.android.otg.features.queue.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.queue.statistics.StatisticsCardView;
import se.valtatix.android.otg.features.queue.statistics.StatisticsUtils;
import se.valtatix.android.otg.shared.fragments.MainActivityFragment;
import se.valtatix.android.otg.shared.view.ValtatixProgressBar;
import se.valtatix.android.otg.shared.view.ValtatixStatisticsTimeView;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.QueueStatDTO;

public class QueueStatisticsWidgetFragment extends MainActivityFragment {

    /**
     * Keys handed to LaunchIconListener by the left and right holder click handlers in setup.
     */
    public static final String WIDGET_LEFT = "WIDGET_LEFT";
    public static final String WIDGET_RIGHT = "WIDGET_RIGH";

    /**
     * ButterKnife.bind fills these fields in onCreateView, and unbinder sets them back to null in
     * onDestroyView, so they can only be used between those two calls.
     */
    @BindView(R.id.left_holder)
    LinearLayout leftHolder;
    @BindView(R.id.right_holder)
    LinearLayout rightHolder;

    /**
     * Each side has three alternative child views, and setStaticTexts keeps exactly one of them
     * visible at a time.
     */
    @BindView(R.id.add_widget_left)
    View addWidgetLeft;
    @BindView(R.id.graph_widget_left)
    View graphWidgetLeft;
    @BindView(R.id.time_widget_left)
    View timeWidgetLeft;

    @BindView(R.id.add_widget_right)
    View addWidgetRight;
    @BindView(R.id.graph_widget_right)
    View graphWidgetRight;
    @BindView(R.id.time_widget_right)
    View timeWidgetRight;

    @BindView(R.id.queue_statistics_title)
    ValtatixTextView queueStatisticsTitle;

    /**
     * Hidden when the view is created and shown by updateView, so it appears only once statistics
     * have been applied.
     */
    @BindView(R.id.ic_launch)
    ImageView launchIcon;


    private Unbinder unbinder;

    /**
     * Kept so that a title set before the view exists can be applied later by setup.
     */
    private String mTitle;

    /**
     * Configurations for the left (1) and right (2) slots; a null value makes that slot show its
     * add placeholder.
     */
    private WidgetConfiguration mWidgetConfiguration1;
    private WidgetConfiguration mWidgetConfiguration2;

    private LaunchIconListener launchIconListener;

    /**
     * One-shot animation flags, set by shouldAnimateValues and cleared by updateView right after
     * each is used.
     */
    private boolean mAnimateLeft = false;
    private boolean mAnimateRight = false;

    /**
     * Last statistics received, stored even when they could not be drawn.
     */
    private QueueStatDTO mQueueStatDTO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_queue_statistics, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // setup must run after bind because it dereferences the bound holders and icon;
        // initWidgets then lays out both slots from whatever configurations were set before the
        // view existed.
        setup();

        initWidgets();

        launchIcon.setVisibility(View.GONE);

        return rootView;
    }

    public interface LaunchIconListener {
        /**
         * Receives WIDGET_LEFT or WIDGET_RIGHT from a holder tap, or null from the launch icon.
         */
        void onStartQuestatisticsOverview(String widget);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields so the fragment holds no reference to the destroyed view
        // hierarchy.
        unbinder.unbind();
    }

    /**
     * Always stores the statistics, but draws them only when the fragment is visible and the
     * argument is non-null; otherwise they are just kept in mQueueStatDTO.
     */
    public void updateStatistics(QueueStatDTO queueStatisticsToSet) {
        mQueueStatDTO = queueStatisticsToSet;

        if (isVisible() && queueStatisticsToSet != null) {
            updateView(queueStatisticsToSet);
        }
    }

    /**
     * Replaces both slot configurations and lays the slots out again at once only while visible;
     * otherwise initWidgets in onCreateView applies them when the view is created.
     */
    public void setWidgetConfigurationForBoth(WidgetConfiguration widgetConfiguration1, WidgetConfiguration widgetConfiguration2) {
        mWidgetConfiguration1 = widgetConfiguration1;
        mWidgetConfiguration2 = widgetConfiguration2;

        if (isVisible()) {
            initWidgets();
        }
    }

    /**
     * Chooses which of a slot's three views is visible from the configured type and writes the
     * labels that do not depend on data. A null configuration or null type shows the add view. The
     * three percentage types use the graph view with a determinate progress bar, and the remaining
     * types, AVG_TALK_TIME and AVG_WAIT_TIME, use the time view.
     */
    private void setStaticTexts(WidgetConfiguration widgetConfiguration, View addWidgetView, View graphWidgetView, View timeWidgetView) {
        if (widgetConfiguration == null || widgetConfiguration.getTypeOfWidget() == null) {
            addWidgetView.setVisibility(View.VISIBLE);
            graphWidgetView.setVisibility(View.GONE);
            timeWidgetView.setVisibility(View.GONE);
            return;
        }

        if (widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.SERVICE_LEVEL_1_MIN
                || widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.SERVICE_LEVEL_2_MIN
                || widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.ANSWER_RATIO) {

            addWidgetView.setVisibility(View.GONE);
            graphWidgetView.setVisibility(View.VISIBLE);
            timeWidgetView.setVisibility(View.GONE);

            // Only the service-level types get a fixed subtitle; for ANSWER_RATIO the subtitle is
            // written from data in setValuesForWidget.
            if (widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.SERVICE_LEVEL_1_MIN) {
                ((ValtatixProgressBar) graphWidgetView.findViewById(R.id.progressbar)).setIndeterminate(false);
                ((ValtatixProgressBar) graphWidgetView.findViewById(R.id.progressbar)).setSubTitle("1 min");
                ((ValtatixTextView) graphWidgetView.findViewById(R.id.bottom_text)).setText(getString(R.string.queue_statistics_service_level));
            } else if (widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.SERVICE_LEVEL_2_MIN) {
                ((ValtatixProgressBar) graphWidgetView.findViewById(R.id.progressbar)).setIndeterminate(false);
                ((ValtatixProgressBar) graphWidgetView.findViewById(R.id.progressbar)).setSubTitle("2 min");
                ((ValtatixTextView) graphWidgetView.findViewById(R.id.bottom_text)).setText(getString(R.string.queue_statistics_service_level));
                ((ValtatixTextView) graphWidgetView.findViewById(R.id.bottom_text)).setText(getString(R.string.queue_statistics_service_level));
            } else if (widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.ANSWER_RATIO) {
                ((ValtatixProgressBar) graphWidgetView.findViewById(R.id.progressbar)).setIndeterminate(false);
                ((ValtatixTextView) graphWidgetView.findViewById(R.id.bottom_text)).setText(getString(R.string.queue_statistics_answer_ratio));
            }

        } else {

            // The time text is reset to a formatted 0.0 so the slot shows a neutral value until
            // statistics arrive.
            addWidgetView.setVisibility(View.GONE);
            graphWidgetView.setVisibility(View.GONE);
            timeWidgetView.setVisibility(View.VISIBLE);

            ((ValtatixTextView) timeWidgetView.findViewById(R.id.time)).setAllCaps(false);
            ((ValtatixTextView) timeWidgetView.findViewById(R.id.time)).setText(StatisticsUtils.formatTimeForStatistics(0.0));

            if (widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.AVG_TALK_TIME) {
                ((ValtatixTextView) timeWidgetView.findViewById(R.id.bottom_text)).setText(getString(R.string.queue_statistics_average_talk_time));
            } else if (widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.AVG_WAIT_TIME) {
                ((ValtatixTextView) timeWidgetView.findViewById(R.id.bottom_text)).setText(getString(R.string.queue_statistics_average_wait_time));
            }
        }

    }

    /**
     * Call only while the views are bound, since setStaticTexts dereferences the slot views.
     */
    public void initWidgets() {
        setStaticTexts(mWidgetConfiguration1, addWidgetLeft, graphWidgetLeft, timeWidgetLeft);
        setStaticTexts(mWidgetConfiguration2, addWidgetRight, graphWidgetRight, timeWidgetRight);
    }

    public void setLaunchIconListener(LaunchIconListener launchIconListener) {
        this.launchIconListener = launchIconListener;
    }

    /**
     * Each handler checks the listener at click time, so setLaunchIconListener can be called
     * before or after the view exists.
     */
    public void setup() {
        setTitle(mTitle);
        leftHolder.setOnClickListener(view -> {
            if (launchIconListener != null) {
                launchIconListener.onStartQuestatisticsOverview(WIDGET_LEFT);
            }
        });
        rightHolder.setOnClickListener(view -> {
            if (launchIconListener != null) {
                launchIconListener.onStartQuestatisticsOverview(WIDGET_RIGHT);
            }
        });
        launchIcon.setOnClickListener(view -> {
            if (launchIconListener != null) {
                launchIconListener.onStartQuestatisticsOverview(null);
            }
        });
    }

    /**
     * Writes live values into the view that setStaticTexts made visible, and does nothing when the
     * statistics, the configuration or its type is null. Service level is requested with a
     * threshold of 60 or 120, matching the "1 min" and "2 min" subtitles. Averages are rounded to
     * the nearest whole number before display, so 42.6 is shown as 43.
     */
    private void setValuesForWidget(boolean animate, WidgetConfiguration widgetConfiguration, View graphWidgetView, View timeWidgetView, QueueStatDTO queueStatDTO) {
        if (queueStatDTO != null && widgetConfiguration != null) {
            ValtatixProgressBar progressBar = (ValtatixProgressBar) graphWidgetView.findViewById(R.id.progressbar);

            if (widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.SERVICE_LEVEL_1_MIN) {
                StatisticsCardView.setProgressBarToValue(animate, progressBar, StatisticsUtils.getServiceLevel(queueStatDTO, 60));
            } else if (widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.SERVICE_LEVEL_2_MIN) {
                StatisticsCardView.setProgressBarToValue(animate, progressBar, StatisticsUtils.getServiceLevel(queueStatDTO, 120));
            } else if (widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.ANSWER_RATIO) {
                StatisticsCardView.setProgressBarToValue(animate, progressBar, StatisticsUtils.getAnsweredRatio(queueStatDTO));
                // ANSWER_RATIO also replaces the subtitle with the ratio text, since that label
                // depends on the data.
                progressBar.setSubTitle(StatisticsUtils.getAnsweredRatioString(queueStatDTO));
            } else if (widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.AVG_TALK_TIME) {
                StatisticsCardView.setStatisticsTimeToValue(animate, ((ValtatixStatisticsTimeView) timeWidgetView.findViewById(R.id.time)), Math.round(queueStatDTO.getAvgTalkTime()));
            } else if (widgetConfiguration.getTypeOfWidget() == WidgetConfiguration.TYPE.AVG_WAIT_TIME) {
                StatisticsCardView.setStatisticsTimeToValue(animate, ((ValtatixStatisticsTimeView) timeWidgetView.findViewById(R.id.time)), Math.round(queueStatDTO.getAvgWaitTime()));
            }
        }
    }

    /**
     * Arms animation for the next updateView only; each flag is cleared once its slot has been
     * drawn.
     */
    public void shouldAnimateValues(boolean animateLeft, boolean animateRight) {
        mAnimateLeft = animateLeft;
        mAnimateRight = animateRight;
    }

    /**
     * Requires bound views. It shows the launch icon, then fills the left slot and then the right,
     * clearing each animation flag after use so later updates change values without animating.
     */
    public void updateView(QueueStatDTO queueStatDTO) {
        mQueueStatDTO = queueStatDTO;
        launchIcon.setVisibility(View.VISIBLE);

        setValuesForWidget(mAnimateLeft, mWidgetConfiguration1, graphWidgetLeft, timeWidgetLeft, queueStatDTO);
        mAnimateLeft = false;
        setValuesForWidget(mAnimateRight, mWidgetConfiguration2, graphWidgetRight, timeWidgetRight, queueStatDTO);
        mAnimateRight = false;
    }

    /**
     * The title view is null before onCreateView and after onDestroyView, so only the field is
     * stored then, and setup applies it the next time the view is created.
     */
    public void setTitle(String title) {
        this.mTitle = title;
        if (queueStatisticsTitle != null) {
            queueStatisticsTitle.setText(mTitle);
        }
    }

}
