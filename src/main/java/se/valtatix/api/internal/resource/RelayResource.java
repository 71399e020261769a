/*
 * Declares one JAX-RS endpoint that takes a VideoSessionDTO posted to /relay/video/{extensionKey};
 * the class-level Consumes makes JSON the only body type it accepts, and with a void return it
 * answers with no body.
 */
package se.valtatix.api.internal.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.VideoSessionDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
@Path("/relay")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface RelayResource {
	@POST
	@Path("/video/{extensionKey}")
	void sendVideo(@PathParam("extensionKey") final ExtensionEntityKey extensionKey, VideoSessionDTO videoSession);
}
