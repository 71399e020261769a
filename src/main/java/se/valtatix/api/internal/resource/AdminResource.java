/*
 * JAX-RS contract that serves the admin menu as UTF-8 JSON on a plain GET to /admin, with no
 * parameters.
 */
package se.valtatix.api.internal.resource;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.MenuDTO;

@Path("/admin")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface AdminResource {

	@GET
	public MenuDTO getMenu();

}
