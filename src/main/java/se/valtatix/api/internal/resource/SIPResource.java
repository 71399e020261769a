/*
 * Exposes the SIP trunk settings at /sip: a GET reads the single SIPTrunkDTO, and a PUT of that
 * JSON updates it and returns the result.
 */
package se.valtatix.api.internal.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.SIPTrunkDTO;

@Path("/sip")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface SIPResource {
	@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
	@GET
	SIPTrunkDTO getSIPTrunk();

	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	@PUT
	SIPTrunkDTO updateSIPTrunk(final SIPTrunkDTO sipTrunk);
}
