/*
 * Binds the fragment's annotated view fields: the constructor looks up each id in the inflated
 * source view and assigns the result to the target, and unbind clears the fields again.
 * ButterKnife.bind in the fragment's onCreateView yields an instance of this class as the Unbinder
 * that onDestroyView calls.
 */
package se.valtatix.android.otg.features.queue.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class QueueStatisticsWidgetFragment_ViewBinding implements Unbinder {
    private QueueStatisticsWidgetFragment target;

    /**
     * findRequiredView and findRequiredViewAsType throw when an id is missing from the layout,
     * naming the field in the message, so a layout without any of these ids fails at bind time
     * instead of later.
     */
    public QueueStatisticsWidgetFragment_ViewBinding(QueueStatisticsWidgetFragment target, View source) {
        this.target = target;

        target.leftHolder = Utils.findRequiredViewAsType(source, R.id.left_holder, "field 'leftHolder'", LinearLayout.class);
        target.rightHolder = Utils.findRequiredViewAsType(source, R.id.right_holder, "field 'rightHolder'", LinearLayout.class);

        target.addWidgetLeft = Utils.findRequiredView(source, R.id.add_widget_left, "field 'addWidgetLeft'");
        target.graphWidgetLeft = Utils.findRequiredView(source, R.id.graph_widget_left, "field 'graphWidgetLeft'");
        target.timeWidgetLeft = Utils.findRequiredView(source, R.id.time_widget_left, "field 'timeWidgetLeft'");

        target.addWidgetRight = Utils.findRequiredView(source, R.id.add_widget_right, "field 'addWidgetRight'");
        target.graphWidgetRight = Utils.findRequiredView(source, R.id.graph_widget_right, "field 'graphWidgetRight'");
        target.timeWidgetRight = Utils.findRequiredView(source, R.id.time_widget_right, "field 'timeWidgetRight'");

        target.queueStatisticsTitle = Utils.findRequiredViewAsType(source, R.id.queue_statistics_title, "field 'queueStatisticsTitle'", ValtatixTextView.class);

        target.launchIcon = Utils.findRequiredViewAsType(source, R.id.ic_launch, "field 'launchIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        // target is cleared before the fields, so a second unbind throws instead of running again;
        // afterwards every view field on the fragment is null.
        QueueStatisticsWidgetFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.leftHolder = null;
        target.rightHolder = null;
        target.addWidgetLeft = null;
        target.graphWidgetLeft = null;
        target.timeWidgetLeft = null;
        target.addWidgetRight = null;
        target.graphWidgetRight = null;
        target.timeWidgetRight = null;
        target.queueStatisticsTitle = null;
        target.launchIcon = null;
    }
}
