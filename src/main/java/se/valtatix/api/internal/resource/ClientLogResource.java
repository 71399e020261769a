/*
 * JAX-RS contract that accepts a client log entry as JSON on POST /clientlogs/{client}, converting
 * the segment into a ClientLogDTO.ClientLogType; the void return yields an empty 204 reply.
 */
package se.valtatix.api.internal.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.ClientLogDTO;

@Path("/clientlogs")
public interface ClientLogResource {

	@POST
	@Path("/{client}")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public void createLog(@PathParam("client") final ClientLogDTO.ClientLogType client, final ClientLogDTO clientLog);
}
