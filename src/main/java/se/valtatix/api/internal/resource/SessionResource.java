/*
 * Declares JAX-RS endpoints for the logged-in user's session at /session. A GET returns the
 * session, shaped by an optional include string, a DELETE logs out, and a POST changes the user's
 * language.
 */
package se.valtatix.api.internal.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.LanguageDTO;
import se.valtatix.api.internal.dto.SessionDTO;
import se.valtatix.api.internal.util.RequestConfig;

@Path("/session")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface SessionResource {

	@GET
	SessionDTO getLoggedInSession(
			@DefaultValue("") @QueryParam("include") final RequestConfig requestConfig
	);

	/**
	 * With a void return, the logout reply carries no body.
	 */
	@DELETE
	void logout();

	@POST
	@Path("/userLanguage")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	LanguageDTO updateUserLanguage(final LanguageDTO language);
}
