/*
 * Builds one FloatingActionButton in code inside a LinearLayout and positions it with margins that
 * clear the bottom navigation bar, plus a call-holder strip while a call is active. Both
 * constructors call createMainFAB, which styles the button, adds it and applies the first
 * position. setCallState records the call state and recomputes the margins. updateMainFABPosition
 * is static so that other code can place a different FAB by the same rule. hide, show, isMainShown
 * and clearStates all act on the single button.
 */
package se.valtatix.android.otg.shared.view;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.Utils;

public class ValtatixFab extends LinearLayout {
    private static final String TAG_MAIN_FAB = "TAG_MAIN_FAB";

    private FloatingActionButton mainFAB = null;

    /**
     * The last call state, kept so the position can be recomputed; the defaults give the no-call
     * layout when the button is first created.
     */
    private boolean isInCall = false;
    private int callHolderHeight = 0;

    /**
     * This constructor creates the main FAB, like the constructor used when inflating from XML.
     */
    public ValtatixFab(Context context) {
        super(context);
        createMainFAB();
    }

    public ValtatixFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        createMainFAB();
    }

    public FloatingActionButton getMainFAB() {
        return mainFAB;
    }

    private void createMainFAB(){
        mainFAB = new FloatingActionButton(getContext());
        mainFAB.setBackgroundColor(getContext().getResources().getColor(R.color.apptheme_base_color));
        mainFAB.setImageResource(R.drawable.ic_add_white_24dp);
        mainFAB.setTag(TAG_MAIN_FAB);
        mainFAB.setSize(FloatingActionButton.SIZE_NORMAL);
        // A fixed resource id lets other code find this button with findViewById.
        mainFAB.setId(R.id.floating_add_button);

        // setElevation only exists from API 21, so older devices keep the default elevation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mainFAB.setElevation(Utils.dpToPx(getContext(), 6));
        }

        setVisibility(LinearLayout.VISIBLE);
        addView(mainFAB);

        // Runs with the default fields (false, 0), so the first layout has no call offset.
        updateMainFABPosition(mainFAB, isInCall, callHolderHeight, getContext());
    }

    public void setCallState(boolean isInCall, int callHolderHeight) {
        this.isInCall = isInCall;
        this.callHolderHeight = callHolderHeight;
        updateMainFABPosition(mainFAB, isInCall, callHolderHeight, getContext());
    }

    /**
     * Replaces the button's layout params each time, so the right margin is reset as well. For
     * example, with a 150 px navigation bar, a 48 px margin and a 120 px holder, the bottom margin
     * is 318 px during a call and 198 px otherwise.
     */
    public static void updateMainFABPosition(FloatingActionButton fab, boolean isInCall, int callHolderHeight, Context c) {

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        params.rightMargin = c.getResources().getDimensionPixelSize(R.dimen.medium);
        params.bottomMargin = c.getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height) +
                c.getResources().getDimensionPixelSize(R.dimen.margin_medium) +
                (!isInCall ? 0 : callHolderHeight);
        fab.setLayoutParams(params);
    }

    public boolean isMainShown() {
        return mainFAB.isShown();
    }

    public void hide() {
        mainFAB.hide();
    }

    public void show() {
        mainFAB.show();
    }

    /**
     * Removes the click listeners from the wrapper and the button and makes the wrapper
     * non-clickable, but leaves the visibility as it is.
     */
    public void clearStates() {
        setOnClickListener(null);
        setClickable(false);
        mainFAB.setOnClickListener(null);
    }
}
