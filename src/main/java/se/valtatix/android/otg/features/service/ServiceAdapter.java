/*
 * Fills a grouped RecyclerView with service rows: group headers, queues, conferences, refers,
 * shared voicemail boxes, chat widget channels and a teaser row. onCreateViewHolder turns a
 * numeric view type into an inflated layout and one of the inner holder classes. onBindViewHolder
 * then picks a holder cast and its setView by the item's runtime class, so the two must agree or
 * the cast fails. Each bound row carries its item as a view tag, which click listeners read to
 * call selectAndShowItem with the detail interface. Holders extending LiveCallViewHolder also wire
 * a phone icon that triggers a call action.
 */
package se.valtatix.android.otg.features.service;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.List;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.module.telavoxadapter.PresentableItem;
import se.valtatix.android.otg.module.telavoxadapter.grouped.FilterableSelectableGroupAdapter;
import se.valtatix.android.otg.module.telavoxadapter.grouped.RecyclerViewGroup;
import se.valtatix.android.otg.shared.holders.LiveCallViewHolder;
import se.valtatix.android.otg.shared.listeners.CallInterface;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.QueueInfo;
import se.valtatix.android.otg.shared.utils.QueueUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.utils.VoicemailUtils;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;

/**
 * Items come from the group-to-items map handed to the superclass; getItemFromPosition,
 * setSelectedBackground and selectAndShowItem are not declared here and come from the superclass.
 */
public class ServiceAdapter extends FilterableSelectableGroupAdapter {

    public static class ServiceGroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        public TextView title;
        /**
         * Same object as itemView; kept so onBindViewHolder can put the group on it as a tag
         * through getView().
         */
        private View mView;

        public ServiceGroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mView = itemView;
        }

        public View getView() {
            return mView;
        }
    }

    /**
     * Header for a QueueServiceGroup. Unlike ServiceGroupViewHolder, its view (type 10) gets a
     * click listener that passes the group to selectAndShowItem.
     */
    public static class QueueGroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        public TextView title;
        private View mView;

        public QueueGroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mView = itemView;
        }

        public View getView() {
            return mView;
        }

    }

    /**
     * Queue row. mItem is null until setView runs, and updateBLF does nothing in that state
     * because instanceof is false for null.
     */
    public class QueueViewHolder extends LiveCallViewHolder {
        private QueueItem mItem;
        private View mView;


        @BindView(R.id.queue_title)
        TextView queueTitle;
        @BindView(R.id.card_view)
        public CardView cardView;
        @BindView(R.id.queue_status)
        TextView queueStatus;
        @BindView(R.id.queue_icon)
        ImageView queueIcon;
        @BindView(R.id.queue_logged_in)
        ValtatixTextView queueLoggedInText;
        @BindView(R.id.queue_logged_in_icon)
        ImageView queueLoggedInIcon;



        public QueueViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mView = itemView;
            // phoneIcon and mAlternativeTaggableView are not declared in this class and are looked
            // up by plain findViewById. Both are assigned before setPhoneIcon below runs.
            phoneIcon = (ImageView) itemView.findViewById(R.id.queue_call_icon);
            mAlternativeTaggableView = itemView.findViewById(R.id.alternative_taggable_view);
            setPhoneIcon();
        }

        @Override
        public void updateBLF() {

            // Refreshes status text, icon tint and the logged-in indicator without touching the
            // title or phone icon; setView ends by calling it.
            if(mItem instanceof QueueItem) {
                QueueDTO queueDTO = ((QueueItem) mItem).getQueueDTO();
                // QueueInfo is built from the queue DTO and the logged-in key, and drives both the
                // icon tint and the member logged-in views below.
                QueueInfo queueInfo = QueueUtils.createQueueInfo(queueDTO, ValtatixApplication.getLoggedInKey());

                ProfileDTO activeProfile = queueDTO.getActiveProfile();

                // With no active profile the status falls back to the plain "open" string
                // resource.
                if(activeProfile != null) {
                    ValtatixListHelper.setProfileStatusText(queueStatus.getContext(), activeProfile, queueStatus);
                } else {
                    queueStatus.setText(queueStatus.getContext().getText(R.string.open));
                }

                // Open queues get the dark icon tint and closed ones light grey. Both branches set
                // a filter, so no tint from a previously bound item survives recycling.
                if(queueInfo.isQueueOpen()) {
                    int color = ContextCompat.getColor(queueIcon.getContext(), R.color.app_dark_icon);
                    queueIcon.setColorFilter(color);
                } else {
                    int color = ContextCompat.getColor(queueIcon.getContext(), R.color.app_light_grey);
                    queueIcon.setColorFilter(color);
                }

                QueueMemberStatusViewHelper.setQueueMembersLoggedIn(queueInfo, queueLoggedInIcon, queueLoggedInText);

            }

        }

        public void setView(QueueItem queueItem) {
            mItem = queueItem;
            // A null or empty title falls back to text built from the item's contact.
            if(mItem.getTitle() != null && !mItem.getTitle().isEmpty()) {
                queueTitle.setText(mItem.getTitle());
            } else {
                ValtatixListHelper.setupContactInfo(mItem.getContact(), queueTitle);
            }

            // The icon is shown only for a contact that has a number. INVISIBLE, unlike GONE,
            // keeps the icon's space in the layout.
            boolean contactNoNumber = queueItem.getContact() == null || !ContactHelper.contactHasNumber(queueItem.getContact());
            if(!contactNoNumber) {
                phoneIcon.setTag(queueItem.getContact());
                phoneIcon.setVisibility(View.VISIBLE);
                // The listener reads the contact from the tag at click time, so a recycled holder
                // calls the contact of its latest bind.
                phoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallInterface.callAction((ContactDTO) v.getTag());
                    }
                });
            } else {
                phoneIcon.setVisibility(View.INVISIBLE);
            }

            // Runs last, so status and tints reflect the item just assigned.
            updateBLF();
        }

        public View getView() {
            return mView;
        }
    }

    /**
     * Teaser row with no selection highlight and no phone icon wiring; onBindViewHolder only calls
     * setView and sets its tag.
     */
    public class TeaserViewHolder extends RecyclerView.ViewHolder {
        private TeaserItem mItem;
        private View mView;


        @BindView(R.id.shared_vm_title)
        TextView sharedVmTitle;
        @BindView(R.id.shared_vm_status)
        TextView sharedVmStatus;
        @BindView(R.id.voicemail_icon)
        ImageView voicemailIcon;
        @BindView(R.id.shared_vm_call_icon)
        ImageView callIcon;




        public TeaserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mView = itemView;
        }


        public void setView(TeaserItem teaserItem) {
            mItem = teaserItem;
            sharedVmTitle.setText(mItem.getTitle());
            sharedVmStatus.setText(mItem.getSubTitle());

            // Both icons are rebuilt in the ornament colour on every bind, each using its own
            // view's context to resolve the drawable and colour.
            Drawable icon = ImageHelperUtils.getDrawableInColor(
                    voicemailIcon.getContext(),
                    R.drawable.ic_voicemail_white_48dp,
                    ContextCompat.getColor(voicemailIcon.getContext(), R.color.app_ornament));
            voicemailIcon.setImageDrawable(icon);

            icon = ImageHelperUtils.getDrawableInColor(
                    callIcon.getContext(),
                    R.drawable.ic_call_white_24dp,
                    ContextCompat.getColor(callIcon.getContext(), R.color.app_ornament));
            callIcon.setImageDrawable(icon);

        }

        public View getView() {
            return mView;
        }

    }

    /**
     * Chat widget channel row. mItem is typed as PresentableItem, but update() casts it to
     * WidgetChannelItem.
     */
    public class WidgetChannelViewHolder extends RecyclerView.ViewHolder {
        private PresentableItem mItem;
        private View mView;


        @BindView(R.id.widget_channel_title)
        TextView channelTitle;
        @BindView(R.id.unread_messages)
        TextView unreadMessages;
        @BindView(R.id.card_view)
        public CardView cardView;




        public WidgetChannelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mView = itemView;
        }


        public void setView(WidgetChannelItem widgetChannelItem) {
            mItem = widgetChannelItem;
            channelTitle.setText(mItem.getTitle());

            update();
        }


        public View getView() {
            return mView;
        }


        /**
         * Must run after setView, since it reads and casts mItem. It passes the channel's chat
         * session list to ChatSessionUtils. A count of 0 hides the badge with GONE so it takes no
         * space; a count of 3 shows the text "3".
         */
        public void update() {

            int numUnreadMessages = ChatSessionUtils.getNumberOfUnreadMessages(((WidgetChannelItem) mItem).getChannelDTO().getChatSessionDTOs());

            if(numUnreadMessages == 0) {
                unreadMessages.setVisibility(View.GONE);
            } else {
                unreadMessages.setVisibility(View.VISIBLE);
                unreadMessages.setText("" + numUnreadMessages);
            }
        }
    }


    /**
     * Shared voicemail row. refresh() updates only the unread counters, leaving the title and
     * phone icon as setView left them.
     */
    public class ShareVMViewHolder extends LiveCallViewHolder {
        private ShareVMItem mItem;
        private View mView;


        @BindView(R.id.shared_vm_title)
        TextView vmTitle;
        @BindView(R.id.shared_vm_status)
        TextView vmStatus;
        @BindView(R.id.unread_messages)
        TextView unreadMessages;
        @BindView(R.id.card_view)
        public CardView cardView;




        public ShareVMViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mView = itemView;
            phoneIcon = (ImageView) itemView.findViewById(R.id.shared_vm_call_icon);
            mAlternativeTaggableView = itemView.findViewById(R.id.alternative_taggable_view);
            setPhoneIcon();
        }


        public void setView(ShareVMItem shareVMItem) {
            mItem = shareVMItem;
            // The item title is written first, then replaced by contact-based text when a contact
            // is present.
            vmTitle.setText(mItem.getTitle());

            if(mItem.getContact() != null) {
                ValtatixListHelper.setupContactInfo(mItem.getContact(), vmTitle);
            }

            setUnreadMessages();


            // Same phone icon rule as the queue row: it is visible only for a contact with a
            // number, otherwise INVISIBLE.
            boolean contactNoNumber = shareVMItem.getContact() == null || !ContactHelper.contactHasNumber(shareVMItem.getContact());
            if(!contactNoNumber) {
                phoneIcon.setTag(shareVMItem.getContact());
                phoneIcon.setVisibility(View.VISIBLE);
                phoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallInterface.callAction((ContactDTO) v.getTag());
                    }
                });
            } else {
                phoneIcon.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Writes the count twice. The status line gets the number, a space and the unread_messages
         * string, so 2 gives "2 " followed by that string, and the badge shows "2". A count of 0
         * still fills the status line but hides the badge.
         */
        public void setUnreadMessages() {
            int numUnreadMessages = VoicemailUtils.getUnreadVoicemessageCount(((ShareVMItem) mItem).getVoicemailDTO());
            vmStatus.setText(numUnreadMessages + " " + ValtatixApplication.getAppContext().getString(R.string.unread_messages));

            if(numUnreadMessages == 0) {
                unreadMessages.setVisibility(View.GONE);
            } else {
                unreadMessages.setVisibility(View.VISIBLE);
                unreadMessages.setText("" + numUnreadMessages);
            }
        }

        public View getView() {
            return mView;
        }

        public void refresh() {
            setUnreadMessages();
        }
    }



    /**
     * Conference row. Unlike the other call rows, its phone icon tag holds a NumberDTO rather than
     * a ContactDTO.
     */
    public class ConferenceViewHolder extends LiveCallViewHolder {
        private PresentableItem mItem;
        private View mView;

        @BindView(R.id.conference_title)
        TextView conferenceTitle;
        @BindView(R.id.conference_icon)
        ImageView conferenceIcon;
        @BindView(R.id.card_view)
        public CardView cardView;


        public ConferenceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mView = itemView;
            phoneIcon = (ImageView) itemView.findViewById(R.id.conference_call_icon);
            mAlternativeTaggableView = itemView.findViewById(R.id.alternative_taggable_view);
            setPhoneIcon();
        }


        public void setView(ConferenceItem conferenceItem) {
            mItem = conferenceItem;

            conferenceTitle.setText(mItem.getTitle());

            // Visibility depends only on the conference number being non-null, not on any contact.
            boolean contactNoNumber = conferenceItem.getNumber() == null;
            if(!contactNoNumber) {

                // dial pauses (",,") before the conference PIN
                NumberDTO tmpNumberDTO = Utils.createNumberDTO(conferenceItem.getNumber().getNumber(), Utils.getLoggedInCountryCode());
                // The number is first re-created with the logged-in country code, then the PIN is
                // appended. A created number N with PIN 1234 therefore puts N,,1234 in the tag.
                tmpNumberDTO.setNumber(tmpNumberDTO.getNumber() + ",," + conferenceItem.getConference().getPin());

                phoneIcon.setTag(tmpNumberDTO);
                phoneIcon.setVisibility(View.VISIBLE);
                phoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast matches the NumberDTO tag set above, so callAction receives the
                        // number with the PIN attached.
                        mCallInterface.callAction((NumberDTO) v.getTag());
                    }
                });
            } else {
                phoneIcon.setVisibility(View.INVISIBLE);
            }

            // The tint is dark only when the conference exists and its state is open; any other
            // state, or no conference, gives light grey.
            if(conferenceItem.getConference() != null && conferenceItem.getConference().getState() == ConferenceDTO.ConferenceState.open) {
                int color = ContextCompat.getColor(conferenceIcon.getContext(), R.color.app_dark_icon);
                conferenceIcon.setColorFilter(color);
            } else {
                int color = ContextCompat.getColor(conferenceIcon.getContext(), R.color.app_light_grey);
                conferenceIcon.setColorFilter(color);
            }

        }

        public View getView() {
            return mView;
        }
    }

    /**
     * Refer row. setView writes the title, status and phone icon; the icon tint is set only in
     * updateBLF.
     */
    public class ReferViewHolder extends LiveCallViewHolder {
        private ReferItem mItem;
        private View mView;

        @BindView(R.id.refer_title)
        TextView referTitle;
        @BindView(R.id.refer_status)
        TextView referStatus;
        @BindView(R.id.refer_icon)
        ImageView referIcon;
        @BindView(R.id.card_view)
        public CardView cardView;


        public ReferViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mView = itemView;
            phoneIcon = (ImageView) itemView.findViewById(R.id.refer_call_icon);
            mAlternativeTaggableView = itemView.findViewById(R.id.alternative_taggable_view);
            setPhoneIcon();
        }

        @Override
        public void updateBLF() {
            boolean referAvailable = true;

            // When mItem is not a ReferItem, including before setView, the status text is cleared
            // to an empty string.
            if(mItem instanceof ReferItem) {
                ReferDTO referDTO = ((ReferItem) mItem).getReferDTO();

                ProfileDTO activeProfile = referDTO.getActiveProfile();

                if(activeProfile != null) {
                    if(activeProfile.getAvailable() != null && activeProfile.getAvailable()) {
                        referAvailable = activeProfile.getAvailable();
                    }
                    ValtatixListHelper.setProfileStatusText(referStatus.getContext(), activeProfile, referStatus);
                } else {
                    referStatus.setText(referStatus.getContext().getString(R.string.open));
                }
            } else {
                referStatus.setText("");
            }

            if(referAvailable) {
                int color = ContextCompat.getColor(referIcon.getContext(), R.color.app_dark_icon);
                referIcon.setColorFilter(color);
            } else {
                int color = ContextCompat.getColor(referIcon.getContext(), R.color.app_light_grey);
                referIcon.setColorFilter(color);
            }
        }

        public void setView(ReferItem referItem) {
            mItem = referItem;

            if(mItem.getTitle() != null && !mItem.getTitle().isEmpty()) {
                referTitle.setText(mItem.getTitle());
            } else {
                ValtatixListHelper.setupContactInfo(mItem.getContact(), referTitle);
            }

            // Status comes from the DTO's active profile, or the "open" string when there is none,
            // the same rule updateBLF applies.
            ReferDTO referDTO = ((ReferItem) mItem).getReferDTO();

            ProfileDTO activeProfile = referDTO.getActiveProfile();

            if(activeProfile != null) {
                ValtatixListHelper.setProfileStatusText(referStatus.getContext(), activeProfile, referStatus);
            } else {
                referStatus.setText(referStatus.getContext().getString(R.string.open));
            }

            // The phone icon is shown and tagged only for a contact that has a number; otherwise
            // it stays INVISIBLE.
            boolean contactNoNumber = referItem.getContact() == null || !ContactHelper.contactHasNumber(referItem.getContact());
            if(!contactNoNumber) {
                phoneIcon.setTag(referItem.getContact());
                phoneIcon.setVisibility(View.VISIBLE);
                phoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallInterface.callAction((ContactDTO) v.getTag());
                    }
                });
            } else {
                phoneIcon.setVisibility(View.INVISIBLE);
            }

        }

        public View getView() {
            return mView;
        }
    }

    private CallInterface mCallInterface;
    /**
     * Detail interface passed to selectAndShowItem by every click listener created in
     * onCreateViewHolder; the same object is also given to the superclass.
     */
    private PresentableItem.DetailView mInterface;

    /**
     * list maps each group to its items; here it is only passed on to the superclass.
     */
    public ServiceAdapter(CallInterface callInterface, HashMap<RecyclerViewGroup, List<PresentableItem>> list, PresentableItem.DetailView detailInterface) {
        super(detailInterface, list);
        mCallInterface = callInterface;
        mInterface = detailInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types map to layouts: 0 is the service group header, 10 the queue group header, 2
        // queue, 3 refer, 4 shared voicemail, 5 conference, 11 teaser and 13 widget channel. Any
        // other value falls through to return null.
        if(viewType == 0) {
            // Service group headers get no click listener, so tapping one does nothing in this
            // adapter.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_service_group, parent, false);

            return new ServiceGroupViewHolder(view);
        } else if(viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_services_queue_item, parent, false);
            QueueViewHolder holder = new QueueViewHolder(view);

            // Each row listener reads the item from the view's tag, which onBindViewHolder sets. A
            // click therefore reaches the item currently bound, not the one present when the
            // holder was created.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAndShowItem((PresentableItem) v.getTag(), mInterface);
                }
            });

            return holder;
        } else if(viewType == 13) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_services_widget_channel_item, parent, false);
            WidgetChannelViewHolder holder = new WidgetChannelViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAndShowItem((PresentableItem) v.getTag(), mInterface);
                }
            });

            return holder;
        } else if(viewType == 11) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_services_teaser_shared_vm_item, parent, false);
            TeaserViewHolder holder = new TeaserViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAndShowItem((PresentableItem) v.getTag(), mInterface);
                }
            });

            return holder;
        } else if(viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_services_refer_item, parent, false);
            ReferViewHolder holder = new ReferViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAndShowItem((PresentableItem) v.getTag(), mInterface);
                }
            });

            return holder;
        } else if(viewType == 4) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_services_shared_vm_item, parent, false);
            ShareVMViewHolder holder = new ShareVMViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAndShowItem((PresentableItem) v.getTag(), mInterface);
                }
            });

            return holder;
        } else if(viewType == 5) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_services_conference_item, parent, false);
            ConferenceViewHolder holder = new ConferenceViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAndShowItem((PresentableItem) v.getTag(), mInterface);
                }
            });

            return holder;
        } else if(viewType == 10) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_service_queue_group, parent, false);
            QueueGroupViewHolder holder = new QueueGroupViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAndShowItem((PresentableItem) v.getTag(), mInterface);
                }
            });

            return holder;
        }


        // Any view type not listed above yields null, so the adapter's view types must stay within
        // these values.
        return null;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemFromPosition resolves the flat position to a group header or an item; a null
        // result leaves the holder untouched.
        PresentableItem item = getItemFromPosition(position);

        if(item != null) {
            // Groups are tested first. Within them, QueueServiceGroup is checked before the
            // general case because the two branches cast the holder to different classes.
            if(item instanceof RecyclerViewGroup) {
                if(item instanceof QueueServiceGroup) {
                    QueueServiceGroup queueGroup = (QueueServiceGroup) item;
                    QueueGroupViewHolder groupHolder = (QueueGroupViewHolder) holder;
                    groupHolder.title.setText(queueGroup.getTitle());
                    // This tag is what the click listener from onCreateViewHolder passes to
                    // selectAndShowItem.
                    groupHolder.getView().setTag(item);
                } else {
                    RecyclerViewGroup group = (RecyclerViewGroup) item;
                    ServiceGroupViewHolder groupHolder = (ServiceGroupViewHolder) holder;
                    groupHolder.title.setText(group.getTitle());
                    groupHolder.getView().setTag(item);
                }
            } else if(item instanceof QueueItem) {
                QueueItem queueItem = (QueueItem) item;
                QueueViewHolder queueHolder = (QueueViewHolder) holder;
                queueHolder.setView(queueItem);
                queueHolder.getView().setTag(item);
                // The highlight is keyed by the queue DTO's key rather than the adapter position.
                setSelectedBackground(queueItem.getQueueDTO().getKey(), queueHolder.cardView);
                // setPhoneIcon runs after setView on every bind, as well as once in the holder's
                // constructor.
                queueHolder.setPhoneIcon();
            } else if(item instanceof ConferenceItem) {
                ConferenceItem conferenceItem = (ConferenceItem) item;
                ConferenceViewHolder conferenceHolder = (ConferenceViewHolder) holder;
                conferenceHolder.setView(conferenceItem);
                conferenceHolder.getView().setTag(item);
                setSelectedBackground(conferenceItem.getConference().getKey(), conferenceHolder.cardView);
                conferenceHolder.setPhoneIcon();
            } else if(item instanceof WidgetChannelItem) {
                WidgetChannelItem widgetChannelItem = (WidgetChannelItem) item;
                WidgetChannelViewHolder channelViewHolder = (WidgetChannelViewHolder) holder;
                channelViewHolder.setView(widgetChannelItem);
                channelViewHolder.getView().setTag(item);
                // Channel rows are highlighted but have no phone icon, so setPhoneIcon is not
                // called.
                setSelectedBackground(widgetChannelItem.getChannelDTO().getKey(), channelViewHolder.cardView);
            } else if(item instanceof ReferItem) {
                ReferItem referItem = (ReferItem) item;
                ReferViewHolder referHolder = (ReferViewHolder) holder;
                referHolder.setView(referItem);
                referHolder.getView().setTag(item);
                setSelectedBackground(referItem.getReferDTO().getKey(), referHolder.cardView);
                referHolder.setPhoneIcon();
            } else if(item instanceof ShareVMItem) {
                ShareVMItem shareVMItem = (ShareVMItem) item;
                ShareVMViewHolder sharedVMHolder = (ShareVMViewHolder) holder;
                sharedVMHolder.setView(shareVMItem);
                sharedVMHolder.getView().setTag(item);
                setSelectedBackground(shareVMItem.getVoicemailDTO().getKey(), sharedVMHolder.cardView);
                sharedVMHolder.setPhoneIcon();
            } else if(item instanceof TeaserItem) {
                TeaserItem teaserItem = (TeaserItem) item;
                TeaserViewHolder teaserHolder = (TeaserViewHolder) holder;
                // Teaser rows get neither a selection highlight nor a setPhoneIcon call.
                teaserHolder.setView(teaserItem);
                teaserHolder.getView().setTag(item);
            }
        }

    }
}
