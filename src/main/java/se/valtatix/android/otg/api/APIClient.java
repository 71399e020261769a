/*
 * Wraps the blocking REST operations inherited from APIModel in RxJava 2 Single, Maybe, Flowable
 * and Observable sources, and keeps a file-system Cache in step with what the server returns. A
 * typical method does nothing until subscription. It then calls the inherited server method,
 * merges the reply into mCache and emits the object the cache hands back, turning a null into an
 * APIException so the subscriber gets an error. Apart from updateChatRoomNameAndDescription no
 * scheduler is applied here, so the subscriber decides which thread does the network and disk
 * work. The cache and the profile-change subject are shared by all methods, and several actions
 * report failure as false or null rather than as an error.
 */
package se.valtatix.android.otg.api;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.ClientErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.cache.Cache;
import se.valtatix.android.otg.cache.FileSystemCache;
import se.valtatix.android.otg.shared.data.Optional;
import se.valtatix.android.otg.shared.utils.APIException;
import se.valtatix.android.otg.shared.utils.DateFormatHelper;
import se.valtatix.android.otg.shared.utils.ExtensionUtils;
import se.valtatix.android.otg.shared.utils.FileUtils;
import se.valtatix.api.internal.dto.ActiveCallDTO;
import se.valtatix.api.internal.dto.AttachmentDTO;
import se.valtatix.api.internal.dto.AvailableLicenseTypeDTO;
import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.CalendarEventDTO;
import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ChatCommentDTO;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatMutedDTO;
import se.valtatix.api.internal.dto.ChatPostDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.ClientDTO;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ConsumableVoipUsageDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.CustomerDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.FavoriteDTO;
import se.valtatix.api.internal.dto.InvitationDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.MobileExtensionDTO;
import se.valtatix.api.internal.dto.MobileSubscriptionDTO;
import se.valtatix.api.internal.dto.OpenGraphDTO;
import se.valtatix.api.internal.dto.PbxLicenseProductDTO;
import se.valtatix.api.internal.dto.PositionDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.PurchasableDTO;
import se.valtatix.api.internal.dto.PurchaseDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;
import se.valtatix.api.internal.dto.QueueStatisticsSummaryDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.dto.SessionDTO;
import se.valtatix.api.internal.dto.SoundDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;
import se.valtatix.api.internal.entity.AccountClientEntityKey;
import se.valtatix.api.internal.entity.ActiveCallEntityKey;
import se.valtatix.api.internal.entity.CalendarEventEntityKey;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.ConferenceEntityKey;
import se.valtatix.api.internal.entity.ContactEntityKey;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.PurchaseEntityKey;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.ReferEntityKey;
import se.valtatix.api.internal.entity.SoundEntityKey;
import se.valtatix.api.internal.entity.VoicemailEntityKey;
import se.valtatix.api.internal.util.RequestConfig;
import se.valtatix.api.internal.util.RetailerImageType;

/**
 * Application entry-point for accesing all necessary RESTful API resources
 *
 *
 */
public final class APIClient extends APIModel {

    /**
     * Read once when the class initialises, so setting the system property later has no effect;
     * the signup location below uses the same property and the same default, and differs only in
     * its path suffix.
     */
    public final static String BASE_API_LOCATION = System.getProperty("valtatix.api.base", "https://home.vendor.example") + "/api/internal";
    public final static String BASE_API_SIGNUP_LOCATION = System.getProperty("valtatix.api.base", "https://home.vendor.example") + "/api/signup";
    /**
     * Uses the same property as the two locations above but has a different default host, so the
     * sound location and the API locations only point at different hosts when the property is
     * unset.
     */
    public final static String BASE_SOUND_LOCATION = System.getProperty("valtatix.api.base", "https://www1.vendor.example") + "/";

    private static final Logger LOG = LoggerFactory.getLogger(APIClient.class);

    /**
     * Created once per client by retrieveCache and handed out by getCache; most methods read from
     * or write to this same instance after their server call.
     */
    private Cache mCache = null;

    /**
     * Hot subject: subscribers only receive keys emitted after they subscribe. setProfile pushes a
     * key once on its early cache write and again once the outcome is settled.
     */
    private PublishSubject<EntityKey> mChangedProfile;

    /**
     * The cache and subject are both assigned here, so every method can rely on them being
     * non-null once construction returns.
     */
    public APIClient(final File dataDirectory, final File cacheDirectory) {
        super(BASE_API_LOCATION);
        mCache = retrieveCache(dataDirectory, cacheDirectory);
        mChangedProfile = PublishSubject.create();
    }

    /**
     * Returns a new FileSystemCache on every call, so each APIClient owns its own cache over the
     * two directories.
     */
    private static Cache retrieveCache(final File dataDirectory,
                                       final File cacheDirectory) {
        return new FileSystemCache(dataDirectory, cacheDirectory);
    }

    /**
     * Returns the live field, not a copy, so changes made through it are seen by this client's
     * methods.
     */
    public Cache getCache() {
        return mCache;
    }

    /**
     * Set the current active profile of an extension, queue or refer
     *
     * @param key
     * @param profileDTO
     * @return a Single emitting the profile returned by the server
     */


    public Single<ProfileDTO> setProfile(final EntityKey key, final ProfileDTO profileDTO) {
        // Optimistic update: the cache is switched to the requested profile before the server
        // answers, and is restored to the previous profile if the call throws or yields null.
        // Example: cached profile A, request B. Listeners see B at once; if the server fails, the
        // cache goes back to A, listeners are notified again, and the subscriber gets an error
        // because RxJava 2 rejects a null success value.
        return Single.create(e -> {
            ProfileDTO result = null;
            // Stays null when the key is not one of the three supported types; that case returns
            // before any rollback.
            ProfileDTO old = null;
            try {
                if (key instanceof ExtensionEntityKey) {
                    old = mCache.getExtension((ExtensionEntityKey) key).getActiveProfile();
                    mCache.setActiveProfile(key, profileDTO);
                    // Because this write happens before the network call, subscribers of the
                    // change subject see the requested profile even when the server later rejects
                    // it.
                    mChangedProfile.onNext(key);
                } else if (key instanceof QueueEntityKey) {
                    old = mCache.getQueue((QueueEntityKey) key).getActiveProfile();
                    mCache.setActiveProfile(key, profileDTO);
                    mChangedProfile.onNext(key);
                } else if (key instanceof ReferEntityKey) {
                    old = mCache.getRefer((ReferEntityKey) key).getActiveProfile();
                    mCache.setActiveProfile(key, profileDTO);
                    mChangedProfile.onNext(key);
                } else {
                    // A key of any other type signals this error and returns, so neither the
                    // server call nor any cache write or rollback runs.
                    e.onError(new IllegalAccessException("test"));
                    return;
                }
                // The inherited server call; its return value decides below between rollback and
                // confirmation.
                result = setActiveProfile(key, profileDTO);
            } catch (Exception ex) {
                ex.printStackTrace();
                // An exception leaves result null, so the rollback below runs as well; either way
                // the cache ends up holding old.
                mCache.setActiveProfile(key, old);
            }

            // A null result covers both the server method returning null and the exception path
            // above.
            if (result == null) {
                mCache.setActiveProfile(key, old);
            } else {
                Boolean available = profileDTO.getAvailable();
                // Fields the server left null are filled from the request. Example: the request
                // has available=true and an activeUntil, and the reply has both null; the cached
                // and emitted profile then gets available=true and the request's activeUntil.
                if (result.getAvailable() == null && available != null) {
                    result.setAvailable(available);
                }
                Date activeUntil = profileDTO.getActiveUntil();
                // Unlike available, activeUntil is copied whenever the reply lacks it, even when
                // the request's value is also null.
                if (result.getActiveUntil() == null) {
                    result.setActiveUntil(activeUntil);
                }

                // The merged server profile, not the requested one, becomes the cached value.
                mCache.setActiveProfile(key, result);
            }

            // Second notification for the same key, sent once the cache holds its final value for
            // this call.
            mChangedProfile.onNext(key);
            // RxJava 2 turns a null result into a NullPointerException error for the subscriber.
            e.onSuccess(result);
        });
    }

    /**
     * Returns the subject itself, so anything holding it can also push keys to every profile
     * listener.
     */
    public PublishSubject<EntityKey> getProfileChangeListener() {
        return mChangedProfile;
    }

    public Single<ActiveCallDTO> changeActiveCall(final ExtensionEntityKey key,
                                                  final ActiveCallEntityKey callKey,
                                                  final ActiveCallDTO activeCallDTO) {
        // A null reply from the server update is turned into an APIException, so subscribers never
        // receive a null call.
        return Single.create(e -> {
            try {
                ActiveCallDTO dto = updateActiveCall(key,
                        callKey,
                        activeCallDTO);
                if (dto == null) {
                    throw new APIException("ChangeActiveCallFailed");
                }
                e.onSuccess(dto);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Maybe<Optional<CalendarDTO>> getCalendar(RequestConfig request,
                                                    QueueEntityKey key,
                                                    boolean fromCache) {
        // Reads through the cache in both modes. With fromCache false the server calendar is
        // stored first; either way, the emitted value is whatever the cache then holds for the
        // key.
        return Maybe.create(e -> {
            try {
                if (!fromCache) {
                    CalendarDTO dto = fetchCalendar(request, key);
                    // A fetch failure skips the cache read below and errors the Maybe, even when a
                    // cached calendar exists.
                    mCache.updateCalendarDTO(key, dto);
                }
                CalendarDTO result = mCache.getCalendar(key);
                // A missing calendar is emitted as an empty Optional rather than completing the
                // Maybe without a value, so on the non-error path subscribers always get
                // onSuccess.
                if (result != null) {
                    e.onSuccess(new Optional<>(result));
                } else {
                    e.onSuccess(new Optional<>(null));
                }
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<List<ReferDTO>> getRefers(RequestConfig request) {
        // Fetches the full refer list, lets the cache merge it under the request's parameters and
        // emits the cache's list; a null from the cache becomes an APIException.
        return Single.create(e -> {
            try {
                List<ReferDTO> referDTOs = super.fetchRefers(request);
                referDTOs = mCache.updateRefers(request, referDTOs);
                if (referDTOs == null)
                    throw new APIException("get refers failed");
                e.onSuccess(referDTOs);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<List<ReferDTO>> getSimpleRefers(RequestConfig request) {
        // Same flow as getRefers but through the simple fetch; both results go into updateRefers
        // with the caller's RequestConfig.
        return Single.create(e -> {
            try {
                List<ReferDTO> referDTOs = fetchSimpleRefers(request);
                referDTOs = mCache.updateRefers(request, referDTOs);
                if (referDTOs == null)
                    throw new APIException("get simple refers failed");
                e.onSuccess(referDTOs);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<ReferDTO> getRefer(RequestConfig request,
                                     ReferEntityKey key) {
        // Single-refer variant: the fetched refer passes through updateRefer, and the object the
        // cache returns is what the subscriber sees.
        return Single.create(e -> {
            try {
                ReferDTO referDTO = super.fetchRefer(request, key);
                referDTO = mCache.updateRefer(request, referDTO);
                if (referDTO == null)
                    throw new APIException("get refer failed");
                e.onSuccess(referDTO);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<List<QueueDTO>> getQueues(RequestConfig request) {
        // Fetch, merge into the cache under the request's parameters, then emit the cache's list;
        // a null list is reported as an APIException.
        return Single.create(e-> {
            try {
                List<QueueDTO> queues = fetchQueues(request);
                queues = mCache.updateQueues(request, queues);
                if (queues == null) {
                    throw new APIException("queudtos failed to fetch");
                }
                e.onSuccess(queues);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<List<QueueDTO>> getSimpleQueues(RequestConfig request) {
        // Unlike getQueues there is no explicit null check, but a null list from the cache still
        // ends as an error, because RxJava 2 refuses a null success value.
        return Single.create(e-> {
            try {
                List<QueueDTO> queues = fetchSimpleQueues(request);
                queues = mCache.updateQueues(request, queues);
                e.onSuccess(queues);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<QueueDTO> updateQueueDTO(QueueDTO dto) {
        // The DTO and its key are both checked before any network call, so a missing one fails
        // with a NullPointerException without contacting the server.
        return Single.create(e-> {
            try {
                if (dto == null) {
                    throw new NullPointerException("Can not update null queue");
                }
                if (dto.getKey() == null) {
                    throw new NullPointerException("Must provide non-null QueueEntityKey in queue");
                }
                QueueDTO queue = updateQueue(dto);
                // The cache merge always uses a fixed configuration of ALL, CONTACT, SETTINGS and
                // LIVE; the caller cannot choose it.
                queue = getCache().updateQueue(new RequestConfig(RequestConfig.RequestParam.ALL,
                        RequestConfig.RequestParam.CONTACT, RequestConfig.RequestParam.SETTINGS, RequestConfig.RequestParam.LIVE),
                        queue
                );
                if (queue == null) {
                    throw new APIException("queue update failed");
                }
                e.onSuccess(queue);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<List<ConferenceDTO>> getConferences(RequestConfig request) {
        // An empty list is emitted normally; only a null from the cache raises the APIException.
        return Single.create(e-> {
            try {
                List<ConferenceDTO> conferenceDTOS = fetchConferences(request);
                conferenceDTOS = mCache.updateConferences(request, conferenceDTOS);
                if (conferenceDTOS == null) {
                    throw new APIException("conferences empty");
                }
                e.onSuccess(conferenceDTOS);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<ConferenceDTO> updateConference(RequestConfig request, ConferenceDTO dto) {
        // The one-argument updateConference is the inherited server call. Its reply is discarded,
        // and the caller's dto is what gets merged into the cache and emitted.
        return Single.create(e-> {
            try {
                updateConference(dto);
                ConferenceDTO result = mCache.updateConference(request, dto);
                if (result == null) {
                    throw new APIException("failed to update conference");
                }
                e.onSuccess(result);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<Boolean> cancelPEPSubscription(PurchaseEntityKey key) {
        // Emits true once the inherited cancel call returns without throwing; any failure reaches
        // the subscriber as an error, not as false.
        return Single.create(e-> {
           try {
            cancelPEP(key);
            e.onSuccess(true);
           } catch (Exception ex) {
            e.tryOnError(ex);
           }
        });
    }

    public Single<List<VoicemailDTO>> getVoicemails(RequestConfig request) {
        // Only an admin, as reported by ExtensionUtils.isAdmin, triggers a fetch; any other user
        // gets an empty list with no server call and no cache change.
        return Single.create(e-> {
            try {
                if (ExtensionUtils.isAdmin()) {
                    List<VoicemailDTO> voicemails = fetchVoicemails(request);
                    voicemails = mCache.updateVoicemails(request, voicemails);
                    if (voicemails == null) {
                        throw new APIException("failed to get voicemails");
                    }
                    e.onSuccess(voicemails);
                } else {
                    e.onSuccess(new LinkedList<>());
                }
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<QueueDTO> getQueue(RequestConfig request,
                                     QueueEntityKey key) {
        // Fetches one queue, merges it into the cache under the given configuration and emits the
        // instance the cache returns.
        return Single.create(e-> {
            try {
                QueueDTO queueDTO = super.fetchQueue(request, key);
                queueDTO = mCache.updateQueue(request, queueDTO);
                if (queueDTO == null) {
                    throw new APIException("get queue failed");
                }
                e.onSuccess(queueDTO);
                e.onSuccess(queueDTO);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<QueueStatisticsSummaryDTO> fetchQueueStatisticsSummary(final QueueEntityKey queueEntityKey, final List<Integer> columnSet) {
        // No caching: the statistics for the requested column set come straight from the server,
        // and a null reply becomes an APIException.
        return Single.create(e-> {
            try {
                QueueStatisticsSummaryDTO result = fetchQueueStatiSummary(queueEntityKey, columnSet);
                if (result == null) {
                    throw new APIException("failed to get QueueStatisticsSummary");
                }
                e.onSuccess(result);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<List<SoundDTO>> getSounds() {
        // Sounds are fetched with both flags true and merged wholesale into the cache, and the
        // cache's list is emitted.
        return Single.create(e->{
            try {
                List<SoundDTO> sounds = fetchSounds(true, true);
                sounds = mCache.updateSoundDTOs(sounds);
                if (sounds == null) {
                    throw new APIException("failed to get sounds");
                }
                e.onSuccess(sounds);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }


    public Single<PbxLicenseProductDTO> getPBXLicense() {
        // The cache's return value only serves as a success check; the subscriber receives the
        // fetched license object itself, not the cached one.
        return Single.create(e-> {
            try {
                PbxLicenseProductDTO data = fetchPBXLicense();
                if (mCache.updatePBXLicense(data) == null) {
                    throw new APIException("PBXLicense not found or saved");
                }
                e.onSuccess(data);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<AvailableLicenseTypeDTO> getAvailableLicensetypes() {
        // Not cached; the license types go straight from the server to the subscriber.
        return Single.create(e-> {
            try {
                AvailableLicenseTypeDTO dto = fetchAvailableLicensetypes();
                if (dto == null) {
                    throw new APIException("failed to get AvailableLicenseTypes");
                }
                e.onSuccess(dto);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Gather current session
     *
     */
    public Single<SessionDTO> getSession(final RequestConfig request) {
        // The cache merges the fetched session under the request's parameters. Later calls such as
        // updateUnlikePost read the session back from the cache and depend on one being present
        // there.
        return Single.create(e-> {
            try {
                SessionDTO sessionDTO = fetchSession(request);
                sessionDTO = mCache.updateSession(request, sessionDTO);
                if (sessionDTO == null) {
                    throw new APIException("Could not get session");
                }
                e.onSuccess(sessionDTO);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Gather list of contacts
     *
     */
    public Single<List<ContactDTO>> getContacts() {
        // No null check: whatever list the cache returns is emitted, and a null one fails the
        // Single through RxJava 2's null rule.
        return Single.create(emitter -> {
            try {
                List<ContactDTO> contactDTOs = fetchContacts();
                contactDTOs = mCache.updateContacts(contactDTOs);
                emitter.onSuccess(contactDTOs);
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        });
    }

    /**
     * Gather specific contact
     *
     */
    public Single<ContactDTO> getContact(final ContactEntityKey key) {
        // Fetches the full contact record, stores it through updateContact with the flag set to
        // true, and emits the object the cache returns.
        return Single.create(e-> {
            try {
                ContactDTO contactDTO = fetchFullContact(key);
                contactDTO = mCache.updateContact(contactDTO, true);
                e.onSuccess(contactDTO);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Get specific VoiceMail
     *
     */
    public Single<VoicemailDTO> getVoicemail(final RequestConfig request,
                                             final VoicemailEntityKey key) {
        // getCache() returns the same instance as mCache; the cache's result is emitted without a
        // null check.
        return Single.create(e-> {
            try {
                VoicemailDTO voiceMail = fetchVoiceMail(request, key);
                voiceMail = getCache().updateVoicemail(request, voiceMail);
                e.onSuccess(voiceMail);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Register a new Client
     *
     */
    public Single<ClientDTO> registerClient(final ClientDTO.ClientType clientType,
                                            final String description,
                                            final String version,
                                            final String registrationToken) {
        // Registers this device as a client for the logged-in account and records the returned
        // client in the cache.
        return Single.create(e -> {
            try {
                // These checks throw, so the registration call is skipped and the subscriber sees
                // the first failing check through the catch below.
                if(clientType == null){
                    throw new NullPointerException("Must provide non-null ClientType");
                }

                if(description == null){
                    throw new NullPointerException("Must provide non-null Description");
                }

                if(version == null){
                    throw new NullPointerException("Must provide non-null Version");
                }

                if(registrationToken == null){
                    throw new NullPointerException("Must provide non-null RegistrationId");
                }
                // The account is taken from ValtatixApplication.getLoggedInKey() at subscription
                // time, not when the Single is built.
                ClientDTO clientDTO = super.registerClient(
                        ValtatixApplication.getLoggedInKey(),
                        clientType,
                        version,
                        description,
                        registrationToken);
                // A null from the cache is reported as a NullPointerException rather than an
                // APIException, unlike most methods here.
                clientDTO = mCache.updateClient(clientDTO);
                if (clientDTO != null) {
                    e.onSuccess(clientDTO);
                }else{
                    e.onError(new NullPointerException("client should not be null"));
                }
            } catch (Exception ex) {
                // This is onError, not tryOnError: if the subscriber has already disposed, RxJava
                // 2 forwards the error to its global error handler instead of dropping it.
                e.onError(ex);
            }
        });
    }

    public Single<ExtensionDTO> updatePosition(final PositionDTO dto) {
        // Reports the device position for the logged-in extension. Unlike updateShowLocation, the
        // reply is not written to the cache.
        return Single.create(e -> {
            try {
                if(dto == null){
                    throw new NullPointerException("Must provide non-null Position to update position");
                }
                // A fresh ExtensionDTO is sent with only its key and position set; no other field
                // of the extension is filled in.
                ExtensionDTO location = new ExtensionDTO();
                location.setKey(ValtatixApplication.getLoggedInKey());
                location.setPosition(dto);
                ExtensionDTO result = updateLocation(location);
                if (result == null) {
                    throw new APIException("failed updating position");
                }

                e.onSuccess(result);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }


    public Single<MobileExtensionDTO> updateMobileExtensionValues(final ExtensionEntityKey key,final MobileExtensionDTO dto) {
        // Both arguments are checked before the call; the server's mobile extension reply is
        // emitted as is and never cached.
        return Single.create(e -> {
            try {
                if(dto == null){
                    throw new NullPointerException("Must provide non-null mobileextensiondto to update mobileExtensionDTO");
                }
                if(key == null){
                    throw new NullPointerException("Must provide non-null extensionkey to update mobileExtensionDTO");
                }

                MobileExtensionDTO result = updateMobileExtension(key, dto);
                if (result == null) {
                    throw new APIException("failed updating mobile extension values");
                }

                e.onSuccess(result);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<ExtensionDTO> updateShowLocation(final boolean showLocation) {
        // Toggles position sharing for the logged-in extension and caches the extension the server
        // returns.
        return Single.create(e -> {
            try {
                ExtensionDTO processedLocation = new ExtensionDTO();
                processedLocation.setShowPosition(showLocation);
                processedLocation.setKey(ValtatixApplication.getLoggedInKey());

                // Hiding the location also attaches an empty PositionDTO, so the request carries a
                // blank position together with the false flag; when showing, the position field
                // stays unset.
                if (!showLocation) {
                    PositionDTO blankPosition = new PositionDTO();
                    processedLocation.setPosition(blankPosition);
                }

                ExtensionDTO result = updateLocation(processedLocation);
                // The cache is updated with a null RequestConfig, and its result is emitted
                // without a null check.
                result = mCache.updateExtension(null, result);
                e.onSuccess(result);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Update an already registered client
     *
     */
    public Single<Boolean> updateClientRegistration(final AccountClientEntityKey clientKey,
                                                                final ClientDTO.ClientType clientType,
                                                                final String description,
                                                                final String version,
                                                                final String registrationToken) {
        // All five inputs are checked in order, and the first null one ends the Single with a
        // NullPointerException before any request is made.
        return Single.create(e -> {
            try {
                if(clientKey == null){
                    throw new NullPointerException("Must provide non-null AccountClientEntityKey");
                }
                if(clientType == null){
                    throw new NullPointerException("Must provide non-null ClientType");
                }

                if(description == null){
                    throw new NullPointerException("Must provide non-null Description");
                }

                if(version == null){
                    throw new NullPointerException("Must provide non-null Version");
                }

                if(registrationToken == null){
                    throw new NullPointerException("Must provide non-null RegistrationId");
                }
                updateClient(ValtatixApplication.getLoggedInKey(),
                        clientType,
                        version,
                        description,
                        clientKey,
                        registrationToken);
                // Any value the server call returns is ignored; true only means the call did not
                // throw.
                e.onSuccess(true);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Unregister an already registered client
     *
     */
    public Single<Boolean> unregisterClient(final AccountClientEntityKey clientKey) {
        // The client key is required; as in registration, the account key comes from the current
        // login at subscription time.
        return Single.create(e -> {
            try {
                if(clientKey == null){
                    throw new NullPointerException("Must provide non-null AccountClientEntityKey");
                }
                unregisterClient(
                        ValtatixApplication.getLoggedInKey(),
                        clientKey);
                e.onSuccess(true);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Get current customer
     *
     */
    public Single<CustomerDTO> getCustomer() {
        // The customer is always cached under RequestConfig.EVERYTHING, whatever was fetched, and
        // the cache's object is emitted.
        return Single.create(e -> {
            try {
                CustomerDTO dto = fetchCustomer();
                dto = mCache.updateCustomer( RequestConfig.EVERYTHING, dto );
                e.onSuccess(dto);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Get chatsession list for customer
     *
     */
    public Single<List<ChatSessionDTO>> getChatSessions(RequestConfig requestConfig) {
        // Fetch, cache merge under the caller's configuration, then emit; a null from the cache
        // becomes an APIException.
        return Single.create(e -> {
            try {
                List<ChatSessionDTO> dto = fetchChatSessions(requestConfig);
                dto = mCache.updateChatSessions( requestConfig, dto );
                if (dto == null) {
                    throw new APIException("Chat sessions error");
                }
                e.onSuccess(dto);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Update chatroom type
     *
     */
    public Single<ChatSessionDTO> updateChatRoomType(final ChatSessionDTO session) {
        // Sends the changed room type, then patches the cached session in place and emits that
        // cached instance, so other holders of it see the new type too.
        return Single.create(e -> {
            try {
                if(session == null){
                    throw new NullPointerException("Must provide non-null ChatSession");
                }
                if (session.getKey() == null) {
                    throw new NullPointerException("Must provide non-null ChatSessionEntityKey");
                }
                super.updateChatRoom(session);
                // If the cache lookup returns null, the next line throws and the subscriber gets
                // an error even though the server update already went through.
                ChatSessionDTO cached = getCache().getChatSession(session.getKey());
                cached.setRoomType(session.getRoomType());
                e.onSuccess(cached);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Mute/Unmute chatroom
     */
    public Single<ChatSessionDTO> updateMuteChat(final ChatSessionEntityKey chatSessionEntityKey,
                                                       final ChatMutedDTO mutedDTO,
                                                       final boolean mute) {
        // Picks unmute or mute by the flag; when muting without a DTO, an empty ChatMutedDTO is
        // sent instead.
        return Single.create(e-> {
            try {
                if(chatSessionEntityKey == null){
                    throw new NullPointerException("Must provide non-null ChatSessionEntityKey");

                }
                if(!mute){
                    super.unmuteChat(chatSessionEntityKey);
                }else{
                    if (mutedDTO != null) {
                        super.muteChat(chatSessionEntityKey,mutedDTO);
                    }else{
                        ChatMutedDTO muted = new ChatMutedDTO();
                        super.muteChat(chatSessionEntityKey,muted);
                    }
                }
                ChatSessionDTO cached = getCache().getChatSession(chatSessionEntityKey);
                // The cached session receives the caller's mutedDTO as passed in, so after an
                // unmute with a null DTO the cached mute state is cleared.
                cached.setChatMuted(mutedDTO);
                e.onSuccess(cached);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * get specific chatsession
     */
    public Single<ChatSessionDTO> getChatSession(final RequestConfig requestConfig,
                                             final ChatSessionEntityKey key) {
        // The null check comes after the cache merge, and the APIException is thrown inside the
        // try, so it still reaches the subscriber as an error.
        return Single.create(e-> {
            try {
                if(key == null){
                    throw new NullPointerException("Must provide non-null ChatSessionEntityKey");
                }
                ChatSessionDTO session = super.fetchChatSession(requestConfig, key);
                session = mCache.updateChatSession(requestConfig, session);
                if (session != null) {
                    e.onSuccess(session);
                }else{
                    throw new APIException("Chatsession not fetched");
                }
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Get list of Chatmessages
     *
     */
    public Maybe<List<ChatMessageDTO>> getChatMessages(final ChatSessionEntityKey chatSessionEntityKey,
                                                              final ChatMessageEntityKey chatMessageEntityKey,
                                                              boolean justCached ) {
        // With justCached the messages come only from the cache, and a missing list completes the
        // Maybe empty. Otherwise they are fetched from the server, cached and emitted.
        return Maybe.create(e-> {
            try {
                if(chatSessionEntityKey == null){
                    throw new NullPointerException("Must provide non-null ChatSessionEntityKey");
                }
                if(justCached){
                    List<ChatMessageDTO> chatMessageDTOs = getCache().getChatMessages(chatSessionEntityKey, justCached);
                    if (chatMessageDTOs != null) {
                        e.onSuccess(chatMessageDTOs);
                    }else{
                        e.onComplete();
                    }
                }else {
                    // Server messages are always fetched with ALL and CONTACT, and
                    // chatMessageEntityKey is passed through to the fetch.
                    RequestConfig request = new RequestConfig(RequestConfig.RequestParam.ALL,
                            RequestConfig.RequestParam.CONTACT);
                    List<ChatMessageDTO> dto = super.fetchChatMessages(request, chatSessionEntityKey, chatMessageEntityKey);
                    getCache().updateChatMessages(chatSessionEntityKey, dto);
                    // The fetched list, not the cache's result, is emitted; a null list fails the
                    // Maybe through RxJava 2's null rule.
                    e.onSuccess(dto);
                }
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Create a request for presence notification
     *
     */
    public Single<Boolean> makePresenceNotification(final ExtensionEntityKey key) {
        // A server failure is logged at trace level and reported as false, so subscribers only see
        // an error for a null key or when emitting itself throws.
        return Single.create(e -> {
            // This check sits outside the try, so a null key is an error, while server errors
            // below become false.
            if(key == null){
                e.tryOnError(new NullPointerException("Must provide non-null ExtensionEntityKey"));
                return;
            }
            try {
                super.createPresenceNotification(
                        ValtatixApplication.getLoggedInKey(),
                        key);
                e.onSuccess(true);
            }catch(Exception ex){
                try {
                    LOG.trace("Failed requestNotificationWhenAvailable", ex);
                    e.onSuccess(false);
                }catch (Exception ex2){
                    e.tryOnError(ex2);
                }
            }
        });
    }

    /**
     * Remove a request for presence notification
     *
     */
    public Single<Boolean> removePresenceNotification(final ExtensionEntityKey key) {
        // Mirror of makePresenceNotification: a null key is an error, while a failed delete is
        // logged and emitted as false.
        return Single.create(e -> {
            if(key == null){
                e.tryOnError(new NullPointerException("Must provide non-null ExtensionEntityKey"));
                return;
            }
            try {
                super.deletePresenceNotification(
                        ValtatixApplication.getLoggedInKey(),
                        key);
                e.onSuccess(true);
            }catch(Exception ex){
                try {
                    LOG.trace("Failed requestNotificationWhenAvailable", ex);
                    e.onSuccess(false);
                }catch (Exception ex2){
                    e.tryOnError(ex2);
                }
            }
        });
    }

    /**
     * Gather current conference
     *
     */
    public Single<ConferenceDTO> getConference(final RequestConfig requestConfig,
                                                   final ConferenceEntityKey key) {
        // The conference is loaded through getConferenceFromKey and null-checked before it reaches
        // the cache; it is then merged and emitted.
        return Single.create(e-> {
            try {
                if(key == null){
                    throw new NullPointerException("Must provide non-null ConferenceEntityKey");
                }
                ConferenceDTO conferenceDTO = getConferenceFromKey(requestConfig, key);
                if (conferenceDTO == null) {
                    throw new APIException("failed getting conference");
                }
                conferenceDTO = mCache.updateConference(requestConfig, conferenceDTO);
                e.onSuccess(conferenceDTO);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }
    /**
     * Get extensionDTO from key
     *
     */
    public Single<ExtensionDTO> getExtension(final RequestConfig requestConfig,
                                                         final ExtensionEntityKey key) {
        // There are two separate null checks: a null from the server becomes a
        // NullPointerException and a null from the cache an APIException, so the error type tells
        // which step failed.
        return Single.create(e-> {
            try {
                if(key == null){
                    throw new NullPointerException("Must provide non-null ExtensionEntityKey");
                }
                ExtensionDTO fetchedDTO = fetchExtension(requestConfig, key);

                if(fetchedDTO == null){
                    throw new NullPointerException("dto should not be null");
                }
                fetchedDTO = mCache.updateExtension(requestConfig, fetchedDTO);
                if (fetchedDTO != null) {
                    e.onSuccess(fetchedDTO);
                } else {
                    throw new APIException("extension fetch error");
                }
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Get Extension DTO's
     */
    public Single<List<ExtensionDTO>> getExtensions(final RequestConfig requestConfig) {
        // A null list from the cache is reported as a NullPointerException that carries a cache
        // message.
        return Single.create(e-> {
            try {
                List<ExtensionDTO> fetchedDTOs = fetchExtensions(requestConfig);
                fetchedDTOs = mCache.updateExtensions(requestConfig, fetchedDTOs);
                if (fetchedDTOs != null) {
                    e.onSuccess(fetchedDTOs);
                } else {
                    throw new NullPointerException("failed to load from cache");
                }
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Gather recent Call logs
     *
     */
    public Flowable<List<LoggedCallDTO>> getLoggedCalls( final ExtensionEntityKey extensionEntityKey,
                                                             final RequestConfig requestConfig,
                                                             final Date fromDate,
                                                             final Date toDate) {
        // Emits at most one list. A non-null list goes out with onNext and the stream is not
        // completed here; a null list completes it with no item. BUFFER keeps that one item until
        // the subscriber requests it.
        return Flowable.create(e-> {
            try {
                String fromDateString = null;
                String toDateString = null;

                // A null date is passed to the fetch as a null string; a non-null one is formatted
                // with DateFormatHelper.getISOLocalDateTimeFormat.
                if (fromDate != null) {
                    fromDateString = DateFormatHelper
                            .getISOLocalDateTimeFormat(fromDate);
                }

                if (toDate != null) {
                    toDateString = DateFormatHelper
                            .getISOLocalDateTimeFormat(toDate);
                }

                List<LoggedCallDTO> loggedCalls = fetchLoggedCalls( requestConfig, extensionEntityKey, fromDateString, toDateString);
                loggedCalls = mCache.updateLoggedCalls(extensionEntityKey, loggedCalls, requestConfig);
                if (loggedCalls != null) {
                    e.onNext(loggedCalls);
                } else {
                    e.onComplete();
                }
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Gather queue's recent call logs
     *
     */
    public Single<List<LoggedCallDTO>> getLoggedCallsQueues(final QueueEntityKey queueEntityKey,
                                                               final RequestConfig requestConfig,
                                                               final Date fromDate) {
        // Only a start date is accepted and a null one is passed on as null. The fetched list is
        // null-checked before the cache merge rather than after it.
        return Single.create(e-> {
            try {
                List< LoggedCallDTO > loggedCalls = null;
                if (fromDate == null) {
                    loggedCalls = fetchLoggedCallsQueues( queueEntityKey, null);
                }
                else {
                    loggedCalls = fetchLoggedCallsQueues( queueEntityKey, DateFormatHelper.getISOLocalDateTimeFormat( fromDate ));
                }
                if (loggedCalls == null) {
                    throw new APIException("failed getting logged calls");
                }
                // Uses the same updateLoggedCalls call as the extension variant, here given a
                // queue key.
                loggedCalls = mCache.updateLoggedCalls(queueEntityKey, loggedCalls, requestConfig);
                e.onSuccess(loggedCalls);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Gather list of purchasable products
     *
     */
    public Single<List<PurchasableDTO>> getPurchasableProducts() {
        // The server list is checked before the cache sees it, and the cache's merged list is
        // emitted.
        return Single.create(e-> {
            try {
                List<PurchasableDTO> list = fetchPurchasableProducts();
                if (list == null) {
                    throw new APIException("failed getting purchasable products");
                }
                list = mCache.updatePurchasableProducts(list);
                e.onSuccess(list);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Gather list of user products
     */
    public Single<List<PurchaseDTO>> getPurchasedProducts() {
        // Same flow as getPurchasableProducts, applied to the account's own purchases.
        return Single.create(e->{
            try {
                List<PurchaseDTO> list = fetchPurchasedProducts();
                if (list == null) {
                    throw new APIException("failed getting purchased products");
                }
                list = mCache.updatePurchasedProducts(list);
                e.onSuccess(list);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Buys the purchase's purchasable; a refusal by the server arrives as the error.
     */
    public Single<PurchaseDTO> purchaseProduct(final PurchaseDTO purchase) {
        // A null result from performPurchase also becomes an error; the purchase is not cached.
        return Single.create(e -> {
            try {
                PurchaseDTO result = performPurchase(purchase);
                if (result == null) {
                    throw new APIException("failed to purchase");
                }
                e.onSuccess(result);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Gather shared voicemail
     *
     */
    public Single< File > getSharedVoiceMessageAudio(final VoicemailEntityKey voicemailEntityKey,
                                             final String uniqueId,
                                             final File cacheDirectory) {
        // Returns the cached .wav for uniqueId when present; otherwise it downloads the shared
        // voicemail audio, writes it under the cache directory and emits that file.
        return Single.create(e-> {
            try {
                if (voicemailEntityKey == null) {
                    throw new NullPointerException("Must provide non-null VoiceMailEntityKey");
                }
                // An empty uniqueId is rejected along with null, since it names the cached file;
                // the error is an InvalidObjectException, not a NullPointerException.
                if (uniqueId == null || uniqueId.isEmpty()) {
                    throw new InvalidObjectException(
                            "Must provide non-null/empty uniqueId");
                }
                File file = null;
                file = FileUtils.getCachedSound(cacheDirectory, uniqueId, ".wav");
                // Emitting the cached file settles the Single. The download and write below still
                // run, but their file is not delivered, because a Single takes only its first
                // success.
                if(file != null){
                    e.onSuccess(file);
                }
                byte[] voiceMessageAudio = fetchSharedVoiceMessagesSound(
                        voicemailEntityKey, uniqueId);
                file = FileUtils.writeSound(cacheDirectory, uniqueId,
                        voiceMessageAudio, ".wav");
                e.onSuccess(file);

            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Removes one shared voice message by key and uniqueId. True only means the inherited call did
     * not throw; no cache entry or sound file is touched.
     */
    public Single< Boolean > deleteSharedVoiceMessage(final VoicemailEntityKey key,
                                                final String uniqueId) {
        return Single.create(e-> {
            try {
                if (key == null) {
                    throw new NullPointerException("Must provide non-null VoicemailEntityKey");
                }

                if (uniqueId == null || uniqueId.isEmpty()) {
                    throw new InvalidObjectException(
                            "Must provide non-null/empty uniqueId");
                }

                super.removeVoiceMessage(key, uniqueId);

                e.onSuccess(true);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Gather voicemail
     *
     */
    public Single<File> getVoiceMessageAudio(final ExtensionEntityKey extensionKey,
                                             final String uniqueId,
                                             final File cacheDirectory) {
        // Extension variant of getSharedVoiceMessageAudio, with the same .wav cache lookup by
        // uniqueId and the same write-through on download.
        return Single.create(emitter -> {
           try{
               File file = null;

               if (extensionKey == null) {
                   throw new NullPointerException("Must provide non-null ExtensionEntityKey");
               }

               if (uniqueId == null || uniqueId.isEmpty()) {
                   throw new InvalidObjectException(
                           "Must provide non-null/empty uniqueId");
               }

               file = FileUtils.getCachedSound(cacheDirectory, uniqueId,
                       ".wav");

               // As in the shared variant, a cache hit settles the Single, and the fetch that
               // follows cannot replace the emitted file.
               if(file != null){
                   emitter.onSuccess(file);
               }

               byte[] voiceMessageAudio = super.fetchVoiceMessagesSound(
                       extensionKey, uniqueId);

               file = FileUtils.writeSound(cacheDirectory, uniqueId,
                       voiceMessageAudio, ".wav");

               emitter.onSuccess(file);

           }catch (Exception ex){
             emitter.tryOnError(ex);
           }
        });
    }

    /**
     * Gather recorded call sound
     *
     */
    public Flowable<File> getRecordedCallSound(final String tokenPassword,
                                                 final File cacheDirectory,
                                                 final String uniqueId,
                                                 final String url) {
        // Serves a call recording from the .mp3 cache when present; otherwise it downloads the
        // recording with the token password and caches it. Either path emits one file and
        // completes.
        return Flowable.create(e-> {
            // This runs outside the try, so an exception from the cache lookup escapes the lambda;
            // Flowable.create then routes it to the subscriber as an error.
            File file = FileUtils.getCachedSound(cacheDirectory, uniqueId,
                    ".mp3");
            if (file != null) {
                e.onNext(file);
                e.onComplete();
            } else {
                try {
                    // The relative url is appended to the API base property with no separator, so
                    // it has to start with its own slash; neither the internal nor the signup path
                    // suffix is added here.
                    URL constructedURL = new URL(System.getProperty("valtatix.api.base", "https://home.vendor.example") + url);
                    byte[] voiceMessageAudio = super.fetchRecordedCallFromUrl(
                            constructedURL, tokenPassword);
                    file = FileUtils.writeSound(cacheDirectory, uniqueId,
                            voiceMessageAudio, ".mp3");
                    e.onNext(file);
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Deletes every voice message of the extension on the server; the cached voicemail list is not
     * updated here.
     */
    public Single<Boolean> deleteAllVoiceMessages(final ExtensionEntityKey extensionEntityKey) {
        return Single.create(e-> {
            try {
                if (extensionEntityKey == null) {
                    throw new NullPointerException("Must provide non-null ExtensionEntityKey");
                }
                super.removeAllVoiceMessagesForExtension(extensionEntityKey);
                e.onSuccess(true);
            }catch (Exception ex){
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Same checks as deleteSharedVoiceMessage, then one message is removed by extension key and
     * uniqueId.
     */
    public Single<Boolean> deleteVoiceMessage(final ExtensionEntityKey extensionEntityKey,
                                                final String uniqueId) {
        return Single.create(e-> {
            try {
                if (extensionEntityKey == null) {
                    throw new NullPointerException("Must provide non-null ExtensionEntityKey");
                }

                if (uniqueId == null || uniqueId.isEmpty()) {
                    throw new InvalidObjectException(
                            "Must provide non-null/empty uniqueId");
                }

                super.removeVoiceMessage(extensionEntityKey, uniqueId);
                e.onSuccess(true);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Unregisters the client when a key is given, then always ends the server session. True is
     * emitted unless the unregister fails with an error other than NotFoundException and
     * continueOnClientRemoveError is false.
     */
    public Single<Boolean> logOut(final AccountClientEntityKey accountClientEntityKey,
                                        final boolean continueOnClientRemoveError) {
        return Single.create(e-> {
            if (accountClientEntityKey != null) {
                try {
                    unregisterClient(ValtatixApplication.getLoggedInKey(),
                            accountClientEntityKey);
                } catch (NotFoundException ex) {
                    // A client the server reports as not found is ignored and never changes the
                    // outcome.
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Emitting false settles the Single, but the code goes on to the session
                    // logout below and the later true is dropped, so the session is ended in this
                    // case too.
                    if (!continueOnClientRemoveError) {
                        e.onSuccess(false);
                    }
                }
            }
            // A failing session logout is only printed; the Single still reports true.
            try {
                super.logoutSession();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.onSuccess(true);
        });
    }

    /**
     * Log out from current session
     *
     */
    public Single<Boolean> logOutSession() {
        // Always succeeds with true; a failure of the inherited logout is only printed.
        return Single.create(e->{
            try {
                super.logoutSession();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.onSuccess(true);
        });
    }

    /**
     * Mute a chat
     *
     */
    public Single<Boolean> updateMuteChat(final ChatSessionEntityKey entityKey,
                                               final ChatMutedDTO mutedDTO) {
        // Sends the mute DTO as given, with no cache change. A failure emits false, which wins
        // over the true that follows because a Single takes only its first success.
        return Single.create(e->{
            try {
                super.muteChat(entityKey, mutedDTO);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onSuccess(false);
            }
            e.onSuccess(true);
        });
    }

    /**
     * Unmute a chat
     *
     */
    public Single<Boolean> updateUnmuteChat(final ChatSessionEntityKey key) {
        // Unmute counterpart of the two-argument updateMuteChat, with the same false-first outcome
        // on failure and no cache change.
        return Single.create(e-> {
            try {
                super.unmuteChat(key);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onSuccess(false);
            }
            e.onSuccess(true);
        });
    }


    /**
     * Posts the message, then marks it as read on the server. A failed read update is swallowed
     * and only undoes the local read flag, so the Single still succeeds with the written message.
     */
    public Single<ChatMessageDTO> newChatMessage(final ChatSessionEntityKey chatSessionEntityKey,
                                                         final AccountClientEntityKey accountClientEntityKey,
                                                         final ChatMessageDTO chatMessageDTO) {
        return Single.create(e-> {
            try {
                if(chatMessageDTO == null){
                    throw new NullPointerException("Must provide non-null ChatMessageDTO");
                }
                ChatMessageDTO requestChatMessageDTO = writeChatMessage(
                        chatSessionEntityKey, accountClientEntityKey, chatMessageDTO);
                // The read flag is saved before it is forced to true, so that a failed update can
                // set the returned DTO's flag back to its earlier value.
                final Boolean readStatus = requestChatMessageDTO.getRead();
                requestChatMessageDTO.setRead(true);

                try {
                    super.updateMessage(chatSessionEntityKey, requestChatMessageDTO);
                } catch (Exception ex) {
                    requestChatMessageDTO.setRead(readStatus);
                }
                e.onSuccess(requestChatMessageDTO);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * The returned ChatPostDTO is emitted where a ChatMessageDTO is expected, which compiles only
     * because ChatPostDTO is a ChatMessageDTO subtype; nothing is cached.
     */
    public Single<ChatMessageDTO> newChatPost(final ChatSessionEntityKey chatSessionEntityKey,
                                                       final AccountClientEntityKey accountClientEntityKey,
                                                       final ChatPostDTO chatPostDTO) {
        return Single.create(e-> {
            try {
                if(chatPostDTO == null){
                    throw new NullPointerException("Must provide non-null ChatPostDTO");
                }
                ChatPostDTO dto = writeChatPost(chatSessionEntityKey,
                        accountClientEntityKey, chatPostDTO);
                if (dto == null) {
                    throw new APIException("failed new chat post");
                }
                e.onSuccess(dto);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * After creation the new session is fetched again by its key with ALL and CONTACT, and that
     * fetched session, not the creation reply, is cached and emitted.
     */
    public Single<ChatSessionDTO> newChatSession(final ChatSessionDTO chatSessionDTO) {
        return Single.create(e-> {
            try {
                if(chatSessionDTO == null){
                    throw new NullPointerException("Must provide non-null ChatSessionDTO");
                }
                ChatSessionDTO chatDTO = createChatSession(chatSessionDTO);
                // A null creation reply or key fails here with a NullPointerException, before the
                // follow-up fetch.
                LOG.info("createdChatSessionKey: " + chatDTO.getKey().getKey());
                RequestConfig request = new RequestConfig(RequestConfig.RequestParam.ALL,
                        RequestConfig.RequestParam.CONTACT);
                ChatSessionDTO fetchedDTO = super.fetchChatSession(request, chatDTO.getKey());
                fetchedDTO = mCache.updateChatSession(request, fetchedDTO);
                if (fetchedDTO == null) {
                    throw new APIException("failed new chat session");
                } else {
                    e.onSuccess(fetchedDTO);
                }
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * The channel list goes to the cache without the request configuration, which is used only for
     * the fetch.
     */
    public Single<List<ChannelDTO>> getCustomerWidgetChannels(final RequestConfig requestConfig) {
        return Single.create(e-> {
            try {
                List<ChannelDTO> customerWidgetChannel = fetchCustomerWidgetChannels(requestConfig);
                customerWidgetChannel = mCache.updateCustomerWidgetChannels(customerWidgetChannel);
                if (customerWidgetChannel == null) {
                    throw new APIException("failed getting customer widget channels");
                }
                e.onSuccess(customerWidgetChannel);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Fetches the chat sessions of one channel, lets the cache attach them to the channel, and
     * emits the channel's session list as the cache holds it.
     */
    public Single<List<ChatSessionDTO>> getCustomerWidgetChannelSessions(final ChannelDTO channelDTO) {
        return Single.create(e-> {
            try {
                List<ChatSessionDTO> customerWidgetChannelSession = fetchCustomerWidgetChannelSessions(channelDTO.getKey());

                // The emitted list is read back from the channel the cache returns, so a null
                // channel fails with a NullPointerException before the APIException check.
                ChannelDTO updateChannelDTO = mCache.updateCustomerWidgetChannelChatSessions(channelDTO, customerWidgetChannelSession);
                customerWidgetChannelSession = updateChannelDTO.getChatSessionDTOs();

                if (customerWidgetChannelSession == null) {
                    throw new APIException("failed fetting customer widget channel sessions");
                }
                e.onSuccess(customerWidgetChannelSession);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Invites a list of users in one call and emits the users the server returns; unlike
     * newChatInvite, the cached session is not updated.
     */
    public Single<List<ChatUserDTO>> newMultiChatInvite(final ChatSessionEntityKey chatSessionEntityKey,
                                                        final List<ChatUserDTO> chatUserDTOS) {
        return Single.create(e->{
            try {
                if(chatSessionEntityKey == null){
                    throw new NullPointerException("Must provide non-null ChatSessionEntityKey");
                }
                List<ChatUserDTO> inviteChatUserDTOS = createChatInvites(chatSessionEntityKey, chatUserDTOS);
                if (inviteChatUserDTOS == null) {
                    throw new APIException("failed new multichat invite");
                }
                e.onSuccess(inviteChatUserDTOS);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Both the session key and the user are required; the emitted value is the ChatUserEntityKey
     * returned by the server call.
     */
    public Single<ChatUserEntityKey> addAdminToChatsession(final ChatSessionEntityKey chatSessionEntityKey,
                                                    final ChatUserDTO chatUserDTO) {
        return Single.create(e-> {
            try {
                if(chatSessionEntityKey == null){
                    throw new NullPointerException("Must provide non-null ChatSessionEntityKey");
                }
                if(chatUserDTO == null){
                    throw new NullPointerException("Must provide non-null ChatUserDTO");
                }
                ChatUserEntityKey resultKey = addChatsessionAdmin(chatSessionEntityKey, chatUserDTO);
                if (resultKey == null) {
                    throw new APIException("failed addAdminToChatsession");
                }
                e.onSuccess(resultKey);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Removal counterpart of addAdminToChatsession with the same checks; neither method touches
     * the cache.
     */
    public Single<ChatUserEntityKey> removeAdminForChatsession(final ChatSessionEntityKey chatSessionEntityKey,
                                                    final ChatUserEntityKey chatUserEntityKey) {
        return Single.create(e-> {
            try {
                if(chatSessionEntityKey == null){
                    throw new NullPointerException("Must provide non-null ChatSessionEntityKey");
                }

                if(chatUserEntityKey == null){
                    throw new NullPointerException("Must provide non-null chatUserEntityKey");
                }

                ChatUserEntityKey resultKey = super.removeChatsessionAdmin(chatSessionEntityKey, chatUserEntityKey);
                if (resultKey == null) {
                    throw new APIException("failed removeAdminForChatsession");
                }
                e.onSuccess(resultKey);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * After the server invite, the cached session is patched locally: the new member is appended,
     * the active-member count is raised by one, and the session is stored again under ALL and
     * CONTACT.
     */
    public Single<ChatSessionDTO> newChatInvite(final ChatSessionEntityKey chatSessionEntityKey,
                                                     final boolean admin,
                                                     final ChatUserDTO chatUserDTO) {
        return Single.create(e-> {
            try {
                if(chatSessionEntityKey == null){
                    throw new NullPointerException("Must provide non-null ChatSessionEntityKey");
                }
                ChatUserDTO chatUser = super.createChatInvite(chatSessionEntityKey, admin, chatUserDTO);
                ChatSessionDTO chatDTO = mCache.getChatSession(chatSessionEntityKey);
                chatDTO.getMembers().add(chatUser);
                Integer totalMembers = chatDTO.getNumberOfActiveMembers();
                // Example: 3 active members become 4. A null count fails the unboxing with a
                // NullPointerException, reported as an error after the server invite has already
                // succeeded.
                chatDTO.setNumberOfActiveMembers(totalMembers + 1);
                RequestConfig request = new RequestConfig(RequestConfig.RequestParam.ALL,
                        RequestConfig.RequestParam.CONTACT);
                chatDTO = mCache.updateChatSession(request, chatDTO);
                if (chatDTO == null) {
                    throw new APIException("failed new chat invite");
                } else {
                    e.onSuccess(chatDTO);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Joins by sending an invite for the given user with the flag set to true, then appends that
     * user to the cached public session and stores it both as a public session and as a regular
     * chat session.
     */
    public Single<Boolean> joinPublicRoom(final ChatSessionEntityKey chatSessionEntityKey,
                                               final ChatUserDTO chatUserDTO) {
        return Single.create(e-> {
            // This is thrown outside the try, but Single.create catches exceptions from its
            // lambda, so a null key still reaches the subscriber as an error rather than as false.
            if(chatSessionEntityKey == null){
                throw new NullPointerException("Must provide non-null ChatSessionEntityKey");
            }
            try {
                ChatUserDTO chatUser = super.createChatInvite(chatSessionEntityKey, true,
                        chatUserDTO);
                ChatSessionDTO chatDTO = mCache.getPublicChatSession(chatSessionEntityKey);
                chatDTO.getMembers().add(chatUser);
                RequestConfig request = new RequestConfig(RequestConfig.RequestParam.ALL,
                        RequestConfig.RequestParam.CONTACT);
                mCache.updatePublicChatSession(request, chatDTO);
                mCache.updateChatSession(request, chatDTO);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure after the null check, including a null from the cached public
                // session lookup, is reported as false; the true that follows is then ignored by
                // the emitter.
                e.onSuccess(false);
            }
            e.onSuccess(true);
        });
    }

    /**
     * Removes the user on the server, then rebuilds the cached member list without that user and
     * lowers the active-member count by one.
     */
    public Single<Boolean> updateChatUninvite(final ChatSessionEntityKey chatSessionEntityKey,
                                                   final ChatUserEntityKey chatUserEntityKey) {
        return Single.create(e-> {
            if(chatSessionEntityKey == null){
                throw new NullPointerException("Must provide non-null ChatSessionEntityKey");
            }
            try {
                super.chatUninvite(chatSessionEntityKey, chatUserEntityKey);

                ChatSessionDTO chatDTO = mCache.getChatSession(chatSessionEntityKey);
                List<ChatUserDTO> chatUserDTOS = new ArrayList<>();

                // Members that are null or have a null key are dropped along with the removed
                // user. Example: members A, B and null with B removed leave only A, while a count
                // of 5 becomes 4 however many entries were dropped.
                for (final ChatUserDTO dto : chatDTO.getMembers()) {
                    if (dto != null && dto.getKey() != null) {
                        if (!dto.getKey().equals(chatUserEntityKey)) {
                            chatUserDTOS.add(dto);
                        }
                    }
                }

                chatDTO.setMembers(chatUserDTOS);
                chatDTO.setNumberOfActiveMembers(chatDTO.getNumberOfActiveMembers() - 1);
                RequestConfig request = new RequestConfig(RequestConfig.RequestParam.ALL,
                        RequestConfig.RequestParam.CONTACT);
                mCache.updateChatSession(request, chatDTO);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onSuccess(false);
            }
            e.onSuccess(true);
        });
    }

    /**
     * Deletes the room on the server, then replaces the cached session list with a new list that
     * omits it.
     */
    public Single<Boolean> removeChatRoom(final ChatSessionEntityKey chatSessionEntityKey) {
        return Single.create(e-> {
            if(chatSessionEntityKey == null){
                throw new NullPointerException("Must provide non-null ChatSessionEntityKey");
            }
            try {
                super.deleteChatRoom(chatSessionEntityKey);

                List<ChatSessionDTO> chatSessionDTOS = mCache.getChatSessions();
                List<ChatSessionDTO> newChatSessionDTOS = new ArrayList<>();

                // Filters by key equality; the remaining sessions keep their cached order.
                for (final ChatSessionDTO dto : chatSessionDTOS) {
                    if (!dto.getKey().equals(chatSessionEntityKey)) {
                        newChatSessionDTOS.add(dto);
                    }
                }

                // The rebuilt list is stored under RequestConfig.EVERYTHING, whatever
                // configuration the sessions were fetched with.
                RequestConfig request = RequestConfig.EVERYTHING;
                mCache.updateChatSessions(request, newChatSessionDTOS);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onSuccess(false);
            }
            e.onSuccess(true);
        });
    }

    /**
     * Public rooms are cached through their own cache call, separate from the user's chat
     * sessions, always under RequestConfig.EVERYTHING.
     */
    public Single<List<ChatSessionDTO>> getPublicChatSessions() {
        return Single.create(e-> {
            try {
                List<ChatSessionDTO> list = fetchPublicChatSessions();
                RequestConfig request = RequestConfig.EVERYTHING;
                list = mCache.updatePublicChatSessions(request, list);
                if (list == null) {
                    throw new APIException("failed getting public chat sessions");
                }
                e.onSuccess(list);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Lazy image download. Failures are printed and turned into null, which RxJava 2's
     * Observable.fromCallable rejects, so the subscriber still ends with a NullPointerException
     * error.
     */
    public Observable< byte[]> getRoomImage(final ChatSessionEntityKey chatSessionEntityKey) {
        return Observable.fromCallable(()-> {
            try {
                return fetchRoomImage(chatSessionEntityKey);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        });
    }

    /**
     * Builds the room image address from BASE_API_LOCATION and the session key's string form.
     * cacheBrustValue goes into the v query parameter, so a new value yields a different URL for
     * the same image.
     */
    public String getRoomImageUrl(final ChatSessionDTO chatSessionDTO, final String cacheBrustValue) {
        // Returned unchanged when the session or its image resource is null.
        String imageUrl = "void";
        if (chatSessionDTO != null && chatSessionDTO.getRoomImageResource() != null) {
             imageUrl = BASE_API_LOCATION + "/chats/"
                    + chatSessionDTO.getKey() + "/roomImage?v=" + cacheBrustValue;
        }
        return imageUrl;
    }

    /**
     * Uploads the image, then copies the image resource from the upload reply onto the cached
     * session and emits that cached instance.
     */
    public Single<ChatSessionDTO> updateRoomImage(final ChatSessionEntityKey chatSessionEntityKey,
                                               final byte[] image) {
        return Single.create(e-> {
            try {
                ChatSessionDTO chatDTO = super.uploadRoomImage(chatSessionEntityKey, image);
                ChatSessionDTO cached = getCache().getChatSession(chatSessionEntityKey);
                if (cached == null) {
                    throw new APIException("failed updating room image");
                }
                // A null upload reply fails here with a NullPointerException after the image has
                // already been sent.
                cached.setRoomImageResource(chatDTO.getRoomImageResource());
                e.onSuccess(cached);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Clears the image on the server and on the cached session; a null from the cache lookup makes
     * the result false even though the server delete went through.
     */
    public Single<Boolean> deleteRoomImage(final ChatSessionEntityKey chatSessionEntityKey) {
        return Single.create(e-> {
            try {
                super.removeRoomImage(chatSessionEntityKey);
                getCache().getChatSession(chatSessionEntityKey).setRoomImageResource(null);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onSuccess(false);
            }
            e.onSuccess(true);
        });
    }

    /**
     * Always requests LIVE and ALL, stores the subscription on the cached extension, and completes
     * empty when the server returns none.
     */
    public Maybe<MobileSubscriptionDTO> getMobileSubscription(final ExtensionEntityKey extensionEntityKey) {
        return Maybe.create(e-> {
            try {
                RequestConfig request = new RequestConfig(RequestConfig.RequestParam.LIVE,
                        RequestConfig.RequestParam.ALL);
                MobileSubscriptionDTO mobileSubscriptionDTO = super.fetchMobileSubscription(
                        extensionEntityKey, request);
                // The cached extension is updated even with a null subscription, which clears any
                // earlier value; a null from the extension lookup becomes an error.
                getCache().getExtension(extensionEntityKey).setMobileSubscription(
                        mobileSubscriptionDTO);
                if (mobileSubscriptionDTO != null) {
                    e.onSuccess(mobileSubscriptionDTO);
                } else {
                    e.onComplete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Usage is optional here: a null reply or any JAX-RS client error completes the Maybe empty,
     * and only other exceptions become errors.
     */
    public Maybe<ConsumableVoipUsageDTO> getVoipUsage() {
        return Maybe.create(e-> {
            try {
                ConsumableVoipUsageDTO usageDTO = fetchUsedVoIPUsage();
                if (usageDTO != null) {
                    e.onSuccess(usageDTO);
                } else {
                    e.onComplete();
                }
            } catch (BadRequestException ex) {
                // BadRequestException is a ClientErrorException subtype, so this catch has to stay
                // ahead of the next one; it completes quietly without a printed stack trace.
                e.onComplete();
            } catch (ClientErrorException ex) {
                ex.printStackTrace();
                e.onComplete();
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Updates one queue profile on the server, then copies the new call forwarding onto every
     * cached profile of that queue whose key matches.
     */
    public Single<ProfileDTO> updateQueueProfileCallForwarding(final QueueEntityKey key,
                                                               final ProfileDTO item) {
        return Single.create(e-> {
            try {
                ProfileDTO newItem = updateQueueProfile(key, item);
                QueueDTO cached = getCache().getQueue(key);
                if (cached.getProfiles() == null) {
                    throw new APIException( "failed to update queue profile call forwarding" );
                }
                for (ProfileDTO profileDTO : cached.getProfiles()) {
                    // Keys are compared by their string values, ignoring case, so an item key that
                    // differs only in case still updates the cached profile.
                    if (profileDTO.getKey().getKey().equalsIgnoreCase(item.getKey().getKey())) {
                        profileDTO.setCallForwarding(newItem.getCallForwarding());
                    }
                }
                e.onSuccess(newItem);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Number lookup that never errors on an exception: the initial empty list is emitted instead,
     * so a failed lookup looks the same as no matches.
     */
    public Single<List<ContactDTO>> getLookup(final String number) {
        return Single.create(e-> {
            List contactDTOS = new ArrayList<>();
            try {
                contactDTOS = lookupContactsUsingNumber(number);
                if (contactDTOS == null) {
                    throw new APIException("failed to get lookup");
                }
                e.onSuccess(contactDTOS);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onSuccess(contactDTOS);
            }
        });
    }

    /**
     * Likes the message on the server, handing the call a fresh empty list, and emits the user
     * list the server returns; nothing is cached.
     */
    public Single<List<ChatUserDTO>> updateLikePost(final ChatSessionEntityKey key,
                                                 final ChatMessageEntityKey chatMessageEntityKey) {
        return Single.create(e-> {
            try {
                List<ChatUserDTO> chatUserDTOS = new ArrayList<>();
                chatUserDTOS = super.likePost(key, chatMessageEntityKey, chatUserDTOS);
                if (chatUserDTOS == null) {
                    throw new APIException("failed to update like post");
                }
                e.onSuccess(chatUserDTOS);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * The unliking user is taken from the cached session's extension, so this relies on a session
     * being present in the cache; otherwise it fails with an error.
     */
    public Single<List<ChatUserDTO>> updateUnlikePost(final ChatSessionEntityKey key,
                                                   final ChatMessageEntityKey chatMessageEntityKey) {
        return Single.create(e-> {
            try {
                List<ChatUserDTO> chatUserDTOS = super.deleteLike(key, chatMessageEntityKey,
                        getCache().getSession().getExtension().getChatUserKey());
                if (chatUserDTOS == null) {
                    throw new APIException("failed to delete likes");
                }
                e.onSuccess(chatUserDTOS);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Asks the server whether the logged-in account has a presence notification on the extension;
     * any failure is an error, not false.
     */
    public Single<Boolean> getHasPresenseNotification(final ExtensionEntityKey key) {
        return Single.create(e-> {
            try {
                final Boolean hasPresenceNotificationForExtension = super
                        .hasPresenceNotificationForExtension(
                                ValtatixApplication.getLoggedInKey(), key);
                e.onSuccess(hasPresenceNotificationForExtension);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });

    }

    /**
     * The request DTO is built on the calling thread when this method runs, not at subscription.
     * The server call and cache update run on the io scheduler, and the result is delivered on the
     * Android main thread.
     */
    public Single<ChatSessionDTO> updateChatRoomNameAndDescription(final ChatSessionEntityKey key,
                                                                         final RoomType roomType,
                                                                         final String name,
                                                                         final String roomDescription) {

        // A null description leaves the description unset in the request DTO and keeps the cached
        // one; only a non-null description is sent and copied into the cache.
        boolean hasChangedDescription = false;
        if (roomDescription != null) {
            hasChangedDescription = true;
        }
        final boolean finalHasChangedDescription = hasChangedDescription;
        ChatSessionDTO chatSessionDTO = new ChatSessionDTO();
        chatSessionDTO.setKey(key);
        chatSessionDTO.setRoomType(roomType);
        chatSessionDTO.setName(name);
        if(finalHasChangedDescription) {
            chatSessionDTO.setRoomDescription(roomDescription);
        }
        return Single.just(chatSessionDTO)
                .map(data -> {
                    try {
                        super.updateChatRoom(data);
                        ChatSessionDTO chat = getCache().getChatSession(data.getKey());
                        chat.setName(data.getName());
                        if(finalHasChangedDescription){
                           chat.setRoomDescription(data.getRoomDescription());
                        }
                        RequestConfig rc = new RequestConfig(RequestConfig.RequestParam.ALL,
                                RequestConfig.RequestParam.CONTACT);
                        getCache().updateChatSession(rc, chat);

                        // The cached session is patched in place with the new name, stored again
                        // under ALL and CONTACT, and emitted.
                        return chat;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Returning null from map makes RxJava 2 emit a NullPointerException, so a
                        // failure still ends as an error on the main thread.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Fetches link previews for the URLs, stores them in the cache and emits the server list; the
     * cache's return value is not used.
     */
    public Single<List<OpenGraphDTO>> getOpenGraph(final List<String> urlsFromTextMessage) {
        return Single.create(e-> {
            try {
                List<OpenGraphDTO> openGraphDTO = fetchOpenGraphData( urlsFromTextMessage );
                if (openGraphDTO == null) {
                    throw new APIException("failed to get open graph");
                }
                getCache().updateOpenGraphDTOs(openGraphDTO);

                e.onSuccess(openGraphDTO);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    public Single<List<ChatCommentDTO>> getChatCommentsObservable(ChatSessionEntityKey chatSessionEntityKey, ChatMessageEntityKey key) {
        return Single.create(e-> {
            try {
                List<ChatCommentDTO> comments = fetchChatComments(chatSessionEntityKey, key);
                // The cache is updated before the null check, so a null comment list is written to
                // the cache before the APIException is raised.
                getCache().updateChatComments(key, comments);
                if (comments == null) {
                    throw new APIException("failed to fetch chatcomments");
                }
                e.onSuccess(comments);
            }catch (Exception ex){
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Once the server accepts the comment, it is appended to the message's cached comment list,
     * which is then written back both as the message's comments and onto the post inside the
     * session.
     */
    public Single<ChatCommentDTO> sendChatCommentObservable(final ChatSessionEntityKey chatSessionEntityKey,
                                                final ChatMessageEntityKey chatMessageEntityKey,
                                                final String text) {
        return Single.create(e-> {
            try {
                ChatCommentDTO chatCommentDTO = sendChatComment(chatSessionEntityKey, chatMessageEntityKey, text);
                if (chatCommentDTO == null) {
                    throw new APIException("failed to send chat comment");
                }
                // The cached list is changed in place before being stored again; a null list fails
                // with a NullPointerException after the comment was already sent.
                List<ChatCommentDTO> comments = getCache().getChatComments(chatMessageEntityKey);
                comments.add(chatCommentDTO);
                getCache().updateChatComments(chatMessageEntityKey, comments);

                getCache().updatePostComments(chatSessionEntityKey, chatMessageEntityKey, comments);
                e.onSuccess(chatCommentDTO);
            }catch (Exception ex){
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Sends the member update, then copies only the logged-in flag onto the matching cached
     * member; the emitted value is the server's reply.
     */
    public Single<QueueMemberDTO> updateQueueMember(final QueueEntityKey key,
                                                    final QueueMemberDTO queueMemberDTO) {
        return Single.create(e-> {
            try {
                QueueMemberDTO queueMemberEntityKey = updateQueueMember(key, queueMemberDTO.getKey(), queueMemberDTO);
                QueueDTO queueDTO = getCache().getQueue(key);

                // Stops at the first member whose key string equals the updated one; a null queue
                // or member list from the cache fails with an error.
                for(final QueueMemberDTO dto : queueDTO.getQueueMembers()) {
                    if(dto.getKey().getKey().equals(queueMemberDTO.getKey().getKey())) {
                        dto.setLoggedIn(queueMemberDTO.getLoggedIn());
                        break;
                    }
                }
                e.onSuccess(queueMemberEntityKey);
            } catch(Exception ex){
                e.tryOnError(ex);
            }
        });
    }

    /**
     * A null token emits false without contacting the server; otherwise the server's answer is
     * emitted, and any exception becomes false.
     */
    public Single<Boolean> doSendPasswordResetToken(final String token) {
        return Single.create(emitter -> {
            boolean ret = false;
            if (token != null) {
                try {
                    ret = APIClient.this.sendPasswordResetToken(token);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            emitter.onSuccess(ret);
        });
    }

    /**
     * Emits true once the reset call returns, after a fixed 500 ms pause on the subscribing
     * thread. An interrupted pause is logged but still counts as success; a failed reset emits
     * false.
     */
    public Single<Boolean> doPasswordReset(final String token, final String password) {
        return Single.create(emitter -> {
            Boolean result;
            try {
                APIClient.this.resetPassword(token, password);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    LOG.error("doPasswordReset fail", ex);
                }
                result = true;
            } catch (Exception ex) {
                LOG.error("doPasswordReset fail", ex);
                result = false;
            }
            emitter.onSuccess(result);
        });
    }

    /**
     * Encodes the outcome as a number: 0 when verification succeeds, 1 when the server rejects it
     * with BadRequestException, 2 for any other failure or an interrupted pause.
     */
    public Single<Integer> verifySignup(final String signupToken, final String playerId) {
        return Single.create(emitter -> {
            Integer result = 0;
            try {
                APIClient.this.signupVerify(signupToken, playerId);
                try {
                    // Example: a verification the server accepted still reports 2 when this 500 ms
                    // sleep is interrupted.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    LOG.error("verifySignup fail ", ex);
                    result = 2;
                }
            } catch (BadRequestException ex) {
                LOG.error("verifySignup fail ", ex);
                result = 1;
            } catch (Exception ex) {
                LOG.error("verifySignup fail ", ex);
                result = 2;
            }
            emitter.onSuccess(result);
        });
    }

    /**
     * Emits true when the server returns an invitation; a null reply or an exception, which is
     * only logged, falls through to false. After a true, the later false is ignored by the
     * emitter.
     */
    public Single<Boolean> doAddInvite(final InvitationDTO dto) {
        return Single.create(e-> {
            try {
                if (APIClient.this.addInvite(dto) != null) {
                    e.onSuccess(true);
                }
            } catch (Exception ex) {
                LOG.error("Error during invitaiton", ex);
            }
            e.onSuccess(false);
        });
    }

    /**
     * Built with Single.just and map, so the delete runs on subscription and on the subscriber's
     * thread; failures are logged and mapped to false.
     */
    public Single<Boolean> doDeleteSound(final SoundEntityKey key) {
        return Single.just(key)
                .map(data -> {
                    try {
                        super.deleteSound(key);
                    } catch (Exception e) {
                        LOG.error("Error deleting sound ", e);
                        return false;
                    }

                    return true;
                });
    }

    /**
     * Three steps in order: open the local file, create the sound record on the server, upload the
     * file content to that record. A failure in either of the first two steps returns false and
     * leaves nothing on the server; a failed upload deletes the created record before returning
     * false.
     */
    public Single<Boolean> doPushSound(final SoundDTO soundDTO, final String filename) {
        return Single.just(soundDTO)
                .map(data -> {
                    InputStream is;
                    try {
                        is = new FileInputStream(filename);
                    } catch (FileNotFoundException e) {
                        LOG.error("pushSound error ", e);
                        return false;
                    }

                    SoundDTO created;
                    try {
                        created = super.createSound(soundDTO);
                    } catch (Exception e) {
                        LOG.error("pushSound error ", e);
                        return false;
                    }

                    try {
                        super.uploadSound(created.getKey(), is);
                    } catch (Exception e) {
                        LOG.error("pushSound error ", e);
                        // Rollback of the record created above; if this delete throws as well, the
                        // exception leaves the map and the Single ends in an error rather than
                        // false.
                        super.deleteSound(created.getKey());
                        return false;
                    }

                    return true;
                });
    }

    /**
     * Sends the whole SoundDTO under its own key; failures are logged and mapped to false.
     */
    public Single<Boolean> doUpdateSound(final SoundDTO soundDTO) {
        return Single.just(soundDTO)
                .map(data -> {
                    try {
                        super.updateSound(soundDTO.getKey(), soundDTO);
                    } catch (Exception e) {
                        LOG.error("Error updating sound ", e);
                        return false;
                    }

                    return true;
                });
    }

    /**
     * Marks the caller's message as read before the server call and leaves it marked even when the
     * call fails, in which case false is emitted.
     */
    public Single<Boolean> setMessageAsRead(final ChatSessionEntityKey chatSessionKey, final ChatMessageDTO message) {
        return Single.create(e-> {
            try {
                message.setRead(true);
                super.updateMessage(chatSessionKey, message);

                e.onSuccess(true);
            } catch (Exception ex) {
                LOG.error("Error setMessageAsRead ", ex);
                e.onSuccess(false);
            }
        });
    }

    /**
     * The server's opening hours replace those on the caller's calendar object, which is then
     * cached for the queue; failures are logged and reported as false.
     */
    public Single<Boolean> doUpdateOpeningHours(final QueueEntityKey queueEntityKey, final CalendarDTO item) {
        return Single.create(e->{
            try {
                item.setOpeningHours(super.updateOpeningHours(queueEntityKey, item.getOpeningHours()));
                getCache().updateCalendarDTO(queueEntityKey, item);
                e.onSuccess(true);
            } catch (Exception ex) {
                LOG.error("Error doUpdateOpeningHours ", ex);
                e.onSuccess(false);
            }
        });
    }

    /**
     * Calls through ValtatixApplication.getAPIClient(), the application-wide client, rather than
     * this instance. The reply is emitted without caching, and a null one becomes an APIException.
     */
    public Single<MobileSubscriptionDTO> updateMobileSubscription(final ExtensionEntityKey key,
                                                                final MobileSubscriptionDTO item) {
        return Single.create(e -> {
            try{
                MobileSubscriptionDTO result = ValtatixApplication.getAPIClient().mobileSubscriptionUpdate(key, item);
                if(result == null){
                    throw new APIException("failed to update mobile subscription");
                }
                e.onSuccess(result);
            }catch(Exception ex){
                e.tryOnError(ex);
            }
        });

    }

    /**
     * Exceptions are logged at trace level and leave dto null; RxJava 2 then rejects the null from
     * map, so a failed call reaches the subscriber as a NullPointerException error.
     */
    public Single<ActiveCallDTO> doMakeActiveCall(final ExtensionEntityKey key,
                                                             final ActiveCallDTO item) {
        return Single.just(item)
                .map(data -> {
                    ActiveCallDTO dto = null;
                    try {
                        dto = APIClient.this.makeActiveCall(key, item);
                    } catch (Exception ex) {
                        LOG.trace("Failed dial back caused by", ex);
                    }
                    return dto;
                });
    }

    /**
     * No caching: the history is fetched with ALL, and exceptions pass straight to the subscriber
     * as errors.
     */
    public Single<List<ChatMessageDTO>> getChatMessageHistory(final ChatSessionEntityKey chatSessionEntityKey,
                                                             final ChatMessageEntityKey chatMessageEntityKey) {
        return Single.fromCallable(() -> {
            RequestConfig rc = new RequestConfig(RequestConfig.RequestParam.ALL);
            return APIClient.this.fetchChatMessageHistory(rc, chatSessionEntityKey,
                    chatMessageEntityKey );
        });
    }

    /**
     * Removes members one at a time and emits each server reply in turn. A failed removal is
     * logged and returns null, which RxJava 2 rejects, so the stream ends with an error and the
     * remaining members are not processed.
     */
    public Flowable<List<QueueMemberDTO>>   removeQueueMembers(final QueueEntityKey queue,
                                                            final List<QueueMemberDTO> items) {
        return Flowable.just(items)
                .flatMap(Flowable::fromIterable)
                .map(data -> {
                    try {
                        return ValtatixApplication.getAPIClient().removeQueueMember(queue, data.getKey());
                    } catch (Exception e) {
                        e.printStackTrace();
                        LOG.error("UpdateQueue", e);
                        return null;
                    }
                });
    }

    /**
     * Adds members one at a time through the application-wide client. concatMap keeps the replies
     * in input order, and a failure ends the stream the same way as in removeQueueMembers.
     */
    public Flowable<List<QueueMemberDTO>> addQueueMembers(final QueueEntityKey queue,
                                                       final List<QueueMemberDTO> items) {
        return Flowable.just(items)
                .concatMap(data -> Flowable.fromIterable(data)
                        .map(data2 -> {
                            try {
                                return ValtatixApplication.getAPIClient().addQueueMember(queue, data2);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LOG.error("UpdateQueue", e);
                                return null;
                            }
                        }));
    }

    /**
     * Updates the contact through the application-wide client, merges the reply into the cache
     * with the flag true, and emits the cached object.
     */
    public Single<ContactDTO> updateContactDTO(final ContactDTO dto) {
        return Single.create(e-> {
            try {
                ContactDTO updatedObject = ValtatixApplication.getAPIClient().updateContact(dto);
                updatedObject = mCache.updateContact(updatedObject, true);
                if (updatedObject == null) {
                    throw new APIException("failed to update contact");
                }
                e.onSuccess(updatedObject);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * After the server and cache deletes, the caller's DTO has its key and type cleared and is
     * emitted, so the subscriber gets an object no longer tied to any stored contact.
     */
    public Single<ContactDTO> deleteContactDTO(final ContactDTO dto) {
        return Single.create(e-> {
            try {
                ValtatixApplication.getAPIClient().deleteContact(dto.getKey());
                mCache.deleteContact(dto.getKey());
                dto.setKey(null);
                dto.setType(null);
                e.onSuccess(dto);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Creates the contact through the application-wide client and caches it the same way as
     * updateContactDTO; failures are logged before being passed on.
     */
    public Single<ContactDTO> createContactDTO(final ContactDTO dto) {
        return Single.create(e -> {
            try {
                ContactDTO contactDTO = ValtatixApplication.getAPIClient().createContact(dto);
                contactDTO = mCache.updateContact(contactDTO, true);
                if (contactDTO == null) {
                    throw new APIException("failed to create contact");
                }
                e.onSuccess(contactDTO);
            } catch (Exception ex) {

                LOG.error("createContactDTO fail ", ex);
                e.tryOnError(ex);
            }
        });
    }

    /**
     * A null image removes the avatar through the none variant; otherwise the bytes are uploaded.
     * Both catch branches pass the error on unchanged, and the contact is not cached here.
     */
    public Single<ContactDTO> setContactAvatar(final ContactEntityKey key, final byte[] data) {
        return Single.create( emitter->{
            try {
                if(data == null){
                    ContactDTO result = ValtatixApplication.getAPIClient().updateContactAvatarNone(key);
                    if(result == null){
                        throw new APIException("failed to set empty contactAvatar");
                    }
                    emitter.onSuccess(result);
                }
                else {
                    ContactDTO result = ValtatixApplication.getAPIClient().updateContactAvatar(key, data);
                    if(result == null){
                        throw new APIException("failed to set contactAvatar");
                    }
                    emitter.onSuccess(result);
                }
            } catch(NotAuthorizedException ex){
                emitter.tryOnError(ex);
            } catch (Exception ex) {
                emitter.tryOnError(ex);
            }
        });
    }

    /**
     * Deletes one calendar event of the queue and emits the DTO the server returns; none of the
     * three event methods touch the cache.
     */
    public Single<CalendarEventDTO> removeEvent(final QueueEntityKey key,
                                                                          final CalendarEventEntityKey entity) {
        return Single.create(e -> {
            try {
                CalendarEventDTO dto = APIClient.this.deleteEvent(key, entity);
                if (dto == null) {
                    throw new APIException("failed to remove event");
                }
                e.onSuccess(dto);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Adds an event to the queue's calendar; a null reply becomes an APIException.
     */
    public Single<CalendarEventDTO> createEvent(final QueueEntityKey key,
                                                                          final CalendarEventDTO calendarEventDTO) {
        return Single.create(e -> {
            try {
                CalendarEventDTO dto = APIClient.this.addEvent(key, calendarEventDTO);
                if (dto == null) {
                    throw new APIException("failed creating event");
                }
                e.onSuccess(dto);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Replaces the event under the given key with the supplied DTO and emits the server's version.
     */
    public Single<CalendarEventDTO> updateEvent(final QueueEntityKey key,
                                                                          final CalendarEventEntityKey entity,
                                                                          final CalendarEventDTO calendarEventDTO) {
        return Single.create(e -> {
            try {
                CalendarEventDTO dto = APIClient.this.setEvent(key, entity, calendarEventDTO);
                if (dto == null) {
                    throw new APIException("failed updating event");
                }
                e.onSuccess(dto);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Hands the stream and filename to the inherited upload as is, and emits the created
     * attachment description.
     */
    public Single<AttachmentDTO> createAttachment(final String filename,
                                                                  final InputStream data) {
        return Single.create(e -> {
            try {
                AttachmentDTO dto = super.addAttachment(filename, data);
                if (dto == null) {
                    throw new APIException("failed to create attachment");
                }
                e.onSuccess(dto);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });
    }

    /**
     * Emits the stream returned by the inherited fetch; a null one becomes an APIException.
     */
    public Single<InputStream> getAttachment( final ChatSessionEntityKey key,
                                              final AttachmentDTO dto) {
        return Single.create(e -> {
            try {
                InputStream dto2 = super.fetchAttachment(key, dto);
                if (dto2 == null) {
                    throw new APIException("failed to get attachment");
                }
                e.onSuccess(dto2);
            } catch (Exception ex) {
                e.tryOnError(ex);
            }
        });

    }

    /**
     * Builds the attachment address from BASE_API_LOCATION, the chat key's string form and the
     * attachment's UUID; dto has to be non-null.
     */
    public String getAttachmentURL(final ChatSessionEntityKey key,
                                   final AttachmentDTO dto) {
        String imageUrl = APIClient.BASE_API_LOCATION
                + "/chats/" + key + "/attachment/"
                + dto.getUuid();
        return imageUrl;
    }

    /**
     * Lazy avatar download; unlike getRoomImage, exceptions are not caught and arrive as errors.
     */
    public Observable<byte[]> getAvatarImage(final ContactEntityKey key) {
        return Observable.fromCallable( ()-> {
            return fetchAvatarImage(key);
        });
    }

    /**
     * Adds the contact's last-update time in milliseconds as the timestamp parameter, so a changed
     * contact gets a new URL; with no update time the parameter is left empty. Example: a
     * lastUpdate of 1000 ms gives a URL ending in timestamp=1000.
     */
    public String getAvatarURL(final ContactDTO dto) {
        String imageUrl = "void";
        if (dto != null && dto.getAvatarResource() != null) {
            imageUrl = BASE_API_LOCATION + "/contacts/" + dto.getKey() + "/avatar?"
                    + "timestamp=";
            if (dto.getLastUpdate() != null) {
                imageUrl += dto.getLastUpdate().getTime();
            }
            LOG.debug("attempt request for getAvatarURL " + imageUrl);
            return imageUrl;
        }
        return imageUrl;
    }

    /**
     * Gather Retailer images
     */
    public Observable< byte[]> getCloudpartnerImage(final RetailerImageType type) {
        // Lazy download of the retailer image of the given type; errors pass through uncaught.
        return Observable.fromCallable(()->{
            return fetchCloudPartnerImage(type);
        });
    }

    /**
     * Each constant carries a file-name suffix and an action name. The action is a fixed prefix
     * followed by the constant's name, so QUEUE's action ends in ACTION_UPDATE_QUEUE.
     */
    public enum CacheType {
        // Server query requests //
        EXTENSIONS(".extensions"),
        QUEUE(".queue"),
        QUEUES(".queues"), CALENDAR(".calendar"), REFER(".refer"), REFERS(
            ".refers"), DIRECTORY(".directory"), SESSION(".session"),

        // Offline use //
        UNSPECIFIED(""),

        EXTENSION(".extension"), CONTACTS(".contacts"),

        VOICEMAIL(".voicemail"), VOICE_MAIL_SOUND(".voicemailsound"),

        STARTUP(".startup"), MAIN_CONTENT(".maincontent"),

        SET_PRESENCE(".setpresence"),

        CLIENT(".client"),

        UNAUTHORIZED("unauthorized"),

        CHAT_SESSIONS(".chatsessions"),

        PUBLIC_CHAT_SESSIONS( ".publicchatsessions" ),

        CHAT_MESSAGES(".chatmessages"),

        ACTIVE_CALL(".activecall"),

        CONFERENCE(".conference"),

        CUSTOMER(".customer"),

        PBX_LICENSE(".pbxlicense"),

        LOGGED_CALLS(".loggedcalls"),

        OPEN_GRAPH( ".opengraph" ),

        CHAT_COMMENTS( ".chatcomments" ),

        CUSTOMER_WIDGET_CHANNELS( ".agentchannels" ),

        FAVORITES( ".favorites" );

        private final String mFilename;

        private final String mAction;

        private CacheType(final String newFilename) {
            mFilename = newFilename;
            // Built from name(), so renaming a constant also changes its action string.
            mAction = "se.insatnet.android.ACTION_UPDATE_" + name();
        }

        public String getFilename() {
            return mFilename;
        }

        public String getAction() {
            return mAction;
        }
    }

    /**
     * Fetch, cache merge under the caller's configuration, then emit; a null from the cache is
     * reported through onError as a NullPointerException.
     */
    public Single<List<FavoriteDTO>> getFavorites(RequestConfig requestConfig) {
        return Single.create(emitter -> {
            try {
                List<FavoriteDTO> result = fetchFavorites(requestConfig);
                result = mCache.updateFavorites(requestConfig, result);
                if (result != null) {
                    emitter.onSuccess(result);
                } else {

                    emitter.onError(new NullPointerException("favorite list from cache should not be null"));
                }
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        });
    }

    /**
     * Accepts any object as the favorite target and passes it to createFavorite unchanged; the
     * cached favorite is emitted without a null check.
     */
    public Single<FavoriteDTO> addFavorite(Object extensionDTO) {
        return Single.create(emitter -> {
            try {
                FavoriteDTO result = createFavorite(extensionDTO);
                result = mCache.updateFavorite(result);
                emitter.onSuccess(result);
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        });
    }

    /**
     * Deletes on the server first; the emitted boolean is the cache's removal result, not a server
     * status.
     */
    public Single<Boolean> removeFavorite(FavoriteDTO favoriteDTO) {
        return Single.create(emitter -> {
            try {
                deleteFavorite(favoriteDTO);
                boolean result = mCache.removeFavorite(favoriteDTO);
                emitter.onSuccess(result);
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        });
    }
}
