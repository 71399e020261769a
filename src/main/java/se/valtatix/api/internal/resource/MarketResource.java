/*
 * Declares the JAX-RS contract for the /market endpoints: product listings by country, campaign
 * and account orders, saved orders, the terms document, topups and cancelling a surf package
 * downgrade. Responses are UTF-8 JSON except the terms, which override the media type and return
 * PDF bytes. Per-extension operations share the /{entityKey}/ prefix, and on the topup path GET
 * reads the product while POST adds the topup.
 */
package se.valtatix.api.internal.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.AccountOrderDTO;
import se.valtatix.api.internal.dto.FlowLicenseDTO;
import se.valtatix.api.internal.dto.MobileSubscriptionDTO;
import se.valtatix.api.internal.dto.OrderDTO;
import se.valtatix.api.internal.dto.ProductDTO;
import se.valtatix.api.internal.dto.ProductListingDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.LicenseEntityKey;

@Produces("application/json;charset=utf-8")
@Path("/market")
public interface MarketResource {
    
    @GET
    @Path("/products/{countryCode}")
    ProductListingDTO getProducts(@PathParam("countryCode") @DefaultValue("") String countryCode);
    
    @POST
    @Path("/campaign/{campaignid}")
    void purchaseCampaign(@PathParam("campaignid") int campaigId);
    
    /**
     * cancelinglicensekey is optional and arrives as null when absent, whereas sendemailinvite
     * falls back to true, so the flag is true unless the caller passes false; the order itself is
     * the JSON body.
     */
    @POST
    @Path("/account")
    @Consumes("application/json;charset=utf-8")
    AccountOrderDTO executeOrder(
            @QueryParam("cancelinglicensekey") LicenseEntityKey cancelingLicense,
            @DefaultValue("true") @QueryParam("sendemailinvite") boolean sendEmailInvite,
            AccountOrderDTO accountOrder);

    @GET
    @Path("/termsandconditions")
    @Produces("application/pdf")
    byte[] getTermsAndConditionsPdf();

    @DELETE
    @Path("/{entityKey}/cancelDowngrade")
    FlowLicenseDTO cancelSurfPackageDowngrade(@PathParam("entityKey") ExtensionEntityKey entityKey);

    @GET
    @Path("/{entityKey}/topup")
    ProductDTO getTopupProduct(@PathParam("entityKey") ExtensionEntityKey entityKey);

    @POST
    @Path("/{entityKey}/topup")
    MobileSubscriptionDTO addTopup(@PathParam("entityKey") ExtensionEntityKey entityKey);

    @POST
    @Path("/order")
    @Consumes("application/json;charset=utf-8")
    OrderDTO saveOrder(OrderDTO orderDto);
}
