/*
 * JAX-RS contract for conferences under /conferences: list them all or read one by key, each with
 * an include query turned into a RequestConfig, and update one with a POST that carries a JSON
 * ConferenceDTO.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.ConferenceDTO;
import se.valtatix.api.internal.entity.ConferenceEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

@Path("/conferences")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface ConferencesResource {

	/**
	 * A missing include is converted from the empty default string rather than left null by
	 * JAX-RS; getConferences does the same.
	 */
	@GET
	@Path("/{entityKey}")
	public ConferenceDTO getConference(@PathParam("entityKey") final ConferenceEntityKey key, @DefaultValue("") @QueryParam("include") final RequestConfig requestConfig);

	@GET
	public List<ConferenceDTO> getConferences(@DefaultValue("") @QueryParam("include") final RequestConfig requestConfig);

	@POST
	@Path("/{entityKey}")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public ConferenceDTO updateConference(@PathParam("entityKey") final ConferenceEntityKey key, final ConferenceDTO conferenceDTO);
}
