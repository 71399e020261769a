package se.valtatix.api.internal.resource;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.DirectoryDTO;
import se.valtatix.api.internal.util.EntityFilter;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * Directory resource interface.
 * 
 * This resource is for getting the full directory of the organisation, 
 * including all users and groups.
 */
@Path("/")
@Produces("application/json;charset=utf-8")
public interface DirectoryResource
{

	/**
	 * @return a directory containing all extensions and groups for a organisation.
	 */
	@GET
	public DirectoryDTO listFullDirectory(@QueryParam("include") @DefaultValue("") RequestConfig include, @QueryParam("filter") @DefaultValue("none") EntityFilter filter);
	
	

}
