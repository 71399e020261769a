/*
 * Maps each call strategy to its localized help text or title. Both methods handle the same six
 * constants and fall back to the enum's toString() for any other constant, so a constant with no
 * string resource shows its raw name.
 */
package se.valtatix.android.otg.features.queue.overview.info.strategy;

import android.content.Context;

import se.valtatix.android.otg.R;
import se.valtatix.api.internal.dto.QueueDTO;

public class QueueStrategyUtils {

  /**
   * Gives the longer explanation shown on a strategy page; titleForCallStrategy gives the short
   * name used in the picker list, the option row and the page title.
   */
  public static String messageForCallStrategy(Context context, QueueDTO.QueueCallStrategy strategy) {
    switch(strategy) {
      case RING_ALL:
        return context.getString(R.string.queue_call_strategy_ring_all_help_text);
      case ROUNDROBIN:
        return context.getString(R.string.queue_call_strategy_roundrobbin_help_text);
      case SEQUENTIAL:
        return context.getString(R.string.queue_call_strategy_sequential_help_text);
      case RANDOM:
        return context.getString(R.string.queue_call_strategy_random_help_text);
      case FEWEST_CALLS:
        return context.getString(R.string.queue_call_strategy_fewest_calls_help_text);
      case LEAST_RECENT:
        return context.getString(R.string.queue_call_strategy_least_recent_help_text);
    }
    // Reached only for constants with no case above; a null strategy fails at the switch instead.
    return strategy.toString();
  }

  public static String titleForCallStrategy(Context context, QueueDTO.QueueCallStrategy strategy) {
    switch(strategy) {
      case RING_ALL:
        return context.getString(R.string.queue_call_strategy_ring_all);
      case ROUNDROBIN:
        return context.getString(R.string.queue_call_strategy_roundrobbin);
      case SEQUENTIAL:
        return context.getString(R.string.queue_call_strategy_sequential);
      case RANDOM:
        return context.getString(R.string.queue_call_strategy_random);
      case FEWEST_CALLS:
        return context.getString(R.string.queue_call_strategy_fewest_calls);
      case LEAST_RECENT:
        return context.getString(R.string.queue_call_strategy_least_recent);
    }
    return strategy.toString();
  }

}
