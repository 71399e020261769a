/*
 * Row view for a recorded call in the call history detail. It inflates the row layout, passes the
 * item to the embedded RecordedCallsMediaplayerView and sets colors by whether the recording has
 * been played locally. Both constructors call init, so the child views exist before setup.
 * setupColors runs from setup and also from the media player once playback starts.
 */
package se.valtatix.android.otg.features.history.historydetail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.LoggedCall;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.view.ValtatixButtonProgress;
import se.valtatix.android.otg.shared.view.ValtatixTextView;

public class RecordedcallsView extends RelativeLayout {
    public RecordedcallsView(Context context) {
        super(context);
        init(context);
    }

    public RecordedcallsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected ValtatixTextView textViewSubTitle;
    protected ValtatixTextView textViewName;
    protected ValtatixButtonProgress playButton;
    protected ImageView typeIcon;

    /**
     * Player embedded in this row's layout; found in init and configured in setup.
     */
    public RecordedCallsMediaplayerView mMediaplayer;

    protected HistoryItem mHistoryItem;

    protected void init(Context context) {
        View view = inflate(context, R.layout.callhistorydetail_view_recordedcall, this);
        mMediaplayer = (RecordedCallsMediaplayerView) view.findViewById(R.id.mediaplayer);
        typeIcon = (ImageView) view.findViewById(R.id.call_type_icon);
        textViewName = (ValtatixTextView) view.findViewById(R.id.text_top_left);
        playButton = (ValtatixButtonProgress) view.findViewById(R.id.play);
        textViewSubTitle = (ValtatixTextView) view.findViewById(R.id.text_bottom_left);
    }

    public void setup(ValtatixMediaplayerInterfaceRecordedCalls mValtatixMediaplayerInterface, HistoryItem historyItem) {

        mHistoryItem = historyItem;

        // The player is given this row, to recolor, and itself as the instance to register with
        // the presenter.
        mMediaplayer.setup(
                this,
                mMediaplayer,
                mValtatixMediaplayerInterface,
                mHistoryItem
        );
        setupColors();

    }

    /**
     * Font style changes can alter text size, so both repaint and re-layout are requested.
     */
    private void redraw() {
        invalidate();
        requestLayout();
    }

    public void setupColors() {
        // The item must be a LoggedCall, so setup has to run before this.
        boolean hasLocalSound = ((LoggedCall) mHistoryItem).hasLocalSound();

        int textColor;

        // A call not yet played locally gets the theme color and the SaturnMedium and NeptuneTwo
        // styles; a played one gets grey and the SaturnOne and NeptuneOne styles.
        if (!hasLocalSound) {
            textColor = R.color.apptheme_base_color;
            textViewName.setFontStyle(R.style.SaturnMedium, true);
            textViewSubTitle.setFontStyle(R.style.NeptuneTwo, true);

        } else {
            textColor = R.color.app_mid_grey;
            textViewName.setFontStyle(R.style.SaturnOne, true);
            textViewSubTitle.setFontStyle(R.style.NeptuneOne, true);

        }

        // The play icon is tinted in the same color chosen for the text.
        playButton.setDrawable(
                ImageHelperUtils.getDrawableInColor(
                        playButton.getContext(),
                        R.drawable.ic_play_circle_outline_black_24dp, ContextCompat.getColor(playButton.getContext(), textColor)
        )
        );

        redraw();
    }
}
