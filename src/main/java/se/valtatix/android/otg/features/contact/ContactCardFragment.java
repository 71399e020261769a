/*
 * Shows a card for one contact-like object passed in the arguments: an extension, a refer or a
 * contact. It binds a toolbar handler, an avatar view and the content section inside that view.
 * Every server call runs on the io scheduler and delivers on the main thread, and its Disposable
 * is registered with handleSubscription. Extensions and refers are polled, and each result goes
 * through updateContent, which replaces data and refreshes the content section. Avatar bytes
 * chosen before a contact exists are kept in a field until creation succeeds. onCreateView must
 * run before onResume, because onResume uses the bound views and contactCardContent.
 */
package se.valtatix.android.otg.features.contact;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesActivity;
import se.valtatix.android.otg.features.chat.messages.ChatMessagesFragment;
import se.valtatix.android.otg.features.contact.sections.ContactcardAvatar;
import se.valtatix.android.otg.features.profile.edit.ProfileHelper;
import se.valtatix.android.otg.module.profile.ProfileActivity;
import se.valtatix.android.otg.module.profile.ProfileSettingsFragment;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.fragments.BaseFragment;
import se.valtatix.android.otg.shared.utils.CallHelper;
import se.valtatix.android.otg.shared.utils.ChatSessionUtils;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ObservableHelper;
import se.valtatix.android.otg.shared.utils.SubscriberErrorHandler;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.android.otg.shared.view.ValtatixCollapsingAvatar;
import se.valtatix.android.otg.shared.view.ValtatixToolbarView;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.ReferEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

public class ContactCardFragment extends BaseFragment implements ContactCardContract.View, ValtatixCollapsingAvatar.AvatarInterface {

    public static String FRAGMENT_TAG = "CONTACT_FRAGMENT";
    /**
     * Argument key for the Serializable object that is shown. The code handles ExtensionDTO,
     * ReferDTO and ContactDTO instances under this key.
     */
    public final static String EXTRA_DATA = "DATA";
    /**
     * Argument key for showing the toolbar back button. When the key is absent, the default is
     * true only if the activity does not meet the second-pane criteria.
     */
    public final static String SHOW_BACKBUTTON = "SHOW_BACKBUTTON";

    /**
     * Anchor for every snackbar made by showSnackbar. ButterKnife binds it in onCreateView.
     */
    @BindView(R.id.snackbar_holder)
    CoordinatorLayout mSnackbarHolder;

    /**
     * Avatar section view. It also owns the ContactCardContent that this fragment drives, which is
     * read from its public field in onCreateView.
     */
    @BindView(R.id.contactcard_view)
    ContactcardAvatar contactcardAvatar;

    /**
     * Current address lookup for the map. Each getPositionData call replaces it, and
     * mapErrorDetected disposes it.
     */
    private Disposable mMapPositionDataSubscription = null;

    /**
     * When true on single-pane layouts, changeProfile goes back instead of opening
     * ProfileActivity.
     */
    public boolean openedFromProfilesettings = false;

    /**
     * Object being shown. It starts as the EXTRA_DATA argument and is replaced by every
     * updateContent call, so poll results and saved contacts become the source used on the next
     * resume.
     */
    private Object data;
    /**
     * Toolbar callbacks. onResume creates them on first use and again whenever the toolbar view
     * reports it is not set up. The only value ever assigned is a ContactToolbarHandler.
     */
    private ContactCardToolbarListener mListener = null;
    /**
     * Optional outside listener that is told about deleted and newly created contacts. It is set
     * through setContactCardFragmentListener.
     */
    ContactCardFragmentListener mContactCardFragmentListener = null;

    private final Logger LOG = LoggerFactory.getLogger(ContactCardFragment.class);
    /**
     * Avatar bytes held back because the contact is not yet created on the server or no API client
     * was available. onCreateContact uploads them after creation, and setContactAvatarData clears
     * them once the upload returns.
     */
    private byte[] newContactCardAvatarData = null;

    private ContactCardContent contactCardContent;

    private Unbinder unbinder;

    @BindView(R.id.valtatix_toolbar_view)
    ValtatixToolbarView valtatixToolbarView;

    /**
     * Resolved once in onCreateView and passed to every new ContactToolbarHandler.
     */
    private boolean showBackbtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contactcard_fragment, container, false);
        // Binds all @BindView fields to the inflated view. The Unbinder is released in onDestroy,
        // not in onDestroyView.
        unbinder = ButterKnife.bind(this, v);

        // getArguments() must be non-null, so the fragment has to be created with a Bundle that
        // holds EXTRA_DATA.
        data = getArguments().getSerializable(EXTRA_DATA);
        // Example: on a layout where the second-pane criteria hold and no flag was passed, the
        // default becomes false, so the toolbar gets no back button.
        showBackbtn = getArguments().getBoolean(SHOW_BACKBUTTON, !Utils.criteriaMetForAddingSecondPaneFragment(getActivity()));

        // The content section lives inside the avatar view, so it can only be fetched after
        // binding.
        contactCardContent = contactcardAvatar.contactCardContent;

        // Lifecycle events reach the content section by hand. Here it is created and resumed at
        // once, and the matching fragment callbacks below forward later pause, save, low-memory
        // and destroy events.
        contactCardContent.onCreate(savedInstanceState);
        contactCardContent.onResume();
        // The avatar view observes the fragment lifecycle itself instead of through manual
        // forwarding.
        getLifecycle().addObserver(contactcardAvatar);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The content section is destroyed and the bindings are released only here, when the
        // fragment itself is destroyed.
        if (contactCardContent != null)
            contactCardContent.onDestroy();
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contactCardContent != null)
            contactCardContent.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new toolbar handler is built on the first resume and whenever the toolbar view's setup
        // flag is false. Otherwise the existing handler is kept along with the data it was built
        // with.
        if (mListener == null || !valtatixToolbarView.setup) {
            mListener = new ContactToolbarHandler(valtatixToolbarView, data, this, showBackbtn);
            ((ContactToolbarHandler) mListener).onResume();
        }

        // Both sections are set up again with the current data on every resume, so they pick up
        // any object stored by updateContent.
        contactcardAvatar.setUp(this, getActivity(), data);
        contactCardContent.setUp(data, this);

        // Applies an edit request that changeEditState stored before the content section existed.
        // The flag is cleared first so the request is applied once.
        if (mStartupEdit) {
            mStartupEdit = false;
            changeEditState(true);
        }

        // If Extension is requested we should request full extension in background since conatct does not
        //have all information until extension object has been updated independently.

        if (data instanceof ExtensionDTO) {
            ExtensionDTO extensionDTO = (ExtensionDTO) data;
            // When the extension carries no profiles, a full fetch with ALL and LIVE runs once,
            // and its result replaces data through updateContent.
            if(ProfileHelper.getProfiles(data) == null) {
                requestFullExtension(extensionDTO.getKey());
            }
            // Fetches the linked contact once. On success it only reports a good request, so the
            // shown data is not changed.
            if (extensionDTO.getContact() != null) {
                requestFullContact(extensionDTO.getContact());
            }
            // Polling restarts on every resume. The start method hands the previous poll to
            // removeSubscription before subscribing a new one.
            startPeriodicExtensionUpdate((ExtensionDTO) data);
        } else if (data instanceof ReferDTO) {
            startPeriodicReferUpdate((ReferDTO) data);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (contactCardContent != null)
            contactCardContent.onLowMemory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the avatar view before the base fragment handles it.
        contactcardAvatar.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (contactCardContent != null)
            contactCardContent.onPause();
    }


    @Override
    public void onLongPressSelection(String strText) {
        try {
            // Copies the long-pressed text to the clipboard under the label PhoneNumber and
            // confirms with a toast. Any exception, such as one from a detached fragment's null
            // activity, is only logged at trace level.
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("PhoneNumber", strText);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getContext(), R.string.conference_pin_copied, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            LOG.trace(e.getMessage());
        }
    }

    /**
     * TODO: Has too much to do with the view. Should be handled elsewhere.
     * @param extensionDTO
     */
    @Override
    public void chatClicked(ExtensionDTO extensionDTO) {
        // Looks up a cached private chat session by the extension's chat user key. On a hit, the
        // session opens in the second pane on two-pane layouts, or in ChatMessagesActivity
        // otherwise.
        ChatSessionDTO chatSession = ChatSessionUtils.getCachedPrivateChatSession(extensionDTO.getChatUserKey());
        if (chatSession != null) {
            if (Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {
                ChatMessagesFragment fragment = ChatMessagesFragment.newInstance(chatSession);
                fragment.showBackBtn = true;
                Utils.addSecondPaneFragment(getActivity(), "sdfa", fragment, ChatMessagesFragment.FRAGMENT_TAG, 2);
            } else {
                Intent intent = new Intent(getActivity(), ChatMessagesActivity.class);
                intent.putExtra("EXTRA_DATA", chatSession);
                getActivity().startActivity(intent);
            }
        } else {
            // Start new chatsession with this extension
            ChatSessionDTO newChatSession = ChatSessionUtils.getNewChatsession(ValtatixApplication.getLoggedInExtension().getChatUserKey(), extensionDTO.getChatUserKey());

            // On a miss, a session between the logged-in extension and this one is created on the
            // server and opened in ChatMessagesActivity on any layout. A null result shows the
            // service-unavailable snackbar instead.
            handleSubscription(ValtatixApplication.getAPIClient().newChatSession(newChatSession)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(newCreatedSession -> {
                        if (newCreatedSession != null) {
                            Intent intent = new Intent(getActivity(), ChatMessagesActivity.class);
                            intent.putExtra("EXTRA_DATA", newCreatedSession);
                            getActivity().startActivity(intent);
                        } else {
                            showSnackbar(R.string.service_unavailable_error_msg);
                        }
                        SubscriberErrorHandler.okRequest(getActivity());
                    }, throwable -> SubscriberErrorHandler.handleThrowable(getActivity(), LOG, throwable)));
        }

    }

    @Override
    public void saveAvatar(byte[] avatarByte) {
        // With an API client, a contact that is still creatable keeps the bytes for
        // onCreateContact to upload after creation. An existing contact gets its avatar uploaded
        // at once, and the avatar view receives the returned contact. Without a client the bytes
        // are only kept.
        if (ValtatixApplication.getAPIClient() != null) {    // Update online image
            if (ContactHelper.isCreateableContact(ContactHelper.getContact(data))) {  // Not yet created
                newContactCardAvatarData = avatarByte;
                return;
            }
            ContactDTO contact = ContactHelper.getContact(data);
            handleSubscription(ValtatixApplication.getAPIClient()
                    .setContactAvatar(contact.getKey(), avatarByte)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(contactDTO -> {
                        contactcardAvatar.avatarSaved(contactDTO);
                        SubscriberErrorHandler.okRequest(getActivity());
                    }, throwable -> SubscriberErrorHandler.handleThrowable(getActivity(), LOG, throwable)));

        } else {    // Save locally for later
            newContactCardAvatarData = avatarByte;
        }

    }

    /**
     * Fetches the extension once with ALL and LIVE, and on success replaces data through
     * updateContent. Nothing runs without an API client. The parameter shadows the data field and
     * only serves as the request key.
     */
    private void requestFullExtension(ExtensionEntityKey data) {
        if (ValtatixApplication.getAPIClient() != null) {
            handleSubscription(ValtatixApplication.getAPIClient()
                    .getExtension(new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.LIVE), data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<ExtensionDTO>() {
                        @Override
                        public void onError(Throwable t) {
                            SubscriberErrorHandler.handleThrowable(getActivity(), LOG, t);
                        }

                        @Override
                        public void onSuccess(ExtensionDTO exDto) {
                            SubscriberErrorHandler.okRequest(getActivity());
                            updateContent(exDto);
                        }

                    })
            );
        }
    }

    /**
     * Fetches the contact once by key. Success only reports a good request to
     * SubscriberErrorHandler, and errors go to handleThrowable.
     */
    private void requestFullContact(ContactDTO contact) {
        if (ValtatixApplication.getAPIClient() != null) {
            handleSubscription(ValtatixApplication.getAPIClient()
                    .getContact(contact.getKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<ContactDTO>() {
                        @Override
                        public void onError(Throwable t) {
                            SubscriberErrorHandler.handleThrowable(getActivity(), LOG, t);
                        }

                        @Override
                        public void onSuccess(ContactDTO contactDTO) {
                            SubscriberErrorHandler.okRequest(getActivity());
                        }

                    })
            );
        }
    }

    /**
     * Handles of the running polls, kept so a restart can hand the old one to removeSubscription
     * first.
     */
    private Disposable periodicExtensionSub;
    private Disposable periodicReferSub;

    private void startPeriodicExtensionUpdate(ExtensionDTO data) {
        removeSubscription(periodicExtensionSub);
        // The client is checked after the old poll is removed, so without a client no poll runs at
        // all.
        if (ValtatixApplication.getAPIClient() == null)
            return;
        periodicExtensionSub = requestPeriodicExtension(data.getKey());
        handleSubscription(periodicExtensionSub);
    }

    private Disposable requestPeriodicExtension(ExtensionEntityKey requestData) {
        // Requests the extension with CONTACT and LIVE. Errors and completions are fed to the
        // ObservableHelper retry and repeat policies with 3000 ms and the activity. Each result is
        // delayed by 5000 ms, then replaces data on the main thread.
        return ValtatixApplication.getAPIClient().getExtension(new RequestConfig(RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE), requestData)
                .retryWhen(errorObservable -> ObservableHelper.getRetryWhenPolicy(errorObservable, 3000, getActivity()))
                .repeatWhen(errorObservable -> ObservableHelper.getRepeatWhenPolicy(errorObservable, 3000, getActivity()))
                .subscribeOn(Schedulers.io())
                .delay(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fullExtension -> {
                    updateContent(fullExtension);
                    SubscriberErrorHandler.okRequest(getActivity());
                }, t -> SubscriberErrorHandler.handleThrowable(getActivity(), LOG, t));

    }

    /**
     * Number of refer results received so far. It decides which parameters the next started refer
     * poll requests.
     */
    int referRequestCounter = 0;

    private void startPeriodicReferUpdate(ReferDTO data) {
        removeSubscription(periodicReferSub);
        if (ValtatixApplication.getAPIClient() == null)
            return;
        periodicReferSub = requestPeriodicRefer(data.getKey());
        handleSubscription(periodicReferSub);
    }

    private Disposable requestPeriodicRefer(ReferEntityKey requestData) {
        // The config is chosen once per call, so a running poll keeps its parameters through every
        // repeat, and only a poll started on a later resume sees the new count. Example: after
        // three results the counter is 3, and since 3 > 2 the next poll asks for CONTACT and LIVE
        // only, instead of ALL as well.
        RequestConfig config = referRequestCounter > 2 ? new RequestConfig(RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE)
                : new RequestConfig(RequestConfig.RequestParam.ALL, RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.LIVE);
        // Same scheme as the extension poll, but with 5000 ms for both the retry and repeat
        // policies. Each result is delayed by 5000 ms.
        return ValtatixApplication.getAPIClient().getRefer(config, requestData)
                .retryWhen(errorObservable -> ObservableHelper.getRetryWhenPolicy(errorObservable, 5000, getActivity()))
                .repeatWhen(errorObservable -> ObservableHelper.getRepeatWhenPolicy(errorObservable, 5000, getActivity()))
                .delay(5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(referDTO -> {
                    // Counted on the main thread before the content is refreshed.
                    referRequestCounter++;
                    updateContent(referDTO);
                    SubscriberErrorHandler.okRequest(getActivity());
                }, t -> SubscriberErrorHandler.handleThrowable(getActivity(), LOG, t));

    }


    /**
     * Refreshes only the content section. The avatar view receives the new object at the next
     * onResume through setUp, and the existing toolbar handler keeps its own copy. This must not
     * run before onCreateView, since contactCardContent is used directly.
     */
    public void updateContent(Object data) {
        this.data = data;
        contactCardContent.update(data);
    }

    /**
     * A way to make sure that if the view is gone, we still are able to finish the request.
     *
     * @param mapPositions
     */
    @Override
    public void getPositionData(Maybe<List<Address>> mapPositions) {
        // Only one lookup is tracked: the previous one goes to removeSubscription before the new
        // Maybe is subscribed. An address list fills the map and an error hides it. An empty Maybe
        // completes without calling either callback.
        removeSubscription(mMapPositionDataSubscription);
        mMapPositionDataSubscription = mapPositions
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addr -> {
                    contactCardContent.setMapData(addr);
                    SubscriberErrorHandler.okRequest(getActivity());
                }, throwable -> {
                    LOG.trace("Could not get the data we need for Maps. Dont show them.", throwable);
                    SubscriberErrorHandler.handleThrowable(getActivity(), LOG, throwable);
                    contactCardContent.hideMap();
                });
        handleSubscription(mMapPositionDataSubscription);
    }

    @Override
    public void mapErrorDetected() {
        // Disposing stops the pending lookup from filling or hiding the map after the map has
        // reported an error.
        if (mMapPositionDataSubscription != null && !mMapPositionDataSubscription.isDisposed())
            mMapPositionDataSubscription.dispose();
    }

    @Override
    public void createNewContactClicked(ContactDTO contactDTO) {
        // Does nothing until onResume has created the toolbar handler. Edit mode is switched on
        // before the handler learns of the new contact.
        if (mListener != null) {
            changeEditState(true);
            mListener.onCreateNewContact(contactDTO);
        }
    }

    @Override
    public void deleteContactClicked(final ContactDTO contactDTO) {
        // Asks for confirmation before deleting. Because cancelable is false, only the two buttons
        // close the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.remove_contact) + "?")
                .setMessage(getActivity().getString(R.string.remove_contact_explanation, ContactHelper.getContactTitleFromContact(contactDTO, true)))
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request starts only from the positive button. On success,
                        // edit mode ends and both listeners get the returned contact. On failure,
                        // a snackbar shows and the error is handled.
                        Single<ContactDTO> s = ValtatixApplication.getAPIClient().deleteContactDTO(contactDTO);
                        handleSubscription(s
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(dto -> {
                                    changeEditState(false);
                                    if (mListener != null)
                                        mListener.onDeletedContactUpdate(dto);
                                    if (mContactCardFragmentListener != null)
                                        mContactCardFragmentListener.onDeletedContactUpdate(dto);
                                    showSnackbar(R.string.removed_contact);
                                    SubscriberErrorHandler.okRequest(getActivity());
                                }, throwable -> {
                                    showSnackbar(R.string.failed_remove_contact);
                                    SubscriberErrorHandler.handleThrowable(getActivity(), LOG, throwable);
                                }));

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void changeContactType(ContactDTO contact, boolean isShared) {
        // The type is changed on the passed object before the request is sent. Example: isShared
        // true sets shared, and if the request fails the error path sets personal again.
        contact.setType(isShared ? ContactDTO.ContactDTOType.shared : ContactDTO.ContactDTOType.personal);
        handleSubscription(ValtatixApplication.getAPIClient()
                .updateContactDTO(contact)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updatedContact -> {
                    // On success only the content section is refreshed, and data is left as it
                    // was.
                    contactCardContent.update(updatedContact);
                    SubscriberErrorHandler.okRequest(getActivity());
                }, throwable -> {
                    SubscriberErrorHandler.handleThrowable(getActivity(), LOG, throwable);
                    // Restores the opposite of the requested type and shows the contact through
                    // updateContent, which also makes it the fragment's data.
                    contact.setType(isShared ? ContactDTO.ContactDTOType.personal : ContactDTO.ContactDTOType.shared); // Reset
                    updateContent(contact);
                }));
    }

    /**
     * Pending request to enter edit mode. changeEditState sets it while no content section exists,
     * and onResume consumes it.
     */
    private boolean mStartupEdit = false;

    public void changeEditState(boolean editState) {
        // When the content section exists, both it and the avatar view switch state. Otherwise
        // only a request to enter edit mode is remembered, and a request to leave it is dropped.
        if (contactCardContent != null && contactCardContent != null) {
            contactCardContent.changeEditState(editState);
            contactcardAvatar.changeEditState(editState);
        } else if (editState) {
            mStartupEdit = editState;
        }
    }

    public void onSaveBtnClick() {
        // A null contact from the content section shows the edit-failed snackbar without sending
        // any request.
        ContactDTO contact = contactCardContent.getupdatedContact();
        Utils.hideKeyboard(getActivity());

        if (contact != null) {
            handleSubscription(ValtatixApplication.getAPIClient().updateContactDTO(contact)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(contactDTO -> {
                        if (mListener != null)
                            mListener.onContactRequestDone();
                        if (contactDTO != null) {
                            if (mListener != null)
                                mListener.onNameChanged(contactDTO.getFirstName(), contactDTO.getLastName());
                        } else {
                            showSnackbar(R.string.contact_edit_failed);
                        }

                        // Only when a plain contact is shown does the returned contact replace
                        // data. An extension or refer is refreshed as it is.
                        if (data instanceof ContactDTO) {
                            data = contactDTO;
                        }
                        updateContent(data);

                        // Edit mode ends after any response, including a null one.
                        changeEditState(false);
                        SubscriberErrorHandler.okRequest(getActivity());
                    }, t -> SubscriberErrorHandler.handleThrowable(getActivity(), LOG, t)));
        } else {
            showSnackbar(R.string.contact_edit_failed);
        }
    }


    @Override
    public void changeProfile(Object profileDTO, List<ProfileDTO> profiles) {
        // On two-pane layouts, profile settings for the shown data open in the second pane, with
        // the queue hidden only for refers. On single-pane layouts the fragment either goes back,
        // when opened from profile settings, or starts ProfileActivity with profileDTO.
        if (Utils.criteriaMetForAddingSecondPaneFragment(getActivity())) {
            ProfileSettingsFragment fragment = new ProfileSettingsFragment();
            Bundle args = new Bundle();
            args.putSerializable("EXTRA_DATA", (Serializable) data);
            args.putSerializable("EXTRA_DATA_SHOW_QUEUE", showQueueByElement(data));
            fragment.setArguments(args);
            // Potentially change which 2nd fragment is shown. Onresume should take care of the actual showing of this fragment.
            Utils.showSecondPaneFragment(getActivity(), "profilesetingsfragment", fragment, "PROFILESETTINGSFRAGMENT", false);
        } else {
            if (openedFromProfilesettings) {
                getActivity().onBackPressed();
            } else {
                openProfileActivity((Serializable) profileDTO);
            }
        }
    }

    private void openProfileActivity(Serializable profileDTO) {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("EXTRA_DATA", profileDTO);
        getActivity().startActivity(intent);
    }

    /**
     * Returns true for anything except a ReferDTO, including null, since instanceof is false for
     * null.
     */
    private boolean showQueueByElement(Object data) {
        return !(data instanceof ReferDTO);
    }

    @Override
    public void performCall(ContactDTO contact, CallHelper.PreferredNumber preferredNumber) {
        // The hosting activity must be a ValtatixActivity or this cast throws.
        CallHelper.call((ValtatixActivity) getActivity(), contact, preferredNumber);
    }

    public void onCreateContact() {
        ContactDTO contact = contactCardContent.getupdatedContact();
        Utils.hideKeyboard(getActivity());
        // Only a contact without a key is sent, and it is always created as personal. A keyed or
        // null contact does nothing and shows no snackbar.
        if (contact != null && contact.getKey() == null) {
            contact.setType(ContactDTO.ContactDTOType.personal);
            handleSubscription(ValtatixApplication.getAPIClient().createContactDTO(contact)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(contactDTO -> {
                        if (mListener != null)
                            mListener.onNameChanged(contactDTO.getFirstName(), contactDTO.getLastName());
                        // If avatar bytes were kept, the avatar upload finishes the flow: listener
                        // updates, the snackbar and leaving edit mode happen there. Otherwise they
                        // happen here.
                        if (newContactCardAvatarData != null) {
                            setContactAvatarData(contactDTO);
                        } else {
                            if (mListener != null)
                                mListener.onContactRequestDone();
                            if (contactDTO != null) {
                                //Update ContactFragment and LeftMenuFragment with this ContactDTO
                                if (mListener != null)
                                    mListener.onNewContactUpdated(contactDTO);
                                if (mContactCardFragmentListener != null)
                                    mContactCardFragmentListener.onNewContactUpdated(contactDTO);
                                showSnackbar(R.string.created_contact);
                            } else {
                                showSnackbar(R.string.failed_created_contact);
                            }

                            changeEditState(false);
                            SubscriberErrorHandler.okRequest(getActivity());
                        }
                    }, t -> SubscriberErrorHandler.handleThrowable(getActivity(), LOG, t)));
        }
    }

    private void setContactAvatarData(ContactDTO contact) {
        // Uploads the kept bytes for the newly created contact, waiting 2000 ms after the
        // response. A returned contact updates the avatar and listeners. A null response or an
        // error hands the listeners the contact passed in and shows the avatar-failure snackbar.
        // Edit mode ends either way.
        handleSubscription(ValtatixApplication.getAPIClient()
                .setContactAvatar(contact.getKey(), newContactCardAvatarData)
                .delay(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contactDTO -> {
                    if (mListener != null)
                        mListener.onContactRequestDone();
                    if (contactDTO != null) {
                        contactcardAvatar.avatarSaved(contactDTO);
                        SubscriberErrorHandler.okRequest(getActivity());
                        //Update ContactFragment and LeftMenuFragment with this ContactDTO
                        if (mListener != null)
                            mListener.onNewContactUpdated(contactDTO);
                        if (mContactCardFragmentListener != null)
                            mContactCardFragmentListener.onNewContactUpdated(contactDTO);
                        showSnackbar(R.string.created_contact);
                    } else {
                        contactcardAvatar.avatarSaved(contact);
                        if (mListener != null)
                            mListener.onNewContactUpdated(contact);
                        if (mContactCardFragmentListener != null)
                            mContactCardFragmentListener.onNewContactUpdated(contact);
                        showSnackbar(R.string.failed_set_avatar_on_contact);
                    }

                    changeEditState(false);
                    // The bytes are cleared only after a response, so after an error they stay
                    // set.
                    newContactCardAvatarData = null;
                }, t -> {
                    if (mListener != null)
                        mListener.onContactRequestDone();
                    if (contact != null) {
                        if (mListener != null)
                            mListener.onNewContactUpdated(contact);
                        if (mContactCardFragmentListener != null)
                            mContactCardFragmentListener.onNewContactUpdated(contact);
                    }

                    showSnackbar(R.string.failed_set_avatar_on_contact);

                    changeEditState(false);
                    SubscriberErrorHandler.handleThrowable(getActivity(), LOG, t);
                }));
    }

    /**
     * Callbacks implemented by the toolbar handler that onResume creates.
     */
    public interface ContactCardToolbarListener {
        void onDeletedContactUpdate(ContactDTO contact);

        void onCreateNewContact(ContactDTO contact);

        void onContactRequestDone();

        void onNewContactUpdated(ContactDTO contact);

        void onNameChanged(String firstName, String lastName);
    }

    private Snackbar mSnackbar = null;

    private void showSnackbar(int resId) {
        showSnackbar(getString(resId));
    }

    private void showSnackbar(String message) {
        // Only one snackbar is tracked: a visible one is dismissed before the next is made on the
        // holder view.
        if (mSnackbar != null && mSnackbar.isShown())
            mSnackbar.dismiss();
        mSnackbar = Snackbar.make(mSnackbarHolder, message, Snackbar.LENGTH_LONG);
        mSnackbar.show();
    }

    public void setContactCardFragmentListener(ContactCardFragmentListener contactCardFragmentListener) {
        this.mContactCardFragmentListener = contactCardFragmentListener;
    }

    @Override
    public void handleSubscription(Disposable d) {
        // Delegates to BaseFragment, where every request started by this fragment is registered.
        super.handleSubscription(d);
    }

    @Override
    public void removeSubscription(Disposable d) {
        super.removeSubscription(d);
    }

    @Override
    public Context getAppContext() {
        // Application context, available whether or not the fragment is attached. getViewContext
        // returns null while the fragment is detached.
        return ValtatixApplication.getAppContext();
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    /**
     * Optional outside callbacks for deleted and created contacts. Their signatures match two of
     * the toolbar callbacks.
     */
    public interface ContactCardFragmentListener {
        void onDeletedContactUpdate(ContactDTO contact);

        void onNewContactUpdated(ContactDTO contact);
    }
}
