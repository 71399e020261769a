/*
 * Declares a JAX-RS endpoint: a GET to /extensions/{key}/loggedCalls that returns an extension's
 * logged calls as a JSON list, filtered by an include setting and optional date bounds.
 */
package se.valtatix.android.otg.api;

import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.LoggedCallDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

@Path("/extensions")
@Produces({"application/json;charset=utf-8" })
public interface CustomExtensionsResource {
	@GET
	@Path("/{extensionEntityKey}/loggedCalls")
	List<LoggedCallDTO> getLoggedCalls(
			@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey,
			@QueryParam("include")
			@DefaultValue("")
					RequestConfig include, @QueryParam("fromDate") String fromDate, @QueryParam("toDate") String toDate);
}
