/*
 * Declares the JAX-RS contract for the /flow endpoints, which manage user accounts, PBX accounts,
 * licenses, reserved numbers and redirected numbers, with every response written as UTF-8 JSON.
 * Accounts are created one at a time with PUT on /flow or several at once with POST on /flow/bulk.
 * Invites and removals then address an existing account by its key in the path. Reserved numbers
 * are the input both for PBX account creation and for redirected-number creation. A parameter
 * without a JAX-RS annotation is read from the request body.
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

import se.valtatix.api.internal.dto.FlowAccountDTO;
import se.valtatix.api.internal.dto.FlowChangeDTO;
import se.valtatix.api.internal.dto.FlowLicenseDTO;
import se.valtatix.api.internal.dto.NumberDTO;
import se.valtatix.api.internal.dto.PbxLicenseProductDTO;
import se.valtatix.api.internal.dto.PhoneNumberDTO;
import se.valtatix.api.internal.dto.RedirectedNumberDTO;
import se.valtatix.api.internal.dto.ReservedNumberDTO;
import se.valtatix.api.internal.dto.UserInviteDTO;
import se.valtatix.api.internal.entity.FlowAccountEntityKey;
import se.valtatix.api.internal.entity.RedirectedNumberEntityKey;
import se.valtatix.api.internal.entity.ReservedNumberEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

@Path("/flow")
@Produces("application/json;charset=utf-8")
public interface FlowResource {
    
    /**
     * An absent countryCode query parameter arrives as an empty string rather than null because of
     * the declared default value.
     */
    @GET
    @Path("/licenses")
    public List<FlowLicenseDTO> getFlowLicenses(@QueryParam("countryCode") @DefaultValue("") final String countryCode);

    @GET
    @Path("/pbx/license")
    public PbxLicenseProductDTO getCurrentPbxLicense();
    
    @PUT
    @Consumes("application/json;charset=utf-8")
    FlowAccountDTO createFlowUser(final UserInviteDTO userInvite);
    
    @POST
    @Path("/bulk")
    @Consumes("application/json;charset=utf-8")
    List<FlowAccountDTO> createFlowUsers(final List<UserInviteDTO> userInvites);
    
    /**
     * resetPassword has no default, so when the query parameter is omitted the method receives
     * null rather than false; the void return produces an empty 204 response.
     */
    @POST
    @Path("/invite/sms/{flowAccountEntityKey}")
    void sendSMSInvite(@PathParam("flowAccountEntityKey") final FlowAccountEntityKey flowAccountEntityKey,
            @QueryParam("resetPassword") Boolean resetPassword);
    
    @POST
    @Path("/invite/email/{flowAccountEntityKey}")
    void sendEmailInvite(@PathParam("flowAccountEntityKey") final FlowAccountEntityKey flowAccountEntityKey,
            @QueryParam("resetPassword") Boolean resetPassword);
    
    /**
     * DELETE on the bare /flow path takes the whole account as a JSON body, whereas removeLicense
     * below identifies the account only by the key in its path.
     */
    @DELETE
    @Consumes("application/json;charset=utf-8")
    FlowChangeDTO deleteFlowUser(final FlowAccountDTO flowAccountDTO);
    
    @GET
    @Path("/accounts/reserved")
    List<ReservedNumberDTO> getReservedAccounts();
    
    /**
     * The path regex matches only the literal segments mobile or landline, so a request such as
     * /flow/accounts/reserved/fax matches no method here; the matched text is then converted to
     * the ReservedNumberType enum.
     */
    @GET
    @Path("/accounts/reserved/{reservedNumberType: (mobile|landline)}")
    List<ReservedNumberDTO> getReservedAccountsByType(@PathParam("reservedNumberType") ReservedNumberDTO.ReservedNumberType type);

    /**
     * Shares its path with the GET above and is distinguished only by HTTP method; the reserved
     * numbers to cancel arrive as a JSON list in the body.
     */
    @DELETE
    @Path("/accounts/reserved")
    @Consumes("application/json;charset=utf-8")
    void cancelReservedAccounts(List<ReservedNumberDTO> reservedNumberKeys);

    /**
     * Shares the /bulk path with the creation POST and is distinguished by method; it takes
     * account keys instead of invites and returns a list of change records.
     */
    @DELETE
    @Path("/bulk")
    @Consumes("application/json;charset=utf-8")
    List<FlowChangeDTO> removeLicenses(List<FlowAccountEntityKey> flowAccountEntityKeys);

    @DELETE
    @Path("/accounts/{flowAccountEntityKey}")
    FlowChangeDTO removeLicense(@PathParam("flowAccountEntityKey") final FlowAccountEntityKey flowAccountEntityKey);
    
    /**
     * The account type comes from the last path segment, converted to the FlowAccountDTOType enum,
     * while the body carries a reserved number.
     */
    @POST
    @Path("/pbx/{flowAccountDTOType}")
    @Consumes({ "application/json;charset=utf-8" })
    FlowAccountDTO createPBXAccount(@PathParam("flowAccountDTOType") final FlowAccountDTO.FlowAccountDTOType type, final ReservedNumberDTO reservedNumberDTO);

    /**
     * The request has no body, so the catch-all consumes type lets this DELETE match whatever
     * Content-Type the client sends.
     */
    @DELETE
    @Path("/pbx/{flowAccountEntityKey}")
    @Consumes("*/*")
    ReservedNumberDTO removePBXAccount(@PathParam("flowAccountEntityKey") final FlowAccountEntityKey flowAccountEntityKey);
    
    /**
     * When include is omitted, the RequestConfig is converted from an empty string instead of
     * being null.
     */
    @GET
    @Path("/pbx")
    List<FlowAccountDTO> getPbxAccounts(@QueryParam("include") @DefaultValue("") final RequestConfig include);
    
    @GET
    @Path("/nontechnicalanumbers")
    List<PhoneNumberDTO> getNonTechnicalAnumbers();
    
    @GET
    @Path("/accounts/redirectedNumber")
    List<RedirectedNumberDTO> getRedirectedNumbers();
    
    /**
     * A redirect is created under a reserved number's key, but the PUT and DELETE below address it
     * by the redirect's own key, not the reserved number's.
     */
    @POST
    @Path("/accounts/redirectedNumber/{reservedNumberEntityKey}")
    @Consumes({ "application/json;charset=utf-8" })
    RedirectedNumberDTO createRedirectedNumber(@PathParam("reservedNumberEntityKey") final ReservedNumberEntityKey reservedNumberEntityKey, final NumberDTO numberDTO);
    
    @PUT
    @Path("/accounts/redirectedNumber/{redirectedNumberEntityKey}")
    @Consumes({ "application/json;charset=utf-8" })
    RedirectedNumberDTO updateRedirectedNumber(@PathParam("redirectedNumberEntityKey") final RedirectedNumberEntityKey redirectedNumberEntityKey, final NumberDTO numberDTO);
    
    /**
     * The return value is a ReservedNumberDTO, not the redirect that was cleared.
     */
    @DELETE
    @Path("/accounts/redirectedNumber/{redirectedNumberEntityKey}")
    ReservedNumberDTO clearRedirectedNumber(@PathParam("redirectedNumberEntityKey") final RedirectedNumberEntityKey redirectedNumberEntityKey);
}
