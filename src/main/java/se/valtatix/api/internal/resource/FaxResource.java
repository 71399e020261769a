/*
 * Declares JAX-RS endpoints under /fax to list faxes, fetch one by key and update one by key with
 * a JSON body.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.FaxDTO;
import se.valtatix.api.internal.entity.FaxEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

@Path("/fax")
@Produces("application/json;charset=utf-8")
public interface FaxResource
{

	/**
	 * Unlike the other list endpoints, include has no DefaultValue, so it is null when the client
	 * omits it.
	 */
	@GET
	@Path("/")
	List<FaxDTO> getFaxes(@QueryParam("include")  RequestConfig include);

	@GET
	@Path("/{entityKey}")
	FaxDTO getFax(@PathParam("entityKey") FaxEntityKey entityKey);

	/**
	 * The fax is chosen by the path key, its new content comes from the JSON body, and a FaxDTO is
	 * returned.
	 */
	@PUT
	@Consumes("application/json;charset=utf-8")
	@Path("/{entityKey}")
	FaxDTO updateFax(@PathParam("entityKey") FaxEntityKey entityKey, FaxDTO dto);
}
