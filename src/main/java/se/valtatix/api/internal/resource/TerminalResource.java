/*
 * Declares one JAX-RS GET at /terminal that returns a list of TerminalDTO values as UTF-8 JSON.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.TerminalDTO;

@Path("/terminal")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface TerminalResource {
	@GET
	List<TerminalDTO> getTerminals();
}
