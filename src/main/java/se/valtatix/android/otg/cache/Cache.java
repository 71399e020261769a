/*
 * Declares a cache over the API's DTOs, grouped by kind: session, customer, extensions, chat,
 * profiles, licenses, calendars, calls, contacts, voicemail, conferences, queues, refers,
 * favorites, purchases, channels and Open Graph previews. Most kinds have a restore method, a
 * getter and an update method that takes new data and returns DTOs, and many updates also take a
 * RequestConfig. Single items are looked up by typed entity keys, by NumberDTO or by a String id.
 * Some methods act on the whole cache rather than on one kind.
 */
package se.valtatix.android.otg.cache;

import java.util.Collection;
import java.util.List;

import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ChatCommentDTO;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ClientDTO;
import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.CustomerDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.FavoriteDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.OpenGraphDTO;
import se.valtatix.api.internal.dto.PbxLicenseProductDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.PurchasableDTO;
import se.valtatix.api.internal.dto.PurchaseDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;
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
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.ReferEntityKey;
import se.valtatix.api.internal.entity.VoicemailEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * Only method signatures are declared here, so what a getter returns before any update or restore
 * depends on the implementation.
 */
public interface Cache {
    //-------------------------------client----------------------
    /**
     * Returns the client that was set via {@link #updateClient(ClientDTO client)}.
     */
    ClientDTO getClient();

    /**
     * This updates the cached client
     */
     ClientDTO updateClient(ClientDTO clientDTO);


    //---------------------------------update/get session---------------------------//

    SessionDTO restoreSession();
    SessionDTO getSession();
    /**
     * Unlike the getter, the update takes the RequestConfig of the request alongside the new
     * session and returns a SessionDTO.
     */
    SessionDTO updateSession(RequestConfig config, SessionDTO session);
    boolean saveSession();
    //----------------------------update/ get customer------------------------------//
    CustomerDTO restoreCustomer();
    CustomerDTO getCustomer();
    CustomerDTO updateCustomer(RequestConfig config, CustomerDTO customer);
    boolean saveCustomer();

    //------------------------get/update our extension------------------------- //
    ExtensionDTO getExtension(ContactEntityKey key);
    /**
     * These getExtension overloads are chosen at compile time by the static type of the key, not
     * by the runtime key object.
     */
    ExtensionDTO getExtension(ExtensionEntityKey key);
    ExtensionDTO getExtension(ChatUserEntityKey key);
    /**
     * @param extensionOrSmspacNumbers One extension, variable number of smspacs or none at all
     * @return The extension with updated extension and/or smspac
     */
    ExtensionDTO getExtension(NumberDTO...extensionOrSmspacNumbers);

    List<ExtensionDTO> restoreExtensions();
    List<ExtensionDTO> getExtensions();
    /**
     * Accepts any Collection but returns a List, so callers get an ordered result whatever
     * collection they pass in.
     */
    List<ExtensionDTO> updateExtensions(RequestConfig config, Collection<ExtensionDTO> extensions);
    ExtensionDTO updateExtension(RequestConfig config, ExtensionDTO extension);

    //----------------------get / update chat sessions------------------------ //
    List<ChatSessionDTO> restoreChatSessions();
    List<ChatSessionDTO> getChatSessions();
    List<ChatSessionDTO> getChatSessionsWithoutAgentChatSessions();
    ChatSessionDTO getChatSession(ChatSessionEntityKey chatSessionEntityKey);
    List<ChatSessionDTO> updateChatSessions(RequestConfig config, Collection<ChatSessionDTO> chatSessions);
    ChatSessionDTO updateChatSession(RequestConfig config, ChatSessionDTO chatSession);
    /**
     * Chat sessions have a save method here, whereas the public chat sessions below declare none.
     */
    boolean saveChatSessions();

    //---------------------------- Update / get chat messages----------------------- //
    void updateChatMessages(ChatSessionEntityKey chatSessionEntityKey, List<ChatMessageDTO> chatMessages);
    void updateChatComments(ChatMessageEntityKey chatMessageEntityKey, List<ChatCommentDTO> chatComments);
    /**
     * Takes both the session key and the message key, whereas updateChatComments identifies the
     * target by the message key alone.
     */
    void updatePostComments(ChatSessionEntityKey chatSessionEntityKey, ChatMessageEntityKey chatMessageEntityKey, List<ChatCommentDTO> chatComments);
    List<ChatCommentDTO> getChatComments(ChatMessageEntityKey chatMessageEntityKey);
    List<ChatMessageDTO> getChatMessages(ChatSessionEntityKey chatSessionEntityKey, boolean includePosts);



    //--------------------------- Update/ get public chat sessions ---------------//
    List<ChatSessionDTO> restorePublicChatSessions();
    List<ChatSessionDTO> getPublicChatSessions();
    ChatSessionDTO getPublicChatSession(ChatSessionEntityKey chatSessionEntityKey);
    List<ChatSessionDTO> updatePublicChatSessions(RequestConfig requestConfig, Collection<ChatSessionDTO> chatSessionDTOS);
    ChatSessionDTO updatePublicChatSession(RequestConfig requestConfig, ChatSessionDTO chatSessions);

    //----------------- get/set active profile--------------------------- //
    void setActiveProfile(EntityKey<?> entityKey, ProfileDTO profileDTO);


    //---------------------get/set licenses------------------------------------//
    PbxLicenseProductDTO updatePBXLicense(PbxLicenseProductDTO product);
    //check for null
    PbxLicenseProductDTO getPBXlicense();
    PbxLicenseProductDTO restorePBXLicenseProduct();

    //-------------- get / update central calendars
    void updateCalendarDTO(QueueEntityKey queueEntityKey, CalendarDTO calendarDTO);
    CalendarDTO getCalendar(QueueEntityKey queueentityKey);


    /*************************************/
    /*********** Logged Calls ************/
    /*************************************/
    List<LoggedCallDTO> getLoggedCalls(EntityKey entityKey);
    /**
     * Uses a raw EntityKey and puts RequestConfig last, unlike the other update methods, which
     * take it first.
     */
    List<LoggedCallDTO> updateLoggedCalls(EntityKey entityKey, Collection<LoggedCallDTO> loggedCalls, RequestConfig config);

    /**
     * Returns void, unlike the other restore methods, so callers fetch the restored calls
     * afterwards through getLoggedCalls.
     */
    void restoreLoggedCalls();




    //contacts

    ContactDTO getContact(ContactEntityKey contactEntityKey);

    /**
     * Looks a contact up by number as an alternative to the ContactEntityKey overload above.
     */
    ContactDTO getContact(NumberDTO number);

    List<ContactDTO> getContacts();

    List<ContactDTO> updateContacts(Collection<ContactDTO> contactDTOs);

    /**
     * The boolean is passed straight through to the implementation together with the contact.
     */
    ContactDTO updateContact(ContactDTO contactDTO, boolean resetSearchChache);

    /**
     * Returns void, so a caller gets no signal here about whether a contact was removed.
     */
    void deleteContact(ContactEntityKey contactEntityKey);

    List<ContactDTO> restoreContacts();


    //Voicemails
    List<VoicemailDTO> getVoicemails();

    VoicemailDTO getVoicemail(VoicemailEntityKey voicemailEntityKey);

    List<VoicemailDTO> updateVoicemails(RequestConfig config,
                                        Collection<VoicemailDTO> voicemails);

    VoicemailDTO updateVoicemail(RequestConfig config, VoicemailDTO voicemail);

    List<VoicemailDTO> restoreVoicemails();


    //Voice messages

    List<VoiceMessageDTO> getVoiceMessages();

    /**
     * A call with no arguments binds to the parameterless getVoiceMessages above, not to this
     * varargs form with an empty array.
     */
    List<VoiceMessageDTO> getVoiceMessages(NumberDTO... callerNumbers);

    List<VoiceMessageDTO> getVoiceMessages(VoicemailEntityKey voicemailEntityKey);

    /**
     * Sound bytes are addressed by a String id, apart from the SoundDTO list kept through
     * updateSoundDTOs.
     */
    byte[] getVoiceMessageSound(String soundID);

    List<SoundDTO> getSoundDTOs();
    void updateVoiceMessageSound(String soundID, byte[] soundBytes);
    List<SoundDTO> updateSoundDTOs(List<SoundDTO> soundDTOs);


    // conferences
    List<ConferenceDTO> getConferences();

    ConferenceDTO getConference(ConferenceEntityKey conferenceEntityKey);

    List<ConferenceDTO> updateConferences(RequestConfig config,
                                          Collection<ConferenceDTO> conferenceDTOs);

    List<ConferenceDTO> restoreConferences();

    ConferenceDTO updateConference(RequestConfig config, ConferenceDTO conference);



    //Queues
    List<QueueDTO> getQueues();

    List<QueueDTO> updateQueues(RequestConfig config, Collection<QueueDTO> queueDTOs);

    QueueDTO getQueue(QueueEntityKey entityKey);

    QueueDTO updateQueue(RequestConfig config, QueueDTO queueDTO);

    List<QueueDTO> restoreQueues();


    //Refers
    List<ReferDTO> getRefers();

    List<ReferDTO> updateRefers(RequestConfig config,
                                Collection<ReferDTO> referDTOs);

    ReferDTO getRefer(ReferEntityKey referEntityKey);

    ReferDTO updateRefer(RequestConfig config, ReferDTO referDTO);

    List<ReferDTO> restoreRefers();

    //favorites

    List<FavoriteDTO> getFavorites();

    List<FavoriteDTO> updateFavorites(RequestConfig config,
                                      Collection<FavoriteDTO> favoriteDTOs);
    /**
     * Returns a boxed Boolean, so unboxing it into a boolean throws NullPointerException if an
     * implementation returns null.
     */
    Boolean removeFavorite(FavoriteDTO favoriteDTO);

    FavoriteDTO updateFavorite(FavoriteDTO favorite);

    /**
     * Raw EntityKey here and in getFavoriteObjectsKeys means callers get no compile-time check of
     * which entity kind the key points to.
     */
    FavoriteDTO getFavoriteFromEntityKey(EntityKey entityKey);

    List<EntityKey> getFavoriteObjectsKeys();



    //customer purchases

    List<PurchaseDTO> getPurchasedProducts();

    List<PurchasableDTO> getPurchasableProducts();

    /**
     * Purchase updates take a List and no RequestConfig, unlike the Collection-based updates
     * elsewhere.
     */
    List<PurchaseDTO> updatePurchasedProducts(List<PurchaseDTO> purchaseDTOs);

    List<PurchasableDTO> updatePurchasableProducts(List<PurchasableDTO> purchasableDTOs);

    /**
     * Resets the memory cache to empty list etc.
     */
    void resetMemoryCache();
    /**
     * Remove only memory cache, no disk deletion is made.
     * @param parentId to find in memory cache to delete child from
     * @param childId to be removed from in memory cache
     * @param deleteFromServer defines if the backend should be updated
     */
    void removeChatMessage(ChatSessionEntityKey parentId, ChatMessageEntityKey childId, boolean deleteFromServer);


    // customer widget channels
    List<ChannelDTO> getCustomerWidgetChannels();

    List<ChannelDTO> updateCustomerWidgetChannels(List<ChannelDTO> channels);

    ChannelDTO getCustomerWidgetChannel(ChannelEntityKey key);

    /**
     * Pairs a channel with its chat sessions and returns a ChannelDTO, so callers should continue
     * with the returned object.
     */
    ChannelDTO updateCustomerWidgetChannelChatSessions(ChannelDTO channel,List<ChatSessionDTO> chatSessions);


    /**
     * Updates any previous data and saving it to disk
     */
    void saveCache();

    /**
     * Deletes any saved cache
     */
    boolean clearCache();

    /**
     * restores any saved cache
     */
    boolean restoreCache();

    /**
     * Returns void, unlike the boolean-returning restoreCache above, so a failed restore is not
     * reported to the caller here.
     */
    void restoreOpenGraph();

    /**
     * Open Graph previews are looked up by URL string, which is the only key this accessor
     * accepts.
     */
    OpenGraphDTO getOpenGraphDTO(String url);

    void updateOpenGraphDTOs(List<OpenGraphDTO> openGraphDTOS);
}
