/*
 * Custom LinearLayout that shows the party of an ongoing call (name, type line, icon) and a
 * call-duration counter. init inflates the layout and caches the child views for both
 * constructors; the display methods resolve a caller name from a number string or an extension's
 * first active call. startTimer and stopTimer share the timerStarted flag so the counter is
 * started only once until it is stopped.
 */
package se.valtatix.android.otg.module.activecall;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.android.otg.shared.view.ValtatixTimeCounter;
import se.valtatix.api.internal.dto.ActiveCallDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;

public class ActiveCallView extends LinearLayout {
    private static final Logger LOG = LoggerFactory.getLogger(ActiveCallView.class);
    Context mContext = null;
    View mRootView = null;
    ValtatixTextView mCallerName;
    ValtatixTextView mCallerType;
    ImageView mCallerIcon;
    ValtatixTimeCounter mTimer;
    /**
     * Set by startTimer and cleared by stopTimer; while true, further startTimer calls do nothing.
     */
    private boolean timerStarted = false;

    public ActiveCallView(Context context) {
        super(context);
        init(context);
    }

    public ActiveCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        mContext = context;
        mRootView = inflate(mContext, R.layout.active_call_layout, this);
        mCallerName = (ValtatixTextView) mRootView.findViewById(R.id.caller_name);
        mCallerType = (ValtatixTextView) mRootView.findViewById(R.id.caller_type);
        mCallerIcon = (ImageView) mRootView.findViewById(R.id.caller_icon);
        mTimer = mRootView.findViewById(R.id.caller_length);
        // Hidden until startTimer runs.
        mTimer.setVisibility(View.GONE);
    }

    public void startTimer(Date fromDate) {
        if (!timerStarted) {
            mTimer.setTextColor(ContextCompat.getColor(mContext, R.color.app_red));
            Date now = new Date();
            Date start = now;
            // Uses fromDate only if it lies in the past; null or a future date starts from now.
            // Example: a fromDate 30 seconds ago makes the counter begin at 30 seconds.
            if (fromDate != null && fromDate.before(now)) {
                start = fromDate;
            }
            mTimer.setStartDate(start);
            mTimer.setVisibility(View.VISIBLE);
            timerStarted = true;
        }

    }

    public void stopTimer() {
        // Hides the counter and clears the flag so the next startTimer restarts it.
        ValtatixTimeCounter timer = (ValtatixTimeCounter) findViewById(R.id.caller_length);
        timer.stopTimer();
        timer.setVisibility(View.GONE);
        timerStarted = false;
    }

    public void displayActiveVOIPCall(String caller, String type) {

        mCallerIcon.setImageResource(R.drawable.ic_stay_primary_portrait_white_24dp);

        // Name lookup order: a cached extension's contact, then device contacts matching the
        // parsed number, then the raw caller string; a null caller shows "unknown".
        if(caller!=null) {
            NumberDTO callerDTO = Utils.createNumberDTO(caller, Utils.getLoggedInCountryCode());
            ExtensionDTO ext = ValtatixApplication.getAPIClient().getCache().getExtension(callerDTO);
            if(ext != null && ext.getContact() != null){
                mCallerName.setText(ContactHelper.getContactTitleFromContact(ext.getContact(), false));
            } else {
                NumberDTO number = Utils.createNumberDTO(caller, Utils.getLoggedInCountryCode());
                // Device contacts are searched only when the string parses as a number; otherwise
                // the raw string is shown.
                if (number != null && number.getType() != NumberDTO.NumberType.NOT_A_NUMBER) {
                    List<ContactDTO> dtos = ContactHelper.fetchContactFromCompleteNumber(mContext, number);
                    if (!dtos.isEmpty()) {
                        mCallerName.setText(ContactHelper.getContactTitleFromContact(dtos.get(0), false));
                    } else {
                        mCallerName.setText(caller);
                    }
                } else {
                    mCallerName.setText(caller);
                }
            }

        } else {
            mCallerName.setText(mContext.getString(R.string.unknown));
        }
        // The type line reads "(VOIP) " followed by type unchanged.
        String voip = "(" + mContext.getString(R.string.voip).toUpperCase() + ")";
        String typeUpperCase = type;
        mCallerType.setText(voip + " " + typeUpperCase);
    }

    public void displayActiveRegularCall(ExtensionDTO ext)
    {
        View rootView = findViewById(R.id.active_call);
        mCallerIcon.setImageResource(R.drawable.ic_cloud_queue_white_24dp);
        ValtatixTextView valtatixNumber = (ValtatixTextView) rootView.findViewById(R.id.caller_name);
        ValtatixTextView valtatixType = (ValtatixTextView) rootView.findViewById(R.id.caller_type);
        // Reads only the first active call, so the extension must have at least one, or get(0)
        // throws.
        ActiveCallDTO activeCallDTO = ext.getActiveCalls().get(0);

        // The E.164 number is shown first, then replaced by a contact title if one is found; it is
        // parsed with a null country code.
        if(activeCallDTO.getNumber() != null && activeCallDTO.getNumber().getE164() != null){
            valtatixNumber.setText(activeCallDTO.getNumber().getE164());
            NumberDTO numDto = Utils.createNumberDTO(activeCallDTO.getNumber().getE164(), null);
            ExtensionDTO ext2 = ValtatixApplication.getAPIClient().getCache().getExtension(numDto);
            if(ext2 != null && ext2.getContact() != null){
                mCallerName.setText(ContactHelper.getContactTitleFromContact(ext2.getContact(), false));
            } else {
                if (numDto != null && numDto.getType() != NumberDTO.NumberType.NOT_A_NUMBER) {
                    List<ContactDTO> dtos = ContactHelper.fetchContactFromCompleteNumber(mContext, numDto);
                    if (!dtos.isEmpty()) {
                        mCallerName.setText(ContactHelper.getContactTitleFromContact(dtos.get(0), false));
                    } else {
                        valtatixNumber.setText(mContext.getString(R.string.unknown));
                    }
                } else {
                    valtatixNumber.setText(mContext.getString(R.string.unknown));

                }
            }
        } else {
            valtatixNumber.setText(mContext.getString(R.string.unknown));
        }
        // A null state leaves the type line unchanged; dialing or ringing states show "calling",
        // busy shows the busy text, and any other state clears it.
        if(activeCallDTO.getState() != null) {
            if (activeCallDTO.getState() != ActiveCallDTO.ActiveCallState.DIALING && activeCallDTO.getState() != ActiveCallDTO.ActiveCallState.RING && activeCallDTO.getState() != ActiveCallDTO.ActiveCallState.RINGING) {
                if (activeCallDTO.getState() == ActiveCallDTO.ActiveCallState.BUSY) {
                    valtatixType.setText(valtatixType.getContext().getString(R.string.voip_call_busy));
                } else {
                    valtatixType.setText("");
                }
            } else {
                valtatixType.setText(valtatixType.getContext().getString(R.string.calling));
            }
        }
    }
}
