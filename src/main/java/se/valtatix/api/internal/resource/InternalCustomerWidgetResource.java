/*
 * Declares the JAX-RS contract for customer widgets under /customerwidget, answering in UTF-8
 * JSON. A widget can be made in two ways: a simple one from three query parameters on /simple, or
 * a full one from a JSON body. The full widget is created with PUT and changed with POST on the
 * same root path, and GET on that path lists widgets. Widgets are deleted by key. Further
 * endpoints read beta features and PBX accounts, manage channels and send an information email.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.BetaFeaturesDTO;
import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.InternalCustomerWidgetDTO;
import se.valtatix.api.internal.dto.PbxAccountsDTO;
import se.valtatix.api.internal.dto.WidgetEmailInformationDTO;
import se.valtatix.api.internal.entity.ChannelEntityKey;
import se.valtatix.api.internal.entity.CustomerWidgetEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

@Produces("application/json;charset=utf-8")
@Path("/customerwidget")
public interface InternalCustomerWidgetResource {

    @GET
    @Path("/simple")
    InternalCustomerWidgetDTO getSimpleCustomerWidget();

    /**
     * Settings come from query parameters rather than a body; the Java parameter locale is bound
     * to the query name language, so clients must send language, not locale.
     */
    @PUT
    @Path("/simple")
    InternalCustomerWidgetDTO createSimpleCustomerWidget(
            @QueryParam("webSiteUrl") String webSiteUrl,
            @QueryParam("baseColor") String baseColor,
            @QueryParam("language") String locale);

    /**
     * PUT and POST on the root path both take the whole widget as a JSON body and differ only by
     * HTTP method.
     */
    @PUT
    @Consumes("application/json;charset=utf-8")
    InternalCustomerWidgetDTO createCustomerWidget(InternalCustomerWidgetDTO widget);

    @POST
    @Consumes("application/json;charset=utf-8")
    InternalCustomerWidgetDTO updateCustomerWidget(InternalCustomerWidgetDTO widget);

    @DELETE
    @Path("/{customerWidgetEntityKey}")
    void deleteCustomerWidget(@PathParam("customerWidgetEntityKey") CustomerWidgetEntityKey cwk);

    @GET
    @Path("/channels")
    @Deprecated
    List<ChannelDTO> getChannels();

    @GET
    List<InternalCustomerWidgetDTO> listCustomerWidgets();

    @GET
    @Path("/betafeatures")
    BetaFeaturesDTO getBetaFeatures();

    @PUT
    @Path("/channel/{customerWidgetEntityKey}")
    @Consumes({"application/json;charset=utf-8"})
    @Deprecated
    ChannelDTO createChannel(@PathParam("customerWidgetEntityKey") CustomerWidgetEntityKey customerWidgetEntityKey, ChannelDTO channel);

    /**
     * The channel comes from the path, while the members to add are read from the body as a JSON
     * list of extension keys.
     */
    @PUT
    @Path("/channel/{channelEntityKey}/members")
    @Consumes({"application/json;charset=utf-8"})
    @Deprecated
    ChannelDTO addChannelMembers(@PathParam("channelEntityKey") ChannelEntityKey channelEntityKey,
                                 List<ExtensionEntityKey> key);

    @GET
    @Path("/pbxaccounts")
    PbxAccountsDTO getPbxAccounts();

    @POST
    @Path("/email/information")
    @Consumes({"application/json;charset=utf-8"})
    void sendInformationEmail(WidgetEmailInformationDTO widgetEmailInformationDTO);
}
