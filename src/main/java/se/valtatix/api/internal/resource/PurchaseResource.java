/*
 * Splits purchases into two groups. Purchasables under /purchases/available can be read as a list
 * or by key. Completed purchases under /purchases/completed can be listed, created by POSTing a
 * PurchaseDTO, or cancelled by key with DELETE.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import se.valtatix.api.internal.dto.PurchasableDTO;
import se.valtatix.api.internal.dto.PurchaseDTO;
import se.valtatix.api.internal.entity.PurchasableEntityKey;
import se.valtatix.api.internal.entity.PurchaseEntityKey;

/**
 * Resource for available purchasables and completed purchases.
 */
@Path("/purchases")
@Produces("application/json;charset=utf-8")
public interface PurchaseResource {

	/**
	 * JAX-RS converts the path segment to PurchasableEntityKey, and the method returns one item,
	 * not a list.
	 */
	@GET
	@Path("/available/{purchasableEntityKey}")
	public PurchasableDTO getPurchasable(@PathParam("purchasableEntityKey") PurchasableEntityKey purchasableEntityKey);
	
	@GET
	@Path("/available")
	@Produces("application/json;charset=utf-8")
	public List<PurchasableDTO> getPurchasables();
	
	@GET
	@Path("/completed")
	@Produces("application/json;charset=utf-8")
	public List<PurchaseDTO> getCompletedPurchases();
	
	/**
	 * Cancelling is a DELETE on one purchase key and returns no content.
	 */
	@DELETE
	@Path("/completed/{purchaseEntityKey}")
	public void cancelPurchase(@PathParam("purchaseEntityKey") PurchaseEntityKey purchaseEntityKey);
	
	/**
	 * The same type, PurchaseDTO, is used for the request body and for the result.
	 */
	@POST
	@Path("/completed")
	@Consumes("application/json;charset=utf-8")
	public PurchaseDTO performPurchase(PurchaseDTO purchaseDTO);
}
