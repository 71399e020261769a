/*
 * JAX-RS contract for the clients registered on one extension. The class path carries the
 * extension key, so each method receives it, and clients are listed, registered, updated and
 * unregistered beneath it. JSON-body forms of register and update sit beside deprecated forms that
 * take the token in the path and the description and version as form fields.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.ClientDTO;
import se.valtatix.api.internal.entity.AccountClientEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

@Path("/extensions/{extensionKey}/clients")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface ClientsResource {

	@GET
	public List<ClientDTO> getRegisteredClients(@PathParam("extensionKey") final ExtensionEntityKey extensionKey);

	@Deprecated
	@POST
	@Path("/{token}/{clienttype}")
	public ClientDTO register(@PathParam("extensionKey") final ExtensionEntityKey extensionKey , @PathParam("token") final String token, @PathParam("clienttype") final String clientType, @FormParam("description") final String description, @FormParam("version") final String version);

	@POST
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public ClientDTO register(@PathParam("extensionKey") final ExtensionEntityKey extensionKey , final ClientDTO client);

	@DELETE
	@Path("/{clientkey}")
	public void unregister(@PathParam("extensionKey") final ExtensionEntityKey extensionKey , @PathParam("clientkey") final AccountClientEntityKey accountClientKey);

	@PUT
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public void update(@PathParam("extensionKey") final ExtensionEntityKey extensionKey , final ClientDTO client);

	/**
	 * Takes clientkey and token in the path plus form fields, while the JSON update above sits on
	 * the bare path with no client key in it.
	 */
	@Deprecated
	@PUT 
	@Path("/{clientkey}/{token}")
	public void update(@PathParam("extensionKey") final ExtensionEntityKey extensionKey , @PathParam("clientkey") final AccountClientEntityKey accountClientKey, @PathParam("token") final String token, @FormParam("description") final String description, @FormParam("version") final String version);

}
