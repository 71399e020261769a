/*
 * Declares JAX-RS endpoints for social sign-in: reading and writing integration settings, signing
 * in or out with a Google ID token, and starting a sign-in flow that returns plain text. No
 * class-level Produces is set, so response types are declared per method, and signOut declares
 * none.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.ExternalSigninDTO;
import se.valtatix.api.internal.dto.SocialIntegrationSettingsDTO;

@Path("/socialintegration")
public interface SocialIntegrationResource {

	@GET
	@Path("/settings")
	@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
	List<SocialIntegrationSettingsDTO> getSocialIntegrationSettings();

	@PUT
	@Path("/settings")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
	List<SocialIntegrationSettingsDTO> setSocialIntegrationSettings(final List<SocialIntegrationSettingsDTO> socialIntegrationSettings);

	/**
	 * The ID token is the raw text/plain body, not JSON.
	 */
	@POST
	@Path("/signin/google")
	@Consumes(MediaType.TEXT_PLAIN)
	@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
	ExternalSigninDTO signInWithGoogle(String idToken);

	@POST
	@Consumes(MediaType.TEXT_PLAIN)
	@Path("/authenticate/signout")
	boolean signOut(String googleIdToken);

	/**
	 * The callback URL comes from the query string and the settings from the JSON body; the reply
	 * is a plain-text string.
	 */
	@POST
	@Path("/authenticate/signin")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	@Produces(MediaType.TEXT_PLAIN)
	String startSignInProcess(@QueryParam("callbackUrl") String callbackUrl, SocialIntegrationSettingsDTO settings);
}
