/*
 * Declares JAX-RS endpoints that add and remove speed dials on an extension under
 * /extensions/{extensionEntityKey}/speeddials, with separate landline and mobile sub-paths.
 * Creation posts a JSON SpeeddialDTO and returns one. Removal names the speed dial in the path and
 * returns a SpeeddialEntityKey.
 */
package se.valtatix.api.internal.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.SpeeddialDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.SpeeddialEntityKey;

@Path("/extensions")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface SpeeddialsResource {
	@POST
	@Path("/{extensionEntityKey}/speeddials/landline")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	SpeeddialDTO createLandLineSpeeddial(@PathParam("extensionEntityKey") final ExtensionEntityKey extensionEntityKey, final SpeeddialDTO speeddial);

	@POST
	@Path("/{extensionEntityKey}/speeddials/mobile")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	SpeeddialDTO createMobileSpeeddial(@PathParam("extensionEntityKey") final ExtensionEntityKey extensionEntityKey, final SpeeddialDTO speeddial);

	/**
	 * The DELETE takes no body and declares no Consumes; the mobile variant below differs only in
	 * its path segment.
	 */
	@DELETE
	@Path("/{extensionEntityKey}/speeddials/landline/{speeddialEntityKey}")
	SpeeddialEntityKey removeLandLineSpeeddial(@PathParam("extensionEntityKey") final ExtensionEntityKey extensionEntityKey, @PathParam("speeddialEntityKey") final SpeeddialEntityKey speeddialEntityKey);

	@DELETE
	@Path("/{extensionEntityKey}/speeddials/mobile/{speeddialEntityKey}")
	SpeeddialEntityKey removeMobileSpeeddial(@PathParam("extensionEntityKey") final ExtensionEntityKey extensionEntityKey, @PathParam("speeddialEntityKey") final SpeeddialEntityKey speeddialEntityKey);
}
