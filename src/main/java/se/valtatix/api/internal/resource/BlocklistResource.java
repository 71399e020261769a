/*
 * JAX-RS contract for blocklists in which all four operations share the /blocklists root and the
 * writing ones take and return whole lists, so one call can touch several entries.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.BlocklistDTO;
import se.valtatix.api.internal.entity.BlocklistEntityKey;

@Path("/blocklists")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface BlocklistResource {
	
	@GET
	public List<BlocklistDTO> listBlocklists();
	
	@POST
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public List<BlocklistDTO> createBlocklists(final List<BlocklistDTO> blocklistDTOs);
	
	@PUT
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public List<BlocklistDTO> updateBlocklists(final List<BlocklistDTO> blocklistDTOs);
	
	/**
	 * This DELETE carries a JSON body of keys instead of a path id, so clients must send the key
	 * list in the request and get a key list back.
	 */
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	@DELETE
	public List<BlocklistEntityKey> deleteBlocklists(final List<BlocklistEntityKey> blocklistEntityKeys);

}
