package se.valtatix.api.internal.resource;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import se.valtatix.api.internal.dto.CustomerPbxCountDTO;

/**
 * Dashboard resource class.
 */
@Path("/dashboard")
@Produces("application/json;charset=utf-8")
public interface DashboardResource
{
	
	/**
	 * @return the total count of PBX numbers associated to the logged in account
	 */
	@GET
	@Path("/pbx")
	public CustomerPbxCountDTO getPbxCount();
	
	
	
}
