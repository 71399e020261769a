/*
 * Declares the JAX-RS contract for the /queues endpoints, which an implementing class or a client
 * proxy binds to HTTP. Reads take optional include and filter query strings that JAX-RS converts
 * into RequestConfig and EntityFilter values. When those parameters are absent, include falls back
 * to empty and filter to none. Writes send and return JSON, and sub-paths keyed by a queue entity
 * key reach its logged calls, statistics, members, calendar events, opening hours and profiles.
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
import se.valtatix.api.internal.dto.LoggedQueueCallSessionDTO;
import se.valtatix.api.internal.dto.OnHookWaitingCallbackDTO;
import se.valtatix.api.internal.dto.OpenHoursDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.QueueMemberDTO;
import se.valtatix.api.internal.dto.QueueStatisticsSummaryDTO;
import se.valtatix.api.internal.entity.CalendarEventEntityKey;
import se.valtatix.api.internal.entity.ProfileEntityKey;
import se.valtatix.api.internal.entity.QueueEntityKey;
import se.valtatix.api.internal.entity.QueueMemberEntityKey;
import se.valtatix.api.internal.util.EntityFilter;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * Interface to a resource that contain the information for a Queue
 */
@Path("/queues")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface QueuesResource {

  /**
   * GET on the bare /queues path; with no query string, include arrives as the empty default and
   * filter as none.
   */
  @GET
  List<QueueDTO> getQueues(
      @DefaultValue("") @QueryParam("include") final RequestConfig include,
      @DefaultValue("none") @QueryParam("filter") final EntityFilter filter
  );

  /**
   * Under JAX-RS path matching the literal segment outranks the {entityKey} template, so GET
   * /queues/simpleQueues lands here and never in getQueue.
   */
  @GET
  @Path("/simpleQueues")
  List<QueueDTO> getSimpleQueues(
      @DefaultValue("") @QueryParam("include") final RequestConfig include,
      @DefaultValue("none") @QueryParam("filter") final EntityFilter filter
  );

  @GET
  @Path("/{entityKey}")
  QueueDTO getQueue(
      @PathParam("entityKey") QueueEntityKey entityKey,
      @DefaultValue("") @QueryParam("include") final RequestConfig include
  );

  /**
   * PUT on the bare collection path: the queue to update is named only by the JSON body, not by a
   * path key.
   */
  @PUT
  @Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
  QueueDTO updateQueue(QueueDTO queue);

  /**
   * As with simpleQueues, this literal path wins over the {entityKey} template for GET requests.
   */
  @GET
  @Path("/onhookWaitingNumber")
  List<OnHookWaitingCallbackDTO> getOnHookWaitingCallbackNumbers();

  /**
   * Gets logged calls for a queue
   *
   * @param entityKey
   *     Queue entity key
   * @param fromDate
   *     maximum age for calls
   * @return List of calls
   */
  @GET
  @Path("/{entityKey}/loggedCalls")
  List<LoggedCallDTO> getLoggedCalls(
      @PathParam("entityKey") QueueEntityKey entityKey,
      @QueryParam("fromDate") LocalDateTimeDTO fromDate
  );

  /**
   * Repeated servicelevel parameters collect into the list, so ?servicelevel=20&servicelevel=30
   * gives [20, 30]; with none the list is empty rather than null.
   */
  @GET
  @Path("/statistics/{entityKey}/summary")
  QueueStatisticsSummaryDTO getQueueStatSummary(
      @PathParam("entityKey") QueueEntityKey entityKey,
      @QueryParam("servicelevel") List<Integer> serviceLevels
  );

  /**
   * from and to are boxed Longs with no default, so an absent bound arrives as null.
   */
  @GET
  @Path("/statistics/{entityKey}")
  List<LoggedQueueCallSessionDTO> getQueueCalls(
      @PathParam("entityKey") QueueEntityKey entityKey,
      @QueryParam("from") Long from,
      @QueryParam("to") Long to
  );

  @GET
  @Path("/{queueEntityKey}/calendar")
  CalendarDTO getCalendar(@PathParam("queueEntityKey") final QueueEntityKey queueEntityKey);

  /**
   * Singular queueMember path with one member in the body; addQueueMembers below uses the plural
   * path with a JSON array, and both reply with a member list.
   */
  @POST
  @Path("/{queueEntityKey}/queueMember/")
  @Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
  List<QueueMemberDTO> addQueueMember(@PathParam("queueEntityKey") QueueEntityKey queueEntityKey, QueueMemberDTO queueMember);

  @POST
  @Path("/{queueEntityKey}/queueMembers/")
  @Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
  List<QueueMemberDTO> addQueueMembers(@PathParam("queueEntityKey") QueueEntityKey queueEntityKey, List<QueueMemberDTO> queueMembers);

  /**
   * The path names both the queue and the member, and the body carries the changed fields.
   */
  @PUT
  @Path("/{queueEntityKey}/queueMembers/{memberEntityKey}")
  @Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
  QueueMemberDTO updateQueueMember(@PathParam("queueEntityKey") QueueEntityKey queueEntityKey, @PathParam("memberEntityKey") QueueMemberEntityKey memberEntityKey, QueueMemberDTO queueMember);

  /**
   * Consumes any media type, so a DELETE sent with no body or content type still matches; the
   * reply is a member list.
   */
  @Consumes(MediaType.WILDCARD)
  @DELETE
  @Path("/{queueEntityKey}/queueMembers/{queueMemberEntityKey}")
  List<QueueMemberDTO> removeQueueMember(@PathParam("queueEntityKey") QueueEntityKey queueEntityKey, @PathParam("queueMemberEntityKey") QueueMemberEntityKey queueMemberEntityKey);

  @POST
  @Path("/{queueEntityKey}/calendar/events")
  @Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
  CalendarEventDTO addEvent(@PathParam("queueEntityKey") final QueueEntityKey queueEntityKey, final CalendarEventDTO event);

  @PUT
  @Path("/{queueEntityKey}/calendar/events/{calendarEventEntityKey}")
  @Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
  CalendarEventDTO setEvent(@PathParam("queueEntityKey") final QueueEntityKey queueEntityKey, @PathParam("calendarEventEntityKey") final CalendarEventEntityKey calendarEventEntityKey,
                            final CalendarEventDTO event);

  /**
   * Unlike addEvent and setEvent, this takes no body and declares no Consumes.
   */
  @DELETE
  @Path("/{queueEntityKey}/calendar/events/{calendarEventEntityKey}")
  CalendarEventDTO deleteEvent(@PathParam("queueEntityKey") final QueueEntityKey queueEntityKey, @PathParam("calendarEventEntityKey") final CalendarEventEntityKey calendarEventEntityKey);

  /**
   * The body is a JSON object whose keys are read as CalendarDTO.WeekDay values, each mapped to
   * its OpenHoursDTO.
   */
  @PUT
  @Path("/{queueEntityKey}/calendar/openingHours")
  @Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
  Map<CalendarDTO.WeekDay, OpenHoursDTO> setOpeningHours(@PathParam("queueEntityKey") final QueueEntityKey queueEntityKey, Map<CalendarDTO.WeekDay, OpenHoursDTO> openingHours);

  /**
   * The literal active segment takes precedence over {profileEntityKey} below, so a PUT to
   * /profiles/active always reaches this method.
   */
  @PUT
  @Path("/{queueEntityKey}/profiles/active")
  @Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
  ProfileDTO setActiveProfile(@PathParam("queueEntityKey") final QueueEntityKey queueEntityKey, final ProfileDTO profile);

  @PUT
  @Path("/{queueEntityKey}/profiles/{profileEntityKey}")
  @Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
  ProfileDTO updateQueueProfile(@PathParam("queueEntityKey") final QueueEntityKey queueEntityKey, @PathParam("profileEntityKey") final ProfileEntityKey profileEntityKey, final ProfileDTO profile);
}
