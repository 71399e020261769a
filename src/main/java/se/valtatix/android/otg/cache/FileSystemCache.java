/*
 * Keeps an in-memory cache of telephony and chat data (contacts, extensions, queues, refers,
 * voicemails, logged calls, conferences, chat sessions and messages, favorites, customer and
 * session), mostly in concurrent maps keyed by entity keys, and writes it to disk. Update methods
 * merge incoming DTOs into the instances already cached, so objects handed out earlier see the new
 * values, and bulk updates then drop cached entries missing from the incoming list. saveCache
 * serializes snapshots into the files directory on a background thread, and restoreCache feeds
 * them back through the same update methods in a fixed order, with the session restored before
 * extensions and contacts. Chat messages are stored apart, one file per chat session in the cache
 * directory, rewritten on every updateChatMessages call. A presence set locally is remembered for
 * a few seconds so live updates arriving right after it do not overwrite it.
 */
package se.valtatix.android.otg.cache;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.api.APIClient;
import se.valtatix.android.otg.shared.data.Comparators.SortMode;
import se.valtatix.android.otg.shared.utils.ContactUtils;
import se.valtatix.android.otg.shared.utils.ExtensionUtils;
import se.valtatix.android.otg.shared.utils.FileUtils;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.dto.ActiveCallDTO;
import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ChatCommentDTO;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatPostDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ClientDTO;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.CustomerDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.FavoriteDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.NumberDTO.NumberType;
import se.valtatix.api.internal.dto.OpenGraphDTO;
import se.valtatix.api.internal.dto.PbxLicenseProductDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.PurchasableDTO;
import se.valtatix.api.internal.dto.PurchaseDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.dto.SessionDTO;
import se.valtatix.api.internal.dto.SoundDTO;
import se.valtatix.api.internal.dto.VoiceMessageDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;
import se.valtatix.api.internal.entity.ChannelEntityKey;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.ConferenceEntityKey;
import se.valtatix.api.internal.entity.ContactEntityKey;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.FavoriteEntityKey;
import se.valtatix.api.internal.entity.LoggedCallEntityKey;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.ReferEntityKey;
import se.valtatix.api.internal.entity.VoicemailEntityKey;
import se.valtatix.api.internal.util.RequestConfig;
import se.valtatix.api.internal.util.RequestConfig.RequestParam;

/**
 * Implements Cache; besides using concurrent maps, most methods also lock the map object itself in
 * synchronized blocks, so check-then-act steps do not interleave with other blocks that lock the
 * same map.
 */
public class FileSystemCache implements Cache {

    /**
     * Upper bound on logged calls kept for one queue; removeOldQueueCalls trims a queue's call
     * group down to this size after each queue update.
     */
    public static final int MAX_CACHED_QUEUE_LOGGED_CALLS = 300;
    private static final Logger LOG = LoggerFactory.getLogger(FileSystemCache.class);
    /**
     * Milliseconds during which live presence from the server is ignored for the entity last
     * changed through setActiveProfile; compared with differences of System.currentTimeMillis
     * values.
     */
    private long SET_PRESENCE_TIMEOUT = 5000;
    /**
     * Directory holding one serialized message list per chat session, named by the session key;
     * emptied by clearCache.
     */
    private File mCacheDir = null;
    /**
     * Directory holding the snapshots written by saveCache and read by the restore methods, one
     * per APIClient.CacheType.
     */
    private File mFilesDir = null;

    private Map<ContactEntityKey, ContactDTO> mContactKeyMap = new ConcurrentHashMap<>();
    /**
     * Index from mobile and fixed number strings to the cached contact, kept in step with
     * mContactKeyMap by updateContact, removeOldContacts and deleteContact.
     */
    private Map<String, ContactDTO> mNumberContactMap = new ConcurrentHashMap<>();

    /**
     * Profile lists per extension, queue or refer key, mirrored from the DTOs when an update
     * carries RequestParam.ALL; a null profile list removes the entry in most paths.
     */
    private Map<EntityKey<?>, List<ProfileDTO>> mProfilesKeyMap = new ConcurrentHashMap<>();
    /**
     * Voice message lists per extension key, mirrored from extension updates carrying
     * RequestParam.ALL in the same way as mProfilesKeyMap.
     */
    private Map<EntityKey<?>, List<VoiceMessageDTO>> mVoiceMessagesKeyMap = new ConcurrentHashMap<>();

    private Map<QueueEntityKey, QueueDTO> mQueueKeyMap = new ConcurrentHashMap<>();
    private Map<ReferEntityKey, ReferDTO> mReferKeyMap = new ConcurrentHashMap<>();
    private Map<ExtensionEntityKey, ExtensionDTO> mExtensionKeyMap = new ConcurrentHashMap<>(200);

    private Map<VoicemailEntityKey, VoicemailDTO> mVoicemailKeyMap = new ConcurrentHashMap<>();

    /**
     * Downloaded voice message audio keyed by its URL; held in memory only, since saveCache does
     * not write this map.
     */
    private Map<String, byte[]> mVoicemessageKeyMap = new ConcurrentHashMap<>();

    /**
     * Logged calls grouped by the entity they belong to, each group keyed by call key; groups
     * under a QueueEntityKey are size-trimmed instead of pruned against the incoming list.
     * saveCache writes this map object whole.
     */
    private Map<EntityKey, Map<LoggedCallEntityKey, LoggedCallDTO>> mLoggedcallsKeyMap = new ConcurrentHashMap<>();

    private Map<QueueEntityKey, CalendarDTO> mCalendarKeyMap = new ConcurrentHashMap<>();

    private Map<ChatSessionEntityKey, ChatSessionDTO> mPublicChatSessionKeyMap = new ConcurrentHashMap<>();

    private Map<ConferenceEntityKey, ConferenceDTO> mConferenceKeyMap = new ConcurrentHashMap<>();

    private AtomicReference<CustomerDTO> mCustomer = new AtomicReference<>();
    private AtomicReference<ClientDTO> mClient = new AtomicReference<>();

    /**
     * Held as the caller's list reference; updatePurchasableProducts and updatePurchasedProducts
     * replace the list rather than merge into it, and saveCache does not persist either.
     */
    private List<PurchasableDTO> mPurchasableProducts = new ArrayList<>();
    private List<PurchaseDTO> mPurchasedProducts = new ArrayList<>();

    private AtomicReference<PbxLicenseProductDTO> mPbxLicenseProductDTO = new AtomicReference<>();

    private Map<ChatSessionEntityKey, ChatSessionDTO> mChatSessionKeyMap = new ConcurrentHashMap<>();

    /**
     * Channels keyed by channel key; each channel's chat sessions are the instances cached in
     * mChatSessionKeyMap once merged by updateCustomerWidgetChannelChatSessions.
     */
    private Map<ChannelEntityKey, ChannelDTO> mCustomerWidgetChannels = new ConcurrentHashMap<>();

    private AtomicReference<List<SoundDTO>> mSoundDTOs = new AtomicReference<>();

    /**
     * Open Graph previews keyed by their URL string; written and restored whole as a map.
     */
    private Map<String, OpenGraphDTO> mOpenGraphMap = new ConcurrentHashMap<>();

    /**
     * Chat messages per session keyed by message key; the inner maps are plain HashMaps created by
     * updateChatMessages and getChatMessages, and only up to 100 messages per session reach disk.
     */
    private ConcurrentHashMap<ChatSessionEntityKey, Map<ChatMessageEntityKey, ChatMessageDTO>> mChatMessagesKeyMap = new ConcurrentHashMap<>();
    /**
     * Comment lists per chat message key, replaced whole by updateChatComments and persisted by
     * saveCache.
     */
    private ConcurrentHashMap<ChatMessageEntityKey, List<ChatCommentDTO>> mChatComments = new ConcurrentHashMap<>();

    private ConcurrentHashMap<FavoriteEntityKey, FavoriteDTO> mFavoriteKeyMap = new ConcurrentHashMap<>();
    /**
     * Reverse index from the favorited contact or extension key to its favorite key, so
     * getFavoriteFromEntityKey can find a favorite from the object it points to.
     */
    private ConcurrentHashMap<EntityKey, FavoriteEntityKey> mFavoriteObjectKeyMap = new ConcurrentHashMap<>();

    /**
     * Key and System.currentTimeMillis time of the last local presence change from
     * setActiveProfile; read by updateExtension, updateQueue and updateRefer to hold off live
     * updates for SET_PRESENCE_TIMEOUT.
     */
    private EntityKey mLatestSetPresenceKey = null;
    private long mTimestampOfLatestSetPresence = 0;

    /**
     * Number-to-extension index built lazily by populateSpeedyLookup from the extensions' contact
     * numbers; it is a plain HashMap and is only rebuilt while empty, which after the first build
     * means after resetMemoryCache replaced it.
     */
    private HashMap<String, ExtensionDTO> speedyLookup = new HashMap<>();

    /**
     * Current login session; getSession swaps its extension for the cached instance with the same
     * key on each read.
     */
    private AtomicReference<SessionDTO> mLoggedInSession = new AtomicReference<>();
    private ChannelDTO mockchannelDTO = null;

    /**
     * Only stores the two directories; nothing is read from disk until restoreCache or one of the
     * restore methods runs.
     */
    public FileSystemCache(File cacheDir, File filesDir) {
        mCacheDir = cacheDir;
        mFilesDir = filesDir;

    }

    @Override
    public void saveCache() {
        // The writes run on the RxJava io scheduler and saveCache returns before they finish; the
        // callable's true result goes to a subscribe() with no consumer. Each section catches its
        // own IOException, so one failed write does not stop the later ones.
        Observable.fromCallable(() -> {
            // Uses the same helpers as the single save methods; their false return on failure is
            // ignored here.
            saveSession();
            try {
                FileUtils.serialize(mFilesDir, APIClient.CacheType.PBX_LICENSE, getPBXlicense());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileUtils.serialize(mFilesDir, APIClient.CacheType.CONTACTS, getContacts());
            } catch (IOException e) {
                e.printStackTrace();
            }
            saveChatSessions();
            try {
                FileUtils.serialize(mFilesDir, APIClient.CacheType.PUBLIC_CHAT_SESSIONS, getPublicChatSessions());
            } catch (IOException e) {
                e.printStackTrace();
            }
            saveCustomer();
            try {
                // Logged calls are written as the live map object rather than a list snapshot,
                // matching restoreLoggedCalls, which casts the result back to ConcurrentHashMap.
                FileUtils.serialize(mFilesDir, APIClient.CacheType.LOGGED_CALLS, mLoggedcallsKeyMap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Written as the live map, matching restoreOpenGraph's cast to ConcurrentHashMap.
                FileUtils.serialize(mFilesDir, APIClient.CacheType.OPEN_GRAPH, mOpenGraphMap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileUtils.serialize(mFilesDir, APIClient.CacheType.CONFERENCE, getConferences());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileUtils.serialize(mFilesDir, APIClient.CacheType.VOICEMAIL, getVoicemails());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileUtils.serialize(mFilesDir, APIClient.CacheType.QUEUES, getQueues());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileUtils.serialize(mFilesDir, APIClient.CacheType.REFERS, getRefers());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileUtils.serialize(mFilesDir, APIClient.CacheType.EXTENSIONS, getExtensions());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Comments are written as the live map too; restoreChatComments casts them back to
                // ConcurrentHashMap.
                FileUtils.serialize(mFilesDir, APIClient.CacheType.CHAT_COMMENTS, mChatComments);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileUtils.serialize(mFilesDir, APIClient.CacheType.CUSTOMER_WIDGET_CHANNELS, getCustomerWidgetChannels());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Favorites go out as a list; restoreFavorites rebuilds both favorite maps from
                // it.
                FileUtils.serialize(mFilesDir, APIClient.CacheType.FAVORITES, getFavorites());
            } catch (IOException e) {
                e.printStackTrace();
            }
            LOG.debug("### save cache end ");
            return true;
        }).subscribeOn(Schedulers.io()).subscribe();

    }

    @Override
    public boolean saveChatSessions() {
        try {
            FileUtils.serialize(mFilesDir, APIClient.CacheType.CHAT_SESSIONS, getChatSessions());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean saveSession() {
        try {
            FileUtils.serialize(mFilesDir, APIClient.CacheType.SESSION, getSession());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean saveCustomer() {
        try {
            FileUtils.serialize(mFilesDir, APIClient.CacheType.CUSTOMER, getCustomer());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public SessionDTO restoreSession() {
        // The broad config makes updateSession, through updateExtension, copy every field group
        // that updateExtension checks (ALL, CONTACT, LIVE, SETTINGS) from the stored extension.
        RequestConfig requestConfig = new RequestConfig(
                RequestParam.ALL,
                RequestParam.CONTACT,
                RequestParam.LIVE,
                RequestParam.SETTINGS,
                RequestParam.STATISTICS
        );
        try {
            // A null result makes updateSession return null and leaves any session already in
            // memory in place.
            SessionDTO tmp = (SessionDTO) FileUtils.deserialize(mFilesDir, APIClient.CacheType.SESSION);
            updateSession(requestConfig, tmp);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            // A file holding another type is only logged at trace level; the method then returns
            // whatever session is already cached.
            LOG.trace("Session of wrong class type", e);
        }

        return getSession();
    }

    @Override
    public PbxLicenseProductDTO restorePBXLicenseProduct() {

        try {
            // updatePBXLicense sets the value outright, so a null result clears a license already
            // held.
            PbxLicenseProductDTO tmp = (PbxLicenseProductDTO) FileUtils.deserialize(mFilesDir, APIClient.CacheType.PBX_LICENSE);
            updatePBXLicense(tmp);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("PBXLicenseProduct of wrong class type", e);
        }
        return getPBXlicense();
    }

    @Override
    public List<ChatSessionDTO> restoreChatSessions() {

        RequestConfig requestConfig = new RequestConfig(
                RequestParam.ALL,
                RequestParam.CONTACT,
                RequestParam.LIVE,
                RequestParam.SETTINGS,
                RequestParam.STATISTICS
        );

        try {
            // The cast checks only that the object is a List; a wrong element type throws
            // ClassCastException when updateChatSessions iterates, which the catch below also
            // handles.
            List<ChatSessionDTO> tmp = (List<ChatSessionDTO>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.CHAT_SESSIONS);
            // Merges into sessions already cached and adds new ones without dropping any, since
            // updateChatSessions does not remove stale entries.
            updateChatSessions(requestConfig, tmp);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("ChatSessions of wrong class type", e);
        }

        return getChatSessions();
    }


    public List<ChannelDTO> restoreCustomerChannels() {

        try {
            // updateCustomerWidgetChannels clears all channels first, so the stored list replaces
            // the current set, and a null result leaves no channels.
            List<ChannelDTO> customerChannels = (List<ChannelDTO>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.CUSTOMER_WIDGET_CHANNELS);

            updateCustomerWidgetChannels(customerChannels);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("ChatSessions of wrong class type", e);
        }

        return getCustomerWidgetChannels();
    }

    @Override
    public List<ChatSessionDTO> restorePublicChatSessions() {

        RequestConfig requestConfig = new RequestConfig(
                RequestParam.ALL,
                RequestParam.CONTACT,
                RequestParam.LIVE,
                RequestParam.SETTINGS,
                RequestParam.STATISTICS
        );
        try {
            // Public sessions go through updatePublicChatSessions, which also removes cached
            // public sessions missing from the stored list.
            List<ChatSessionDTO> tmp = (List<ChatSessionDTO>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.PUBLIC_CHAT_SESSIONS);
            updatePublicChatSessions(requestConfig, tmp);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("Public chatsessions of wrong class type", e);
        }

        return getPublicChatSessions();
    }

    @Override
    public CustomerDTO restoreCustomer() {
        RequestConfig requestConfig = new RequestConfig(
                RequestParam.ALL,
                RequestParam.CONTACT,
                RequestParam.LIVE,
                RequestParam.SETTINGS,
                RequestParam.STATISTICS
        );
        try {
            // updateCustomer replaces the customer outright, so a null result clears it.
            CustomerDTO tmp = (CustomerDTO) FileUtils.deserialize(mFilesDir, APIClient.CacheType.CUSTOMER);
            updateCustomer(requestConfig, tmp);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("Customer of wrong class type", e);
        }

        return getCustomer();
    }

    @Override
    public void restoreLoggedCalls() {
        try {
            ConcurrentHashMap<EntityKey, Map<LoggedCallEntityKey, LoggedCallDTO>> loggedCalls = (ConcurrentHashMap<EntityKey, Map<LoggedCallEntityKey, LoggedCallDTO>>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.LOGGED_CALLS);
            // A null result replaces the map with an empty one instead of keeping the groups
            // already in memory.
            if (loggedCalls == null) {
                mLoggedcallsKeyMap = new ConcurrentHashMap<>();
            } else {
                // The deserialized map becomes the live map, replacing rather than merging with
                // the groups in memory.
                mLoggedcallsKeyMap = loggedCalls;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("Logged calls of wrong class type", e);
        }
    }

    @Override
    public void restoreOpenGraph() {
        try {
            ConcurrentHashMap<String, OpenGraphDTO> openGraphs = (ConcurrentHashMap<String, OpenGraphDTO>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.OPEN_GRAPH);
            // As with logged calls, a null result empties the preview map.
            if (openGraphs == null) {
                mOpenGraphMap = new ConcurrentHashMap<>();
            } else {
                mOpenGraphMap = openGraphs;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("Opengraph of wrong class type", e);
        }
    }

    @Override
    public List<ConferenceDTO> restoreConferences() {
        RequestConfig requestConfig = new RequestConfig(
                RequestParam.ALL,
                RequestParam.CONTACT,
                RequestParam.LIVE,
                RequestParam.SETTINGS,
                RequestParam.STATISTICS
        );
        try {
            // updateConferences ignores a null list, leaving the conferences in memory; otherwise
            // conferences missing from the stored list are removed.
            List<ConferenceDTO> conferenceDTOs = (List<ConferenceDTO>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.CONFERENCE);
            updateConferences(requestConfig, conferenceDTOs);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("Conferences of wrong class type", e);
        }

        return getConferences();
    }

    @Override
    public List<VoicemailDTO> restoreVoicemails() {
        RequestConfig requestConfig = new RequestConfig(
                RequestParam.ALL,
                RequestParam.CONTACT,
                RequestParam.LIVE,
                RequestParam.SETTINGS,
                RequestParam.STATISTICS
        );
        try {
            // A null list leaves the voicemails untouched; otherwise voicemails missing from it
            // are removed.
            List<VoicemailDTO> voicemailDTOs = (List<VoicemailDTO>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.VOICEMAIL);
            updateVoicemails(requestConfig, voicemailDTOs);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("Voicemails of wrong class type", e);
        }

        return getVoicemails();
    }

    @Override
    public List<QueueDTO> restoreQueues() {
        RequestConfig requestConfig = new RequestConfig(
                RequestParam.ALL,
                RequestParam.CONTACT,
                RequestParam.LIVE,
                RequestParam.SETTINGS,
                RequestParam.STATISTICS
        );
        try {
            // Merges the stored queues and drops cached queues absent from them; a null list
            // changes nothing.
            List<QueueDTO> queueDTOs = (List<QueueDTO>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.QUEUES);
            updateQueues(requestConfig, queueDTOs);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("Queues of wrong class type", e);
        }

        return getQueues();
    }

    @Override
    public List<ReferDTO> restoreRefers() {
        RequestConfig requestConfig = new RequestConfig(
                RequestParam.ALL,
                RequestParam.CONTACT,
                RequestParam.LIVE,
                RequestParam.SETTINGS,
                RequestParam.STATISTICS
        );
        try {
            // Same merge and prune as queues, for refers.
            List<ReferDTO> referDTOs = (List<ReferDTO>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.REFERS);
            updateRefers(requestConfig, referDTOs);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("Refers of wrong class type", e);
        }

        return getRefers();
    }

    @Override
    public List<ExtensionDTO> restoreExtensions() {
        RequestConfig requestConfig = new RequestConfig(
                RequestParam.ALL,
                RequestParam.CONTACT,
                RequestParam.LIVE,
                RequestParam.SETTINGS,
                RequestParam.STATISTICS
        );
        try {
            // Runs after restoreSession in restoreCache; removeOldExtensions keeps the logged-in
            // extension even when the stored list lacks it, and prunes nothing at all when
            // ValtatixApplication.getLoggedInKey() returns null.
            List<ExtensionDTO> extensionDTOs = (List<ExtensionDTO>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.EXTENSIONS);
            updateExtensions(requestConfig, extensionDTOs);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("Extensions of wrong class type", e);
        }

        return getExtensions();
    }

    @Override
    public List<ContactDTO> restoreContacts() {
        try {
            // When the stored list is non-null, updateContacts also drops every cached contact
            // absent from it, including contacts that restoreSession and restoreExtensions entered
            // earlier through updateContact.
            List<ContactDTO> contactDTOs = (List<ContactDTO>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.CONTACTS);
            updateContacts(contactDTOs);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("Contacts of wrong class type", e);
        }
        return getContacts();
    }

    public void restoreChatComments() {
        // Loads from disk only when the in-memory comments map is empty, so comments already
        // received are not overwritten by older stored ones.
        if (mChatComments == null || mChatComments.isEmpty()) {
            try {
                ConcurrentHashMap<ChatMessageEntityKey, List<ChatCommentDTO>> chatComments = (ConcurrentHashMap<ChatMessageEntityKey, List<ChatCommentDTO>>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.CHAT_COMMENTS);
                if (chatComments != null) {
                    // A null result keeps the current, empty map.
                    mChatComments = chatComments;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                LOG.trace("ChatComments of wrong class type", e);
            }
        }
    }

    public List<FavoriteDTO> restoreFavorites() {
        try {
            List<FavoriteDTO> favoriteDTOs = (List<FavoriteDTO>) FileUtils.deserialize(mFilesDir, APIClient.CacheType.FAVORITES);
            if (favoriteDTOs != null) {

                // The reverse index is rebuilt from scratch, but only when a list was read;
                // mFavoriteKeyMap is kept and its entries missing from the list are removed by
                // removeOldFavorites.
                mFavoriteObjectKeyMap = new ConcurrentHashMap<>();
                // ABBREVIATED only has to be non-null; updateFavorites does not read the config's
                // flags.
                updateFavorites(RequestConfig.ABBREVIATED, favoriteDTOs);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            LOG.trace("Contacts of wrong class type", e);
        }
        return getFavorites();
    }


    @Override
    public boolean restoreCache() {

        // Each restore has its own try block, so an exception in one section is logged and the
        // next still runs. The order matters: restoreSession puts the logged-in extension and its
        // contact into the cache before restoreExtensions and restoreContacts prune entries
        // missing from their stored lists.
        try {
            restoreSession();
        } catch (Exception e) {
            LOG.error("Failed loading session from cache", e);
        }

        try {
            restorePBXLicenseProduct();
        } catch (Exception e) {
            LOG.error("Failed loading pbxlicense from cache", e);
        }
        try {
            restoreChatSessions();
        } catch (Exception e) {
            LOG.error("Failed loading chatsessions from cache", e);
        }

        try {
            restorePublicChatSessions();

        } catch (Exception e) {
            LOG.error("Failed loading public chatsessions from cache", e);
        }
        try {
            restoreCustomer();
        } catch (Exception e) {
            LOG.error("Failed loading customer from cache", e);
        }

        try {
            restoreLoggedCalls();
        } catch (Exception e) {
            LOG.error("Failed loading loggedcalls from cache", e);
        }
        try {
            restoreOpenGraph();
        } catch (Exception e) {
            LOG.error("Failed loading opengraph from cache", e);
        }
        try {
            restoreConferences();
        } catch (Exception e) {
            LOG.error("Failed loading conferences from cache", e);
        }
        try {
            restoreVoicemails();
        } catch (Exception e) {
            LOG.error("Failed loading voicemails from cache", e);
        }
        try {
            restoreQueues();
        } catch (Exception e) {
            LOG.error("Failed loading queues from cache", e);
        }
        try {
            restoreRefers();
        } catch (Exception e) {
            LOG.error("Failed loading refers from cache", e);
        }
        try {
            restoreExtensions();
        } catch (Exception e) {
            LOG.error("Failed loading extensions from cache", e);
        }
        try {
            restoreContacts();
        } catch (Exception e) {
            LOG.error("Failed loading contacts from cache", e);
        }

        try {
            restoreChatComments();
        } catch (Exception e) {
            LOG.error("Failed loading chat comments from cache", e);
        }

        try {
            restoreCustomerChannels();
        } catch (Exception e) {
            LOG.error("Failed loading customer channels from cache", e);
        }

        try {
            restoreFavorites();
        } catch (Exception e) {
            LOG.error("Failed loading favorites from cache", e);
        }
        // Returns true whatever failed above.
        return true;
    }

    @Override
    public boolean clearCache() {

        if (mCacheDir != null) {
            // Deletes only the direct entries of each directory; File.delete returns false for a
            // non-empty subdirectory, which is then logged and left in place.
            for (File cache : mCacheDir.listFiles()) {
                if (!cache.delete()) {
                    LOG.error("Unable to remove cache data store '" + cache.getName() + "'");
                }
            }
        }

        if (mFilesDir != null) {
            for (File cache : mFilesDir.listFiles()) {
                if (!cache.delete()) {
                    LOG.error("Unable to remove cache data store '" + cache.getName() + "'");
                }
            }
        }

        // Memory is reset after the files, so a later saveCache writes empty snapshots unless data
        // is fetched again first.
        resetMemoryCache();
        return true;
    }

    @Override
    public void resetMemoryCache() {

        // Each field gets a new empty instance rather than being cleared in place; references
        // handed out earlier by getters that return the live object, such as
        // getPurchasableProducts, keep their old contents.
        mContactKeyMap = new ConcurrentHashMap<>();
        mNumberContactMap = new ConcurrentHashMap<>();

        mProfilesKeyMap = new ConcurrentHashMap<>();
        mVoiceMessagesKeyMap = new ConcurrentHashMap<>();

        mQueueKeyMap = new ConcurrentHashMap<>();
        mReferKeyMap = new ConcurrentHashMap<>();
        mExtensionKeyMap = new ConcurrentHashMap<>(200);
        mVoicemailKeyMap = new ConcurrentHashMap<>();

        mVoicemessageKeyMap = new ConcurrentHashMap<>();
        mLoggedcallsKeyMap = new ConcurrentHashMap<>();

        mCalendarKeyMap = new ConcurrentHashMap<>();
        mPublicChatSessionKeyMap = new ConcurrentHashMap<>();

        mConferenceKeyMap = new ConcurrentHashMap<>();

        mCustomer = new AtomicReference<>();
        mClient = new AtomicReference<>();

        mPurchasableProducts = new ArrayList<>();
        mPurchasedProducts = new ArrayList<>();
        mPbxLicenseProductDTO = new AtomicReference<>();

        mChatSessionKeyMap = new ConcurrentHashMap<>();

        mCustomerWidgetChannels = new ConcurrentHashMap<>();

        mSoundDTOs = new AtomicReference<>();

        mOpenGraphMap = new ConcurrentHashMap<>();

        // Forgets the local presence hold, so the next live update is applied at once.
        mLatestSetPresenceKey = null;
        mTimestampOfLatestSetPresence = 0;
        // A fresh empty map makes populateSpeedyLookup rebuild the number index on next use.
        speedyLookup = new HashMap<>();

        mLoggedInSession = new AtomicReference<>();

        mChatComments = new ConcurrentHashMap<>();

        mChatMessagesKeyMap = new ConcurrentHashMap<>();
        mFavoriteObjectKeyMap = new ConcurrentHashMap<>();
        mFavoriteKeyMap = new ConcurrentHashMap<>();

    }


    @Override
    public List<ContactDTO> getContacts() {
        // Copies the values under the contact map lock, which updateContact also holds, then sorts
        // the copy with ContactUtils.sortContacts.
        synchronized (mContactKeyMap) {
            return ContactUtils.sortContacts(new LinkedList<>(mContactKeyMap.values()));
        }

    }

    @Override
    public List<ContactDTO> updateContacts(Collection<ContactDTO> contacts) {
        // Each contact is merged with updateContactDetails true, so company, address and the other
        // detail fields are overwritten as well.
        if (contacts != null) {
            for (ContactDTO contact : contacts) {
                updateContact(contact, true);
            }
        }
        // Also called for a null collection, in which case removeOldContacts does nothing and no
        // contact is dropped.
        removeOldContacts(contacts);
        return getContacts();
    }

    private void removeOldContacts(Collection<ContactDTO> contacts) {
        if (contacts != null) {
            // Keys of the incoming contacts; a cached key not among them is stale. Example: cached
            // A, B, C with incoming B, C, D leaves B, C, D, since D was added by the merge above.
            Map<ContactEntityKey, ContactDTO> uniqueContactMap = new HashMap<>();
            for (ContactDTO contact : contacts) {
                uniqueContactMap.put(contact.getKey(), contact);

            }

            // Stale contacts are collected during the key-set loop and removed after it.
            List<ContactDTO> contactsToRemove = new LinkedList<>();
            synchronized (mContactKeyMap) {

                for (ContactEntityKey key : mContactKeyMap.keySet()) {
                    if (!uniqueContactMap.containsKey(key)) {
                        contactsToRemove.add(mContactKeyMap.get(key));
                    }
                }

                for (ContactDTO contactToRemove : contactsToRemove) {
                    mContactKeyMap.remove(contactToRemove.getKey());

                    // The removed contact's numbers are also taken out of the number index so
                    // getContact(NumberDTO) cannot return it.
                    NumberDTO mobile = contactToRemove.getMobile();
                    NumberDTO fixed = contactToRemove.getFixed();

                    if (mobile != null && mobile.getNumber() != null) {
                        mNumberContactMap.remove(mobile.getNumber());
                    }
                    if (fixed != null && fixed.getNumber() != null) {
                        mNumberContactMap.remove(fixed.getNumber());
                    }
                }
            }
        }
    }

    @Override
    public ContactDTO getContact(ContactEntityKey contactEntityKey) {
        // A null key returns null here, because ConcurrentHashMap rejects null keys in
        // containsKey.
        if (contactEntityKey == null) return null;
        synchronized (mContactKeyMap) {
            if (mContactKeyMap.containsKey(contactEntityKey)) {
                return mContactKeyMap.get(contactEntityKey);
            }
        }
        return null;
    }

    @Override
    public ContactDTO getContact(NumberDTO numberDTO) {
        // Only look up E164 numbers longer than three digits.
        if (numberDTO == null || numberDTO.getType() != NumberType.E164
                || (numberDTO.getNumber() != null && numberDTO.getNumber().length() <= 3)) {
            return null;
        }
        synchronized (mNumberContactMap) {
            // The national format is tried first; it matches only if some contact's stored number
            // string equals it, since updateContact indexes getNumber() values.
            if (numberDTO.getNationalFormat() != null
                    && mNumberContactMap.containsKey(numberDTO.getNationalFormat())) {
                return mNumberContactMap.get(numberDTO.getNationalFormat());
            }

            if (numberDTO.getNumber() != null) {
                // Falls back to the number itself; returns null when neither string is indexed.
                return mNumberContactMap.get(numberDTO.getNumber());
            }

        }
        return null;
    }

    @Override
    public ContactDTO updateContact(ContactDTO contact, boolean updateContactDetails) {
        synchronized (mContactKeyMap) {
            NumberDTO mobile = contact.getMobile();
            NumberDTO fixed = contact.getFixed();
            if (contact.getKey() == null || !mContactKeyMap.containsKey(contact.getKey())) {
                // Contact does not exist
                if (contact.getKey() != null)
                    mContactKeyMap.put(contact.getKey(), contact);
                if (mobile != null && mobile.getNumber() != null) {
                    // The remove before put amounts to an overwrite: the number now points to this
                    // contact even if another contact held it.
                    mNumberContactMap.remove(mobile.getNumber());
                    mNumberContactMap.put(mobile.getNumber(), contact);
                }
                if (fixed != null && fixed.getNumber() != null) {
                    mNumberContactMap.remove(fixed.getNumber());
                    mNumberContactMap.put(fixed.getNumber(), contact);
                }
            } else {
                // The cached instance is updated in place, so extensions and favorites holding it
                // see the new values.
                ContactDTO internContact = mContactKeyMap.get(contact.getKey());
                // For an existing contact, the old mobile and fixed numbers are unindexed, and the
                // incoming non-null ones are indexed to the cached instance.
                if (internContact.getMobile() != null && internContact.getMobile().getNumber() != null) {
                    mNumberContactMap.remove(internContact.getMobile().getNumber());
                }
                if (mobile != null && mobile.getNumber() != null) {
                    mNumberContactMap.put(mobile.getNumber(), internContact);
                }
                if (internContact.getFixed() != null && internContact.getFixed().getNumber() != null) {
                    mNumberContactMap.remove(internContact.getFixed().getNumber());
                }
                if (fixed != null && fixed.getNumber() != null) {
                    mNumberContactMap.put(fixed.getNumber(), internContact);
                }

                // Detail fields are copied only on request; updateExtension passes false, so
                // merges from an extension's embedded contact leave the cached company, address
                // and similar fields unchanged.
                if (updateContactDetails) {
                    internContact.setCompanyName(contact.getCompanyName());
                    internContact.setDescription(contact.getDescription());
                    internContact.setCountry(contact.getCountry());
                    internContact.setCity(contact.getCity());
                    internContact.setPostalcode(contact.getPostalcode());
                    internContact.setAddress(contact.getAddress());
                    internContact.setOccupation(contact.getOccupation());
                    internContact.setAdditionalFields(contact.getAdditionalFields());
                    internContact.setEditable(contact.getEditable());
                    internContact.setDeletable(contact.getDeletable());
                }
                // Department, email, names, both numbers and type follow the incoming contact on
                // every merge, null values included.
                internContact.setDepartment(contact.getDepartment());
                internContact.setEmail(contact.getEmail());
                internContact.setFirstName(contact.getFirstName());
                internContact.setFixed(fixed);
                // An existing avatar is only replaced by a non-null one, so an update without
                // avatar keeps the cached one; a contact without a cached avatar takes whatever
                // arrives.
                if (internContact.getAvatarResource() != null) {
                    if (contact.getAvatarResource() != null)
                        internContact.setAvatarResource(contact.getAvatarResource());
                } else {
                    internContact.setAvatarResource(contact.getAvatarResource());
                }
                internContact.setLastName(contact.getLastName());
                internContact.setMobile(mobile);
                internContact.setType(contact.getType());
                // A null last-update time keeps the cached one.
                if (contact.getLastUpdate() != null) {
                    internContact.setLastUpdate(contact.getLastUpdate());
                }
            }
        }
        // Read after the lock is released; for a new keyed contact this is the incoming object,
        // for an existing one the merged cached instance.
        if (contact != null && contact.getKey() != null && mContactKeyMap.containsKey(contact.getKey())) {
            return mContactKeyMap.get(contact.getKey());
        }
        return null;
    }

    @Override
    public void setActiveProfile(EntityKey<?> key, ProfileDTO profile) {
        if (profile == null) {
            return;
        }
        if (key instanceof ExtensionEntityKey) {
            synchronized (mExtensionKeyMap) {
                if (mExtensionKeyMap.containsKey(key)) {
                    ExtensionDTO internExtension = mExtensionKeyMap.get(key);
                    internExtension.setActiveProfile(profile);
                    boolean available = false;
                    // A null availability counts as unavailable.
                    if (profile.getAvailable() != null) {
                        available = profile.getAvailable();
                    }

                    // Only a null, AVAILABLE, UNAVAILABLE or UNKNOWN state is replaced by the
                    // profile's availability; any other ExtensionState stays until a live update
                    // sets it.
                    if (internExtension.getState() == null || internExtension.getState() == ExtensionDTO.ExtensionState.AVAILABLE
                            || internExtension.getState() == ExtensionDTO.ExtensionState.UNAVAILABLE || internExtension.getState() == ExtensionDTO.ExtensionState.UNKNOWN) {
                        internExtension.setState(available ? ExtensionDTO.ExtensionState.AVAILABLE : ExtensionDTO.ExtensionState.UNAVAILABLE);
                    }

                    mLatestSetPresenceKey = (ExtensionEntityKey) key;
                    // Example: set at 10,000 ms; an update with LIVE at 13,000 ms sees 3,000 <
                    // 5,000 and keeps this profile and state, while one at 15,000 ms sees 5,000
                    // and applies the received values.
                    mTimestampOfLatestSetPresence = System.currentTimeMillis();

                }
            }
        } else if (key instanceof ReferEntityKey) {
            synchronized (mReferKeyMap) {
                if (mReferKeyMap.containsKey(key)) {
                    ReferDTO internRefer = mReferKeyMap.get(key);
                    internRefer.setActiveProfile(profile);
                    boolean available = false;
                    if (profile.getAvailable() != null) {
                        available = profile.getAvailable();
                    }

                    // A refer's state follows the availability unconditionally, unlike extensions
                    // and queues.
                    internRefer.setReferState(available ? ReferDTO.ReferState.AVAILABLE : ReferDTO.ReferState.UNAVAILABLE);
                }
                // Recorded outside the containsKey check, so a refer key is held even when no
                // refer is cached under it.
                mLatestSetPresenceKey = (EntityKey<?>) key;
                mTimestampOfLatestSetPresence = System.currentTimeMillis();
            }
        } else if (key instanceof QueueEntityKey) {
            synchronized (mQueueKeyMap) {
                if (mQueueKeyMap.containsKey(key)) {
                    QueueDTO internQueue = mQueueKeyMap.get(key);
                    internQueue.setActiveProfile(profile);
                    boolean available = false;
                    if (profile.getAvailable() != null) {
                        available = profile.getAvailable();
                    }
                    // A queue in OPERATORS_BUSY keeps that state; otherwise its state follows the
                    // profile's availability.
                    if (internQueue.getQueueState() == null || internQueue.getQueueState() != QueueDTO.QueueState.OPERATORS_BUSY) {
                        internQueue.setQueueState(available ? QueueDTO.QueueState.AVAILABLE : QueueDTO.QueueState.UNAVAILABLE);
                    }

                    mLatestSetPresenceKey = (EntityKey<?>) key;
                    mTimestampOfLatestSetPresence = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Getting the list of extensions.
     *
     * @return a list of the extensions
     */
    @Override
    public List<ExtensionDTO> getExtensions() {
        // Copies the values under the extension map lock, then sorts with
        // ExtensionUtils.sortExtensions while holding the contact map lock, so updateContact
        // cannot run during the sort.
        LinkedList<ExtensionDTO> list;
        synchronized (mExtensionKeyMap) {
            list = new LinkedList<>(mExtensionKeyMap.values());
        }
        synchronized (mContactKeyMap) {
            return ExtensionUtils.sortExtensions(list);
        }

    }

    @Override
    public ExtensionDTO getExtension(NumberDTO... numberDTOs) {
        if (numberDTOs == null)
            return null;
        // Builds the number index on first use. The arguments are tried in order; the first that
        // matches by number, then by national format, wins, null entries are skipped, and no match
        // gives null.
        populateSpeedyLookup();
        for (NumberDTO numberDTO : numberDTOs) {
            if (numberDTO != null) {
                if (numberDTO.getNumber() != null && speedyLookup.containsKey(numberDTO.getNumber())) {
                    return speedyLookup.get(numberDTO.getNumber());
                }
                if (numberDTO.getNationalFormat() != null && speedyLookup.containsKey(numberDTO.getNationalFormat())) {
                    return speedyLookup.get(numberDTO.getNationalFormat());
                }
            }
        }
        return null;
    }

    /**
     * Fills speedyLookup from each cached extension's contact: fixed number and its national
     * format, then mobile number and its national format, all pointing at the extension. It only
     * runs while the map is empty, so extensions added or changed later are not reflected until
     * resetMemoryCache replaces the map.
     */
    private void populateSpeedyLookup() {
        if (speedyLookup.isEmpty()) {
            synchronized (mExtensionKeyMap) {
                if (mExtensionKeyMap != null) {
                    for (ExtensionEntityKey extensionEntityKey : mExtensionKeyMap.keySet()) {
                        ExtensionDTO extensionDTO = mExtensionKeyMap.get(extensionEntityKey);

                        if (extensionDTO != null && extensionDTO.getContact() != null) {
                            NumberDTO fixed = extensionDTO.getContact().getFixed();
                            if (fixed != null && fixed.getNumber() != null) {
                                // When two extensions share a number string the one iterated last
                                // wins, and ConcurrentHashMap iteration order is unspecified.
                                speedyLookup.put(fixed.getNumber(), extensionDTO);
                                if (fixed.getNationalFormat() != null) {
                                    speedyLookup.put(fixed.getNationalFormat(), extensionDTO);
                                }

                            }

                            NumberDTO mobile = extensionDTO.getContact().getMobile();
                            if (mobile != null && mobile.getNumber() != null) {
                                speedyLookup.put(mobile.getNumber(), extensionDTO);
                                if (mobile.getNationalFormat() != null) {
                                    speedyLookup.put(mobile.getNationalFormat(), extensionDTO);
                                }

                            }

                        }

                    }
                }
            }
        }
    }
    @Override
    public ExtensionDTO getExtension(ContactEntityKey contactEntityKey) {
        // Linear scan without the map lock; returns the first extension, in map iteration order,
        // whose contact key equals the argument.
        if (mExtensionKeyMap != null && contactEntityKey != null) {
            for (ExtensionDTO e : mExtensionKeyMap.values()) {
                if (e.getContact() != null && e.getContact().getKey() != null
                        && contactEntityKey.equals(e.getContact().getKey())) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public ExtensionDTO getExtension(ChatUserEntityKey chatUserEntityKey) {
        // Same linear scan, matching on the extension's chat user key.
        if (mExtensionKeyMap != null && chatUserEntityKey != null) {
            for (ExtensionDTO e : mExtensionKeyMap.values()) {
                if (e.getChatUserKey() != null && chatUserEntityKey.equals(e.getChatUserKey())) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public List<ExtensionDTO> updateExtensions(RequestConfig requestConfig, Collection<ExtensionDTO> extensions) {
        // A null list or config leaves the cache untouched. The return value is an unsorted copy,
        // unlike getExtensions, which sorts.
        if (extensions != null && requestConfig != null) {
            for (ExtensionDTO dto : extensions) {
                updateExtension(requestConfig, dto);
            }

            removeOldExtensions(extensions);
        }
        return new LinkedList<>(mExtensionKeyMap.values());
    }

    private void removeOldExtensions(Collection<ExtensionDTO> extensions) {
        // Without a logged-in key no extension is pruned at all.
        ExtensionEntityKey loggedInExtension = ValtatixApplication.getLoggedInKey();
        if (loggedInExtension == null)
            return;
        if (extensions != null) {
            Map<ExtensionEntityKey, ExtensionDTO> uniqueExtensionsMap = new HashMap<>();
            for (ExtensionDTO extension : extensions) {
                uniqueExtensionsMap.put(extension.getKey(), extension);

            }

            List<ExtensionDTO> extensionsToRemove = new LinkedList<>();
            synchronized (mExtensionKeyMap) {
                for (ExtensionEntityKey key : mExtensionKeyMap.keySet()) {
                    // The logged-in extension is kept even when the server list omits it, so
                    // getSession still finds it in the map.
                    boolean isLoggedInExtension = key.equals(loggedInExtension);
                    if (!uniqueExtensionsMap.containsKey(key) && !isLoggedInExtension) {
                        extensionsToRemove.add(mExtensionKeyMap.get(key));
                    }
                }

                for (ExtensionDTO extensionToRemove : extensionsToRemove) {
                    mExtensionKeyMap.remove(extensionToRemove.getKey());
                }
            }
        }
    }

    @Override
    public ExtensionDTO getExtension(ExtensionEntityKey extensionEntityKey) {
        if (extensionEntityKey == null) return null;
        synchronized (mExtensionKeyMap) {
            return mExtensionKeyMap.get(extensionEntityKey);
        }
    }

    @Override
    public ExtensionDTO updateExtension(RequestConfig requestConfig, ExtensionDTO extension) {

        if (extension != null) {
            ExtensionDTO internExtension;
            synchronized (mExtensionKeyMap) {
                internExtension = mExtensionKeyMap.get(extension.getKey());
            }
            if (internExtension != null) {
                if (requestConfig == null) {
                    // A null config here means no flags, so a cached extension only gets the
                    // unconditional fields.
                    requestConfig = new RequestConfig();
                }
                if (requestConfig.has(RequestParam.CONTACT)
                        && extension.getContact() != null) {
                    // updateDetails false keeps the contact list's detail fields; the extension
                    // then points at the cached contact instance, so both share one object.
                    updateContact(extension.getContact(), false);
                    internExtension.setContact(mContactKeyMap.get(extension.getContact().getKey()));
                }
                // Profiles

                if (requestConfig.has(RequestParam.ALL)) {

                    // Profiles are replaced on the cached DTO and mirrored in mProfilesKeyMap; a
                    // null list removes the mirror entry.
                    internExtension.setProfiles(extension.getProfiles());

                    synchronized (mProfilesKeyMap) {
                        if (extension.getProfiles() != null) {
                            mProfilesKeyMap.put(extension.getKey(), extension.getProfiles());

                        } else {
                            if (mProfilesKeyMap.containsKey(extension.getKey())) {
                                mProfilesKeyMap.remove(extension.getKey());
                            }
                        }
                    }
                }

                if (requestConfig.has(RequestParam.SETTINGS)) {
                    internExtension.setLicense(extension.getLicense());

                }
                // SIP info is copied whatever the flags, null included, as are the admin flag,
                // chat user key and show-position below.
                internExtension.setSipInfo(extension.getSipInfo());
                if (requestConfig.has(RequestParam.ALL)) {
                    internExtension.setMexaUser(extension.getMexaUser());
                }

                if (requestConfig.has(RequestParam.ALL)) {
                    internExtension.setPosition(extension.getPosition());
                }
                if (requestConfig.has(RequestParam.ALL)) {
                    internExtension.setUsage(extension.getUsage());
                }
                internExtension.setAdmin(extension.getAdmin());

                if (requestConfig.has(RequestParam.ALL)) {
                    // Voice messages follow the same mirror rule as profiles, keyed by the
                    // extension key.
                    internExtension.setVoiceMessages(extension.getVoiceMessages());
                    synchronized (mVoiceMessagesKeyMap) {
                        if (extension.getKey() != null && extension.getVoiceMessages() != null) {
                            mVoiceMessagesKeyMap.put(extension.getKey(), extension.getVoiceMessages());

                        } else {
                            if (extension.getKey() != null && mVoiceMessagesKeyMap.containsKey(extension.getKey())) {
                                mVoiceMessagesKeyMap.remove(extension.getKey());
                            }
                        }
                    }
                }
                if (requestConfig.has(RequestParam.ALL)) {
                    internExtension.setMobileSubscription(extension.getMobileSubscription());
                }

                if (requestConfig.has(RequestParam.ALL)) {
                    internExtension.setMobileExtension(extension.getMobileExtension());
                }
                internExtension.setChatUserKey(extension.getChatUserKey());
                internExtension.setShowPosition(extension.getShowPosition());

                // Keep a locally set presence for a short while instead of the received one.
                if (requestConfig.has(RequestParam.LIVE)) {
                    boolean updateLive = true;

                    // Compares the raw keys inside the entity keys, so the hold applies to the key
                    // last passed to setActiveProfile; see the timing example there.
                    if (mLatestSetPresenceKey != null
                            && mLatestSetPresenceKey.getKey().equals(extension.getKey().getKey())) {
                        if (System.currentTimeMillis() - mTimestampOfLatestSetPresence < SET_PRESENCE_TIMEOUT) {
                            updateLive = false;
                        }
                    }

                    if (updateLive) {
                        internExtension.setActiveProfile(extension.getActiveProfile());
                    }


                    // Each active call's key is logged at info level.
                    if (extension.getActiveCalls() != null) {
                        for (ActiveCallDTO activeCallDTO : extension.getActiveCalls()) {
                            LOG.info("ActiveCall id: " + activeCallDTO.getKey().toString());
                        }
                    }

                    // Active calls are applied even during the presence hold; only the active
                    // profile and state wait.
                    internExtension.setActiveCalls(extension.getActiveCalls());

                    if (updateLive) {
                        internExtension.setState(extension.getState());
                    }
                }

            } else {
                // extensionDTO does not exist
                if (requestConfig.has(RequestParam.CONTACT)
                        && extension.getContact() != null) {
                    // Inside the contact lock, the embedded contact is merged and swapped for the
                    // cached instance when updateContact returns one, which needs a contact key.
                    synchronized (mContactKeyMap) {
                        ContactDTO cachedContact = updateContact(extension.getContact(), false);
                        if (cachedContact != null) extension.setContact(cachedContact);
                    }
                }
                if (requestConfig.has(RequestParam.ALL)) {
                    synchronized (mProfilesKeyMap) {
                        if (extension.getProfiles() != null) {

                            mProfilesKeyMap.put(extension.getKey(), extension.getProfiles());

                        } else {
                            if (mProfilesKeyMap.containsKey(extension.getKey())) {
                                mProfilesKeyMap.remove(extension.getKey());
                            }
                        }
                    }
                }
                if (requestConfig.has(RequestParam.ALL)) {
                    synchronized (mVoiceMessagesKeyMap) {
                        if (extension.getVoiceMessages() != null) {
                            mVoiceMessagesKeyMap.put(extension.getKey(), extension.getVoiceMessages());

                        } else {
                            if (mVoiceMessagesKeyMap.containsKey(extension.getKey())) {
                                mVoiceMessagesKeyMap.remove(extension.getKey());
                            }
                        }
                    }
                }
                // The incoming object becomes the cached extension, so later merges mutate it.
                synchronized (mExtensionKeyMap) {
                    if (extension != null)
                        mExtensionKeyMap.put(extension.getKey(), extension);
                }
            }
        }
        // Read without the lock; returns the cached instance for the key, or null for a null
        // extension.
        if (extension != null && mExtensionKeyMap.containsKey(extension.getKey())) {
            return mExtensionKeyMap.get(extension.getKey());
        }
        return null;
    }

    @Override
    public List<QueueDTO> getQueues() {
        // Unsorted snapshot in map iteration order.
        return new LinkedList<>(mQueueKeyMap.values());
    }

    @Override
    public List<QueueDTO> updateQueues(RequestConfig requestConfig, Collection<QueueDTO> queues) {
        // A null list or config is ignored; otherwise each queue is merged and cached queues
        // missing from the list are dropped.
        if (queues != null && requestConfig != null) {
            for (QueueDTO dto : queues) {
                updateQueue(requestConfig, dto);
            }
            removeOldQueues(queues);
        }
        return getQueues();
    }

    @Override
    public List<FavoriteDTO> getFavorites() {
        // Snapshot of the favorites in map iteration order.
        return new LinkedList<>(mFavoriteKeyMap.values());
    }

    @Override
    public List<EntityKey> getFavoriteObjectsKeys() {
        // Snapshot of the contact and extension keys that currently have a favorite.
        return new LinkedList<>(mFavoriteObjectKeyMap.keySet());
    }

    @Override
    public FavoriteDTO getFavoriteFromEntityKey(EntityKey entityKey) {
        // Two-step lookup: favorited object key to favorite key, then favorite key to the
        // favorite.
        FavoriteEntityKey favoriteEntityKey = mFavoriteObjectKeyMap.get(entityKey);
        return mFavoriteKeyMap.get(favoriteEntityKey);
    }

    @Override
    public List<FavoriteDTO> updateFavorites(RequestConfig requestConfig, Collection<FavoriteDTO> favorites) {
        // The config only has to be non-null; updateFavorite does not read it. Favorites missing
        // from the list are then removed together with their reverse-index entries.
        if (favorites != null && requestConfig != null) {
            for (FavoriteDTO dto : favorites) {
                updateFavorite(dto);
            }
            removeOldFavorites(favorites);
        }
        return getFavorites();
    }

    @Override
    public FavoriteDTO updateFavorite(FavoriteDTO favorite) {

        if (favorite != null) {

            FavoriteDTO internFavorite;
            synchronized (mFavoriteKeyMap) {
                internFavorite = mFavoriteKeyMap.get(favorite.getKey());
            }
            if (internFavorite != null) {
                // The reverse entry is rewritten from the incoming favorite's contact or
                // extension, which must be non-null for these types.
                switch (favorite.getType()) {
                    case contact:
                        synchronized (mFavoriteObjectKeyMap) {
                            if (mFavoriteObjectKeyMap.containsKey(favorite.getKey())) {
                                mFavoriteObjectKeyMap.remove(favorite.getContact().getKey());
                                mFavoriteObjectKeyMap.put(favorite.getContact().getKey(), favorite.getKey());
                            } else {
                                mFavoriteObjectKeyMap.put(favorite.getContact().getKey(), favorite.getKey());

                            }
                        }
                        break;
                    case extension:
                        synchronized (mFavoriteObjectKeyMap) {
                            if (mFavoriteObjectKeyMap.containsKey(favorite.getKey())) {
                                mFavoriteObjectKeyMap.remove(favorite.getExtension().getKey());
                                mFavoriteObjectKeyMap.put(favorite.getExtension().getKey(), favorite.getKey());
                            } else {
                                mFavoriteObjectKeyMap.put(favorite.getExtension().getKey(), favorite.getKey());
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Contact, extension and type are overwritten only by non-null values.
                if (favorite.getContact() != null) {
                    internFavorite.setContact(favorite.getContact());
                }
                if (favorite.getExtension() != null) {
                    internFavorite.setExtension(favorite.getExtension());
                }
                if (favorite.getType() != null) {
                    internFavorite.setType(favorite.getType());
                }
                return internFavorite;

            } else {
                // A new favorite is stored as given and then indexed by the key of the object it
                // points to.
                synchronized (mFavoriteKeyMap) {
                    mFavoriteKeyMap.put(favorite.getKey(), favorite);
                    FavoriteDTO test = mFavoriteKeyMap.get(favorite.getKey());
                }
                synchronized (mFavoriteObjectKeyMap) {
                    switch (favorite.getType()) {
                        case contact:
                            mFavoriteObjectKeyMap.put(favorite.getContact().getKey(), favorite.getKey());
                            break;
                        case extension:
                            mFavoriteObjectKeyMap.put(favorite.getExtension().getKey(), favorite.getKey());
                            break;
                        default:
                            break;
                    }
                }
                return favorite;
            }
        }
        return null;
    }

    @Override
    public Boolean removeFavorite(FavoriteDTO favorite) {
        synchronized (mFavoriteKeyMap) {
            mFavoriteKeyMap.remove(favorite.getKey());
        }
        switch (favorite.getType()) {
            case contact:
                synchronized (mFavoriteObjectKeyMap) {
                    mFavoriteObjectKeyMap.remove(favorite.getContact().getKey());
                }
                break;
            case extension:
                synchronized (mFavoriteObjectKeyMap) {
                    mFavoriteObjectKeyMap.remove(favorite.getExtension().getKey());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void removeOldFavorites(Collection<FavoriteDTO> favorites) {
        if (favorites != null) {
            // Calls removeFavorite for each stale favorite while holding the favorite map lock,
            // which removeFavorite takes again; Java monitors are reentrant, so the nested lock
            // succeeds.
            Map<FavoriteEntityKey, FavoriteDTO> uniqueFavoriteMap = new HashMap<>();
            for (FavoriteDTO favorite : favorites) {
                uniqueFavoriteMap.put(favorite.getKey(), favorite);

            }

            List<FavoriteDTO> favoritesToRemove = new LinkedList<>();
            synchronized (mFavoriteKeyMap) {
                for (FavoriteEntityKey key : mFavoriteKeyMap.keySet()) {
                    if (!uniqueFavoriteMap.containsKey(key)) {
                        favoritesToRemove.add(mFavoriteKeyMap.get(key));
                    }
                }
                for (FavoriteDTO favoriteToRemove : favoritesToRemove) {
                    removeFavorite(favoriteToRemove);
                }
            }
        }
    }

    private void removeOldQueues(Collection<QueueDTO> queues) {
        if (queues != null) {
            // Same key-set comparison as removeOldContacts: queues cached but absent from the
            // incoming list are collected, then removed.
            Map<QueueEntityKey, QueueDTO> uniqueQueueDTOMap = new HashMap<>();
            for (QueueDTO queue : queues) {
                uniqueQueueDTOMap.put(queue.getKey(), queue);

            }

            List<QueueDTO> queuesToRemove = new LinkedList<>();
            synchronized (mQueueKeyMap) {
                for (QueueEntityKey key : mQueueKeyMap.keySet()) {
                    if (!uniqueQueueDTOMap.containsKey(key)) {
                        queuesToRemove.add(mQueueKeyMap.get(key));
                    }
                }
                for (QueueDTO queueToRemove : queuesToRemove) {
                    mQueueKeyMap.remove(queueToRemove.getKey());
                }
            }
        }
    }

    @Override
    public QueueDTO getQueue(QueueEntityKey queueEntityKey) {
        // A null key returns null instead of reaching ConcurrentHashMap.containsKey.
        if (queueEntityKey != null && mQueueKeyMap.containsKey(queueEntityKey)) {
            return mQueueKeyMap.get(queueEntityKey);
        }
        return null;
    }

    @Override
    public QueueDTO updateQueue(RequestConfig requestConfig, QueueDTO queue) {
        if (queue != null) {

            QueueDTO internQueue;
            synchronized (mQueueKeyMap) {
                internQueue = mQueueKeyMap.get(queue.getKey());
            }
            if (internQueue != null) {

                // Editable flag, description and number are overwritten only by non-null values.
                if (queue.getEditable() != null) {
                    internQueue.setEditable(queue.getEditable());
                }

                // Edit Information (QueueSettings)
                if (requestConfig.has(RequestParam.SETTINGS)) {
                    if (queue.getSettings() != null) {
                        internQueue.setSettings(queue.getSettings());
                    }
                }

                if (queue.getDescription() != null) {
                    internQueue.setDescription(queue.getDescription());
                }

                // Call strategy, sounds and members follow the incoming queue even when null.
                internQueue.setQueueCallStrategy(queue.getQueueCallStrategy());

                internQueue.setWelcomeSound(queue.getWelcomeSound());
                internQueue.setWaitingSound(queue.getWaitingSound());
                internQueue.setQueueMembers(queue.getQueueMembers());

                if (queue.getNumber() != null) {
                    internQueue.setNumber(queue.getNumber());
                }

                if (requestConfig.has(RequestParam.ALL)) {
                    internQueue.setProfiles(queue.getProfiles());
                    synchronized (mProfilesKeyMap) {
                        if (queue.getProfiles() != null) {
                            mProfilesKeyMap.put(queue.getKey(), queue.getProfiles());
                        } else {
                            mProfilesKeyMap.remove(queue.getKey());
                        }
                    }
                    // Clear the cached logged calls
                    internQueue.setLoggedCalls(null);
                }

                if (requestConfig.has(RequestParam.LIVE)) {
                    boolean updateLive = true;

                    if (mLatestSetPresenceKey != null
                            && mLatestSetPresenceKey.getKey().equals(internQueue.getKey().getKey())) {
                        if (System.currentTimeMillis() - mTimestampOfLatestSetPresence < SET_PRESENCE_TIMEOUT) {
                            updateLive = false;
                        }
                    }

                    // Queue calls are applied even during the presence hold.
                    internQueue.setQueueCalls(queue.getQueueCalls());
                    // Set active profile
                    if (updateLive) {
                        internQueue.setActiveProfile(queue.getActiveProfile());
                    }
                    // Set queue state
                    if (updateLive) {
                        internQueue.setQueueState(queue.getQueueState());
                    }

                }
                // A fresh contact with no key replaces the previous one on every merge; its first
                // name is the incoming description and its fixed number the incoming queue number,
                // null values included.
                ContactDTO contactDTO = new ContactDTO();
                contactDTO.setFirstName(queue.getDescription());
                contactDTO.setFixed(queue.getNumber());
                internQueue.setContact(contactDTO);
            } else {

                // For a new queue the profiles are mirrored before the queue is stored; a null
                // list removes any stale mirror entry.
                if (requestConfig.has(RequestParam.ALL)) {
                    synchronized (mProfilesKeyMap) {
                        if (queue.getProfiles() != null) {
                            mProfilesKeyMap.put(queue.getKey(), queue.getProfiles());
                        } else {
                            mProfilesKeyMap.remove(queue.getKey());
                        }
                    }
                }

                synchronized (mQueueKeyMap) {
                    // The incoming object becomes the cached queue and gets the same synthesized
                    // contact as the merge path.
                    mQueueKeyMap.put(queue.getKey(), queue);

                    ContactDTO contactDTO = new ContactDTO();
                    contactDTO.setFirstName(queue.getDescription());
                    contactDTO.setFixed(queue.getNumber());
                    queue.setContact(contactDTO);
                }

            }
        }
        // Returns the cached instance, or null for a null queue.
        if (queue != null && mQueueKeyMap.containsKey(queue.getKey())) {
            return mQueueKeyMap.get(queue.getKey());
        }
        return null;
    }


    @Override
    public List<ReferDTO> getRefers() {
        // Unsorted snapshot in map iteration order.
        return new LinkedList<>(mReferKeyMap.values());
    }

    @Override
    public List<ReferDTO> updateRefers(RequestConfig requestConfig, Collection<ReferDTO> refers) {
        // A null list or config is ignored; otherwise refers missing from the list are dropped
        // after the merge.
        if (refers != null && requestConfig != null) {
            for (ReferDTO dto : refers) {
                updateRefer(requestConfig, dto);
            }
            removeOldRefers(refers);
        }
        return getRefers();

    }

    private void removeOldRefers(Collection<ReferDTO> refers) {
        // Collects cached refers absent from the incoming list, then removes them.
        if (refers != null) {
            Map<ReferEntityKey, ReferDTO> uniqueReferMap = new HashMap<>();
            for (ReferDTO refer : refers) {
                uniqueReferMap.put(refer.getKey(), refer);

            }

            List<ReferDTO> referToRemove = new LinkedList<>();
            synchronized (mReferKeyMap) {
                for (ReferEntityKey key : mReferKeyMap.keySet()) {
                    if (!uniqueReferMap.containsKey(key)) {
                        referToRemove.add(mReferKeyMap.get(key));
                    }
                }
                for (ReferDTO referToRemov : referToRemove) {
                    mReferKeyMap.remove(referToRemov.getKey());
                }
            }
        }
    }

    @Override
    public ReferDTO getRefer(ReferEntityKey referEntityKey) {
        if (mReferKeyMap.containsKey(referEntityKey)) {
            return mReferKeyMap.get(referEntityKey);
        }
        return null;
    }

    @Override
    public ReferDTO updateRefer(RequestConfig requestConfig, ReferDTO refer) {
        if (refer != null) {

            ReferDTO internRefer;
            synchronized (mReferKeyMap) {
                internRefer = mReferKeyMap.get(refer.getKey());
            }
            if (internRefer != null) {

                if (requestConfig.has(RequestParam.ALL)) {
                    internRefer.setProfiles(refer.getProfiles());
                    synchronized (mProfilesKeyMap) {
                        if (refer.getProfiles() != null) {
                            mProfilesKeyMap.put(refer.getKey(), refer.getProfiles());
                        } else {
                            if (mProfilesKeyMap.containsKey(refer.getKey())) {
                                mProfilesKeyMap.remove(refer.getKey());
                            }
                        }
                    }
                }

                if (requestConfig.has(RequestParam.LIVE)) {
                    boolean updateLive = true;

                    if (mLatestSetPresenceKey != null
                            && mLatestSetPresenceKey.getKey().equals(internRefer.getKey().getKey())) {
                        if (System.currentTimeMillis() - mTimestampOfLatestSetPresence < SET_PRESENCE_TIMEOUT) {
                            updateLive = false;
                        }
                    }

                    // Set active profile
                    if (updateLive) {
                        internRefer.setActiveProfile(refer.getActiveProfile());
                    }
                    // Set refer state
                    if (updateLive) {
                        internRefer.setReferState(refer.getReferState());
                    }

                }
                // As for queues, a keyless contact is rebuilt from the incoming description and
                // number on every merge.
                ContactDTO contactDTO = new ContactDTO();
                contactDTO.setFirstName(refer.getDescription());
                contactDTO.setFixed(refer.getNumber());
                internRefer.setContact(contactDTO);

            } else {

                // For a new refer only a non-null profile list is mirrored; unlike the queue path,
                // nothing is removed for null.
                if (requestConfig.has(RequestParam.ALL)) {
                    synchronized (mProfilesKeyMap) {
                        if (refer.getProfiles() != null) {
                            mProfilesKeyMap.put(refer.getKey(), refer.getProfiles());
                        }
                    }
                }

                synchronized (mReferKeyMap) {
                    // The incoming object becomes the cached refer and gets the synthesized
                    // contact.
                    mReferKeyMap.put(refer.getKey(), refer);

                    ContactDTO contactDTO = new ContactDTO();
                    contactDTO.setFirstName(refer.getDescription());
                    contactDTO.setFixed(refer.getNumber());
                    refer.setContact(contactDTO);
                }

            }
        }
        if (refer != null && mReferKeyMap.containsKey(refer.getKey())) {
            return mReferKeyMap.get(refer.getKey());
        }
        return null;
    }

    @Override
    public SessionDTO getSession() {
        if (mLoggedInSession.get() != null) {
            ExtensionDTO loggedInExtension = mLoggedInSession.get().getExtension();
            if (mExtensionKeyMap.containsKey(loggedInExtension.getKey())) {
                mLoggedInSession.get().setExtension(mExtensionKeyMap.get(mLoggedInSession.get().getExtension().getKey()));
            }
        }
        return mLoggedInSession.get();
    }

    @Override
    public SessionDTO updateSession(RequestConfig requestParam, SessionDTO sessionDTO) {
        LOG.debug("SetSessionDTO Setting... sessionDTO: " + sessionDTO);
        if (sessionDTO == null)
            return null;

        if (sessionDTO.getExtension() != null) {
            updateExtension(requestParam, sessionDTO.getExtension());
            mLoggedInSession.set(sessionDTO);
        } else {
            LOG.error("Received session but sessions extension was null");
            return null;
        }

        return getSession();
    }

    @Override
    public List<VoiceMessageDTO> getVoiceMessages() {
        // Voice messages of the logged-in extension, or null without a session.
        if (getSession() != null) {
            return getSession().getExtension().getVoiceMessages();
        }
        return null;
    }


    @Override
    public List<VoiceMessageDTO> getVoiceMessages(VoicemailEntityKey voicemailEntityKey) {
        // Voice messages held on the cached voicemail box, or null for an unknown or null key.
        if (voicemailEntityKey != null && mVoicemailKeyMap != null && mVoicemailKeyMap.containsKey(voicemailEntityKey)) {
            return mVoicemailKeyMap.get(voicemailEntityKey).getVoiceMessages();
        }
        return null;
    }

    @Override
    public List<VoiceMessageDTO> getVoiceMessages(NumberDTO... numberDTOs) {
        synchronized (mExtensionKeyMap) {
            if (getSession() != null) {
                List<VoiceMessageDTO> extractedVoiceMessageDTOs = new LinkedList<>();
                List<VoiceMessageDTO> voiceMessageDTOs = mLoggedInSession.get().getExtension().getVoiceMessages();
                if (voiceMessageDTOs != null) {
                    for (VoiceMessageDTO voiceMessageDTO : voiceMessageDTOs) {
                        for (NumberDTO numberDTOEntry : numberDTOs) {
                            if (numberDTOEntry != null) {
                                if (Utils.checkIfNumberDTOMatchesNumberinNumberDTO(Utils.createNumberDTO(voiceMessageDTO.getNumber(), null), numberDTOEntry)) {
                                    extractedVoiceMessageDTOs.add(voiceMessageDTO);
                                }
                            }

                        }
                    }
                    return extractedVoiceMessageDTOs;
                }
            }
            return null;
        }
    }

    @Override
    public VoicemailDTO updateVoicemail(RequestConfig requestParam, VoicemailDTO voicemail) {
        VoicemailDTO internVoicemailDTO = null;
        if (voicemail != null) {
            if (voicemail.getKey() != null) {
                synchronized (mVoicemailKeyMap) {
                    if (mVoicemailKeyMap.containsKey(voicemail.getKey())) {
                        internVoicemailDTO = mVoicemailKeyMap.get(voicemail.getKey());
                    }
                }
                if (internVoicemailDTO != null) {

                    if (requestParam.has(RequestParam.ALL)) {
                        internVoicemailDTO.setSettings(voicemail.getSettings());
                    }

                    if (requestParam.has(RequestParam.CONTACT)) {
                        internVoicemailDTO.setContact(voicemail.getContact());
                    }

                    internVoicemailDTO.setCountry(voicemail.getCountry());
                    internVoicemailDTO.setDescription(voicemail.getDescription());
                    internVoicemailDTO.setNumber(voicemail.getNumber());
                    internVoicemailDTO.setProfiles(voicemail.getProfiles());
                    internVoicemailDTO.setVoiceMessages(voicemail.getVoiceMessages());
                } else {
                    synchronized (mVoicemailKeyMap) {
                        mVoicemailKeyMap.put(voicemail.getKey(), voicemail);
                    }
                }
            }
        }
        if (voicemail != null && mVoicemailKeyMap.containsKey(voicemail.getKey())) {
            return mVoicemailKeyMap.get(voicemail.getKey());
        }
        return null;
    }

    @Override
    public List<VoicemailDTO> updateVoicemails(RequestConfig requestParam, Collection<VoicemailDTO> voicemails) {
        // A null collection is ignored; otherwise voicemails missing from it are removed after the
        // merge.
        if (voicemails != null) {
            for (VoicemailDTO dto : voicemails) {
                updateVoicemail(requestParam, dto);
            }

            removeVoicemails(voicemails);
        }
        return getVoicemails();
    }

    @Override
    public List<VoicemailDTO> getVoicemails() {
        if (mVoicemailKeyMap != null) {
            return new LinkedList<>(mVoicemailKeyMap.values());
        }
        return new LinkedList<>();
    }

    private void removeVoicemails(Collection<VoicemailDTO> voicemails) {
        // Collects cached voicemails absent from the incoming list, then removes them.
        if (voicemails != null) {
            Map<VoicemailEntityKey, VoicemailDTO> uniqueVoicemailsMap = new HashMap<>();
            for (VoicemailDTO extension : voicemails) {
                uniqueVoicemailsMap.put(extension.getKey(), extension);

            }

            List<VoicemailDTO> extensionsToRemove = new LinkedList<>();
            synchronized (mVoicemailKeyMap) {
                for (VoicemailEntityKey key : mVoicemailKeyMap.keySet()) {
                    if (!uniqueVoicemailsMap.containsKey(key)) {
                        extensionsToRemove.add(mVoicemailKeyMap.get(key));
                    }
                }

                for (VoicemailDTO extensionToRemove : extensionsToRemove) {
                    mVoicemailKeyMap.remove(extensionToRemove.getKey());
                }
            }
        }
    }

    @Override
    public VoicemailDTO getVoicemail(VoicemailEntityKey voicemailEntityKey) {
        // Returns the cached voicemail or null.
        if (mVoicemailKeyMap.containsKey(voicemailEntityKey)) {
            return mVoicemailKeyMap.get(voicemailEntityKey);
        }
        return null;
    }

    @Override
    public byte[] getVoiceMessageSound(String voiceMessageURL) {
        // Returns cached audio bytes for the exact URL, or null when not downloaded yet.
        if (mVoicemessageKeyMap.containsKey(voiceMessageURL))
            return mVoicemessageKeyMap.get(voiceMessageURL);
        return null;
    }

    @Override
    public void updateVoiceMessageSound(String voiceMessageURL, byte[] voiceSound) {
        // Stores or replaces the audio for the URL; memory only.
        mVoicemessageKeyMap.put(voiceMessageURL, voiceSound);
    }

    @Override
    public List<LoggedCallDTO> getLoggedCalls(EntityKey entityKey) {


        synchronized (mLoggedcallsKeyMap) {
            if (entityKey != null && mLoggedcallsKeyMap.containsKey(entityKey) && mLoggedcallsKeyMap.get(entityKey) != null) {
                //Sort the loggedCalls
                List<LoggedCallDTO> loggedCallDTOList = new ArrayList<>(mLoggedcallsKeyMap.get(entityKey).values());
                Collections.sort(loggedCallDTOList, SortMode.LOGGED_CALL_DATE_SORT.getComparator());
                return loggedCallDTOList;
            }
        }

        return new LinkedList<>();
    }

    @Override
    public List<LoggedCallDTO> updateLoggedCalls(EntityKey entityKey, Collection<LoggedCallDTO> loggedCallDTOs, RequestConfig requestParam) {

        synchronized (mLoggedcallsKeyMap) {

            Map<LoggedCallEntityKey, LoggedCallDTO> mCachedLoggedCalls = mLoggedcallsKeyMap.get(entityKey);
            if (mCachedLoggedCalls != null) {
                for (LoggedCallDTO dto : loggedCallDTOs) {
                    if (mCachedLoggedCalls.get(dto.getKey()) != null) {
                        // With a null config, calls already cached are left as they are and only
                        // new calls are added.
                        if (requestParam != null) {
                            if (requestParam.has(RequestParam.CONTACT)) {
                                // CONTACT and RECORDINGS replace the contact and recording with
                                // the incoming value, a null value clearing it; the call type
                                // changes only when the incoming one is non-null.
                                if (dto.getContact() != null) {
                                    mCachedLoggedCalls.get(dto.getKey()).setContact(dto.getContact());
                                } else {
                                    mCachedLoggedCalls.get(dto.getKey()).setContact(null);
                                }

                            }
                            if (requestParam.has(RequestParam.RECORDINGS)) {
                                if (dto.getRecord() != null) {
                                    mCachedLoggedCalls.get(dto.getKey()).setRecord(dto.getRecord());
                                } else {
                                    mCachedLoggedCalls.get(dto.getKey()).setRecord(null);
                                }
                            }
                            if (dto.getLoggedCallType() != null) {
                                mCachedLoggedCalls.get(dto.getKey()).setLoggedCallType(dto.getLoggedCallType());
                            }
                        }
                    } else {
                        mCachedLoggedCalls.put(dto.getKey(), dto);
                    }
                }


                // For a non-queue entity with a non-null config lacking RECORDINGS, the batch
                // counts as the full list and calls not in it are removed; queue entities are
                // trimmed to MAX_CACHED_QUEUE_LOGGED_CALLS; a RECORDINGS update or null config on
                // other entities removes nothing.
                if (requestParam != null && !requestParam.has(RequestParam.RECORDINGS) && !(entityKey instanceof QueueEntityKey)) {
                    removeOldLoggedCalls(loggedCallDTOs, entityKey);
                } else {
                    if (entityKey instanceof QueueEntityKey) {
                        removeOldQueueCalls((QueueEntityKey) entityKey);
                    }
                }
            } else {
                // The first batch for an entity becomes its group, with no pruning or trimming.
                mLoggedcallsKeyMap.put(entityKey, loggedcallsListToHashMap(loggedCallDTOs));
            }
        }

        if (entityKey != null) {
            // Returns all cached calls of the entity, not just the batch merged, sorted by
            // LOGGED_CALL_DATE_SORT.
            List<LoggedCallDTO> loggedCallDTOList = new LinkedList<>(mLoggedcallsKeyMap.get(entityKey).values());
            if (loggedCallDTOList != null) {
                Collections.sort(loggedCallDTOList, SortMode.LOGGED_CALL_DATE_SORT.getComparator());
                return loggedCallDTOList;
            }
        }
        return new LinkedList<>();

    }


    /**
     * Trims a queue's group to MAX_CACHED_QUEUE_LOGGED_CALLS by sorting with LOGGED_CALL_DATE_SORT
     * and removing the tail. Example: 320 calls give callsToRemove 20, so the last 20 in sort
     * order go and 300 remain; exactly 300 gives 0 and an empty sublist; 299 is skipped by the
     * size check.
     */
    private void removeOldQueueCalls(QueueEntityKey queueEntityKey){
        //Remove old queue calls
            synchronized (mLoggedcallsKeyMap) {
                if(mLoggedcallsKeyMap.containsKey(queueEntityKey)) {
                    if (mLoggedcallsKeyMap.get(queueEntityKey).size() >= MAX_CACHED_QUEUE_LOGGED_CALLS) {
                        List<LoggedCallDTO> extensionsToRemove = new LinkedList<>(mLoggedcallsKeyMap.get(queueEntityKey).values());
                        int callsToRemove = extensionsToRemove.size() - MAX_CACHED_QUEUE_LOGGED_CALLS;
                        Collections.sort(extensionsToRemove, SortMode.LOGGED_CALL_DATE_SORT.getComparator());
                        if (callsToRemove >= 0) {
                            for (LoggedCallDTO extensionToRemove : extensionsToRemove.subList(extensionsToRemove.size() - callsToRemove, extensionsToRemove.size())) {
                                mLoggedcallsKeyMap.get(queueEntityKey).remove(extensionToRemove.getKey());
                            }
                        }
                    }
                }
            }
    }

    private void removeOldLoggedCalls(Collection<LoggedCallDTO> loggedCallDTOs, EntityKey entityKey) {

        //Remove old loggedCalls
        synchronized (mLoggedcallsKeyMap) {
            // Removes from the entity's group each call whose key is not in the incoming batch.
            // Example: cached calls 1, 2, 3 and a batch 2, 3, 4 leave 2, 3, 4, since 4 was added
            // by the merge.
            Map<LoggedCallEntityKey, LoggedCallDTO> loggedCalls = mLoggedcallsKeyMap.get(entityKey);
            if (loggedCallDTOs != null && loggedCalls != null) {
                Map<LoggedCallEntityKey, LoggedCallDTO> uniqueLoggedCallsMap = new HashMap<>();
                for (LoggedCallDTO dto : loggedCallDTOs) {
                    uniqueLoggedCallsMap.put(dto.getKey(), dto);

                }

                List<LoggedCallDTO> loggedCallsToRemove = new LinkedList<>();
                for (LoggedCallEntityKey key : loggedCalls.keySet()) {
                    if (!uniqueLoggedCallsMap.containsKey(key)) {
                        loggedCallsToRemove.add(loggedCalls.get(key));
                    }
                }

                for (LoggedCallDTO dtoToRmove : loggedCallsToRemove) {
                    loggedCalls.remove(dtoToRmove.getKey());
                }
                // Puts back the same map object, which the removals above already changed in
                // place.
                mLoggedcallsKeyMap.put(entityKey, loggedCalls);
            }
        }
    }

    private Map<LoggedCallEntityKey, LoggedCallDTO> loggedcallsListToHashMap(Collection<LoggedCallDTO> loggedCallDTOs) {
        // Builds a group from a batch; duplicate keys keep the last call in the collection.
        Map<LoggedCallEntityKey, LoggedCallDTO> loggedCallsMap = new ConcurrentHashMap<LoggedCallEntityKey, LoggedCallDTO>();

        for (LoggedCallDTO loggedCall : loggedCallDTOs) {
            loggedCallsMap.put(loggedCall.getKey(), loggedCall);
        }
        return loggedCallsMap;
    }

    @Override
    public void updateCalendarDTO(QueueEntityKey queueEntityKey, CalendarDTO calendarDTO) {
        // A null calendar is ignored, so the previous calendar for the queue stays.
        if (calendarDTO == null) return;
        synchronized (mCalendarKeyMap) {
            mCalendarKeyMap.put(queueEntityKey, calendarDTO);
        }
    }

    @Override
    public CalendarDTO getCalendar(QueueEntityKey queueEntityKey) {
        // A null key returns null instead of reaching ConcurrentHashMap.get.
        if (queueEntityKey == null) return null;
        synchronized (mCalendarKeyMap) {
            return mCalendarKeyMap.get(queueEntityKey);
        }
    }

    @Override
    public ClientDTO updateClient(ClientDTO clientDTO) {
        // Replaces the client outright; a null argument clears it.
        mClient.set(clientDTO);
        return clientDTO;
    }

    @Override
    public ClientDTO getClient() {
        return mClient.get();
    }

    @Override
    public PbxLicenseProductDTO getPBXlicense() {
        return mPbxLicenseProductDTO.get();
    }

    @Override
    public PbxLicenseProductDTO updatePBXLicense(PbxLicenseProductDTO pbxLicenseProductDTO) {
        // Replaces the license outright; restorePBXLicenseProduct relies on this to load the
        // stored one.
        mPbxLicenseProductDTO.set(pbxLicenseProductDTO);
        return pbxLicenseProductDTO;
    }

    @Override
    public List<ChatSessionDTO> updateChatSessions(RequestConfig requestConfig, Collection<ChatSessionDTO> chatSessions) {
        if (chatSessions != null) {
            for (ChatSessionDTO dto : chatSessions) {
                updateChatSession(requestConfig, dto);
            }
        }
        if (chatSessions != null) {
            return new LinkedList<>(chatSessions);
        } else {
            return new LinkedList<>();
        }
    }

    @Override
    public List<ChatSessionDTO> getChatSessions() {
        // Snapshot of the private chat sessions in map iteration order.
        synchronized (mChatSessionKeyMap) {
            if (mChatSessionKeyMap != null && mChatSessionKeyMap.size() > 0) {
                return new LinkedList<>(mChatSessionKeyMap.values());
            } else {
                return new LinkedList<>();
            }
        }
    }

    @Override
    public List<ChatSessionDTO> getChatSessionsWithoutAgentChatSessions() {
        synchronized (mChatSessionKeyMap) {
            // Same snapshot without sessions whose room type is EXTERNAL.
            if (mChatSessionKeyMap != null && mChatSessionKeyMap.size() > 0) {
                List<ChatSessionDTO> chatSessionDTOs = new LinkedList<>();
                for (ChatSessionDTO chatSessionDTO : mChatSessionKeyMap.values()) {
                    if (chatSessionDTO.getRoomType() == RoomType.EXTERNAL)
                        continue;
                    else
                        chatSessionDTOs.add(chatSessionDTO);
                }
                return chatSessionDTOs;
            } else {
                return new LinkedList<>();
            }
        }
    }

    @Override
    public ChatSessionDTO getChatSession(ChatSessionEntityKey chatSessionEntityKey) {
        // Returns the cached session or null.
        synchronized (mChatSessionKeyMap) {
            if (mChatSessionKeyMap != null && mChatSessionKeyMap.containsKey(chatSessionEntityKey)) {
                return mChatSessionKeyMap.get(chatSessionEntityKey);
            }
        }
        return null;
    }

    @Override
    public List<ChatSessionDTO> getPublicChatSessions() {
        synchronized (mPublicChatSessionKeyMap) {
            if (mPublicChatSessionKeyMap != null && mPublicChatSessionKeyMap.size() > 0) {
                return new LinkedList<>(mPublicChatSessionKeyMap.values());
            } else {
                return new LinkedList<>();
            }
        }
    }

    @Override
    public ChatSessionDTO updateChatSession(RequestConfig requestConfig, ChatSessionDTO chatSessionDTO) {

        synchronized (mChatSessionKeyMap) {
            if (!mChatSessionKeyMap.containsKey(chatSessionDTO.getKey())) {
                // ChatSession does not exist
                mChatSessionKeyMap.put(chatSessionDTO.getKey(), chatSessionDTO);
                return chatSessionDTO;
            } else {
                ChatSessionDTO internalChatSession = mChatSessionKeyMap.get(chatSessionDTO.getKey());

                internalChatSession.setRoomType(chatSessionDTO.getRoomType());
                if (internalChatSession.getName() == null || requestConfig.has(RequestParam.CONTACT)) {
                    internalChatSession.setName(chatSessionDTO.getName());
                }
                internalChatSession.setRoomDescription(chatSessionDTO.getRoomDescription());
                internalChatSession.setChatMuted(chatSessionDTO.getChatMuted());
                internalChatSession.setAdmins(chatSessionDTO.getAdmins());
                internalChatSession.setLastReadMessage(chatSessionDTO.getLastReadMessage());
                internalChatSession.setLatestMessage(chatSessionDTO.getLatestMessage());
                internalChatSession.setRoomImageResource(chatSessionDTO.getRoomImageResource());
                if (requestConfig.has(RequestParam.CONTACT)) {
                    internalChatSession.setMembers(chatSessionDTO.getMembers());
                }
                internalChatSession.setNumberOfUnreadMessages(chatSessionDTO.getNumberOfUnreadMessages());
                internalChatSession.setNumberOfActiveMembers(chatSessionDTO.getNumberOfActiveMembers());

                return internalChatSession;
            }
        }

    }

    @Override
    public List<ChatSessionDTO> updatePublicChatSessions(RequestConfig requestConfig, Collection<ChatSessionDTO> publicchatSessions) {
        if (publicchatSessions != null) {
            for (ChatSessionDTO chatSessionDTO : publicchatSessions) {
                updatePublicChatSession(requestConfig, chatSessionDTO);
            }

            removeOldPublicChatSessions(publicchatSessions);
        }

        return getPublicChatSessions();

    }

    private void removeOldPublicChatSessions(Collection<ChatSessionDTO> chatSessions) {
        // Collects cached public sessions absent from the incoming list, then removes them.
        if (chatSessions != null) {
            Map<ChatSessionEntityKey, ChatSessionDTO> uniqueChatSessionDTOMap = new HashMap<>();
            for (ChatSessionDTO chatSessionDTO : chatSessions) {
                uniqueChatSessionDTOMap.put(chatSessionDTO.getKey(), chatSessionDTO);

            }

            List<ChatSessionDTO> chatSessionsToRemove = new LinkedList<>();
            synchronized (mPublicChatSessionKeyMap) {
                for (ChatSessionEntityKey key : mPublicChatSessionKeyMap.keySet()) {
                    if (!uniqueChatSessionDTOMap.containsKey(key)) {
                        chatSessionsToRemove.add(mPublicChatSessionKeyMap.get(key));
                    }
                }

                for (ChatSessionDTO chatSessionToRemove : chatSessionsToRemove) {
                    mPublicChatSessionKeyMap.remove(chatSessionToRemove.getKey());
                }
            }
        }
    }

    @Override
    public ChatSessionDTO getPublicChatSession(ChatSessionEntityKey chatSessionEntityKey) {
        synchronized (mPublicChatSessionKeyMap) {
            if (mPublicChatSessionKeyMap != null && mPublicChatSessionKeyMap.containsKey(chatSessionEntityKey)) {
                return mPublicChatSessionKeyMap.get(chatSessionEntityKey);
            }
            return null;
        }

    }

    @Override
    public ChatSessionDTO updatePublicChatSession(RequestConfig requestConfig, ChatSessionDTO chatSessionDTO) {
        synchronized (mPublicChatSessionKeyMap) {
            if (!mPublicChatSessionKeyMap.containsKey(chatSessionDTO.getKey())) {
                // ChatSession does not exist
                mPublicChatSessionKeyMap.put(chatSessionDTO.getKey(), chatSessionDTO);
                return chatSessionDTO;
            } else {
                ChatSessionDTO internalChatSession = mPublicChatSessionKeyMap.get(chatSessionDTO.getKey());

                internalChatSession.setRoomType(chatSessionDTO.getRoomType());
                internalChatSession.setName(chatSessionDTO.getName());
                internalChatSession.setRoomDescription(chatSessionDTO.getRoomDescription());
                internalChatSession.setChatMuted(chatSessionDTO.getChatMuted());
                internalChatSession.setAdmins(chatSessionDTO.getAdmins());
                internalChatSession.setRoomImageResource(chatSessionDTO.getRoomImageResource());
                internalChatSession.setLastReadMessage(chatSessionDTO.getLastReadMessage());
                internalChatSession.setLatestMessage(chatSessionDTO.getLatestMessage());
                internalChatSession.setMembers(chatSessionDTO.getMembers());
                internalChatSession.setNumberOfActiveMembers(chatSessionDTO.getNumberOfActiveMembers());
                internalChatSession.setNumberOfUnreadMessages(chatSessionDTO.getNumberOfUnreadMessages());

                return internalChatSession;
            }
        }

    }

    @Override
    public ConferenceDTO updateConference(RequestConfig requestConfig, ConferenceDTO conferenceDTO) {
        ConferenceDTO internalConferenceDTO = null;

        if (conferenceDTO != null) {
            if (conferenceDTO.getKey() != null) {
                synchronized (mConferenceKeyMap) {
                    if (mConferenceKeyMap.containsKey(conferenceDTO.getKey()))
                        internalConferenceDTO = mConferenceKeyMap.get(conferenceDTO.getKey());
                }
                if (internalConferenceDTO != null) {

                    // Under LIVE, the incoming member list is sorted in place by
                    // CONFERENCE_CONNECTION_TIME before the cached conference takes that list, and
                    // the state is copied.
                    if (requestConfig != null && requestConfig.has(RequestParam.LIVE)) {
                        if (conferenceDTO.getConferenceMembers() != null) {
                            Collections.sort(conferenceDTO.getConferenceMembers(), SortMode.CONFERENCE_CONNECTION_TIME.getComparator());
                        }
                        internalConferenceDTO.setConferenceMembers(conferenceDTO.getConferenceMembers());
                        internalConferenceDTO.setState(conferenceDTO.getState());
                    }
                    // Number and name change only for non-null values; the pin is copied even when
                    // null.
                    if (conferenceDTO.getNumber() != null) {
                        internalConferenceDTO.setNumber(conferenceDTO.getNumber());
                    }
                    if (conferenceDTO.getName() != null) {
                        internalConferenceDTO.setName(conferenceDTO.getName());
                    }
                    internalConferenceDTO.setPin(conferenceDTO.getPin());
                    // Profiles are replaced only when the cached conference already has a non-null
                    // list, so a cached null list stays null.
                    if (internalConferenceDTO.getProfiles() != null) {
                        internalConferenceDTO.setProfiles(conferenceDTO.getProfiles());
                    }
                } else {
                    synchronized (mConferenceKeyMap) {
                        mConferenceKeyMap.put(conferenceDTO.getKey(), conferenceDTO);
                        internalConferenceDTO = conferenceDTO;
                    }
                }
            }
        }

        return internalConferenceDTO;

    }

    @Override
    public List<ConferenceDTO> updateConferences(RequestConfig requestParam, Collection<ConferenceDTO> conferences) {
        if (conferences != null && requestParam != null) {
            for (ConferenceDTO dto : conferences) {
                updateConference(requestParam, dto);
            }

            removeOldConferences(conferences);

        }
        return getConferences();
    }

    private void removeOldConferences(Collection<ConferenceDTO> conferences) {
        // Collects cached conferences absent from the incoming list, then removes them.
        if (conferences != null) {
            Map<ConferenceEntityKey, ConferenceDTO> uniqueConferenceMap = new HashMap<>();
            for (ConferenceDTO conferenceDTO : conferences) {
                uniqueConferenceMap.put(conferenceDTO.getKey(), conferenceDTO);

            }

            List<ConferenceDTO> conferencesToRemove = new LinkedList<>();
            synchronized (mConferenceKeyMap) {
                for (ConferenceEntityKey key : mConferenceKeyMap.keySet()) {
                    if (!uniqueConferenceMap.containsKey(key)) {
                        conferencesToRemove.add(mConferenceKeyMap.get(key));
                    }
                }

                for (ConferenceDTO conferenceToRemove : conferencesToRemove) {
                    mConferenceKeyMap.remove(conferenceToRemove.getKey());
                }
            }
        }
    }

    @Override
    public ConferenceDTO getConference(ConferenceEntityKey conferenceKey) {
        // A null key returns null instead of reaching ConcurrentHashMap.containsKey.
        if (conferenceKey != null && mConferenceKeyMap.containsKey(conferenceKey)) {
            return mConferenceKeyMap.get(conferenceKey);
        }
        return null;
    }

    @Override
    public List<ConferenceDTO> getConferences() {
        // Snapshot of the conferences, or a new empty list.
        if (mConferenceKeyMap != null && !mConferenceKeyMap.isEmpty()) {
            return new LinkedList<ConferenceDTO>(mConferenceKeyMap.values());
        }
        return new LinkedList<>();
    }

    @Override
    public CustomerDTO updateCustomer(RequestConfig requestParam, CustomerDTO customerDTO) {
        mCustomer.set(customerDTO);
        return customerDTO;
    }

    @Override
    public CustomerDTO getCustomer() {
        return mCustomer.get();
    }

    @Override
    public List<SoundDTO> getSoundDTOs() {
        return mSoundDTOs.get();
    }


    @Override
    public List<SoundDTO> updateSoundDTOs(List<SoundDTO> soundDTOs) {
        mSoundDTOs.set(soundDTOs);
        return getSoundDTOs();
    }

    @Override
    public List<PurchasableDTO> getPurchasableProducts() {
        return mPurchasableProducts;
    }

    @Override
    public List<PurchasableDTO> updatePurchasableProducts(List<PurchasableDTO> products) {
        mPurchasableProducts = products;
        return getPurchasableProducts();
    }


    @Override
    public List<PurchaseDTO> getPurchasedProducts() {
        return mPurchasedProducts;
    }


    @Override
    public List<PurchaseDTO> updatePurchasedProducts(List<PurchaseDTO> products) {
        mPurchasedProducts = products;
        return getPurchasedProducts();
    }


    @Override
    public void updateOpenGraphDTOs(List<OpenGraphDTO> openGraphDTOs) {
        for (OpenGraphDTO openGraphDTO : openGraphDTOs) {
            mOpenGraphMap.put(openGraphDTO.getUrlString(), openGraphDTO);
        }
    }

    @Override
    public OpenGraphDTO getOpenGraphDTO(String requestUrl) {
        return mOpenGraphMap.get(requestUrl);
    }


    @Override
    public void deleteContact(ContactEntityKey contactEntityKey) {
        ContactDTO internalContactDTO = null;
        synchronized (mContactKeyMap) {
            if (contactEntityKey != null && mContactKeyMap.containsKey(contactEntityKey))
                internalContactDTO = mContactKeyMap.remove(contactEntityKey);
        }
        if (internalContactDTO != null) {
            synchronized (mNumberContactMap) {
                NumberDTO mobile = internalContactDTO.getMobile();
                NumberDTO fixed = internalContactDTO.getFixed();
                if (mobile != null && mobile.getNumber() != null) {
                    mNumberContactMap.remove(mobile.getNumber());
                }
                if (fixed != null && fixed.getNumber() != null) {
                    mNumberContactMap.remove(fixed.getNumber());
                }
            }
        }
    }

    @Override
    public void removeChatMessage(ChatSessionEntityKey chatSessionEntityKey, ChatMessageEntityKey chatMessageEntityKey, boolean updateCache) {

        synchronized (mChatMessagesKeyMap) {
            if (mChatMessagesKeyMap.containsKey(chatSessionEntityKey)) {
                if (mChatMessagesKeyMap.get(chatSessionEntityKey).containsKey(chatMessageEntityKey)) {
                    mChatMessagesKeyMap.get(chatSessionEntityKey).remove(chatMessageEntityKey);

                    if (updateCache) {
                        List<ChatMessageDTO> messages = new ArrayList<>(mChatMessagesKeyMap.get(chatSessionEntityKey).values());
                        updateChatMessages(chatSessionEntityKey, messages);
                    }

                }

            }
        }
    }


    @Override
    public List<ChannelDTO> updateCustomerWidgetChannels(List<ChannelDTO> channels) {
        if (channels != null) {
            synchronized (mCustomerWidgetChannels) {
                mCustomerWidgetChannels.clear();
                for (ChannelDTO channelDTO : channels) {
                    updateCustomerWidgetChannelChatSessions(channelDTO, null);
                }
            }
        } else {
            synchronized (mCustomerWidgetChannels) {
                mCustomerWidgetChannels.clear();
            }
        }
        return getCustomerWidgetChannels();
    }

    @Override
    public ChannelDTO updateCustomerWidgetChannelChatSessions(ChannelDTO updatedChannelDTO, List<ChatSessionDTO> chatSessionDTOs) {
        synchronized (mCustomerWidgetChannels) {
            List<ChatSessionDTO> actualChatSessionDTOs = new ArrayList<>();

            if (chatSessionDTOs == null) {
                chatSessionDTOs = updatedChannelDTO.getChatSessionDTOs();
            }

            // A new channel is stored as given and, without sessions, returned as is.
            if (!mCustomerWidgetChannels.containsKey(updatedChannelDTO.getKey())) {
                // Channel does not exist
                mCustomerWidgetChannels.put(updatedChannelDTO.getKey(), updatedChannelDTO);
                if (chatSessionDTOs == null)
                    return updatedChannelDTO;
            } else {
                ChannelDTO internalChannelDTO = mCustomerWidgetChannels.get(updatedChannelDTO.getKey());

                internalChannelDTO.setChannelUuid(updatedChannelDTO.getChannelUuid());
                internalChannelDTO.setChannelName(updatedChannelDTO.getChannelName());
                // A cached channel updated without sessions has its session list set to null.
                if (chatSessionDTOs == null) {
                    internalChannelDTO.setChatSessionDTOs(null);
                    return internalChannelDTO;
                }

                // From here the cached channel receives the merged sessions.
                updatedChannelDTO = internalChannelDTO;

            }

            for (ChatSessionDTO chatSessionDTO : chatSessionDTOs) {
                // updateChatSession also adds sessions not yet cached, so channel sessions show up
                // in getChatSessions as well.
                actualChatSessionDTOs.add(updateChatSession(new RequestConfig(RequestParam.CONTACT), chatSessionDTO));
            }

            updatedChannelDTO.setChatSessionDTOs(actualChatSessionDTOs);
            return updatedChannelDTO;
        }
    }

    @Override
    public List<ChannelDTO> getCustomerWidgetChannels() {
        // Snapshot of the channels, or a new empty list.
        synchronized (mCustomerWidgetChannels) {
            if (mCustomerWidgetChannels != null && mCustomerWidgetChannels.size() > 0) {
                return new LinkedList<>(mCustomerWidgetChannels.values());
            } else {
                return new LinkedList<>();
            }
        }
    }

    @Override
    public ChannelDTO getCustomerWidgetChannel(ChannelEntityKey channelEntityKey) {
        // Returns the cached channel for the key, or null.
        if (mCustomerWidgetChannels != null) {
            synchronized (mCustomerWidgetChannels) {
                return mCustomerWidgetChannels.get(channelEntityKey);
            }
        }
        return null;
    }

    @Override
    public void updateChatComments(ChatMessageEntityKey messageKey, List<ChatCommentDTO> chatCommentDTOs) {
        synchronized (mChatComments) {
            mChatComments.put(messageKey, chatCommentDTOs);
        }
    }
    @Override
    public void updatePostComments(ChatSessionEntityKey chatSessionEntityKey, ChatMessageEntityKey chatMessageEntityKey, List<ChatCommentDTO> chatCommentDTOs){

        List<ChatMessageDTO> chatMessageDTOs = getChatMessages(chatSessionEntityKey,false);


        if(chatCommentDTOs != null && chatMessageDTOs != null) {
            for (ChatMessageDTO chatMessageDTO : chatMessageDTOs) {
                if (chatMessageDTO.getKey().equals(chatMessageEntityKey)) {
                    // Messages that are not ChatPostDTO are left untouched; a post's comment count
                    // becomes the list size.
                    if (chatMessageDTO instanceof ChatPostDTO) {
                        ((ChatPostDTO) chatMessageDTO).setChatComments(chatCommentDTOs);
                        ((ChatPostDTO) chatMessageDTO).setCommentCount(chatCommentDTOs.size());
                    }
                }
            }
        }

    }

    @Override
    public List<ChatCommentDTO> getChatComments(ChatMessageEntityKey messageKey) {

        synchronized (mChatComments) {
            // Returns the stored list itself, not a copy.
            if (mChatComments.containsKey(messageKey)) {
                return mChatComments.get(messageKey);
            } else {
                return null;   // No comments for message.
            }
        }

    }


    @Override
    public synchronized  void updateChatMessages(ChatSessionEntityKey chatSessionEntityKey, List<ChatMessageDTO> chatMessageDTOs) {
        if (chatSessionEntityKey == null || chatMessageDTOs == null) return;
        Map<ChatMessageEntityKey, ChatMessageDTO> storedChatMessages = mChatMessagesKeyMap.get(chatSessionEntityKey);
        if (storedChatMessages == null) {
            storedChatMessages = new HashMap<>();
            for (ChatMessageDTO messages : chatMessageDTOs) {
                storedChatMessages.put(messages.getKey(), messages);
            }
            mChatMessagesKeyMap.put(chatSessionEntityKey, storedChatMessages);
        } else {
            for (ChatMessageDTO messages : chatMessageDTOs) {
                storedChatMessages.put(messages.getKey(), messages);
            }
            mChatMessagesKeyMap.put(chatSessionEntityKey, storedChatMessages);
        }
        List<ChatMessageDTO> messages = new ArrayList<>();
        messages.addAll(storedChatMessages.values());
        // Sorting with CHAT_MESSAGES decides which messages fall within the 100 written below.
        Collections.sort(messages, SortMode.CHAT_MESSAGES.getComparator());
        // Only the latest 100 messages are written to disk
        if(messages.size() > 100){
            // Example: 130 sorted messages give indexFrom 30 and indexTo 130, so the last 100 in
            // sort order are written while memory keeps all 130.
            int indexFrom = messages.size()-100;
            int indexTo = messages.size();
            List<ChatMessageDTO> chatMessageDTOList = messages.subList(indexFrom, indexTo);
            // subList is only a view, so it is copied into a standalone list before being written.
            messages = new ArrayList<>(chatMessageDTOList);
        }
        // The file is named by the raw session key inside the cache directory.
        File cacheFile = new File(mCacheDir, chatSessionEntityKey.getKey());
        try {
            FileUtils.writeObjectToFile(cacheFile, messages);

        } catch (IOException e) {
            // A failed write is only logged; the in-memory map is already updated.
            LOG.error("Error writing chatmessages to cached", e);
        }
    }


    @Override
    public synchronized List<ChatMessageDTO> getChatMessages(ChatSessionEntityKey chatSessionEntityKey, boolean reloadFromCache) {
        Map<ChatMessageEntityKey, ChatMessageDTO> messages = mChatMessagesKeyMap.get(chatSessionEntityKey);
        if (messages == null || reloadFromCache) {
            File cacheFile = new File(mCacheDir, chatSessionEntityKey.getKey());
            if (cacheFile.exists()) {
                try {
                    Object cachedObject = FileUtils.readObjectFromFile(cacheFile);
                    if (cachedObject instanceof List) {
                        List<ChatMessageDTO> list =  (List) cachedObject;

                        Map<ChatMessageEntityKey, ChatMessageDTO> result = new HashMap<>();
                        for(ChatMessageDTO dto : list ){
                            // The map is rebuilt from the file's list, keyed by message key.
                            result.put(dto.getKey(), dto);
                        }
                        mChatMessagesKeyMap.put(chatSessionEntityKey, result);
                        // Returns the list read from the file, in its stored order.
                        return (List<ChatMessageDTO>) list;
                    }

                } catch (IOException e) {
                    LOG.error("Received IOException while trying to read cached chatsessions", e);

                } catch (ClassNotFoundException cnf) {
                    LOG.error("Received ClassNotFoundException while trying to read cached chatsessions", cnf);

                } catch (Exception e) {
                    LOG.error("Received Exception while loading cached chatmessages", e);

                    // Only unexpected exceptions, such as a ClassCastException while iterating the
                    // list, delete the file; IO and class-loading errors leave it for a later
                    // attempt.
                    cacheFile.delete();

                }
            }

            // Reached for a missing file, a non-List content or a read failure; an existing
            // in-memory map is left as it was.
            return null;
        } else {
            // Memory hit: a new, unsorted list in HashMap order holding the cached message
            // objects.
            List<ChatMessageDTO> chatMessages = new ArrayList<>();
            chatMessages.addAll(messages.values());
            return chatMessages;
        }

    }


}
