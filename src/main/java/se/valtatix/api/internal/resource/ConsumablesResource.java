package se.valtatix.api.internal.resource;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import se.valtatix.api.internal.dto.ConsumableVoipUsageDTO;

/**
 * Resources related to the consumables of the logged in customer.
 */
@Path("/consumables")
@Produces("application/json;charset=utf-8")
public interface ConsumablesResource
{

	
	/**
	 * Answers GET /consumables/voip for the customer behind the current login; it takes no
	 * parameters, so there is no way to ask about another customer.
	 */
	@GET
	@Path("/voip")
	public ConsumableVoipUsageDTO getCustomerVoipUsage();
	
	


}
