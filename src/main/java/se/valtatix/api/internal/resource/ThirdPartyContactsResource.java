/*
 * Declares one JAX-RS GET at /thirdpartycontacts that takes no parameters and lists
 * ThirdPartyContactDTO values as UTF-8 JSON.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.ThirdPartyContactDTO;

@Path("/thirdpartycontacts")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface ThirdPartyContactsResource {

	@GET
	List<ThirdPartyContactDTO> listThirdPartyContacts();
}
