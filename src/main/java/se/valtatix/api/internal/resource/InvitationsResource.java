/*
 * Declares the JAX-RS contract for reading, updating and adding invitations under /invitations,
 * exchanged as UTF-8 JSON; reads and updates address an invitation by its key together with a
 * verificationKey query parameter.
 */
package se.valtatix.api.internal.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.InvitationDTO;
import se.valtatix.api.internal.entity.InvitationEntityKey;

@Produces("application/json;charset=utf-8")
@Path("/invitations")
public interface InvitationsResource {

    /**
     * If verificationKey is left out of the query, the method receives null because no default is
     * declared.
     */
    @GET
    @Path("/{invitationEntityKey}")
    InvitationDTO getInvite(@PathParam("invitationEntityKey") InvitationEntityKey invitationEntityKey, @QueryParam("verificationKey") String verificationKey);

    @PUT
    @Consumes("application/json;charset=utf-8")
    @Path("/{invitationEntityKey}")
    InvitationDTO setInvite(@PathParam("invitationEntityKey") InvitationEntityKey invitationEntityKey, @QueryParam("verificationKey") String verificationKey, InvitationDTO invitation);

    @POST
    @Path("/")
    @Consumes("application/json;charset=utf-8")
    InvitationDTO addInvite(InvitationDTO invitation);
}
