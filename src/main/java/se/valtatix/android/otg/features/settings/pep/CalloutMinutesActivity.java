/*
 * Shows the free call-out minute quota that arrives in the launching Intent as a serialized
 * ConsumableVoipUsageDTO under CONSUMABLE_VOIP_USAGE. onCreate binds the views and hands the DTO
 * to setupContent, which turns seconds into whole minutes and a percentage for the two text views.
 * onCreate then decides whether the upgrade button is shown. initActionBar runs last and replaces
 * the plain title with a custom title view.
 */
package se.valtatix.android.otg.features.settings.pep;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.purchase.FlowFreeUpgradeActivity;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ConsumableVoipUsageDTO;

public class CalloutMinutesActivity extends AppCompatActivity
{
    /**
     * Intent extra key. The caller must put a ConsumableVoipUsageDTO under it, because onCreate
     * casts the extra to that type and setupContent dereferences it.
     */
    public static final String CONSUMABLE_VOIP_USAGE = "CONSUMABLE_VOIP_USAGE";

    @BindView(R.id.upgradeformoreminutes)
    RelativeLayout mUpgradeForMoreMinutesBtn;
    @BindView(R.id.usage_value)
    ValtatixTextView mUsage;
    @BindView(R.id.limit_value)
    ValtatixTextView mLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_calloutminutes_activity);
        // Must run after setContentView so the bound fields find their views in the inflated
        // layout.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        ConsumableVoipUsageDTO freeCallOutMins = (ConsumableVoipUsageDTO) intent.getSerializableExtra(CalloutMinutesActivity.CONSUMABLE_VOIP_USAGE);
        setupContent(freeCallOutMins);

        // Hidden first, so the button appears only when Utils.canBuyPep() returns true. The click
        // listener below is attached either way.
        mUpgradeForMoreMinutesBtn.setVisibility(View.GONE);

        if(Utils.canBuyPep()){
            mUpgradeForMoreMinutesBtn.setVisibility(View.VISIBLE);
        }

        mUpgradeForMoreMinutesBtn.setOnClickListener(v -> {
            Intent i = new Intent(this, FlowFreeUpgradeActivity.class);
            startActivity(i);
        });

        initActionBar();
    }

    /**
     * -1 marks a missing value, and getTextualRepresentationOfValue renders it as "?". Minutes are
     * rounded up, so 90 used seconds and 600 max seconds give 2 and 10 minutes, and the usage text
     * reads 2, the minutes string, then (15%).
     */
    private void setupContent(ConsumableVoipUsageDTO usage) {
        int intUsed = -1;
        int intMax = -1;

        if(usage.getUsedSeconds() != null){
            intUsed = (int) Math.ceil(usage.getUsedSeconds() / 60.0);
        }

        if(usage.getMaxSeconds() != null){
            intMax = (int) Math.ceil(usage.getMaxSeconds() / 60.0);
        }

        int intPercentage = -1;

        // The percentage uses the raw seconds, not the rounded minutes, and needs both values.
        // With a max of 0 seconds and positive usage, the division gives infinity, Math.round
        // gives Long.MAX_VALUE and the int cast yields -1, shown as "?%". Zero over zero is NaN,
        // which rounds to 0%.
        if(intUsed != -1 && intMax != -1)
            intPercentage = (int) Math.round( ((double)usage.getUsedSeconds() / (double)usage.getMaxSeconds()) * 100 );

        String used = getTextualRepresentationOfValue(intUsed) + " " + getString(R.string.minutes );
        String max = getTextualRepresentationOfValue(intMax) + " " +  getString(R.string.minutes );
        String percentage = getTextualRepresentationOfValue(intPercentage) + "%";

        mUsage.setText(used + " (" + percentage + ")");
        mLimit.setText(max);
    }

    private String getTextualRepresentationOfValue(int value){
        return value == -1 ? "?" : value + "";
    }

    /**
     * Swaps the default title for a custom view so the title can use ValtatixTextView.
     */
    private void initActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Inflated without a parent because setCustomView attaches it to the action bar
        // afterwards.
        View v = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_title, null);
        ValtatixTextView title = (ValtatixTextView) v.findViewById(R.id.actionbar_custom_title);
        title.setText("Call-out-minutes");

        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp) );
    }
}
