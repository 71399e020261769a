/*
 * Renders sounds as list rows, highlighting one selected sound and showing a play or pause icon on
 * sounds that have a playback URL. The list is held by reference, so its owner edits it and then
 * calls notifyDataSetChanged. The selected and playing sounds are set from outside and compared by
 * identity in getView. The icon's click handler only forwards to the PlayPauseListener, which is
 * expected to update the playing sound and refresh the list.
 */
package se.valtatix.android.otg.module.songpicker;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.api.internal.dto.SoundDTO;

public class SoundDTOAdapter extends BaseAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(SoundDTOAdapter.class);
    /**
     * Receives taps on a row's icon; before play is called for a new sound, pause is called for
     * the one currently playing.
     */
    public interface PlayPauseListener {
        void play(SoundDTO sound);
        void pause(SoundDTO sound);
    }

    private Activity mActivity;
    private List<SoundDTO> mData;
    /**
     * Compared with ==, so these must be the very instances held in mData, not equal copies.
     */
    private SoundDTO mSelectedSound;
    private SoundDTO mPlayingSound;
    private PlayPauseListener mPlayPauseListener;
    /**
     * Only changes the text colour; taps are still passed to the owner's listeners.
     */
    private boolean mInactiveButtons;
    private boolean mUseDescription;


    /**
     * The adapter keeps the given list itself, so later changes the caller makes to it show up
     * here.
     */
    public SoundDTOAdapter(Activity activity, List<SoundDTO> data, PlayPauseListener playPauseListener, boolean useDescription) {
        mPlayPauseListener = playPauseListener;

        mActivity = activity;
        mData = data;
        mUseDescription = useDescription;
        mInactiveButtons=false;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Returns null instead of throwing for positions outside the list.
     */
    @Override
    public Object getItem(int position) {
        if(position>=0 && position<mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the background, icon and icon visibility are set on every path to
        // clear state from a previous sound.
        if(convertView==null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.key_value_list_element, null);
        }

        final SoundDTO soundDTO = mData.get(position);

        TextView keyView = (TextView)convertView.findViewById(R.id.key);
        if(mUseDescription) {
            keyView.setText(soundDTO.getDescription());
        }
        else {
            keyView.setText(soundDTO.getName());
        }

        if(mInactiveButtons){
            keyView.setTextColor(mActivity.getResources().getColor(R.color.flow_grey_lightest_25));
        }

        if(soundDTO == mSelectedSound) {
            convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.flow_grey_contact));
        }
        else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        ImageView rightArrow = (ImageView)convertView.findViewById(R.id.right_arrow);
        if(soundDTO.getPlaybackURL() != null){
            //Set play/pause icon
            if(soundDTO == mPlayingSound){
                rightArrow.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
            }
            else{
                rightArrow.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            }

            rightArrow.setVisibility(View.VISIBLE);

            // A new listener is attached on each bind so that it captures this row's sound.
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOG.debug("Pressed play/pause on " + soundDTO.getName() );
                    // A tap on the playing row pauses it; otherwise the current sound is paused
                    // first. Example: with A playing, tapping B calls pause(A) and then play(B).
                    if(mPlayingSound == soundDTO){
                        mPlayPauseListener.pause(soundDTO);
                    }
                    else {
                        if (mPlayingSound != null){
                            mPlayPauseListener.pause(mPlayingSound);
                        }
                        mPlayPauseListener.play(soundDTO);

                    }
                }
            });
        }
        else {
            // Rows without a playback URL hide the icon, so they cannot be played.
            rightArrow.setVisibility(View.GONE);
        }
        View divider = convertView.findViewById(R.id.value_separator);
        // The separator is kept in the layout but hidden, so it still takes up space.
        divider.setVisibility(View.INVISIBLE);
        return convertView;
    }
    public void setSelectedSound(SoundDTO sound) {
        mSelectedSound = sound;
    }
    public SoundDTO getSelectedSound() {
        return mSelectedSound;
    }
    public void setPlayingSound(SoundDTO sound) {
        mPlayingSound = sound;
    }

    public void setInactiveButtons(boolean inactiveButtons) {
        mInactiveButtons = inactiveButtons;
    }
}
