/*
 * JAX-RS contract for attachments: upload takes a raw request body and answers with an
 * AttachmentDTO in JSON, and fetch returns binary content addressed by a uuid.
 */
package se.valtatix.api.internal.resource;

import java.io.InputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.AttachmentDTO;

@Path("/attachments")
public interface AttachmentResource {

	@GET
	@Path("/{attachmentUuid}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public InputStream fetchAttachment(@PathParam("attachmentUuid") final String attachmentUuid);

	/**
	 * Accepts any content type; the body arrives as a stream, and fileName comes from the query
	 * string, null when absent.
	 */
	@POST
	@Consumes(MediaType.WILDCARD)
	@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public AttachmentDTO uploadAttachment(@QueryParam("fileName") final String fileName, final InputStream inputStream);

}
