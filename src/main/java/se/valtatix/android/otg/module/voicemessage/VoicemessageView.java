/*
 * Shows one voice message entry in the call history, with a type icon, a name line, a subtitle
 * line, a play button and an embedded media player view, all from one inflated layout. `setup`
 * stores the history item, styles the row from the message's read state, then hands the row, its
 * player view and the playback callback interface to the player view. `setupColors` reads the
 * stored item, so it throws NullPointerException if it runs before `setup` has stored one.
 */
package se.valtatix.android.otg.module.voicemessage;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.history.HistoryItem;
import se.valtatix.android.otg.features.history.mediaplayer.ValtatixMediaplayerHistoryView;
import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaplayerInterface;
import se.valtatix.android.otg.module.mediaplayer.ValtatixMediaplayerView;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.view.ValtatixButtonProgress;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.VoiceMessageDTO;

public class VoicemessageView extends RelativeLayout {
    /**
     * Declared as the base player type but cast to `ValtatixMediaplayerHistoryView` in `setup`, so
     * the layout must supply that subclass.
     */
    public ValtatixMediaplayerView mMediaplayer;
    private HistoryItem mHistoryItem;
    private ImageView typeIcon;
    private ValtatixTextView textViewName;
    private ValtatixTextView textViewSubTitle;
    private ValtatixButtonProgress playButton;

    /**
     * Both constructors run `init`, so the child views exist whether the row is built in code or
     * from XML.
     */
    public VoicemessageView(Context context) {
        super(context);
        init(context);
    }

    public VoicemessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        // Inflating with `this` as root attaches the layout's children to this RelativeLayout, so
        // the lookups below search those children.
        View view = inflate(context, R.layout.callhistory_view_voicemessage, this);
        mMediaplayer = (ValtatixMediaplayerView) view.findViewById(R.id.mediaplayer);
        typeIcon = (ImageView) view.findViewById(R.id.call_type_icon);
        textViewName = (ValtatixTextView) view.findViewById(R.id.text_top_left);
        playButton = (ValtatixButtonProgress) view.findViewById(R.id.play);
        textViewSubTitle = (ValtatixTextView) view.findViewById(R.id.text_bottom_left);
    }

    /**
     * The history item must be a VoiceMessage and the mediaplayer view a
     * ValtatixMediaplayerHistoryView, or the casts here and in setupColors() throw
     * ClassCastException.
     */
    public void setup(ValtatixMediaplayerInterface valtatixMediaplayerInterface, HistoryItem mHistoryItem) {
        // Must be stored before `setupColors`, which casts and reads it.
        this.mHistoryItem = mHistoryItem;

        setupColors();
        ((ValtatixMediaplayerHistoryView) mMediaplayer).setup(this, (ValtatixMediaplayerHistoryView) mMediaplayer, valtatixMediaplayerInterface, this.mHistoryItem);
    }

    /**
     * Public and stateless apart from the stored item, so it can be called again after the
     * message's state changes to restyle the row.
     */
    public void setupColors() {
        // The zero defaults are always overwritten by one of the two branches.
        int ivColor = 0;
        int playColor = 0;
        boolean isRead = ((VoiceMessage) mHistoryItem).getVoiceMessageState().equals(VoiceMessageDTO.VoiceMessageState.read);
        // A read message, or one whose sound is already local, gets muted grey colors and lighter
        // fonts; for example, an unread message with no local sound gets the theme base color on
        // both icon and play button and the SaturnMedium name style.
        if (isRead || ((VoiceMessage) mHistoryItem).hasLocalSound()) {
            ivColor = R.color.app_dark_icon;
            playColor = R.color.app_mid_grey;
            textViewName.setFontStyle(R.style.SaturnOne, true);
            textViewSubTitle.setFontStyle(R.style.NeptuneOne, true);
        } else {
            ivColor = R.color.apptheme_base_color;
            playColor = R.color.apptheme_base_color;
            textViewName.setFontStyle(R.style.SaturnMedium, true);
            textViewSubTitle.setFontStyle(R.style.NeptuneTwo, true);
        }
        // `ContextCompat.getColor` turns the color resource id into an ARGB value before the
        // helper tints the drawable.
        typeIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(typeIcon.getContext(),
                R.drawable.ic_voicemail_white_24dp, ContextCompat.getColor(typeIcon.getContext(), ivColor)));
        playButton.setDrawable(ImageHelperUtils.getDrawableInColor(playButton.getContext(),
                R.drawable.ic_play_circle_outline_black_24dp, ContextCompat.getColor(playButton.getContext(), playColor)));
        // Invalidate repaints the new drawables and requestLayout re-measures, since new text
        // styles can change the text size.
        redraw();
    }

    private void redraw() {
        invalidate();
        requestLayout();
    }
}
