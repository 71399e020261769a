/*
 * Declares the JAX-RS contract for licenses under /licenses, covering listing, reading, buying,
 * upgrading, cancelling and binding them on country- and product-scoped paths. Purchase, upgrade,
 * cancel and bind return nothing, so each succeeds with an empty 204 response, while the GET
 * endpoints return JSON. Country, product and license keys come from path segments, and lists of
 * license keys or upgrade data come from the JSON body.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.LicenseDTO;
import se.valtatix.api.internal.dto.LicenseMetadataDTO;
import se.valtatix.api.internal.dto.LicenseUpgradeDTO;
import se.valtatix.api.internal.entity.CountryEntityKey;
import se.valtatix.api.internal.entity.LicenseEntityKey;
import se.valtatix.api.internal.entity.ProductEntityKey;

@Produces("application/json;charset=utf-8")
@Path("/licenses")
public interface LicensesResource {

    @GET
    @Produces("application/json;charset=utf-8")
    List<LicenseDTO> getLicenses();

    @GET
    @Path("/{licenseEntityKey}")
    @Produces("application/json;charset=utf-8")
    LicenseDTO getLicense(@PathParam("licenseEntityKey") LicenseEntityKey licenseKey);

    /**
     * If the caller omits quantity, the method receives 1 through the declared default.
     */
    @POST
    @Consumes({ "application/json;charset=utf-8" })
    @Path("/{countryEntityKey}/{productEntityKey}")
    void purchaseLicenses(@PathParam("countryEntityKey") CountryEntityKey countryKey, @PathParam("productEntityKey") ProductEntityKey productKey,
            @DefaultValue("1") @QueryParam("quantity") Integer quantity);

    @PUT
    @Consumes({ "application/json;charset=utf-8" })
    @Path("/{countryEntityKey}/upgrade")
    void upgrade(@PathParam("countryEntityKey") CountryEntityKey countryKey, LicenseUpgradeDTO upgrades);

    /**
     * This DELETE reads the licenses to cancel from the request body as a list of keys, while the
     * country comes from the path.
     */
    @DELETE
    @Consumes({ "application/json;charset=utf-8" })
    @Path("/{countryEntityKey}")
    void cancelLicenses(@PathParam("countryEntityKey") CountryEntityKey countryKey, List<LicenseEntityKey> licensesToCancel);

    @PUT
    @Consumes({ "application/json;charset=utf-8" })
    @Path("/{countryEntityKey}/{productEntityKey}/bind")
    void bindLicenses(@PathParam("countryEntityKey") CountryEntityKey countryKey, @PathParam("productEntityKey") ProductEntityKey productKey, List<LicenseEntityKey> licensesToBind);

    /**
     * Although /scheduled also fits the /{licenseEntityKey} template, JAX-RS prefers the template
     * with more literal characters, so GET /licenses/scheduled reaches this method rather than
     * getLicense.
     */
    @GET
    @Path("/scheduled")
    @Produces("application/json;charset=utf-8")
    List<LicenseDTO> getScheduledLicenses();

    @GET
    @Path("/{countryEntityKey}/upgrade/extensions")
    @Produces("application/json;charset=utf-8")
    List<ExtensionDTO> getUpgradableExtensions(@PathParam("countryEntityKey") CountryEntityKey countryKey);

    @GET
    @Path("/metadata/{countryEntityKey}")
    @Produces("application/json;charset=utf-8")
    LicenseMetadataDTO getLicensesMetadata(@PathParam("countryEntityKey") CountryEntityKey countryKey);
}
