/*
 * Binds the queue info screen's views into the fields of a QueueInfoActivity and later clears
 * them. The constructor looks up each view by resource id inside a source view and assigns it to
 * the matching activity field, and unbind nulls those same fields. Construction must come after
 * the activity's layout is set, because every lookup is required, and unbind may run only once per
 * binding.
 */
package se.valtatix.android.otg.features.queue.overview.info;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.queue.QueueGuideView;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.android.otg.shared.view.ValtatixTitleValueView;

public class QueueInfoActivity_ViewBinding implements Unbinder {
  private QueueInfoActivity target;

  /**
   * With no source given, lookups run against the window's decor view, so any view in the
   * activity's content can be found as long as the layout is already inflated.
   */
  public QueueInfoActivity_ViewBinding(QueueInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QueueInfoActivity_ViewBinding(QueueInfoActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws, naming the field, if the id is absent or the view
    // is not of the given class, so a layout change that drops or retypes one of these ids breaks
    // construction.
    target.guideView = Utils.findRequiredViewAsType(source, R.id.guide_view, "field 'guideView'", QueueGuideView.class);
    target.queueName = Utils.findRequiredViewAsType(source, R.id.activity_queue_info_name_value, "field 'queueName'", ValtatixTextView.class);
    target.queueNumber = Utils.findRequiredViewAsType(source, R.id.activity_queue_phonenumber_name_value, "field 'queueNumber'", ValtatixTextView.class);
    target.editQueueNameImage = Utils.findRequiredViewAsType(source, R.id.activity_queue_info_name_edit_button, "field 'editQueueNameImage'", ImageView.class);
    target.editQueueNumberImage = Utils.findRequiredViewAsType(source, R.id.activity_queue_info_phone_number_call_button, "field 'editQueueNumberImage'", ImageView.class);
    target.membersItem = Utils.findRequiredViewAsType(source, R.id.members_item, "field 'membersItem'", ValtatixTitleValueView.class);
    target.openHoursItem = Utils.findRequiredViewAsType(source, R.id.openhours_item, "field 'openHoursItem'", ValtatixTitleValueView.class);
    target.welcomingMessageItem = Utils.findRequiredViewAsType(source, R.id.welcomingmessage_item, "field 'welcomingMessageItem'", ValtatixTitleValueView.class);
    target.waitingSoundItem = Utils.findRequiredViewAsType(source, R.id.waitingsound_item, "field 'waitingSoundItem'", ValtatixTitleValueView.class);
    target.callStrategyItem = Utils.findRequiredViewAsType(source, R.id.callstrategy_item, "field 'callStrategyItem'", ValtatixTitleValueView.class);
  }

  @Override
  public void unbind() {
    QueueInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared first, so a second unbind finds it null and throws above
    // instead of clearing the fields again.
    this.target = null;

    // Nulling every bound field drops the activity's references to its views; this list has to
    // match the fields assigned in the constructor.
    target.guideView = null;
    target.queueName = null;
    target.queueNumber = null;
    target.editQueueNameImage = null;
    target.editQueueNumberImage = null;
    target.membersItem = null;
    target.openHoursItem = null;
    target.welcomingMessageItem = null;
    target.waitingSoundItem = null;
    target.callStrategyItem = null;
  }
}
