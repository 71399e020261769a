/*
 * Maps create, read, update and delete operations on places under /places. POST creates a place
 * from a PlaceDTO body or creates a default place, GET lists places, and PUT and DELETE address
 * one place by the key in the path.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import se.valtatix.api.internal.dto.PlaceDTO;
import se.valtatix.api.internal.entity.PlaceEntityKey;

@Path("/places")
@Produces("application/json;charset=utf-8")
public interface PlacesResource {

	@POST
	@Consumes("application/json;charset=utf-8")
	public PlaceDTO createPlace(PlaceDTO placeDTO);
	
	@POST
	@Path("/defaultPlace")
	public PlaceDTO createDefaultPlace();

	@GET
	public List<PlaceDTO> getPlaces();

	/**
	 * The place to change is identified by the key in the path, and the new values come from the
	 * JSON body.
	 */
	@PUT
	@Path("/{placeEntityKey}")
	@Consumes("application/json;charset=utf-8")
	public PlaceDTO updatePlace(@PathParam("placeEntityKey") PlaceEntityKey placeEntityKey, PlaceDTO placeDTO);

	@DELETE
	@Path("/{placeEntityKey}")
	public void deletePlace(@PathParam("placeEntityKey") PlaceEntityKey placeEntityKey);
	
}
