/*
 * Offers two read-only GETs under /provisioning: a list of OperatorServerDTO and a single
 * NetworkTraversalDTO, both returned as UTF-8 JSON.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import se.valtatix.api.internal.dto.NetworkTraversalDTO;
import se.valtatix.api.internal.dto.OperatorServerDTO;

@Path("/provisioning")
@Produces("application/json;charset=utf-8")
public interface ProvisioningResource {

	@GET
	@Path("/operatorServers")
	public List<OperatorServerDTO> getOperatorServers();
	
	@GET
	@Path("/networkTraversal")
	public NetworkTraversalDTO getNetworkTraversal();
	
	
}
