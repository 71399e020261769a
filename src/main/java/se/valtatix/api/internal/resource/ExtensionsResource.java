/*
 * Declares the JAX-RS endpoints under /extensions, which a runtime binds to an implementing class,
 * so callers reach each operation only through its HTTP method and path template. Almost every
 * path starts with an extension key segment that the runtime converts into an ExtensionEntityKey
 * before the call. The operations group into mobile subscription, presence notification, notices,
 * password, number verification, usage, voice message, active call, logged call, profile and
 * calendar endpoints. Responses are JSON from the interface-level Produces unless a method
 * overrides it, as the audio and chart methods do.
 */
package se.valtatix.api.internal.resource;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.ActiveCallDTO;
import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.CalendarEventDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.LocalDateTimeDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.MobileExtensionDTO;
import se.valtatix.api.internal.dto.MobileStatisticsDTO;
import se.valtatix.api.internal.dto.MobileSubscriptionDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.NumberStatusDTO;
import se.valtatix.api.internal.dto.OpenHoursDTO;
import se.valtatix.api.internal.dto.ParkChannelDTO;
import se.valtatix.api.internal.dto.PasswordChangeDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.PushtypeDTO;
import se.valtatix.api.internal.dto.UsageDTO;
import se.valtatix.api.internal.dto.VoiceMessageDTO;
import se.valtatix.api.internal.entity.ActiveCallEntityKey;
import se.valtatix.api.internal.entity.CalendarEventEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.ScheduledSimCardEntityKey;
import se.valtatix.api.internal.entity.SimCardEntityKey;
import se.valtatix.api.internal.util.EntityFilter;
import se.valtatix.api.internal.util.RequestConfig;
import se.valtatix.api.internal.util.SubscriptionAction;

/**
 * Extension resource interface.
 */
@Path("/extensions")
@Produces("application/json;charset=utf-8")
public interface ExtensionsResource
{

	/**
	 * @return a list of extensions; the requesting extension/user's own
	 *         extension will be on top
	 */
	@GET
	List<ExtensionDTO> getExtensions(@QueryParam("include") @DefaultValue("") RequestConfig include, @QueryParam("filter") @DefaultValue("none") EntityFilter filter);

	/**
	 * @param entityKey 'current' or specific entity key.
	 * @return - 200 for ok, 404 if entityKey is not found or not valid.
	 */
	@GET
	@Path("/{entityKey}")
	ExtensionDTO getExtension(@PathParam("entityKey") ExtensionEntityKey entityKey, @QueryParam("include") @DefaultValue("") RequestConfig include);

	/**
	 * Will update the entity if a key is set, if no key is set it will add the
	 * entity to the current user's organisation.
	 * 
	 * @param extension
	 *            - the extension to update or add
	 * 
	 * @return - 200 for ok, 404 if the DTO object is not found or not valid,
	 *         403 if user is not allowed to update that entity
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	ExtensionDTO updateExtension(ExtensionDTO extension);

	
	/**
	 * The extension comes from the path and the new settings from the JSON body, and the updated
	 * MobileExtensionDTO is returned; the GET below shares this template, and the runtime picks
	 * between them by HTTP method.
	 */
	@PUT
	@Path("/{extensionEntityKey}/mobileExtension")
	@Consumes("application/json;charset=utf-8")
	MobileExtensionDTO updateMobileExtension(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, MobileExtensionDTO mobileExtension);
	
	
	/**
	 * Read counterpart of the PUT above on the same path, taking only the path key and no body.
	 */
	@GET
	@Path("/{extensionEntityKey}/mobileExtension")
	MobileExtensionDTO getMobileExtension(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey);

	

	
	/**
	 * When the include query parameter is absent, the runtime converts the empty default string
	 * into a RequestConfig rather than passing null, so implementations can always read it.
	 */
	@GET
	@Path("/{entityKey}/mobile")
	public MobileSubscriptionDTO getMobileSubscription(@PathParam("entityKey") ExtensionEntityKey entityKey, @QueryParam("include") @DefaultValue("") RequestConfig include);
	
	
	
	

	/**
	 * Shares the mobile path with the GET above apart from the trailing slash, and is told apart
	 * by HTTP method; the subscription arrives as JSON and a MobileSubscriptionDTO comes back.
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/{entityKey}/mobile/")
	public MobileSubscriptionDTO mobileSubscriptionUpdate(@PathParam("entityKey") ExtensionEntityKey entityKey, MobileSubscriptionDTO mobileSubscription);
	
	/**
	 * Takes no body: both keys come from the path and the action comes from the query string;
	 * action has no default value, so it is null when the client omits it.
	 */
	@POST
	@Deprecated
	@Path("/{entityKey}/mobile/simcards/{simCardEntityKey}")
	void mobileUpdate(@PathParam("entityKey") ExtensionEntityKey entityKey, @PathParam("simCardEntityKey") SimCardEntityKey simCardEntityKey, @QueryParam("action") SubscriptionAction action);
	
	
	/**
	 * The literal mobilestatus segment makes this template more specific than the bare mobile
	 * path, so both can coexist under the same extension key.
	 */
	@GET
	@Path("/{entityKey}/mobile/mobilestatus")
	public NumberStatusDTO getMobileStatus(@PathParam("entityKey") ExtensionEntityKey entityKey);

	

	/**
	 * Read-only; the extension key is the only input.
	 */
	@GET
	@Path("/{entityKey}/mobile/statistics")
	public MobileStatisticsDTO getMobileStatistics(@PathParam("entityKey") ExtensionEntityKey entityKey);

	
	
	/**
	 * Both keys come from the path, so the DELETE carries no body; unlike most deletes here it
	 * returns the MobileSubscriptionDTO instead of void.
	 */
	@DELETE
	@Path("/{extensionEntityKey}/scheduledSimcard/{scheduledSimCardEntityKey}")
	public MobileSubscriptionDTO removeScheduledSimcardActivation(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, @PathParam("scheduledSimCardEntityKey") ScheduledSimCardEntityKey scheduledSimCardEntityKey);

	
	/**
	 * Takes no body: the two extensions are identified only by their path keys, and a void method
	 * gives an empty 204 response.
	 */
	@POST
	@Path("/{extensionKey}/presencenotification/{targetExtensionKey}")
	void createPresenceNotification(@PathParam("extensionKey") ExtensionEntityKey extensionKey,@PathParam("targetExtensionKey") ExtensionEntityKey targetExtensionKey);
	
	/**
	 * Same template as the POST above, so only the HTTP method selects between creating and
	 * removing the notification for the two path keys.
	 */
	@DELETE
	@Path("/{extensionKey}/presencenotification/{targetExtensionKey}")
	void deletePresenceNotification(@PathParam("extensionKey") ExtensionEntityKey extensionKey,@PathParam("targetExtensionKey") ExtensionEntityKey targetExtensionKey);
	
	/**
	 * Lists extensions for the given key as full ExtensionDTOs, shaped by the include parameter,
	 * which defaults to the empty string.
	 */
	@GET
	@Path("/{extensionKey}/presencenotification/")
	List<ExtensionDTO> getPresenceNotifications(@PathParam("extensionKey") ExtensionEntityKey extensionKey, @QueryParam("include") @DefaultValue("") RequestConfig include);
	
	
	
	/******************************
	 * 
	 * Notifications /Alerts
	 * 
	 * 
	 ************************************/

	@GET
	@Path("/{extensionEntityKey}/notices")
	public List<PushtypeDTO> getNotificationScheme(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey);

	/**
	 * Declares MediaType.APPLICATION_JSON with no charset, unlike the other consuming methods
	 * here, which give utf-8 explicitly; being void, a success answers 204 with no body.
	 */
	@PUT
	@Path("/{extensionEntityKey}/notices")
	@Consumes(MediaType.APPLICATION_JSON)
	public void updateNotificationScheme(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, List<PushtypeDTO> notices);

	
	/******************************
	 * 
	 * Passwords
	 * 
	 * 
	 ************************************/
	@PUT
	@Consumes("application/json;charset=utf-8")
	@Path("/{extensionEntityKey}/passwordChange")
	public void changePassword(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, PasswordChangeDTO passWordChange);

	/******************************
	 * 
	 * Numbers and verification
	 * 
	 * 
	 ************************************/
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/{extensionEntityKey}/usage/verifiedMobileNumber")
	public void sendNumberVerification(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, NumberDTO number);

	/**
	 * Extends the sendNumberVerification path with a code segment and takes the same NumberDTO
	 * body, so a client sends the number in both requests and the code only here.
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/{extensionEntityKey}/usage/verifiedMobileNumber/{verificationCode}")
	public void verifyNumber(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, @PathParam("verificationCode") String verificationCode, NumberDTO number);

	/******************************
	 * 
	 * Usage
	 * 
	 * 
	 ************************************/

	
	
	@GET
	@Path("/{extensionEntityKey}/usage")
	@Consumes(MediaType.WILDCARD)
	public UsageDTO getUsage(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey);
	
	
	/**
	 * The period template accepts only month or year, so any other value matches no method and the
	 * runtime answers 404; width and height fall back to 600 and 400 when omitted, and a
	 * non-numeric value fails conversion, which JAX-RS also reports as 404. The response type is
	 * negotiated from the Accept header between PNG and JSON.
	 */
	@GET
	@Path("/{entityKey}/mobile/chart/{period: (month|year)}")
	@Produces({ "image/png", "application/json;charset=utf-8" })
	public byte[] getMobileUsageChart(@PathParam("entityKey") ExtensionEntityKey entityKey, @PathParam("period") String period, @QueryParam("width") @DefaultValue("600") Integer width, @QueryParam("height") @DefaultValue("400") Integer height);
	

	/******************************
	 * 
	 * Voicemessages
	 * 
	 * 
	 ************************************/
	@GET
	@Path("/{extensionEntityKey}/voiceMessages")
	List<VoiceMessageDTO> getVoiceMessages(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, @QueryParam("include") @DefaultValue("") RequestConfig include);

	/**
	 * Shares its template with getVoiceMessageAudio, and the runtime picks by HTTP method, DELETE
	 * here and GET there.
	 */
	@DELETE
	@Path("/{extensionEntityKey}/voiceMessages/{uniqueId}")
	void removeVoiceMessage(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, @PathParam("uniqueId") String uniqueId);

	/**
	 * Lacks the uniqueId segment, so it matches only the collection path and never a single
	 * message.
	 */
	@DELETE
	@Path("/{extensionEntityKey}/voiceMessages")
	void removeAllVoiceMessages(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey);

	/**
	 * @param uniqueId
	 *            - unique id of the voice message in the metadata or
	 *            'checkloop' if you want to force it to reload meta data and get
	 *            the first message in the list.
	 * @return grabs the next voice message of the system and loads it in the
	 *         response
	 */
	@GET
	@Path("/{extensionEntityKey}/voiceMessages/{uniqueId}")
	@Produces("audio/wav")
	public byte[] getVoiceMessageAudio(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, @PathParam("uniqueId") String uniqueId);

	/******************************
	 * 
	 * Calls
	 * 
	 * 
	 ************************************/

	/**
	 * 
	 * @return - 200 for ok, 404 if entityKey is not found or not valid, 412 of
	 *         perhaps something else was wrong
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/{extensionEntityKey}/activeCalls")
	ActiveCallDTO createActiveCall(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, ActiveCallDTO activeCall);

	/**
	 * 
	 * @return - 200 for ok, 404 if activeCallId is not found or not valid, 412
	 *         of perhaps something else was wrong
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/{extensionEntityKey}/activeCalls/{activeCallEntityKey}")
	ActiveCallDTO updateActiveCall(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, @PathParam("activeCallEntityKey") ActiveCallEntityKey activeCallEntityKey, ActiveCallDTO activeCall);

	/**
	 * Annotation order has no effect here; the ParkChannelDTO body is sent in and a ParkChannelDTO
	 * is returned for the call named by the active call key.
	 */
	@Consumes("application/json;charset=utf-8")
	@POST
	@Path("/{extensionEntityKey}/activeCalls/{activeCallEntityKey}/park")
	public ParkChannelDTO parkCall(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, @PathParam("activeCallEntityKey") ActiveCallEntityKey activeCallEntityKey, ParkChannelDTO parkChannel);

	/**
	 * Mirrors parkCall at the literal unpark segment with the same inputs and return type.
	 */
	@Consumes("application/json;charset=utf-8")
	@POST
	@Path("/{extensionEntityKey}/activeCalls/{activeCallEntityKey}/unpark")
	public ParkChannelDTO unParkCall(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, @PathParam("activeCallEntityKey") ActiveCallEntityKey activeCallEntityKey, ParkChannelDTO parkChannel);
		
	

	/**
	 * fromDate and toDate carry no default, so each is null when omitted; a value the runtime
	 * cannot convert to LocalDateTimeDTO fails the request with 404 rather than reaching the
	 * method.
	 */
	@GET
	@Path("/{extensionEntityKey}/loggedCalls")
	List<LoggedCallDTO> getLoggedCalls(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, @QueryParam("include") @DefaultValue("") RequestConfig include, @QueryParam("fromDate") LocalDateTimeDTO fromDate, @QueryParam("toDate") LocalDateTimeDTO toDate);

	
	
	/******************************
	 * 
	 * Profiles
	 * 
	 * 
	 ************************************/
	@PUT
	@Consumes("application/json;charset=utf-8")
	@Path("/{extensionKey}/profiles/active")
	public ProfileDTO setActiveProfile(@PathParam("extensionKey") ExtensionEntityKey extensionEntityKey, ProfileDTO profile);

	/******************************
	 * 
	 * Calendar functionality
	 * 
	 * 
	 ************************************/

	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/{extensionEntityKey}/calendar/events")
	CalendarEventDTO addEvent(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, CalendarEventDTO calendarEvent);

	/**
	 * Returns the deleted event as a CalendarEventDTO instead of void, so the client receives a
	 * body.
	 */
	@DELETE
	@Path("/{extensionEntityKey}/calendar/events/{calendarEventEntityKey}")
	CalendarEventDTO deleteEvent(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, @PathParam("calendarEventEntityKey") CalendarEventEntityKey calendarEventEntityKey);

	/**
	 * Takes only the extension key and returns the whole CalendarDTO.
	 */
	@GET
	@Path("/{extensionEntityKey}/calendar")
	CalendarDTO getCalendar(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey);

	/**
	 * @return the updated calendar event
	 */
	@PUT
	@Consumes("application/json;charset=utf-8")
	@Path("/{extensionEntityKey}/calendar/events/{calendarEventEntityKey}")
	CalendarEventDTO setEvent(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, @PathParam("calendarEventEntityKey") CalendarEventEntityKey calendarEventEntityKey, CalendarEventDTO calendarEvent);

	/**
	 * The body and result are maps from each CalendarDTO.WeekDay to its OpenHoursDTO.
	 */
	@PUT
	@Consumes("application/json;charset=utf-8")
	@Path("/{extensionEntityKey}/calendar/openingHours")
	Map<CalendarDTO.WeekDay, OpenHoursDTO> setOpeningHours(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey, Map<CalendarDTO.WeekDay, OpenHoursDTO> openingHours);

}
