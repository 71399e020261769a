/*
 * Declares the JAX-RS endpoint that serves retailer branding images as raw bytes.
 */
package se.valtatix.api.internal.resource;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.util.RetailerImageType;

/**
 * Interface to resource for retailer information
 */
@Path("/retailers")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface RetailersResource {

	/**
	 * The method-level Produces overrides the class one, so the Accept header picks image/png or
	 * JSON; an absent type parameter arrives as null.
	 */
	@GET
	@Path("/branding/image")
	@Produces({"image/png", MediaType.APPLICATION_JSON + ";charset=utf-8"})
	byte[] getImageData(@QueryParam("type") RetailerImageType imageType);
}
