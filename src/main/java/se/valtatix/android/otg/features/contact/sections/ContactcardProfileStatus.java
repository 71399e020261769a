/*
 * Shows the status row of a contact card: the profile text with an optional until time, an
 * operator note, a colored status dot and an arrow that opens profile selection. setUp or
 * update(Object) stores the element, and update() gathers the profiles, the active profile, the
 * contact and the element's own extension, refer or queue state. updateStatus turns these into one
 * display string. A non-empty string makes the row visible and setContent fills the bound views,
 * while an empty string hides the whole row. Views are bound after inflation, unbound on detach
 * and bound again on the next attach.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.contact.ContactCardContract;
import se.valtatix.android.otg.features.profile.edit.ProfileHelper;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;
import se.valtatix.api.internal.dto.ReferDTO;

public class ContactcardProfileStatus extends RelativeLayout implements SectionInterface {

    private final Logger LOG = LoggerFactory.getLogger(ContactcardProfileStatus.class);
    @BindView(R.id.profile_statustext)
    ValtatixTextView textProfile;
    @BindView(R.id.profile_statustext_arrow)
    ImageView profileArrow;
    @BindView(R.id.status)
    ImageView imageStatus;
    @BindView(R.id.operatorNote)
    ValtatixTextView textOperatorNote;
    @BindView(R.id.statusholder)
    LinearLayout statusholder;

    /**
     * Receives profile-change requests. Only setUp assigns it, so changeProfile relies on setUp
     * having run first.
     */
    private ContactCardContract.View mListener;

    /**
     * Profiles last passed to setContent, which drive arrow visibility and what a tap on the row
     * sends. The field keeps its old value when updateStatus hides the row, because setContent is
     * then skipped.
     */
    private List<ProfileDTO> currentProfiles;

    private Context mContext;
    /**
     * Element as returned by the cache helper. Its runtime type (extension, refer, queue or other)
     * decides which state feeds the status dot.
     */
    private Object mElement;
    private Unbinder unbinder;

    public ContactcardProfileStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        // Inflates the row layout into this view itself, so the binding in onFinishInflate finds
        // the children here. mContext is kept for the string and date lookups in updateStatus.
        inflate(context, R.layout.contact_card_row_profile, this);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds again only after a detach cleared the bindings. A binding made in onFinishInflate
        // is kept as it is.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unbinding nulls the bound views, so any update before the next attach would fail on them.
        unbinder.unbind();
        unbinder = null;
    }

    public void setUp(Object element, ContactCardContract.View listener) {
        this.mElement = ContactHelper.getElementReferenceFromCache(element);
        this.mListener = listener;
        update();
    }

    @Override
    public void update(Object element) {
        this.mElement = ContactHelper.getElementReferenceFromCache(element);
        update();
    }

    private void update() {
        List<ProfileDTO> profiles = ProfileHelper.getProfiles(mElement);
        ProfileDTO activeProfile = ProfileHelper.getActiveProfile(mElement);

        ContactDTO contact = ContactHelper.getContact(mElement);
        ExtensionDTO.ExtensionState exESTate = null;
        ReferDTO.ReferState refState = null;
        QueueDTO.QueueState queueState = null;

        // Only one state is taken, chosen by the element's runtime type. Any other element leaves
        // all three null, and setContent then shows the offline dot.
        if (mElement instanceof ExtensionDTO) {
            exESTate = ((ExtensionDTO) mElement).getState();
        } else if (mElement instanceof ReferDTO) {
            refState = ((ReferDTO) mElement).getReferState();
        } else if (mElement instanceof QueueDTO) {
            queueState = ((QueueDTO) mElement).getQueueState();
        }

        updateStatus(activeProfile, profiles, contact, exESTate, refState, queueState);
    }

    public void changeProfile() {

        // A tap does nothing when the last shown update had no profiles.
        if (hasProfiles()) {
            mListener.changeProfile(mElement, currentProfiles);
        }
    }

    private boolean hasProfiles() {
        // Returns true only for a non-null, non-empty list. Any exception while checking is logged
        // at trace level and counts as false.
        try {
            if (currentProfiles != null && currentProfiles.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            LOG.trace("", e);
        }
        return false;
    }

    private void setContent(Object valtatixElement, List<ProfileDTO> profiles, String profile, String operatorNote, ExtensionDTO.ExtensionState extensionESTate,
                            ReferDTO.ReferState refState, QueueDTO.QueueState queueState) {
        // profile can hold HTML from the active-profile path, so it is parsed here rather than
        // shown raw.
        textProfile.setText(Html.fromHtml(profile));

        if (!TextUtils.isEmpty(operatorNote)) {
            textOperatorNote.setVisibility(View.VISIBLE);
            textOperatorNote.setText(operatorNote);
        } else {
            textOperatorNote.setVisibility(View.GONE);
        }

        // Priority is extension state, then refer state, then queue state. A refer or queue state
        // of AVAILABLE shows online, OPERATORS_BUSY shows in-call, and every other or missing
        // state shows offline.
        if (extensionESTate != null) {
            ValtatixListHelper.setLiveExtensionState(imageStatus, extensionESTate);
        } else if (refState != null) {
            switch (refState) {
                case AVAILABLE:
                    imageStatus.setImageResource(R.drawable.status_oval_online);
                    break;
                default:
                    imageStatus.setImageResource(R.drawable.status_oval_offline);
                    break;
            }
        } else if (queueState != null) {
            switch (queueState) {
                case AVAILABLE:
                    imageStatus.setImageResource(R.drawable.status_oval_online);
                    break;
                case OPERATORS_BUSY:
                    imageStatus.setImageResource(R.drawable.status_oval_in_call);
                    break;
                default:
                    imageStatus.setImageResource(R.drawable.status_oval_offline);
                    break;
            }
        } else {
            imageStatus.setImageResource(R.drawable.status_oval_offline);
        }

        // Stored before hasProfiles runs, because hasProfiles reads this field.
        this.currentProfiles = profiles;
        if (!hasProfiles()) {
            profileArrow.setVisibility(View.GONE);
        } else {
            profileArrow.setVisibility(View.VISIBLE);
        }

        // Each call sets a new listener on the holder, replacing the previous one, so only one
        // click handler is active.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeProfile();
            }
        };
        statusholder.setOnClickListener(onClickListener);
    }

    public void updateStatus(ProfileDTO activeProfile, List<ProfileDTO> profiles, ContactDTO contact, ExtensionDTO.ExtensionState extensionESTate, ReferDTO.ReferState refState, QueueDTO.QueueState queueState) {
        // Both strings start empty, and an empty profile at the end hides the row.
        String profile = "";
        String operatorNote = "";
        LOG.debug("ActiveProfile: " + activeProfile + " Profiles: " + profiles);
        String p = null;
        String note = null;
        Object profileDesc = null;
        // An active profile from the helper takes precedence over scanning the list. This path
        // never appends the queue member count.
        if (activeProfile != null) {
            Date date = activeProfile.getActiveUntil();
            StringBuilder activeProfileStrBuilder = new StringBuilder();
            activeProfileStrBuilder.append(activeProfile.getDescription());

            if (date == null) {
                profileDesc = Html.fromHtml(activeProfileStrBuilder.toString());
            } else if (date != null) {
                activeProfileStrBuilder.append(" ");
                activeProfileStrBuilder.append(mContext.getText(R.string.until) + " ");
                activeProfileStrBuilder.append(DateFormatHelper.formatBrief(mContext, date, false));
                profileDesc = Html.fromHtml(activeProfileStrBuilder.toString());
            }
            // The parsed text is only used to test for emptiness. The unparsed string is kept so
            // setContent parses it once when showing it, and a description that renders to nothing
            // leaves the row hidden.
            if (profileDesc != null && !profileDesc.toString().equalsIgnoreCase("")) {
                profile = activeProfileStrBuilder.toString();
            }
            if (activeProfile.getOperatorNote() != null && !activeProfile.getOperatorNote().isEmpty()) {
                operatorNote = activeProfile.getOperatorNote();
            }
        } else if (profiles != null && profiles.size() > 0) {
            // Takes the first profile flagged active and ignores any later active ones.
            for (ProfileDTO profileDTO : profiles) {
                if (profileDTO.getActive()) {
                    p = profileDTO.getDescription();
                    note = profileDTO.getOperatorNote();
                    profileDesc = note;
                    break;
                }
            }


            // profileDesc holds the note at this point. A found profile always supplies its
            // description, and its note is copied only when it is non-null.
            if (p != null) { // Profil finns
                if (profileDesc != null) {
                    profile = p;
                    operatorNote = note;
                } else {
                    profile = p;
                }
            } else if (contact != null) {
                if (contact.getFixed() != null) {
                    profile = ContactHelper.getDisplayNumberFromNumberDTO(contact.getFixed());
                } else if (contact.getMobile() != null) {
                    profile = ContactHelper.getDisplayNumberFromNumberDTO(contact.getMobile());
                } else if (contact.getFirstName() != null || contact.getLastName() != null) {
                    profile = (contact.getFirstName() != null ? contact.getFirstName() : "") + " " + (contact.getLastName() != null ? contact.getLastName() : "");
                }
            }

            // Queues get a logged-in count appended. With 5 members of whom 2 have loggedIn true,
            // the text ends in (2 of 5), where of comes from the string resource. A null loggedIn
            // counts as not logged in. The suffix is added even when profile is empty, so such a
            // queue row is still shown.
            if (mElement instanceof QueueDTO) {
                QueueDTO dto = (QueueDTO) mElement;
                if (dto != null && dto.getQueueMembers() != null) {
                    int numLoggedIn = 0;
                    for (QueueMemberDTO qme : dto.getQueueMembers()) {
                        if (qme.getLoggedIn() != null && qme.getLoggedIn()) {
                            numLoggedIn++;
                        }
                    }
                    profile += " (" + numLoggedIn + " " + mContext.getString(R.string.of) + " " + dto.getQueueMembers().size() + ")";
                }
            }
        }
        if (!TextUtils.isEmpty(profile)) {
            setVisibility(View.VISIBLE);
            setContent(mElement, profiles, profile, operatorNote, extensionESTate, refState, queueState);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void changeEditState(boolean isEdit) {
    }

}
