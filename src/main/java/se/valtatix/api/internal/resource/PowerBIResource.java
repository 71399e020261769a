/*
 * Handles Power BI recipient settings under /powerbirecipients: it lists subscriptions, sets a
 * URL, triggers sending of historic data, and returns feedback for a given URL.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.PowerBIRecipientSubscriptionDTO;
import se.valtatix.api.internal.dto.PowerBISettingsFeedbackDTO;

@Path("/powerbirecipients")
@Produces("application/json;charset=utf-8")
public interface PowerBIResource {

	@GET
	public List<PowerBIRecipientSubscriptionDTO> getPowerBIRecipientSubscriptions();

	/**
	 * Takes the URL as a query parameter on a PUT to the base path. It is told apart from the GET
	 * on the same path by HTTP method.
	 */
	@PUT
	public String updatePowerBIURL(@QueryParam("url") String url);

	/**
	 * Takes no body and returns no content.
	 */
	@PUT
	@Path("/send")
	public void sendHistoricData();
	
	@GET
	@Path("/feedback")
	@Produces({"application/json;charset=utf-8"})
	public PowerBISettingsFeedbackDTO getPowerBISettingsFeedback(@QueryParam("url") String url);
}
