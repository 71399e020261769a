/*
 * Declares a JAX-RS endpoint: a GET to /queues/{key}/loggedCalls that returns a queue's logged
 * calls as JSON, from an optional start date given as a string.
 */
package se.valtatix.android.otg.api;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.entity.QueueEntityKey;

@Path("/queues")
@Produces({ "application/json;charset=utf-8" })
public interface CustomQueuesResource {
	@GET
	@Path("/{entityKey}/loggedCalls")
	List<LoggedCallDTO> getLoggedCalls(
			@PathParam("entityKey") QueueEntityKey entityKey,
			@QueryParam("fromDate") String fromDate);
}
