/*
 * Defines a password reset exchange: a GET requests a token for a username and client type, and a
 * POST carrying a token in its path sets a password.
 */
package se.valtatix.api.internal.resource;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import se.valtatix.api.internal.dto.ClientDTO;

@Path("/passwordreset")
@Produces("application/json;charset=utf-8")
public interface PasswordResetResource {

    /**
     * The clienttype segment is converted to the ClientDTO.ClientType enum, and a value that
     * cannot be converted fails before the method runs.
     */
    @GET
    @Path("/{username}/{clienttype}/")
    boolean requestPasswordResetToken(@PathParam("username") String username, @PathParam("clienttype") ClientDTO.ClientType type);

    /**
     * The password arrives as a query parameter, not in a body, and the call returns no content.
     */
    @POST
    @Path("/{token}/")
    void resetPassword(@PathParam("token") String token, @QueryParam("password") String password);

}
