package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.FavoriteDTO;
import se.valtatix.api.internal.entity.FavoriteEntityKey;
import se.valtatix.api.internal.util.EntityFilter;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * Favorites resource interface.
 */
@Path("/favorites")
@Produces("application/json;charset=utf-8")
public interface FavoritesResource
{

	/**
	 * @return a list of all favorites, this actually uses the contacts to with
	 *         a flag, so it may be NULL
	 */
	@GET
	List<FavoriteDTO> getFavorites(@QueryParam("include") @DefaultValue("") RequestConfig include, @QueryParam("filter") @DefaultValue("none") EntityFilter filter);

	/**
	 * @param favoriteEntityKey
	 *            - of the favorite to delete
	 */
	@DELETE
	@Path("/{favoriteEntityKey}")
	void deleteFavorite(@PathParam("favoriteEntityKey") FavoriteEntityKey favoriteEntityKey);

	/**
	 * Pretty much the same as create contact, but for this to work the contacts
	 * entityKey needs to be set.
	 * 
	 * @param favorite
	 *            - the favorite to create
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	FavoriteDTO createFavorite(FavoriteDTO favorite);

}
