/*
 * Shows one contact-card row whose field is chosen by comparing the row's title attribute with
 * localized string resources. The row appears either as read-only text with action icons or as an
 * editable text box. setUp must run after inflation: it resolves the display mode, reads the
 * matching value from the ContactDTO, then shows or hides views for the current edit state.
 * changeEditState and update repeat the read-and-display steps. getInputValue writes the edited
 * text back into a ContactDTO using the same title matching, and number rows connect call, SMS and
 * long-press actions to the supplied contract view.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.contact.ContactCardContract;
import se.valtatix.android.otg.shared.utils.CallHelper;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixAttributeViewBase;
import se.valtatix.android.otg.shared.view.ValtatixEditText;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.NumberDTO;

public class ContactcardEditableItem extends ValtatixAttributeViewBase implements SectionInterface {
    private final Logger LOG = LoggerFactory.getLogger(ContactcardEditableItem.class);

    @BindView(R.id.editableitem_rootview)
    RelativeLayout rootView;
    @BindView(R.id.title)
    ValtatixTextView mTitle;
    @BindView(R.id.value)
    ValtatixTextView mSubTitle;
    @BindView(R.id.editValue)
    ValtatixEditText mEditText;
    @BindView(R.id.icon)
    ImageView mIcon1;
    @BindView(R.id.icon_2)
    ImageView mIcon2;

    /**
     * Set to mIcon1 only by setupPhoneBtns, for mobile and fixed rows. setPhoneIconByState returns
     * early while this is null, so during the first setUp (which reads values before setting up
     * buttons) the call icon is not tinted yet.
     */
    private ImageView phoneIcon;

    private ContactDTO mContactDTO;
    /**
     * Package-private; written by setUp and changeEditState and read by every display step.
     */
    boolean isInEditMode = false;
    boolean canChangeNumber = false;
    private String mHintText = "";
    private String mSubTitleText = "";
    /**
     * Set true by the address, postal code, town and country rows and never reset; combined with
     * mapIsDisplayed it hides the row outside edit mode.
     */
    private boolean hasSameContentAsMap = false;
    /**
     * Only mapIsDisplayed() sets this, and nothing clears it.
     */
    private boolean mapIsDisplayed = false;
    private NumberDTO mNumberDTO;
    private ExtensionDTO myExtension;
    /**
     * Extension state recorded by the last setPhoneIconByState call; null until then, which
     * selects the default call icon.
     */
    private ExtensionDTO.ExtensionState currentIconState;

    private ContactCardContract.View mListener;

    public ContactcardEditableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setDefaultLayout() {
        layout = R.layout.contactcard_editable_item;
    }

    /**
     * Uses the drawables viewIcon1 and viewIcon2 from the base class as backgrounds; a missing
     * drawable hides its ImageView. Nothing here makes an icon visible again, so later VISIBLE
     * calls come from setupEmailBtn or setupPhoneBtns.
     */
    private void setIcons() {
        if (viewIcon1 != null) {
            mIcon1.setBackground(viewIcon1);
        } else {
            mIcon1.setVisibility(View.GONE);
        }
        if (viewIcon2 != null) {
            mIcon2.setBackground(viewIcon2);
        } else {
            mIcon2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // titleString also serves as the key that picks the contact field, so the same text
        // becomes the edit box hint.
        if (titleString != null) {
            mTitle.setText(titleString);
            mHintText = titleString;
            mEditText.setHint(mHintText);
        }
        setIcons();
    }

    public void setUp(boolean isInEditMode, ContactDTO contact, ContactCardContract.View listener) {
        mContactDTO = contact;
        canChangeNumber = ContactHelper.canChangeNumber(mContactDTO);
        this.isInEditMode = isInEditMode;
        mListener = listener;
        // Runs before NON_EDIT_IF_NOT_CHANGEABLE_NUMBER is resolved, so such rows fall into the
        // always-visible branch on this first pass.
        handleDisplayMode();
        // Rows that may be edited only for changeable numbers become BOTH when ContactHelper
        // allows the change and NON_EDIT otherwise. displayMode is overwritten, so later
        // changeEditState calls see the resolved mode.
        if(displayMode == NON_EDIT_IF_NOT_CHANGEABLE_NUMBER){
            if(canChangeNumber){
                displayMode = BOTH;
            }else{
                displayMode = NON_EDIT;
            }
        }
        getSubTitleAndNumber();
        handleElementsByState();
        setupLimitations();
    }

    private void setupLimitations() {
        String contactString = mSubTitle.getContext().getString(R.string.description);

        // Only the description row gets a 40-character LengthFilter; setFilters replaces whatever
        // filter array the edit box had.
        if (titleString.equals(contactString)) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(40);
            mEditText.setFilters(filters);
        }
    }

    /**
     * EDIT rows show only in edit mode and NON_EDIT rows only outside it; every other mode stays
     * visible. handleElementsByState may still hide the row afterwards.
     */
    private void handleDisplayMode() {
        if (displayMode == EDIT) {
            if (isInEditMode) {
                rootView.setVisibility(VISIBLE);
            } else {
                rootView.setVisibility(GONE);
            }
        } else if (displayMode == NON_EDIT) {
            if (isInEditMode) {
                rootView.setVisibility(GONE);
            } else {
                rootView.setVisibility(VISIBLE);
            }
        } else {
            rootView.setVisibility(VISIBLE);
        }
    }

    /**
     * Compares titleString with each field's localized label in turn. The first match stores that
     * field's value in mSubTitleText and sets the keyboard type. A title matching none leaves the
     * previous mSubTitleText in place. Number rows also keep the NumberDTO, which the call buttons
     * use.
     */
    private void getSubTitleAndNumber() {
        String contactString = mSubTitle.getContext().getString(R.string.contact_card_first_name);
        if (titleString.equals(contactString)) {
            mSubTitleText = mContactDTO.getFirstName();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.contact_card_last_name))) {
            mSubTitleText = mContactDTO.getLastName();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.mobile_number))) {
            mNumberDTO = mContactDTO.getMobile();
            mSubTitleText = ContactHelper.getDisplayNumberFromNumberDTO(mNumberDTO);

            mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            setPhoneIconByState();
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.fixed_number))) {
            mNumberDTO = mContactDTO.getFixed();
            mSubTitleText = ContactHelper.getDisplayNumberFromNumberDTO(mNumberDTO);

            mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            setPhoneIconByState();
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.e_mail))) {
            mSubTitleText = mContactDTO.getEmail();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.department))) {
            mSubTitleText = mContactDTO.getDepartment();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.company))) {
            mSubTitleText = mContactDTO.getCompanyName();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.contact_card_title))) {
            mSubTitleText = mContactDTO.getOccupation();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.address))) {
            mSubTitleText = mContactDTO.getAddress();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            hasSameContentAsMap = true;
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.postalcode))) {
            mSubTitleText = mContactDTO.getPostalcode();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            hasSameContentAsMap = true;
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.town))) {
            mSubTitleText = mContactDTO.getCity();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            hasSameContentAsMap = true;
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.country))) {
            mSubTitleText = mContactDTO.getCountry();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            hasSameContentAsMap = true;
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.description))) {
            mSubTitleText = mContactDTO.getDescription();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.keywords))) {
            mSubTitleText = mContactDTO.getKeywords();
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Null contact fields become empty strings, so the isEmpty checks that follow do not
        // throw; an empty value then hides the row in read-only mode.
        if(mSubTitleText == null){
            mSubTitleText = "";
        }

        if(titleString == null){
            titleString = "";
        }
    }

    /**
     * Copies the edit box text into the setter that matches titleString on the given contact,
     * which the caller supplies and collects all rows into. A null contact is ignored, and a title
     * matching no label writes nothing.
     */
    public void getInputValue(ContactDTO contact) {
        if (contact == null) {
            return;
        }

        String contactString = mSubTitle.getContext().getString(R.string.contact_card_first_name);
        if (titleString.equals(contactString)) {
            contact.setFirstName(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.contact_card_last_name))) {
            contact.setLastName(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.e_mail))) {
            contact.setEmail(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.department))) {
            contact.setDepartment(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.company))) {
            contact.setCompanyName(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.contact_card_title))) {
            contact.setOccupation(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.address))) {
            contact.setAddress(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.postalcode))) {
            contact.setPostalcode(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.town))) {
            contact.setCity(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.country))) {
            contact.setCountry(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.description))) {
            contact.setDescription(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.keywords))) {
            contact.setKeywords(mEditText.getText().toString());
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.fixed_number))) {
            // Blank or whitespace-only text clears the number with an empty E164 NumberDTO instead
            // of parsing it. Other text is parsed with the logged-in user's country code. Either
            // result also replaces mNumberDTO, which the row's call listeners read at click time.
            String value = mEditText.getText().toString();
            if (Utils.trimToNull(value) == null) {
                mNumberDTO = new NumberDTO();
                mNumberDTO.setNumber("");
                mNumberDTO.setType(NumberDTO.NumberType.E164);
            } else {
                mNumberDTO = Utils.createNumberDTO(value, Utils.getLoggedInCountryCode());
            }
            contact.setFixed(mNumberDTO);
        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.mobile_number))) {
            String value = mEditText.getText().toString();
            if (Utils.trimToNull(value) == null) {
                mNumberDTO = new NumberDTO();
                mNumberDTO.setNumber("");
                mNumberDTO.setType(NumberDTO.NumberType.E164);
            } else {
                mNumberDTO = Utils.createNumberDTO(value, Utils.getLoggedInCountryCode());
            }
            contact.setMobile(mNumberDTO);
        }
    }

    /**
     * Outside edit mode, sets up the icons, hides the edit box and decides whether the row and its
     * text show. In edit mode, shows the edit box, prefills it and hides the read-only text.
     */
    private void handleElementsByState() {
        if (!isInEditMode) {
            setupEmailBtn();
            setupPhoneBtns();
            mEditText.setVisibility(GONE);

            // Address-type rows hide while a map is flagged as shown, even with a non-empty value;
            // otherwise a row with an empty value hides.
            if (mapIsDisplayed && hasSameContentAsMap) {
                rootView.setVisibility(GONE);
            } else if (mSubTitleText != null && mSubTitleText.isEmpty()) {
                rootView.setVisibility(GONE);
            } else {
                // EDIT rows were already hidden by handleDisplayMode outside edit mode and are
                // left hidden here.
                if (displayMode != EDIT) {
                    rootView.setVisibility(VISIBLE);
                    mSubTitle.setVisibility(VISIBLE);
                    mSubTitle.setText(mSubTitleText);
                }
            }
        } else {
            // NON_EDIT rows stay hidden in edit mode even though the edit box inside them is made
            // visible.
            if (displayMode != NON_EDIT) {
                rootView.setVisibility(VISIBLE);
            }
            mEditText.setVisibility(VISIBLE);

            // Only an empty box is prefilled, so text already typed survives. changeEditState
            // clears the box first, so every switch shows the stored value again.
            if (mEditText.getText().length() == 0)
                mEditText.setText(mSubTitleText);

            mSubTitle.setVisibility(GONE);
        }
    }



    /**
     * Only the e-mail row turns mIcon1 into a mail button. The lambda reads the mSubTitleText
     * field when clicked, so it uses the value current at that moment.
     */
    private void setupEmailBtn() {
        if (titleString.equals(mSubTitle.getContext().getString(R.string.e_mail))) {
            if (!mSubTitleText.isEmpty()) {
                mIcon1.setOnClickListener(v -> Utils.startEmailClient(mIcon1.getContext(), mSubTitleText, "", ""));
                mIcon1.setVisibility(VISIBLE);
            } else {
                mIcon1.setVisibility(GONE);
            }
        }
    }

    /**
     * Rows without a NumberDTO hide both icons, except that the e-mail row keeps mIcon1 as
     * setupEmailBtn, which runs just before, left it. Mobile rows get SMS on mIcon2 and a row tap
     * that calls the mobile number. Fixed rows get only the tap-to-call. Every row with a number
     * gets a long press that passes the shown text to the listener.
     */
    private void setupPhoneBtns() {
        if (mNumberDTO == null) {
            if (!titleString.equals(mSubTitle.getContext().getString(R.string.e_mail))) {
                mIcon1.setVisibility(GONE);
            }
            mIcon2.setVisibility(GONE);
            return;
        }
        if (titleString.equals(mSubTitle.getContext().getString(R.string.mobile_number))) {
            mIcon2.setOnClickListener(v -> Utils.startSmsClient(mIcon2.getContext(), mNumberDTO.getNumber(), ""));
            mIcon2.setVisibility(VISIBLE);

            // Checks mListener and mNumberDTO at click time, because either may change after the
            // listener is set.
            rootView.setOnClickListener(v -> {
                if (mListener != null && mNumberDTO != null) {
                    mListener.performCall(mContactDTO, CallHelper.PreferredNumber.MOBILE);
                }
            });
            phoneIcon = mIcon1;
            phoneIcon.setVisibility(VISIBLE);

        } else if (titleString.equals(mSubTitle.getContext().getString(R.string.fixed_number))) {

            rootView.setOnClickListener(v -> {
                if (mListener != null && mNumberDTO != null) {
                    mListener.performCall(mContactDTO, CallHelper.PreferredNumber.FIXED);
                }
            });
            phoneIcon = mIcon1;
            phoneIcon.setVisibility(VISIBLE);
        }

        // Returning true consumes the long press, so no click follows it.
        rootView.setOnLongClickListener((view) -> {
            if (mListener != null) {
                mListener.onLongPressSelection(mSubTitleText);
            }
            return true;
        });
    }


    /**
     * The first call with a phoneIcon draws the default call icon and records the logged-in
     * extension's state. Later calls redraw only when that state differs from the recorded one,
     * combining it with the bound contact's extension state from the cache. myExtension is fetched
     * once and then reused.
     */
    private void setPhoneIconByState() {
        if (phoneIcon == null) {
            return;
        }

        if (myExtension == null) {
            myExtension = ValtatixApplication.getLoggedInExtension();
        }

        ExtensionDTO.ExtensionState state = myExtension.getState();

        if (currentIconState == null) {
            phoneIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(getContext(), R.drawable.ic_call_black_24dp, getContext().getResources().getColor(R.color.app_dark_icon)));
        } else if (!currentIconState.equals(state)) {

            ExtensionDTO.ExtensionState contactState = null;
            // Only bound contacts with a key are looked up in the API client's cache; otherwise
            // contactState stays null.
            if (mContactDTO != null && mContactDTO.getKey() != null && mContactDTO.getType() == ContactDTO.ContactDTOType.bound) {
                ExtensionDTO contactExtension = ValtatixApplication.getAPIClient().getCache().getExtension(mContactDTO.getKey());
                if (contactExtension != null) {
                    contactState = contactExtension.getState();
                }
            }

            ValtatixListHelper.setPhoneIconByUserExtensionState(phoneIcon, state, contactState);
        }
        currentIconState = state;
    }

    /**
     * Edit mode hides both icons. Leaving edit mode only reapplies the drawables; setupEmailBtn
     * and setupPhoneBtns in handleElementsByState then decide the final visibility.
     */
    private void updateIconsWhenStateChanged(){
        if(isInEditMode){
            mIcon1.setVisibility(GONE);
            mIcon2.setVisibility(GONE);
        }else{
            setIcons();
        }
    }

    public void mapIsDisplayed() {
        mapIsDisplayed = true;
    }

    @Override
    public void changeEditState(boolean isInEditMode) {
        this.isInEditMode = isInEditMode;
        mEditText.setText("");
        handleDisplayMode();
        updateIconsWhenStateChanged();
        getSubTitleAndNumber();
        handleElementsByState();
    }

    @Override
    public void update(Object contactO) {
        mContactDTO = ContactHelper.getContact(contactO);
        if (!isInEditMode) {
            getSubTitleAndNumber();
            handleElementsByState();
        }


    }
}
