/*
 * Declares a single deprecated JAX-RS GET at /subscription that returns a SubscriptionDTO as JSON.
 */
package se.valtatix.api.internal.resource;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.SubscriptionDTO;

/**
 * Interface for subscription resource
 */

@Path("/subscription")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface SubscriptionResource {

	/**
	 * Deprecated only marks the method for compilers and tools; the endpoint still serves
	 * requests.
	 */
	@GET
	@Deprecated
	SubscriptionDTO getSubscription();
}
