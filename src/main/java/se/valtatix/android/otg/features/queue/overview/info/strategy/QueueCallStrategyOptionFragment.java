/*
 * Shows one call strategy as a pager page: its title, its help text and an animated GIF from the
 * app's assets, all chosen from the strategy name in the fragment arguments. onCreateView resolves
 * the strategy, fills the texts and records the GIF's asset URI. onStop clears the GIF and onStart
 * loads it again from that URI, so the animation is released while the page is stopped.
 */
package se.valtatix.android.otg.features.queue.overview.info.strategy;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.api.internal.dto.QueueDTO;

public class QueueCallStrategyOptionFragment extends Fragment {
  private final Logger LOG = LoggerFactory.getLogger(QueueCallStrategyOptionFragment.class);

  /**
   * Arguments key under which the hosting pager adapter passes the strategy's enum name.
   */
  public static final String BUNDLE_STRATEGY = "strategy";

  ImageView gif;

  /**
   * Stays empty until onCreateView picks an asset; an empty value means there is no GIF, and
   * onStart checks for this before loading.
   */
  String gifUri = "";

  @Override
  public void onStart() {
    super.onStart();
    // Load the gif again when the fragment becomes visible
    if (gif != null && gifUri.length() > 0) {
      GlideApp.with(this).asGif().load(Uri.parse(gifUri)).into(gif);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Release the gif while the fragment is stopped
    GlideApp.with(this).clear(gif);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(
        R.layout.activity_queue_call_strategy_queue_option, container, false);

    // The strategy arrives as a string in the arguments and is turned back into an enum constant
    // with fromString, so the arguments must hold this key.
    String strategyString = (getArguments().getString(BUNDLE_STRATEGY));
    QueueDTO.QueueCallStrategy strategy = QueueDTO.QueueCallStrategy.fromString(strategyString);
    TextView helpText = (TextView) rootView.findViewById(R.id.call_strategy_help_text);
    helpText.setText(QueueStrategyUtils.messageForCallStrategy(getActivity(), strategy));

    TextView title = (TextView) rootView.findViewById(R.id.call_strategy_title);
    title.setText(QueueStrategyUtils.titleForCallStrategy(getActivity(), strategy));

    gif = (ImageView) rootView.findViewById(R.id.call_strategy_web_view);

    String uri = "";
    // Strategies without a case here keep an empty URI, so no GIF is loaded for them, either now
    // or in onStart.
    switch(strategy) {
      case RING_ALL:
        uri = "file:///android_asset/queue_strategy_ring_all.gif";
        break;
      case ROUNDROBIN:
        uri = "file:///android_asset/queue_strategy_round_robin.gif";
        break;
      case SEQUENTIAL:
        uri = "file:///android_asset/queue_strategy_sequential.gif";
        break;
      case RANDOM:
        uri = "file:///android_asset/queue_strategy_random.gif";
        break;
      case FEWEST_CALLS:
        uri = "file:///android_asset/queue_strategy_fewest_calls.gif";
        break;
      case LEAST_RECENT:
        uri = "file:///android_asset/queue_strategy_least_recent.gif";
        break;
      default:
        break;
    }
    gifUri = uri;
    if ( uri.length() > 0 ) {
      GlideApp.with(this).asGif().load(Uri.parse(uri)).into(gif);
    }
    return rootView;
  }
}
