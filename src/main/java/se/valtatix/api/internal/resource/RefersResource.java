/*
 * Declares the JAX-RS contract for the /refers endpoints, following the queue API but for refer
 * entities keyed by ReferEntityKey. List and single reads take an include string and a filter that
 * default to empty and none, and writes take and return JSON. Sub-paths reach a refer's calendar,
 * its events and opening hours, its logged calls and its profiles.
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

import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.CalendarEventDTO;
import se.valtatix.api.internal.dto.LocalDateTimeDTO;
import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.dto.OpenHoursDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.ReferDTO;
import se.valtatix.api.internal.entity.CalendarEventEntityKey;
import se.valtatix.api.internal.entity.ReferEntityKey;
import se.valtatix.api.internal.util.EntityFilter;
import se.valtatix.api.internal.util.RequestConfig;

@Path("/refers")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface RefersResource {

	@GET
	List<ReferDTO> getRefers(
			@DefaultValue("") @QueryParam("include") final RequestConfig include,
			@DefaultValue("none") @QueryParam("filter") final EntityFilter filter
	);

	/**
	 * The literal simpleRefers segment outranks the {entityKey} template, so it is never taken as
	 * a refer key.
	 */
	@GET
	@Path("/simpleRefers")
	List<ReferDTO> getSimpleRefers(
			@DefaultValue("") @QueryParam("include") final RequestConfig include,
			@DefaultValue("none") @QueryParam("filter") final EntityFilter filter
	);

	@GET
	@Path("/{entityKey}")
	ReferDTO getRefer(
			@PathParam("entityKey") final ReferEntityKey ReferEntityKey,
			@DefaultValue("") @QueryParam("include") final RequestConfig include
	);

	/**
	 * PUT on the bare /refers path; the refer to save is named only inside the body.
	 */
	@PUT
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	ReferDTO setRefer(final ReferDTO refer);

	/**
	 * Same calendar sub-path that the events and openingHours methods below write under.
	 */
	@GET
	@Path("/{referEntityKey}/calendar")
	CalendarDTO getCalendar(@PathParam("referEntityKey") final ReferEntityKey referEntityKey);

	/***
	  * Gets logged calls for a refer
	  *
	  * @param entityKey  Refer entity key
	  * @param fromDate maximum age for calls
	  * @return List of calls
	  */
	 @GET
	 @Path("/{entityKey}/loggedCalls")
	 List<LoggedCallDTO> getLoggedCalls(
	   @PathParam("entityKey") ReferEntityKey entityKey,
	   @QueryParam("fromDate") LocalDateTimeDTO fromDate
	 );

	/**
	 * A new event is posted to the events collection; setEvent and deleteEvent then address it by
	 * its CalendarEventEntityKey.
	 */
	@POST
	@Path("/{referEntityKey}/calendar/events")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	CalendarEventDTO addEvent(@PathParam("referEntityKey") final ReferEntityKey referEntityKey, final CalendarEventDTO event);

	@PUT
	@Path("/{referEntityKey}/calendar/events/{calendarEventEntityKey}")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	CalendarEventDTO setEvent(@PathParam("referEntityKey") final ReferEntityKey referEntityKey, @PathParam("calendarEventEntityKey") final CalendarEventEntityKey calendarEventEntityKey, final CalendarEventDTO event);

	@DELETE
	@Path("/{referEntityKey}/calendar/events/{calendarEventEntityKey}")
	CalendarEventDTO deleteEvent(@PathParam("referEntityKey") final ReferEntityKey referEntityKey, @PathParam("calendarEventEntityKey") final CalendarEventEntityKey calendarEventEntityKey);

	/**
	 * Takes and returns a map from CalendarDTO.WeekDay to OpenHoursDTO, sent as a JSON object.
	 */
	@PUT
	@Path("/{referEntityKey}/calendar/openingHours")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	Map<CalendarDTO.WeekDay, OpenHoursDTO> setOpeningHours(@PathParam("referEntityKey") final ReferEntityKey referEntityKey, Map<CalendarDTO.WeekDay, OpenHoursDTO> openingHours);

	/**
	 * A GET carries no body, yet Consumes is set to any media type, so requests with any
	 * Content-Type header, or none, still match.
	 */
	@GET
	@Path("/{referEntityKey}/profiles")
	@Consumes(MediaType.WILDCARD)
	List<ProfileDTO> getProfiles(@PathParam("referEntityKey") final ReferEntityKey referEntityKey);

	/**
	 * The template here is {entityKey}, so the PathParam must keep that name to bind.
	 */
	@PUT
	@Path("/{entityKey}/profiles/active")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	ProfileDTO setActiveProfile(@PathParam("entityKey") final ReferEntityKey entityKey, final ProfileDTO profile);
}
