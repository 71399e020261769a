/*
 * Wraps a RESTEasy JAX-RS client with a URLConnection engine. It turns the server's resource
 * interfaces into proxies and offers one method per remote operation. setUpClient must run first.
 * It builds the shared client and registers basic authentication, JSON and stream providers, and
 * two filters that carry a JSESSIONID cookie between requests and save it in multi-process shared
 * preferences. Most methods then get a new proxy from getResource against the base URL given to
 * the constructor, log an operation name at debug level and pass their arguments on, so the
 * server's answer or any proxy exception reaches the caller unchanged. A few methods guard against
 * null keys, choose a resource by the concrete EntityKey subtype, or download a recording over a
 * plain URLConnection.
 */
package se.valtatix.android.otg.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseFilter;

import org.jboss.resteasy.client.jaxrs.BasicAuthentication;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;
import org.jboss.resteasy.client.jaxrs.engines.URLConnectionEngine;
import org.jboss.resteasy.plugins.providers.ByteArrayProvider;
import org.jboss.resteasy.plugins.providers.FormUrlEncodedProvider;
import org.jboss.resteasy.plugins.providers.InputStreamProvider;
import org.jboss.resteasy.plugins.providers.JaxrsFormProvider;
import org.jboss.resteasy.plugins.providers.ServerFormUrlEncodedProvider;
import org.jboss.resteasy.plugins.providers.StreamingOutputProvider;
import org.jboss.resteasy.plugins.providers.StringTextStar;
import org.jboss.resteasy.plugins.providers.jackson.ResteasyJackson2Provider;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.shared.utils.Utils;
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
import se.valtatix.api.internal.dto.OpenHoursDTO;
import se.valtatix.api.internal.dto.PbxLicenseProductDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.PurchasableDTO;
import se.valtatix.api.internal.dto.PurchaseDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;
import se.valtatix.api.internal.dto.QueueStatisticsSummaryDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.dto.SessionDTO;
import se.valtatix.api.internal.dto.SoundDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;
import se.valtatix.api.internal.entity.AccountClientEntityKey;
import se.valtatix.api.internal.entity.ActiveCallEntityKey;
import se.valtatix.api.internal.entity.CalendarEventEntityKey;
import se.valtatix.api.internal.entity.ChannelEntityKey;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.entity.ConferenceEntityKey;
import se.valtatix.api.internal.entity.ContactEntityKey;
import se.valtatix.api.internal.entity.EntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.PurchaseEntityKey;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.QueueMemberEntityKey;
import se.valtatix.api.internal.entity.ReferEntityKey;
import se.valtatix.api.internal.entity.SoundEntityKey;
import se.valtatix.api.internal.entity.VoicemailEntityKey;
import se.valtatix.api.internal.resource.AttachmentResource;
import se.valtatix.api.internal.resource.ChannelsResource;
import se.valtatix.api.internal.resource.ChatsResource;
import se.valtatix.api.internal.resource.ClientsResource;
import se.valtatix.api.internal.resource.ConferencesResource;
import se.valtatix.api.internal.resource.ConsumablesResource;
import se.valtatix.api.internal.resource.ContactsResource;
import se.valtatix.api.internal.resource.CustomersResource;
import se.valtatix.api.internal.resource.ExtensionsResource;
import se.valtatix.api.internal.resource.FavoritesResource;
import se.valtatix.api.internal.resource.FlowResource;
import se.valtatix.api.internal.resource.InvitationsResource;
import se.valtatix.api.internal.resource.OpenGraphResource;
import se.valtatix.api.internal.resource.PasswordResetResource;
import se.valtatix.api.internal.resource.PurchaseResource;
import se.valtatix.api.internal.resource.QueuesResource;
import se.valtatix.api.internal.resource.RefersResource;
import se.valtatix.api.internal.resource.RetailersResource;
import se.valtatix.api.internal.resource.SessionResource;
import se.valtatix.api.internal.resource.SoundsResource;
import se.valtatix.api.internal.resource.VoicemailsResource;
import se.valtatix.api.internal.util.EntityFilter;
import se.valtatix.api.internal.util.RequestConfig;
import se.valtatix.api.internal.util.RetailerImageType;
import se.valtatix.api.signup.resource.SignupResource;

/**
 * Each instance holds one client and one session id. The filters set up in setUpClient capture
 * this instance's mSessionId, so separate instances keep separate in-memory session ids even
 * though they write the same preferences key.
 */
public class APIModel {

    private static final Logger LOG = LoggerFactory.getLogger(APIModel.class);
    /**
     * Null until setUpClient runs; afterwards it holds the username with newline characters
     * removed on the devices Utils singles out.
     */
    private String mUsername;
    /**
     * Null until setUpClient builds it. getResource dereferences it, so calling any proxy-based
     * method before setUpClient throws NullPointerException. A second setUpClient call replaces it
     * with a new client that has its own providers and filters.
     */
    private Client mClient = null;

    /**
     * The current session id, shared by the request and response filters, which run on whatever
     * threads issue requests. The atomic reference makes each read and write visible across those
     * threads. Null means no session is known yet.
     */
    private final AtomicReference<String> mSessionId = new AtomicReference<>();

    /**
     * 1000 * 60 * 2 gives 120000 ms, i.e. two minutes. The long literal on the first factor keeps
     * the product in long arithmetic.
     */
    private final long USER_INTERACTION_TIMEOUT_MS = 1000l * 60 * 2;
    /**
     * -1 marks that no activity time has been recorded.
     */
    private long lastUserActivity = -1;
    private final String mApiUrl;

    /**
     * Package-private, so instances are created within this package. apiUrl is the base URL for
     * every proxy except the signup one.
     */
    APIModel(String apiUrl) {

        mApiUrl = apiUrl;
    }

    /**
     * Returns null before setUpClient has run.
     */
    public String getUsername() {
        return mUsername;
    }

    /**
     * Must run before any remote method. It reloads the last saved session id so a session can
     * outlive the process, adds the credentials to every request, and wires the session-cookie
     * filters. Calling it again builds a fresh client and reloads the session id from preferences.
     */
    public void setUpClient(Context context, String username, String password) {
        // Points the calling thread's context class loader at the loader of this class, so
        // libraries that look up classes and providers through the context loader find the app's
        // classes. Only the current thread is affected.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        if (Utils.isSonySmartPhone()) {
            // strip off line breaks on Sony smartphones.
            mUsername = username.replaceAll("\n", "");
        } else {
            mUsername = username;
        }
        // Restores the id the response filter saved under the key tvx-session. When nothing was
        // saved this is null, and requests carry no cookie until a response sets one.
        String sessionId = Utils.getMultiProcessSharedPreferences(context).getString("tvx-session", null);
        mSessionId.set(sessionId);
        // A fresh ResteasyProviderFactory is passed to the builder instead of the shared default
        // instance. URLConnectionEngine sends each request through java.net.HttpURLConnection.
        mClient = new ResteasyClientBuilder().providerFactory(new ResteasyProviderFactory()).httpEngine(new URLConnectionEngine()).build();
        // Adds an Authorization header with these credentials to every request made through this
        // client, including requests that also carry the session cookie.
        mClient.register(new BasicAuthentication(username, password));
        // Jackson reads and writes the JSON bodies of the DTOs; JacksonConfigurator is registered
        // with it.
        mClient.register(ResteasyJackson2Provider.class);
        mClient.register(JacksonConfigurator.class);
        // These providers handle byte arrays, text, form data, streaming output and InputStream
        // bodies. The methods below that send or return byte[] or InputStream depend on them, such
        // as audio, images, sounds and attachments.
        mClient.register((new ByteArrayProvider()));
        mClient.register((new StringTextStar()));
        mClient.register((new FormUrlEncodedProvider()));
        mClient.register((new JaxrsFormProvider()));
        mClient.register((new ServerFormUrlEncodedProvider(true)));
        mClient.register((new StreamingOutputProvider()));
        mClient.register((new InputStreamProvider()));
        // Runs before each request. All three headers are added only when a session id is known,
        // so a request made before any session exists carries basic authentication alone.
        // Accept-Language gets the default locale's country code, for example SE for a sv_SE
        // locale. addAll appends the cookie to any Cookie values already present rather than
        // replacing them.
        mClient.register((ClientRequestFilter) requestContext -> {
            String sessionId1 = mSessionId.get();
            if (sessionId1 != null) {
                requestContext.getHeaders().addAll("Cookie", "JSESSIONID=" + sessionId1);
                requestContext.getHeaders().add("Accept-Language", Locale.getDefault().getCountry());
                requestContext.getHeaders().add("X-TVXClientType", ClientDTO.ClientType.ANDROID_BETA.toString());
            }
        });

        // Runs after each response. When the server sets a JSESSIONID cookie that differs from the
        // stored one, the new id replaces it and is saved to multi-process preferences, where
        // other processes and later setUpClient calls find it. Example: stored abc and response
        // cookie xyz give one update and one write. A response that repeats abc, or carries no
        // cookie, changes nothing, which avoids a preferences write on every request.
        mClient.register((ClientResponseFilter) (requestContext, responseContext) -> {
            if (responseContext != null && responseContext.getCookies() != null && responseContext.getCookies().containsKey("JSESSIONID")) {
                String newSessionId = responseContext.getCookies().get("JSESSIONID").getValue();
                String oldSessionId = mSessionId.get();
                if (newSessionId != null && (oldSessionId == null || !oldSessionId.equals(newSessionId))) {
                    mSessionId.set(newSessionId);
                    // apply() writes to disk asynchronously, so the filter does not block the
                    // response on the write. mSessionId is already updated before this point, so
                    // the next request uses the new id at once.
                    SharedPreferences multiProcessSharedPreferences = Utils.getMultiProcessSharedPreferences(context);
                    SharedPreferences.Editor edit = multiProcessSharedPreferences.edit();
                    edit.putString("tvx-session", newSessionId);
                    edit.apply();
                }
            }
        });
    }


    /**
     * Logs at debug level before the request is made, not after it. Every proxy-based method
     * except fetchCustomerWidgetChannelSessions calls it with an operation label.
     */
    private void logApiRequestDone(String apiEndpoint){
        LOG.debug("attempt request for api endpoint: " + apiEndpoint);
    }

    /**
     * Builds a new client proxy for the resource interface against path on each call; no proxy is
     * cached. Every proxy comes from the one client built in setUpClient and so shares its filters
     * and credentials.
     */
    private <T> T getResource(String path, Class<T> resource) throws InactivityException {
        return ((ResteasyWebTarget) mClient.target(path)).proxy(resource);

    }

    public void setUserActivity(long timestamp) {
    }

    /**
     * This list fetch, like the refer, queue, extension and favorite list fetches below, passes
     * EntityFilter.MOBILE along with the caller's RequestConfig.
     */
    List<ReferDTO> fetchRefers(RequestConfig requestConfig) throws InactivityException {
        RefersResource referResource = getResource(mApiUrl, RefersResource.class);
        logApiRequestDone("referResource.getRefers");
        return referResource.getRefers(requestConfig, EntityFilter.MOBILE);
    }

    List<ReferDTO> fetchSimpleRefers(RequestConfig requestConfig) throws InactivityException {
        RefersResource referResource = getResource(mApiUrl, RefersResource.class);
        logApiRequestDone("referResource.getSimpleRefers");
        return referResource.getSimpleRefers(requestConfig, EntityFilter.MOBILE);
    }

    ReferDTO fetchRefer(RequestConfig requestConfig, ReferEntityKey key) throws InactivityException {
        RefersResource referResource = getResource(mApiUrl, RefersResource.class);
        logApiRequestDone("refersResource.getRefer");
        return referResource.getRefer(key, requestConfig);
    }

    /**
     * requestConfig is only logged here and not sent. Because its toString is called, a null
     * config throws NullPointerException before any request.
     */
    CalendarDTO fetchCalendar(RequestConfig requestConfig, QueueEntityKey key) throws InactivityException {
        QueuesResource queueResource = getResource(mApiUrl, QueuesResource.class);
        LOG.debug("FETCH - " + requestConfig.toString());
        logApiRequestDone("queuesResource.getCalendar");
        return queueResource.getCalendar(key);
    }

    /**
     * Sends the whole weekday map in one request and returns the map from the server's response,
     * not the argument.
     */
    Map<CalendarDTO.WeekDay, OpenHoursDTO> updateOpeningHours(QueueEntityKey key, Map<CalendarDTO.WeekDay, OpenHoursDTO> openingHours) throws InactivityException {
        QueuesResource queueResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.setOpeningHours");
        return queueResource.setOpeningHours(key, openingHours);
    }

    CalendarEventDTO addEvent(QueueEntityKey key, CalendarEventDTO event) throws InactivityException {
        QueuesResource queueResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.addEvent");
        return queueResource.addEvent(key, event);
    }

    CalendarEventDTO setEvent(QueueEntityKey queueKey, CalendarEventEntityKey eventKey, CalendarEventDTO updatedEvent) throws InactivityException {
        QueuesResource queueResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.setEvent");
        return queueResource.setEvent(queueKey, eventKey, updatedEvent);
    }

    CalendarEventDTO deleteEvent(QueueEntityKey queueEntityKey, CalendarEventEntityKey eventKey) throws InactivityException {
        QueuesResource queueResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.deleteEvent");
        return queueResource.deleteEvent(queueEntityKey, eventKey);
    }

    List<QueueDTO> fetchQueues(RequestConfig requestConfig) throws InactivityException {
        QueuesResource queueResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.getQueues");
        return queueResource.getQueues(requestConfig, EntityFilter.MOBILE);
    }

    List<QueueDTO> fetchSimpleQueues(RequestConfig requestConfig) throws InactivityException {
        QueuesResource queueResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.getSimpleQueues");
        return queueResource.getSimpleQueues(requestConfig, EntityFilter.MOBILE);
    }

    QueueDTO fetchQueue(RequestConfig requestConfig, QueueEntityKey key) throws InactivityException {
        QueuesResource queueResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.getQueue");
        return queueResource.getQueue(key, requestConfig);
    }

    QueueStatisticsSummaryDTO fetchQueueStatiSummary(QueueEntityKey key,List<Integer> queueIds) throws InactivityException {
        QueuesResource queueResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.getQueueStatSummary");
        return queueResource.getQueueStatSummary(key, queueIds);
    }

    List<ExtensionDTO> fetchExtensions(RequestConfig requestConfig) throws InactivityException {
        ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
        logApiRequestDone("extensionsResource.getExtensions");
        return extensionResource.getExtensions(requestConfig, EntityFilter.MOBILE);
    }

    /**
     * Goes through CustomExtensionsResource rather than ExtensionsResource. The date range is sent
     * as the caller's strings, with no parsing or checking here.
     */
    List<LoggedCallDTO> fetchLoggedCalls(RequestConfig requestConfig, ExtensionEntityKey key, String fromDate, String toDate) throws InactivityException {
        CustomExtensionsResource customResource = getResource(mApiUrl, CustomExtensionsResource.class);
        logApiRequestDone("customExtensionsResource.getLoggedCalls");
        return customResource.getLoggedCalls(key, requestConfig, fromDate, toDate);
    }

    /**
     * urlString is passed to CustomQueuesResource as given. The log label names queuesResource,
     * but the call goes to the custom interface.
     */
    List<LoggedCallDTO> fetchLoggedCallsQueues(QueueEntityKey key, String urlString ) throws InactivityException {
        CustomQueuesResource customQueuesResource = getResource(mApiUrl, CustomQueuesResource.class);
        logApiRequestDone("queuesResource.getLoggedCalls");
        return customQueuesResource.getLoggedCalls(key, urlString);
    }

    /**
     * A null key returns null without a request. Otherwise errors from the proxy, such as
     * ProcessingException, go to the caller.
     */
    ExtensionDTO fetchExtension(RequestConfig requestConfig, ExtensionEntityKey key) throws InactivityException, ProcessingException {
        if (key != null) {
            ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
            logApiRequestDone("extensionsResource.getExtension");
            return extensionResource.getExtension(key, requestConfig);
        }

        return null;
    }

    /**
     * Chooses the resource by the key's runtime type: ExtensionsResource for an extension key,
     * VoicemailsResource for a voicemail key. Any other EntityKey subtype, or null, makes no
     * request and returns silently.
     */
    void removeVoiceMessage(EntityKey key, String messageId) throws InactivityException {
        if (key instanceof ExtensionEntityKey) {
            ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);

            logApiRequestDone("extensionsResource.removeVoiceMessage");
            extensionResource.removeVoiceMessage((ExtensionEntityKey) key, messageId);
        } else if (key instanceof VoicemailEntityKey) {
            VoicemailsResource voicemailsResource = getResource(mApiUrl, VoicemailsResource.class);
            logApiRequestDone("voicemailsResource.removeVoiceMessage");
            voicemailsResource.removeVoiceMessage((VoicemailEntityKey) key, messageId);
        }
    }

    /**
     * Only an ExtensionEntityKey sends a request; any other key, including a VoicemailEntityKey,
     * is ignored.
     */
    void removeAllVoiceMessagesForExtension(EntityKey key) throws InactivityException {
        if (key instanceof ExtensionEntityKey) {
            ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
            logApiRequestDone("extensionsResource.removeAllVoiceMessages");
            extensionResource.removeAllVoiceMessages((ExtensionEntityKey) key);
        }
    }

    /**
     * Returns null without a request when either argument is null, so a null result can mean the
     * call was skipped or that the server answered with nothing.
     */
    MobileSubscriptionDTO mobileSubscriptionUpdate(final ExtensionEntityKey key, final MobileSubscriptionDTO mobileSubscription) throws InactivityException {
        MobileSubscriptionDTO ms = null;
        if (key != null && mobileSubscription != null) {
            ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
            logApiRequestDone("extensionsResource.mobileSubscriptionUpdate");
            ms = extensionResource.mobileSubscriptionUpdate(key, mobileSubscription);
        }
        return ms;
    }

    /**
     * Like any request, this one lets the response filter store a new JSESSIONID. Calling it
     * therefore also sets up the session id for later requests.
     */
    SessionDTO fetchSession(RequestConfig requestConfig) throws InactivityException {
        SessionResource sessionResource = getResource(mApiUrl, SessionResource.class);
        logApiRequestDone("sessionResource.getLoggedInSession");
        return sessionResource.getLoggedInSession(requestConfig);
    }

    /**
     * The session id in mSessionId and in preferences is not cleared here. Only a JSESSIONID from
     * a later response replaces it.
     */
    void logoutSession() throws InactivityException {
        SessionResource sessionResource = getResource(mApiUrl, SessionResource.class);
        logApiRequestDone("sessionResource.logout");
        sessionResource.logout();
    }

    /**
     * ProcessingException from the proxy, for example on a connection failure, is declared and
     * left to the caller.
     */
    List<ContactDTO> fetchContacts() throws InactivityException, ProcessingException {
        ContactsResource contactsResource = getResource(mApiUrl, ContactsResource.class);
        logApiRequestDone("contactsResource.listContacts");
        return contactsResource.listContacts();
    }

    ContactDTO fetchFullContact(ContactEntityKey contactEntityKey) throws InactivityException {
        ContactsResource contactsResource = getResource(mApiUrl, ContactsResource.class);
        logApiRequestDone("contactsResource.getContactUsingEntityKey");
        return contactsResource.getContactUsingEntityKey(contactEntityKey);
    }

    /**
     * The whole audio message comes back as one byte array read through the registered byte-array
     * provider.
     */
    byte[] fetchVoiceMessagesSound(ExtensionEntityKey key, String id) throws InactivityException {
        ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
        logApiRequestDone("extensionsResource.getVoiceMessageAudio");
        return extensionResource.getVoiceMessageAudio(key, id);
    }

    /**
     * Downloads a recording outside the RESTEasy client, so neither the filters nor basic
     * authentication apply. The only credential is a JSESSIONID cookie built from the sessionId
     * argument, not from mSessionId.
     */
    byte[] fetchRecordedCallFromUrl(URL url, String sessionId) {
        logApiRequestDone("fetchRecordedCallFromUrl");
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            // 4096-byte buffer. The body is copied chunk by chunk into the growing output stream,
            // so the whole recording ends up in memory.
            byte[] b = new byte[4096];
            int n;
            URLConnection uc = url.openConnection();
            String cookie = "JSESSIONID=" + sessionId;
            uc.setRequestProperty("Cookie", cookie);
            InputStream inputStream = uc.getInputStream();
            // read returns -1 at end of stream, which ends the loop. Example: a 10000-byte body
            // arrives as 4096, 4096 and 1808 bytes, then -1.
            while ((n = inputStream.read(b)) > 0) {
                bo.write(b, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bo.toByteArray();
    }

    VoicemailDTO fetchVoiceMail(RequestConfig requestConfig, VoicemailEntityKey voicemailEntityKey) throws InactivityException {
        VoicemailsResource voicemailsResource = getResource(mApiUrl, VoicemailsResource.class);
        logApiRequestDone("voicemailsResource.getVoicemail");
        return voicemailsResource.getVoicemail(voicemailEntityKey, requestConfig);
    }

    byte[] fetchSharedVoiceMessagesSound(VoicemailEntityKey key, String id) throws InactivityException {
        VoicemailsResource voicemailsResource = getResource(mApiUrl, VoicemailsResource.class);
        logApiRequestDone("voicemailsResource.getVoiceMessageAudio");
        return voicemailsResource.getVoiceMessageAudio(key, id);
    }

    /**
     * Returns null without a request when the key or its inner key value is null.
     */
    byte[] fetchAvatarImage(ContactEntityKey key) throws InactivityException {
        byte[] retVal = null;
        if (key != null && key.getKey() != null) {
            ContactsResource contactsResource = getResource(mApiUrl, ContactsResource.class);
            logApiRequestDone("contactsResource.getAvatarData");
            retVal = contactsResource.getAvatarData(key);
        }
        return retVal;
    }

    byte[] fetchCloudPartnerImage(RetailerImageType type) throws InactivityException {
        RetailersResource retailersResource = getResource(mApiUrl, RetailersResource.class);
        logApiRequestDone("retailersResource.getImageData");
        return retailersResource.getImageData(type);
    }

    /**
     * A null clientType returns null without a request. The new ClientDTO has null as its first
     * argument, where updateClient passes the existing client key, and null as its fifth.
     */
    ClientDTO registerClient(ExtensionEntityKey key, ClientDTO.ClientType clientType, String appName, String deviceId, String deviceToken) throws InactivityException {
        ClientDTO retVal = null;
        if (clientType != null) {
            ClientsResource clientsResource = getResource(mApiUrl, ClientsResource.class);
            logApiRequestDone("clientsResource.register");
            retVal = clientsResource.register(key, new ClientDTO(null, deviceId, appName, clientType, null, deviceToken));
        }
        return retVal;
    }

    /**
     * Does nothing unless key, clientId and clientType are all non-null. Unlike registerClient it
     * returns no result, so a skipped update cannot be detected.
     */
    void updateClient(ExtensionEntityKey key, ClientDTO.ClientType clientType, String appName, String deviceId, AccountClientEntityKey clientId, String deviceToken) throws InactivityException {
        if (key != null && clientId != null && clientType != null) {
            ClientsResource clientsResource = getResource(mApiUrl, ClientsResource.class);
            ClientDTO client = new ClientDTO(clientId, deviceId, appName, clientType, null, deviceToken);
            logApiRequestDone("clientsResource.update");
            clientsResource.update(key, client);
        }
    }

    /**
     * No null checks here; both keys go to the server as given.
     */
    void unregisterClient(ExtensionEntityKey key, AccountClientEntityKey clientEntityKey) throws InactivityException {
        ClientsResource clientsResource = getResource(mApiUrl, ClientsResource.class);
        logApiRequestDone("clientsResource.unregister");
        clientsResource.unregister(key, clientEntityKey);
    }

    List<ConferenceDTO> fetchConferences(RequestConfig requestConfig) throws InactivityException {
        ConferencesResource conferencesResource = getResource(mApiUrl, ConferencesResource.class);
        logApiRequestDone("conferencesResource.getConferences");
        return conferencesResource.getConferences(requestConfig);
    }

    List<VoicemailDTO> fetchVoicemails(RequestConfig requestConfig) throws InactivityException {
        VoicemailsResource voicemailsResource = getResource(mApiUrl, VoicemailsResource.class);
        logApiRequestDone("voicemailsResource.getVoicemails");
        return voicemailsResource.getVoicemails(requestConfig);
    }

    /**
     * Takes no separate key argument. The whole ExtensionDTO is sent, and the copy returned by the
     * server is passed back.
     */
    ExtensionDTO updateLocation(ExtensionDTO extension) throws InactivityException {
        ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
        logApiRequestDone("extensionsResource.updateExtension");
        return extensionResource.updateExtension(extension);
    }

    MobileExtensionDTO updateMobileExtension(ExtensionEntityKey key, MobileExtensionDTO mobileExtension) throws InactivityException {
        ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
        logApiRequestDone("extensionsResource.updateMobileExtension");

        return extensionResource.updateMobileExtension(key, mobileExtension);
    }

    /**
     * Sends activeCallDTO under the extension key and returns the DTO from the response.
     * updateActiveCall below also addresses the call by its ActiveCallEntityKey.
     */
    ActiveCallDTO makeActiveCall(ExtensionEntityKey key, ActiveCallDTO activeCallDTO) throws InactivityException {
        ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
        logApiRequestDone("extensionsResource.createActiveCall");
        return extensionResource.createActiveCall(key, activeCallDTO);
    }


    ActiveCallDTO updateActiveCall(ExtensionEntityKey key, ActiveCallEntityKey activeCallEntityKey, ActiveCallDTO activeCallDTO) throws InactivityException {
        ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
        logApiRequestDone("extensionsResource.updateActiveCall");
        return extensionResource.updateActiveCall(key, activeCallEntityKey, activeCallDTO);
    }

    List<ChatSessionDTO> fetchPublicChatSessions() throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.getPublicSessions");
        return chatsResource.getPublicSessions();
    }

    /**
     * Same guard as fetchAvatarImage: returns null without a request when the session key or its
     * inner value is null.
     */
    byte[] fetchRoomImage(ChatSessionEntityKey key) throws InactivityException {
        byte[] retVal = null;
        if (key != null && key.getKey() != null) {
            ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
            logApiRequestDone("chatResource.getRoomImage");
            retVal = chatsResource.getRoomImage(key);
        }
        return retVal;
    }

    /**
     * Uploads imageData unchanged. Returns null without a request when the key guard fails.
     */
    ChatSessionDTO uploadRoomImage(ChatSessionEntityKey key, byte[] imageData) throws InactivityException {
        ChatSessionDTO retVal = null;
        if (key != null && key.getKey() != null) {
            ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
            logApiRequestDone("chatResource.setRoomImage");
            retVal = chatsResource.setRoomImage(key, imageData);
        }
        return retVal;
    }

    /**
     * Does nothing when the key or its inner value is null.
     */
    void removeRoomImage(ChatSessionEntityKey key) throws InactivityException {
        if (key != null && key.getKey() != null) {
            ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
            logApiRequestDone("chatResource.deleteRoomImage");
            chatsResource.deleteRoomImage(key);
        }
    }

    List<ChatSessionDTO> fetchChatSessions(RequestConfig requestConfig) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.getSessions");
        return chatsResource.getSessions(requestConfig);
    }

    ChatSessionDTO fetchChatSession(RequestConfig requestConfig, ChatSessionEntityKey key) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.getSession");
        return chatsResource.getSession(key, requestConfig);
    }

    /**
     * messageKey is passed to getMessages along with the session key. The next method sends the
     * same arguments to getMessageHistory; which messages each returns relative to that key is up
     * to the resource.
     */
    List<ChatMessageDTO> fetchChatMessages(RequestConfig requestConfig, ChatSessionEntityKey key, ChatMessageEntityKey messageKey) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.getMessages");
        return chatsResource.getMessages(key, messageKey, requestConfig);
    }

    List<ChatMessageDTO> fetchChatMessageHistory(RequestConfig requestConfig, ChatSessionEntityKey key, ChatMessageEntityKey messageKey) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.getMessageHistory");
        return chatsResource.getMessageHistory(key, messageKey, requestConfig);
    }

    ChatMessageDTO writeChatMessage(ChatSessionEntityKey key, AccountClientEntityKey clientKey, ChatMessageDTO chatMessage) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.createMessage");
        return chatsResource.createMessage(key, clientKey, chatMessage);
    }

    ChatPostDTO writeChatPost(ChatSessionEntityKey key, AccountClientEntityKey clientKey, ChatPostDTO chatMessage) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.createPost");
        return chatsResource.createPost(key, clientKey, chatMessage);
    }

    ChatSessionDTO createChatSession(ChatSessionDTO session) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.createSession");
        return chatsResource.createSession(session);
    }

    ChatUserDTO createChatInvite(ChatSessionEntityKey key, boolean isAdmin, ChatUserDTO user) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.invite");
        return chatsResource.invite(key, isAdmin, user);
    }

    /**
     * Invites the whole list in one request instead of calling createChatInvite once per user.
     */
    List<ChatUserDTO> createChatInvites(ChatSessionEntityKey key, List<ChatUserDTO> users) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatsResource.inviteChatMemberList");
        return chatsResource.inviteChatMemberList(key, users);
    }

    ChatUserEntityKey addChatsessionAdmin(ChatSessionEntityKey key, ChatUserDTO user) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatsResource.addAdmin");
        return chatsResource.addAdmin(key, user);
    }

    ChatUserEntityKey removeChatsessionAdmin(ChatSessionEntityKey key, ChatUserEntityKey user) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatsResource.removeAdmin");
        return chatsResource.removeAdmin(key, user);
    }

    void deleteChatRoom(ChatSessionEntityKey key) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.deleteChatRoom");
        chatsResource.deleteChatRoom(key);
    }

    void chatUninvite(ChatSessionEntityKey key, ChatUserEntityKey chatUserEntityKey) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.uninvite");
        chatsResource.uninvite(key, chatUserEntityKey);
    }

    void updateChatRoom(ChatSessionDTO chatSessionDTO) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.updateChatRoom");
        chatsResource.updateChatRoom(chatSessionDTO);
    }

    /**
     * Sends the users list for the post and returns the list from the response.
     */
    List<ChatUserDTO> likePost(ChatSessionEntityKey key, ChatMessageEntityKey chatMessageEntityKey, List<ChatUserDTO> users) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.likePost");
        return chatsResource.likePost(key, chatMessageEntityKey, users);
    }

    /**
     * Removes one user's like from the post and returns the user list from the response.
     */
    List<ChatUserDTO> deleteLike(ChatSessionEntityKey key, ChatMessageEntityKey chatMessageEntityKey, ChatUserEntityKey userEntityKey) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.deleteLike");
        return chatsResource.deleteLike(key, chatMessageEntityKey, userEntityKey);
    }

    void updateMessage(ChatSessionEntityKey key, ChatMessageDTO messageDTO) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.updateMessage");
        chatsResource.updateMessage(key, messageDTO);
    }

    void muteChat(ChatSessionEntityKey key, ChatMutedDTO chatMuted) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.muteChat");
        chatsResource.muteChat(key, chatMuted);
    }

    void unmuteChat(ChatSessionEntityKey key) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatResource.unmuteChat");
        chatsResource.unmuteChat(key);
    }

    void createPresenceNotification(ExtensionEntityKey key, ExtensionEntityKey presenceNotification) throws InactivityException {
        ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
        logApiRequestDone("extensionsResource.createPresenceNotification");
        extensionResource.createPresenceNotification(key, presenceNotification);
    }

    void deletePresenceNotification(ExtensionEntityKey key, ExtensionEntityKey presenceNotification) throws InactivityException {
        ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
        logApiRequestDone("extensionsResource.deletePresenceNotification");
        extensionResource.deletePresenceNotification(key, presenceNotification);
    }

    /**
     * Private helper for hasPresenceNotificationForExtension. It always asks for
     * RequestConfig.ABBREVIATED, because only the keys of the returned extensions are read.
     */
    private List<ExtensionDTO> listPresenceNotifications(ExtensionEntityKey key) throws InactivityException {
        ExtensionsResource extensionResource = getResource(mApiUrl, ExtensionsResource.class);
        logApiRequestDone("extensionsResource.getPresenceNotifications");
        return extensionResource.getPresenceNotifications(key, RequestConfig.ABBREVIATED);
    }

    /**
     * Makes one request for the list held under key and scans it in order for an extension whose
     * key equals extensionEntityKey. Example: a list with keys A and B, searched for B, gives true
     * after two comparisons. A null list or a null extensionEntityKey gives false, but the request
     * is still made when only extensionEntityKey is null.
     */
    boolean hasPresenceNotificationForExtension(ExtensionEntityKey key, ExtensionEntityKey extensionEntityKey) throws InactivityException {
        boolean found = false;
        List<ExtensionDTO> extensionDTOList = listPresenceNotifications(key);

        if (extensionDTOList != null && extensionEntityKey != null) {
            for (ExtensionDTO extensionDTO : extensionDTOList) {
                // Relies on the key's equals method, so a returned DTO with a null key would throw
                // NullPointerException here.
                if (extensionDTO.getKey().equals(extensionEntityKey)) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Returns null without a request when either argument is null.
     */
    ConferenceDTO getConferenceFromKey(RequestConfig requestConfig, ConferenceEntityKey key) throws InactivityException {
        if (requestConfig != null && key != null) {
            ConferencesResource conferencesResource = getResource(mApiUrl, ConferencesResource.class);
            logApiRequestDone("conferenceResource.getConference");
            return conferencesResource.getConference(key, requestConfig);
        }
        return null;
    }

    /**
     * The stream becomes the request body through the registered stream provider. This method does
     * not close it.
     */
    AttachmentDTO addAttachment(String fileName, InputStream inputStream) throws InactivityException {
        AttachmentResource attachmentResource = getResource(mApiUrl, AttachmentResource.class);
        logApiRequestDone("attachmentResource.uploadAttachment");
        return attachmentResource.uploadAttachment(fileName, inputStream);
    }

    /**
     * Only the attachment's UUID is sent, so a null attachment throws NullPointerException before
     * any request. The returned stream is the response body, handed to the caller.
     */
    InputStream fetchAttachment(ChatSessionEntityKey key, AttachmentDTO attachment) throws InactivityException {
        ChatsResource chatsResources = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatsResource.fetchAttachment");
        return chatsResources.fetchAttachment(key, attachment.getUuid());
    }


    ContactDTO updateContactAvatar(ContactEntityKey key, byte[] imagedata) throws InactivityException {
        ContactsResource contactsResource = getResource(mApiUrl, ContactsResource.class);
        logApiRequestDone("contactsResource.updateAvatarWithData");
        return contactsResource.updateAvatarWithData(key, imagedata);
    }

    /**
     * Removes the avatar through deleteAvatar and returns the contact as the server sends it back.
     */
    ContactDTO updateContactAvatarNone(ContactEntityKey key) throws InactivityException {
        ContactsResource contactsResource = getResource(mApiUrl, ContactsResource.class);
        logApiRequestDone("contactsResource.deleteAvatar");
        return contactsResource.deleteAvatar(key);
    }

    /**
     * Takes the conference key from the DTO, so a null DTO throws NullPointerException before the
     * request. The server's response is not returned.
     */
    void updateConference(ConferenceDTO updatedConference) throws InactivityException {
        ConferencesResource conferencesResource = getResource(mApiUrl, ConferencesResource.class);
        logApiRequestDone("conferenceResource.updateConference");
        conferencesResource.updateConference(updatedConference.getKey(), updatedConference);
    }

    ContactDTO updateContact(ContactDTO contact) throws InactivityException {
        ContactsResource contactsResource = getResource(mApiUrl, ContactsResource.class);
        logApiRequestDone("contactsResource.updateContact");
        return contactsResource.updateContact(contact);
    }

    void deleteContact(ContactEntityKey contactEntityKey) throws InactivityException {
        ContactsResource contactsResource = getResource(mApiUrl, ContactsResource.class);
        logApiRequestDone("contactsResource.deleteContactUsingEntityKey");
        contactsResource.deleteContactUsingEntityKey(contactEntityKey);
    }

    ContactDTO createContact(ContactDTO contact) throws InactivityException {
        ContactsResource contactsResource = getResource(mApiUrl, ContactsResource.class);
        logApiRequestDone("contactsResource.createContact");
        return contactsResource.createContact(contact);
    }

    /**
     * Takes the profile key from the DTO itself, so a null profile throws NullPointerException
     * before any request.
     */
    ProfileDTO updateQueueProfile(QueueEntityKey key, ProfileDTO profile) throws InactivityException {
        QueuesResource queuesResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.updateQueueProfile");
        return queuesResource.updateQueueProfile(key, profile.getKey(), profile);
    }

    CustomerDTO fetchCustomer() throws InactivityException {
        CustomersResource customersResource = getResource(mApiUrl, CustomersResource.class);
        logApiRequestDone("customersResource.getLoggedInCustomer");
        return customersResource.getLoggedInCustomer();
    }

    QueueDTO updateQueue(QueueDTO queueDTO) throws InactivityException {
        QueuesResource queuesResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.updateQueue");
        return queuesResource.updateQueue(queueDTO);
    }

    QueueMemberDTO updateQueueMember(QueueEntityKey key, QueueMemberEntityKey queueMember, QueueMemberDTO queueMemberDTO) throws InactivityException {
        QueuesResource queuesResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.updateQueueMember");
        return queuesResource.updateQueueMember(key, queueMember, queueMemberDTO);
    }

    List<QueueMemberDTO> addQueueMember(QueueEntityKey key, QueueMemberDTO queueMemberDTO) throws InactivityException {
        QueuesResource queuesResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.addQueueMember");
        return queuesResource.addQueueMember(key, queueMemberDTO);
    }

    List<QueueMemberDTO> removeQueueMember(QueueEntityKey key, QueueMemberEntityKey queueMember) throws InactivityException {
        QueuesResource queuesResource = getResource(mApiUrl, QueuesResource.class);
        logApiRequestDone("queuesResource.removeQueueMember");
        return queuesResource.removeQueueMember(key, queueMember);
    }

    List<ContactDTO> lookupContactsUsingNumber(String number) throws InactivityException {
        ContactsResource contactsResource = getResource(mApiUrl, ContactsResource.class);
        logApiRequestDone("contactsResource.lookupContactsUsingNumber");
        return contactsResource.lookupContactsUsingNumber(number);
    }

    /**
     * Both flags are passed on unchanged; the resource decides how they combine.
     */
    List<SoundDTO> fetchSounds(boolean includeShared, boolean onlyShared) throws InactivityException {
        SoundsResource soundsResource = getResource(mApiUrl, SoundsResource.class);
        logApiRequestDone("soundsResource.getSounds");
        return soundsResource.getSounds(includeShared, onlyShared);
    }

    SoundDTO createSound(SoundDTO soundDTO) throws InactivityException {
        SoundsResource soundsResource = getResource(mApiUrl, SoundsResource.class);
        logApiRequestDone("soundsResource.createSound");
        return soundsResource.createSound(soundDTO);
    }

    SoundDTO updateSound(SoundEntityKey key, SoundDTO soundDTO) throws InactivityException {
        SoundsResource soundsResource = getResource(mApiUrl, SoundsResource.class);
        logApiRequestDone("soundsResource.updateSound");
        return soundsResource.updateSound(key, soundDTO);
    }

    /**
     * The stream is sent as the upload body and is not closed here.
     */
    SoundDTO uploadSound(SoundEntityKey key, InputStream fileInputStream) throws InactivityException {
        SoundsResource soundsResource = getResource(mApiUrl, SoundsResource.class);
        logApiRequestDone("soundsResource.uploadSound");
        return soundsResource.uploadSound(key, fileInputStream);
    }

    void deleteSound(SoundEntityKey key) throws InactivityException {
        SoundsResource soundsResource = getResource(mApiUrl, SoundsResource.class);
        logApiRequestDone("soundsResource.deleteSound");
        soundsResource.deleteSound(key);
    }

    InvitationDTO addInvite(InvitationDTO invitation) throws InactivityException {
        InvitationsResource invitationsResource = getResource(mApiUrl, InvitationsResource.class);
        logApiRequestDone("invitationsResource.addInvite");
        return invitationsResource.addInvite(invitation);
    }

    /**
     * Sends ClientType.ANDROID, while the request filter labels requests ANDROID_BETA once a
     * session exists. The result is the server's boolean answer.
     */
    boolean sendPasswordResetToken(String email) throws InactivityException {
        PasswordResetResource passwordResource = getResource(mApiUrl, PasswordResetResource.class);
        logApiRequestDone("passwordResource.requestPasswordResetToken");
        return passwordResource.requestPasswordResetToken(email, ClientDTO.ClientType.ANDROID);
    }

    void resetPassword(String token, String newPassword) throws InactivityException {
        PasswordResetResource passwordResource = getResource(mApiUrl, PasswordResetResource.class);
        logApiRequestDone("passwordResource.resetPassword");
        passwordResource.resetPassword(token, newPassword);
    }

    /**
     * Builds its proxy against a fixed signup base URL instead of mApiUrl, but through the same
     * client. The session cookie, extra headers and basic authentication still apply.
     */
    void signupVerify(String code, String phone) throws InactivityException {
        SignupResource signupResource = getResource("https://signup.example/api/signup", SignupResource.class);
        logApiRequestDone("signupResource.verify");
        signupResource.verify(code, phone);
    }


    PbxLicenseProductDTO fetchPBXLicense() throws InactivityException {
        FlowResource flowResource = getResource(mApiUrl, FlowResource.class);
        logApiRequestDone("flowResource.getCurrentPbxLicense");
        return flowResource.getCurrentPbxLicense();
    }

    AvailableLicenseTypeDTO fetchAvailableLicensetypes() throws InactivityException {
        CustomersResource customersResource = getResource(mApiUrl, CustomersResource.class);
        logApiRequestDone("customersResource.getAvailableLicenseTypes");
        return customersResource.getAvailableLicenseTypes();
    }

    MobileSubscriptionDTO fetchMobileSubscription(ExtensionEntityKey key, RequestConfig requestConfig) throws InactivityException {
        ExtensionsResource extensionsResource = getResource(mApiUrl, ExtensionsResource.class);
        logApiRequestDone("extensionsResource.getMobileSubscription");
        return extensionsResource.getMobileSubscription(key, requestConfig);
    }

    ConsumableVoipUsageDTO fetchUsedVoIPUsage() throws InactivityException {
        ConsumablesResource consumablesResource = getResource(mApiUrl, ConsumablesResource.class);
        logApiRequestDone("consumablesResource.getCustomerVoipUsage");
        return consumablesResource.getCustomerVoipUsage();
    }

    List<PurchasableDTO> fetchPurchasableProducts() throws InactivityException {
        PurchaseResource purchaseResource = getResource(mApiUrl, PurchaseResource.class);
        logApiRequestDone("purchaseResource.getPurchasables");
        return purchaseResource.getPurchasables();
    }

    List<PurchaseDTO> fetchPurchasedProducts() throws InactivityException {
        PurchaseResource purchaseResource = getResource(mApiUrl, PurchaseResource.class);
        logApiRequestDone("purchaseResource.getCompletedPurchases");
        return purchaseResource.getCompletedPurchases();
    }

    PurchaseDTO performPurchase(PurchaseDTO purchaseDTO) throws InactivityException {
        PurchaseResource purchaseResource = getResource(mApiUrl, PurchaseResource.class);
        logApiRequestDone("purchaseResource.performPurchase");
        return purchaseResource.performPurchase(purchaseDTO);
    }

    void cancelPEP(PurchaseEntityKey key) throws InactivityException {
        PurchaseResource purchaseResource = getResource(mApiUrl, PurchaseResource.class);
        logApiRequestDone("purchaseResource.cancelPurchase");
        purchaseResource.cancelPurchase(key);
    }

    /**
     * Sends the whole URL list in one request. The result list comes from the server, not from the
     * input.
     */
    List<OpenGraphDTO> fetchOpenGraphData(List<String> urls) throws InactivityException {
        OpenGraphResource grphResource = getResource(mApiUrl, OpenGraphResource.class);
        logApiRequestDone("openGraphResource.getOpenGraphData");
        return grphResource.getOpenGraphData(urls);
    }

    List<ChatCommentDTO> fetchChatComments(ChatSessionEntityKey key, ChatMessageEntityKey chatMessageKey) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        logApiRequestDone("chatsResource.getChatComments");
        return chatsResource.getChatComments(key, chatMessageKey);
    }

    /**
     * Wraps the comment text in a new ChatCommentDTO with only the message set, then sends it
     * under the chat and post keys.
     */
    ChatCommentDTO sendChatComment(ChatSessionEntityKey chatkey, ChatMessageEntityKey postkey, String comment) throws InactivityException {
        ChatsResource chatsResource = getResource(mApiUrl, ChatsResource.class);
        ChatCommentDTO chatComment = new ChatCommentDTO();
        chatComment.setMessage(comment);
        logApiRequestDone("chatsResource.createChatComment");
        return chatsResource.createChatComment(chatkey, postkey, chatComment);
    }

    List<ChannelDTO> fetchCustomerWidgetChannels(RequestConfig requestConfig) throws InactivityException {
        ChannelsResource channelsResource = getResource(mApiUrl, ChannelsResource.class);
        logApiRequestDone("channelsResource.getChannels");
        return channelsResource.getChannels(requestConfig);
    }

    /**
     * The only proxy-based method that skips logApiRequestDone, so its requests leave no debug log
     * line.
     */
    List<ChatSessionDTO> fetchCustomerWidgetChannelSessions(ChannelEntityKey key) throws InactivityException {
        ChannelsResource channelSessionsResource = getResource(mApiUrl, ChannelsResource.class);
        return channelSessionsResource.getChannelSessions(key);
    }

    /**
     * Checks the key's runtime type in the order extension, queue, refer, using instanceof. A null
     * key or any other subtype returns null without a request.
     */
    ProfileDTO setActiveProfile(EntityKey key, ProfileDTO profile) throws InactivityException {
        if (key instanceof ExtensionEntityKey) {
            ExtensionsResource extensionsResource = getResource(mApiUrl, ExtensionsResource.class);
            logApiRequestDone("extensionsResource.setActiveProfile");
            return extensionsResource.setActiveProfile((ExtensionEntityKey) key, profile);
        }

        if (key instanceof QueueEntityKey) {
            QueuesResource queuesResource = getResource(mApiUrl, QueuesResource.class);
            logApiRequestDone("queuesResource.setActiveProfile");
            return queuesResource.setActiveProfile((QueueEntityKey) key, profile);
        }

        if (key instanceof ReferEntityKey) {
            RefersResource refersResource = getResource(mApiUrl, RefersResource.class);
            logApiRequestDone("refersResource.setActiveProfile");
            return refersResource.setActiveProfile((ReferEntityKey) key, profile);
        }

        return null;
    }

    List<FavoriteDTO> fetchFavorites(RequestConfig requestConfig) throws InactivityException {
        FavoritesResource favoritesResource = getResource(mApiUrl, FavoritesResource.class);
        logApiRequestDone("favoritesResource.getFavorites");
        return favoritesResource.getFavorites(requestConfig, EntityFilter.MOBILE);
    }

    /**
     * Wraps an ExtensionDTO or a ContactDTO in a FavoriteDTO of the matching type. Any other class
     * throws IllegalArgumentException before a request. A null entity throws NullPointerException
     * already at the debug log, because getClass is called first.
     */
    FavoriteDTO createFavorite(Object entity) throws InactivityException, IllegalArgumentException {
        FavoriteDTO favorite = new FavoriteDTO();

        LOG.debug("### createFavorite " + entity.getClass().getSimpleName());
        if (entity instanceof ExtensionDTO) {
            favorite.setType(FavoriteDTO.FavoriteDTOType.extension);
            favorite.setExtension((ExtensionDTO) entity);

        } else if (entity instanceof ContactDTO) {
            favorite.setType(FavoriteDTO.FavoriteDTOType.contact);
            favorite.setContact((ContactDTO) entity);
        } else {
            throw new IllegalArgumentException("Invalid favorite type");
        }

        FavoritesResource favoritesResource = getResource(mApiUrl, FavoritesResource.class);
        logApiRequestDone("favoritesResource.createFavorite");
        return favoritesResource.createFavorite(favorite);
    }

    /**
     * A favorite without a key throws IllegalArgumentException before any request; only the key is
     * sent for deletion.
     */
    void deleteFavorite(FavoriteDTO entity) throws InactivityException, IllegalArgumentException {
        if (entity.getKey() == null) {
            throw new IllegalArgumentException("Favorite missing key");
        }
        FavoritesResource favoritesResource = getResource(mApiUrl, FavoritesResource.class);
        logApiRequestDone("favoritesResource.deleteFavorite");
        favoritesResource.deleteFavorite(entity.getKey());
    }
}
