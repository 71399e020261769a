package se.valtatix.api.internal.resource;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import se.valtatix.api.internal.dto.CustomerInfoDTO;
import se.valtatix.api.internal.entity.CustomerEntityKey;

/**
 * NOTE: Not authable with oauth2, session authentication needed.
 */
@Path("/customers")
@Produces("application/json;charset=utf-8")
public interface CustomerInfoResource
{
	/**
	 * 
	 * WARNING: THIS WILL NOT BE SUPPORTED BY OAUTH2!
	 * 
	 * @param customerEntityKey if set to 'use-session' the logged in account will be used.
	 */
	@GET
	@Path("/{customerEntityKey}/customerinfo")
	public CustomerInfoDTO getCustomerInfo(@PathParam("customerEntityKey") CustomerEntityKey customerEntityKey);
	
	/**
	 * 
	 * WARNING: THIS WILL NOT BE SUPPORTED BY OAUTH2!
	 * 
	 * @param customerEntityKey if set to 'use-session' the logged in account will be used.
	 */
	@PUT
	@Path("/{customerEntityKey}/customerinfo")
	public CustomerInfoDTO updateCustomerInfo(
			@PathParam("customerEntityKey") CustomerEntityKey customerEntityKey,
			CustomerInfoDTO customer);

	
}
