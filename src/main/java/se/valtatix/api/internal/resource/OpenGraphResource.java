/*
 * Exposes one GET at /opengraph that takes URLs as query parameters and returns a list of
 * OpenGraphDTO as UTF-8 JSON.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.OpenGraphDTO;

@Path("/opengraph")
@Produces("application/json;charset=utf-8")
public interface OpenGraphResource {

	/**
	 * A repeated parameter such as ?openGraphUrls=a&openGraphUrls=b yields a two-element list. If
	 * the parameter is absent, the list is empty.
	 */
	@GET
	public List<OpenGraphDTO> getOpenGraphData(@QueryParam("openGraphUrls") List<String> openGraphUrls);
	
}
