/*
 * Shows the avatar, presence icon, name and status line for one element, which is an ExtensionDTO,
 * QueueDTO, ReferDTO or null. The constructor inflates the layout, and ButterKnife binds the child
 * views in onFinishInflate. setup stores the element and host view and, for an extension, makes
 * the avatar open its contact card; it then calls updateStatus, which fills every view from the
 * element. Avatar images load through Glide, and their targets are kept so that pause and stop
 * lifecycle events can clear them. Attaching to a window binds again if needed, and detaching
 * unbinds.
 */
package se.valtatix.android.otg.module.profile.content;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.basecontracts.BaseContract;
import se.valtatix.android.otg.features.contact.ContactCardActivity;
import se.valtatix.android.otg.features.contact.ContactCardFragment;
import se.valtatix.android.otg.features.profile.edit.ProfileHelper;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.android.otg.shared.view.ValtatixToolbarView;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;
import se.valtatix.api.internal.dto.ReferDTO;

public class ProfileSettingsAvatarView extends LinearLayout implements LifecycleObserver {

    private final Logger LOG = LoggerFactory.getLogger(ProfileSettingsAvatarView.class);

    private BaseContract.View mBaseView;
    private Object mElement; //either extension, queue or refer
    private ValtatixToolbarView.ToolbarViewInterface mToolbarViewInterface;

    /**
     * These bound fields are set by ButterKnife.bind and set back to null by unbind, so they can
     * only be used between a bind and the next detach.
     */
    @BindView(R.id.iconstatus) ImageView statusIcon;
    @BindView(R.id.presence_icon) ImageView statusIconAlternative;
    @BindView(R.id.left_icon) ImageView avatar;
    @BindView(R.id.avatar_alternative_icon) ImageView avatarAlternativeIcon;
    @BindView(R.id.avatar_rootview) RelativeLayout avatarRootView;
    @BindView(R.id.status_message) ValtatixTextView statusMessage;
    @BindView(R.id.profileselection_username) ValtatixTextView userName;

    private Unbinder unbinder;

    public ProfileSettingsAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressWarnings("unused")
    public void init(Context context) {
        // Passing this view as root attaches the layout's children directly under this
        // LinearLayout.
        inflate(context, R.layout.drawer_content_profilesettings, this);
    }

    @SuppressWarnings("unused")
    public void setup(Object element, BaseContract.View baseView, final ValtatixToolbarView.ToolbarViewInterface toolbarViewInterface) {
        mElement = element;
        mBaseView = baseView;
        mToolbarViewInterface = toolbarViewInterface;
        if (mElement != null) {
            if (mElement instanceof ExtensionDTO) {

                avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // If a second pane cannot be added, the contact card opens as its own
                        // activity; otherwise a ContactCardFragment is added into the second pane.
                        // The listener reads mElement at click time, so it uses whatever the
                        // latest setup stored.
                        if (!Utils.criteriaMetForAddingSecondPaneFragment(mBaseView.getActivity())) {

                            Intent intent = new Intent(mBaseView.getActivity(), ContactCardActivity.class);
                            intent.putExtra("DATA", (ExtensionDTO) mElement);
                            intent.putExtra("OPENED_FROM_PROFILESETTINGS", true);
                            mBaseView.getActivity().startActivity(intent);

                        } else {

                            Bundle extras = new Bundle();
                            // The fragment gets the extension and a back-button flag through its
                            // arguments, the same "DATA" key the activity intent uses.
                            extras.putSerializable("DATA", (ExtensionDTO) mElement);
                            extras.putSerializable("SHOW_BACKBUTTON", true);

                            ContactCardFragment ccF = new ContactCardFragment();
                            ccF.setArguments(extras);
                            // This flag is set directly on the fragment instance, not through the
                            // arguments bundle.
                            ccF.openedFromProfilesettings = true;

                            Utils.addSecondPaneFragment((FragmentActivity) mBaseView.getActivity(), "profileopeningstuff", ccF, ContactCardFragment.FRAGMENT_TAG, 2);
                        }
                    }
                });
            }
        }
        updateStatus();
    }

    /**
     * Runs only once the view is registered as an observer of some lifecycle. ON_ANY delivers
     * every event, and only pause and stop act. Cleared targets stay in the list, so each pause or
     * stop clears every target added since construction.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    public void onAny(LifecycleOwner owner, Lifecycle.Event event)
    {
        switch (event){
            case ON_STOP:
            case ON_PAUSE:
                for(Target target: glideTargets) {
                    mRequestManager.clear(target);
                }
                break;
        }
    }

    /**
     * Field initializers run after the superclass constructor returns, so getContext() already
     * holds the constructor's context here, even though this field is declared below the
     * constructor.
     */
    private RequestManager mRequestManager = GlideApp.with(getContext());

    private List<Target> glideTargets = new ArrayList<>();

    @SuppressWarnings("unused")
    public void updateStatus() {

        // Each of these may be null. The contact and profile lookups are done once, before the
        // element's type is checked, and the rest of the method reuses them.
        ProfileDTO activeProfile = ProfileHelper.getActiveProfile(mElement);
        List<ProfileDTO> profiles = ProfileHelper.getProfiles(mElement);
        ContactDTO contact = ContactHelper.getContact(mElement);

        if(mElement != null && mElement instanceof ExtensionDTO) {

            ExtensionDTO element = (ExtensionDTO) mElement;
            if (element.getContact() != null) {
                // The oval avatar loads asynchronously. Its target is recorded so that onAny can
                // cancel the load on pause or stop.
                glideTargets.add(GlideHelper.getOvalAvatar(getContext(), mRequestManager, element.getContact(), null).into(avatar));

            } else {
                // An extension without a contact gets the generic account icon, tinted with the
                // white_50 colour.
                Drawable avatarDrawable = ImageHelperUtils.getDrawableInColor(mBaseView.getActivity(), R.drawable.ic_account_circle_white_48dp, mBaseView.getActivity().getResources().getColor(R.color.white_50));
                avatar.setImageDrawable(avatarDrawable);
            }
            // A null state leaves statusIcon showing whatever it showed before.
            if (element.getState() != null) {
                ValtatixListHelper.setLiveExtensionState(statusIcon, element.getState());
            }

        } else if (mElement != null && mElement instanceof QueueDTO) {

            // Queues and refers use the alternative icon and presence icon in place of the avatar
            // block.
            avatarRootView.setVisibility(GONE);
            avatarAlternativeIcon.setVisibility(VISIBLE);
            avatarAlternativeIcon.setImageDrawable(mBaseView.getViewContext().getResources().getDrawable(R.drawable.ic_people_black_24dp));

            statusIconAlternative.setVisibility(VISIBLE);
            QueueDTO element = (QueueDTO) mElement;
            if (element.getQueueState() != null) {
                ValtatixListHelper.setImageViewLiveState(element.getQueueState(), statusIconAlternative);
            }

        } else if (mElement != null && mElement instanceof ReferDTO) {

            avatarRootView.setVisibility(GONE);
            avatarAlternativeIcon.setVisibility(VISIBLE);
            avatarAlternativeIcon.setImageDrawable(mBaseView.getViewContext().getResources().getDrawable(R.drawable.ic_ivr_white_48dp));

            statusIconAlternative.setVisibility(VISIBLE);
            ReferDTO element = (ReferDTO) mElement;
            if (element.getReferState() != null) {
                ValtatixListHelper.setImageViewLiveState(element.getReferState(), statusIconAlternative);
            }

        } else {

            // This branch also covers a null element. It hides the avatar block and presence icon,
            // but leaves avatarAlternativeIcon's visibility unchanged.
            avatarRootView.setVisibility(GONE);
            statusIconAlternative.setVisibility(GONE);
        }

        // The name is only written when both the contact and its title are non-null; otherwise the
        // previous text stays.
        if (contact != null) {

            String name = ContactHelper.getContactTitleFromContact(contact, false);

            if (name != null) {
                userName.setText(name);
            }
        }

        // Starting from an empty string means the status line is cleared when no branch below sets
        // a message.
        String messageToPrint = "";

        if (activeProfile != null) {

            Date activeUntil = activeProfile.getActiveUntil();

            if (activeUntil == null) {

                StringBuilder statusText = new StringBuilder();

                statusText.append(activeProfile.getDescription());

                // Html.fromHtml strips the markup so the check looks at the visible text. The
                // message that is stored is still the unconverted string.
                if ( ! Html.fromHtml(statusText.toString()).toString().equalsIgnoreCase("")){
                    messageToPrint = statusText.toString();
                }

            } else if (activeUntil != null) { // display change profile and its supposed end time

                StringBuilder statusText = new StringBuilder();
                statusText.append(activeProfile.getDescription());
                statusText.append(" ");
                statusText.append(mBaseView.getViewContext().getText(R.string.until) + " ");
                statusText.append(DateFormatHelper.formatBrief(mBaseView.getActivity(), activeUntil, false));

                if ( ! Html.fromHtml(statusText.toString()).toString().equalsIgnoreCase("")){
                    messageToPrint = statusText.toString();
                }

            }

        } else {
            if (profiles != null && profiles.size() > 0) {

                //check for active profile
                String description = null;
                // With no active profile from the helper, the first profile flagged active
                // supplies the description.
                for (ProfileDTO profile : profiles) {
                    if (profile.getActive()) {
                        description = profile.getDescription();
                        break;
                    }
                }

                if (description != null) {
                    messageToPrint = description;
                } else if (contact != null) {
                    if (contact.getFixed() != null) {
                        messageToPrint = ContactHelper.getDisplayNumberFromNumberDTO(contact.getFixed());
                    } else if (contact.getMobile() != null) {
                        messageToPrint = ContactHelper.getDisplayNumberFromNumberDTO(contact.getMobile());
                    } else if (contact.getFirstName() != null || contact.getLastName() != null) {
                        String firstName = contact.getFirstName() != null ? contact.getFirstName() : "";
                        String lastName = contact.getLastName() != null ? contact.getLastName() : "";
                        messageToPrint = firstName + " " + lastName;
                    }
                }

                // This is reached only when the profile list is non-empty and the helper found no
                // active profile. Members whose loggedIn is null count as logged out. For example,
                // 5 members with 2 logged in appends " (2 of 5)", using the R.string.of text.
                int queueMemberCount = 0;

                if(mElement instanceof QueueDTO) {

                    QueueDTO queue = (QueueDTO) mElement;

                    if (queue != null && queue.getQueueMembers() != null)
                    {
                        for (QueueMemberDTO member : queue.getQueueMembers()) {
                            if (member.getLoggedIn() != null && member.getLoggedIn()) {
                                queueMemberCount++;
                            }
                        }

                        messageToPrint += " (" + queueMemberCount + " " + mBaseView.getViewContext().getString(R.string.of) + " " + queue.getQueueMembers().size() + ")";
                    }
                }
            }
        }

        statusMessage.setText(messageToPrint);
    }

    @Override
    protected void onFinishInflate () {

        super.onFinishInflate();

        // Binding here, once the inflated children exist, gives the @BindView fields their views.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow();
        // Binds again when reattached after a detach released the bound views.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        // Calling unbind twice throws, so the unbinder is cleared once used.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
