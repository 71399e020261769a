/*
 * Lets the user view and change a queue's call strategy. A pager shows one
 * QueueCallStrategyOptionFragment per strategy, leaving out the first and last enum constants, and
 * a row of dot images marks the current page. A separate option row shows the queue's current
 * strategy and, when tapped, opens a string picker whose chosen index is mapped back to an enum
 * constant and passed to the inherited updateQueueDTO. Every mapping here shifts enum positions by
 * one, so the pager, the picker list and the result handler must agree on that offset.
 */
package se.valtatix.android.otg.features.queue.overview.info.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.queue.QueueActivity;
import se.valtatix.android.otg.module.stringpicker.StringPickerActivity;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.api.internal.dto.QueueDTO;

public class QueueCallStrategyActivity extends QueueActivity {

  private static final Logger LOG = LoggerFactory.getLogger(QueueCallStrategyActivity.class);

  private ViewPager mPager;
  private PagerAdapter mPagerAdapter;

  private LinearLayout dotsContainer;
  private View mCallStrategyOptionView;
  private View mSettingsPressArea;

  private int currentSelection;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_queue_call_strategy);

    // The option view must be found before setQueueInfo runs, because setQueueInfo fills the key
    // and value text views inside it.
    mCallStrategyOptionView = findViewById(R.id.call_strategy_option);
    mCallStrategyOptionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startSelectRingStrategy();
      }
    });
    setQueueInfo(mQueueDTO);

    dotsContainer = (LinearLayout) findViewById(R.id.dotsContainer);

    mPager = (ViewPager) findViewById(R.id.viewPager);
    mPagerAdapter = new QueueStrategyPagerAdapter(getSupportFragmentManager());
    mPager.setAdapter(mPagerAdapter);

    // currentSelection holds the page whose dot is shown as active; 0 matches the pager's first
    // page.
    currentSelection = 0;
    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      // Switches the previous page's dot to inactive and the new page's dot to active, which needs
      // an ImageView child in dotsContainer at each page index.
      @Override
      public void onPageSelected(int newPosition) {
        ((ImageView) dotsContainer.getChildAt(currentSelection)).setImageResource(R.drawable.viewpager_dot_inactive);
        ((ImageView) dotsContainer.getChildAt(newPosition)).setImageResource(R.drawable.viewpager_dot_active);
        currentSelection = newPosition;
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }
    });

  }

  private void startSelectRingStrategy() {
    String title = getString(R.string.select) + " " + getString(R.string.queue_call_strategy).toLowerCase();

    // The first and last strategies are not selectable
    ArrayList<String> names = new ArrayList<>();
    // Enum constant i becomes position i - 1 in names; if the enum had eight constants, the loop
    // would add titles for constants 1 through 6.
    for(int i = 1; i < QueueDTO.QueueCallStrategy.values().length - 1; i++) {
      QueueDTO.QueueCallStrategy s = QueueDTO.QueueCallStrategy.values()[i];
      names.add(QueueStrategyUtils.titleForCallStrategy(this, s));
    }

    Intent intent = new Intent(this, StringPickerActivity.class);
    // The picker gets the current strategy's title as the preselected string and the queue's
    // editable flag; request code 1 routes its result back to onActivityResult.
    intent.putExtra("SELECTED_STRING", QueueStrategyUtils.titleForCallStrategy(this, mQueueDTO.getQueueCallStrategy()));
    intent.putExtra("SELECTABLE_STRINGS", names);
    intent.putExtra("TITLE", title);

    intent.putExtra("EDITABLE", mQueueDTO.getEditable());

    startActivityForResult(intent, 1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        // -1 is the fallback when the result carries no index, and it leaves the strategy
        // unchanged.
        int idx = data.getIntExtra("SELECTED_INDEX", -1);
        if(idx != -1) {
          // Adding 1 undoes the offset used when building names, so picker index 0 maps to
          // values()[1].
          QueueDTO.QueueCallStrategy selectedStrategy = QueueDTO.QueueCallStrategy.values()[idx + 1];
          updateCallStrategy(selectedStrategy);
        }
      }
    }
  }

  private void updateCallStrategy(QueueDTO.QueueCallStrategy callStrategy) {
    // Starts from the DTO returned by createEmptyQueueWithKeyFromQueueDTO and sets only the call
    // strategy on it before handing it to updateQueueDTO.
    QueueDTO newQueueDTO = createEmptyQueueWithKeyFromQueueDTO(mQueueDTO);

    newQueueDTO.setQueueCallStrategy(callStrategy);

    updateQueueDTO(newQueueDTO);
  }

  @Override
  protected void initActionBar(QueueDTO queueDTO) {
    // Replaces the default action bar contents with a custom layout: the default title, home and
    // up items are hidden, and the inflated view carries the back button and this screen's title.
    mActionBar = getSupportActionBar();

    mActionBar.setDisplayHomeAsUpEnabled(false);
    mActionBar.setDisplayShowHomeEnabled(false);
    mActionBar.setDisplayShowTitleEnabled(false);

    LayoutInflater header = getLayoutInflater();
    final View view = header.inflate(R.layout.actionbar_custom_layout, null);

    setupBackButton(view);

    TextView title = (TextView) view.findViewById(R.id.actionbar_lvl2_text);
    title.setText(R.string.queue_call_strategy);
    TextView operatorNote = (TextView) view.findViewById(R.id.actionbar_operator_note);
    // The operator note is removed from the layout, while the edit area is made INVISIBLE so it
    // keeps its space without being seen.
    operatorNote.setVisibility(View.GONE);

    mSettingsPressArea = view.findViewById(R.id.edit_press_area);
    mSettingsPressArea.setVisibility(View.INVISIBLE);

    // The custom view gets its Toolbar parent only after setCustomView, so the inset reset that
    // follows must come after it; zero insets let the custom layout reach the bar's edges.
    mActionBar.setCustomView(view);
    mActionBar.setDisplayShowCustomEnabled(true);
    ((Toolbar)view.getParent()).setContentInsetsAbsolute(0, 0);

    // The offline indicator is set from the current connectivity check, passing true when the
    // device is not online.
    updateOfflineStatus(!SubscriberErrorHandler.isOnline());
  }

  @Override
  protected void setQueueInfo(QueueDTO queueDTO) {
    // Stores the DTO so that later picker launches and updates use the latest queue state, then
    // fills the option row's key and value.
    mQueueDTO = queueDTO;
    QueueDTO.QueueCallStrategy callStrategy = queueDTO.getQueueCallStrategy();
    TextView tvKey = (TextView) mCallStrategyOptionView.findViewById(R.id.key);
    tvKey.setText(getString(R.string.queue_call_strategy));

    TextView tvValue = (TextView) mCallStrategyOptionView.findViewById(R.id.value);
    tvValue.setText(QueueStrategyUtils.titleForCallStrategy(this, callStrategy));

    tvValue.setVisibility(View.VISIBLE);
  }

  private class QueueStrategyPagerAdapter extends FragmentStatePagerAdapter {
    public QueueStrategyPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Page position p shows enum constant p + 1, passed by its string form, which the fragment
      // turns back into the constant.
      String strategy = QueueDTO.QueueCallStrategy.values()[position + 1].toString();
      Bundle bundle = new Bundle();
      bundle.putString(QueueCallStrategyOptionFragment.BUNDLE_STRATEGY, strategy);

      Fragment f = new QueueCallStrategyOptionFragment();
      f.setArguments(bundle);
      return f;
    }

    @Override
    public int getCount() {
      // Leaves out two constants, the first and the last, matching the picker list.
      return (QueueDTO.QueueCallStrategy.values().length - 2);
    }

  }

}
