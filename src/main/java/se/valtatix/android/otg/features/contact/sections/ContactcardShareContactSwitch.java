/*
 * Shows a switch on the contact card that moves a contact between the shared type and other types.
 * setUp stores the element and listener, then setUpSwitch decides whether sharing is offered and
 * sets the switch state. handleDisplayMode then hides or shows the row based on the inherited
 * display mode and the edit flag. update repeats only the sharing check, and changeEditState
 * repeats only the display-mode step.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.features.contact.ContactCardContract;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.view.ValtatixSwitchContactListItem;
import se.valtatix.api.internal.dto.ContactDTO;

public class ContactcardShareContactSwitch extends ValtatixSwitchContactListItem implements SectionInterface {

    private final Logger LOG = LoggerFactory.getLogger(ContactcardShareContactSwitch.class);

    private Object mElement;

    /**
     * Set by setUpSwitch and read by handleDisplayMode, so the switch must be set up before the
     * display mode is applied.
     */
    private boolean sharedContactOptionEnabled = false;
    private ContactCardContract.View mListener;

    public ContactcardShareContactSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(Object element, ContactCardContract.View listener, boolean isEdit) {
        this.mElement = element;
        this.mListener = listener;

        setUpSwitch();

        handleDisplayMode(isEdit);
    }

    /**
     * Returns true only for a ContactDTO whose type is shared. A null type or any other element
     * gives false.
     */
    private boolean isContactShared(){
        if(mElement instanceof ContactDTO) {
            ContactDTO contact = (ContactDTO) mElement;
            if (contact.getType() != null && contact.getType() == ContactDTO.ContactDTOType.shared) {
                return true;
            }
        }
        return false;
    }

    private void setUpSwitch() {
        // Sharing is offered only for a ContactDTO that is not creatable and has a sharing
        // possibility. Every other case hides the row and turns the option off.
        if(mElement instanceof ContactDTO)
        {
            if(!ContactHelper.isCreateableContact((ContactDTO) mElement)) {
                if(ContactHelper.hasSharingPossibility((ContactDTO)mElement)){
                    rootView.setVisibility(View.VISIBLE);
                    sharedContactOptionEnabled = true;
                    // The checked state is set before the listener is attached. Each later toggle
                    // reports the contact and its new checked state to the listener stored by
                    // setUp.
                    switchBtn.setCheckedSilent(isContactShared());
                    switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mListener.changeContactType((ContactDTO) mElement,isChecked);
                        }
                    });

                } else {
                    sharedContactOptionEnabled = false;
                    rootView.setVisibility(View.GONE);
                }
            } else {
                sharedContactOptionEnabled = false;
                rootView.setVisibility(View.GONE);
            }
        } else {
            sharedContactOptionEnabled = false;
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     *
     * @param editing whether the contact card is being edited
     */
    protected void handleDisplayMode(boolean editing){
        //Always hidden in Edit display mode
        if(displayMode == EDIT){
            rootView.setVisibility(View.GONE);
        }

        else if(displayMode == NON_EDIT) {
            //hide Switch while editing:
            if(editing){
                rootView.setVisibility(View.GONE);
            }

            //show Switch when not editing and sharing is possible:
            else {
                // When not editing and sharing is not offered, visibility stays as setUpSwitch
                // left it, which is hidden.
                if(sharedContactOptionEnabled) {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void changeEditState(boolean isEdit) {
        handleDisplayMode(isEdit);
    }

    @Override
    public void update(Object element) {
        // Only the sharing check runs here, so visibility follows that check alone until the next
        // changeEditState.
        mElement = element;

        setUpSwitch();
    }


}
