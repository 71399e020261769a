/*
 * Declares JAX-RS read and write endpoints for shared extensions under /sharedextension. The list
 * read takes include and filter strings that default to empty and none, and the single read takes
 * an entity key and an include. A PUT of a JSON SharedExtensionDTO saves one and returns the
 * result.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.SharedExtensionDTO;
import se.valtatix.api.internal.entity.SharedExtensionEntityKey;
import se.valtatix.api.internal.util.EntityFilter;
import se.valtatix.api.internal.util.RequestConfig;

@Path("/sharedextension")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface SharedExtensionResource {

	@GET
	List<SharedExtensionDTO> getSharedExtensions(
			@DefaultValue("") @QueryParam("include") final RequestConfig requestConfig,
			@DefaultValue("none") @QueryParam("filter") final EntityFilter filter
	);

	@GET
	@Path("/{entityKey}")
	SharedExtensionDTO getSharedExtension(
			@PathParam("entityKey") final SharedExtensionEntityKey entityKey,
			@DefaultValue("") @QueryParam("include") final RequestConfig requestConfig
	);

	/**
	 * No key appears in the path; the body alone names the shared extension.
	 */
	@PUT
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	SharedExtensionDTO setSharedExtension(final SharedExtensionDTO extension);
}
