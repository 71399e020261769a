/*
 * Declares the JAX-RS contract for sounds at /sounds: listing, reading, updating, deleting,
 * creating, recording and uploading them. Creation and upload are separate POSTs: one sends a JSON
 * SoundDTO to the bare path, the other sends raw octet-stream bytes to /sounds/{entityKey}.
 * Default sounds come back as a map keyed by language entity key.
 */
package se.valtatix.api.internal.resource;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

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
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.DefaultSoundsDTO;
import se.valtatix.api.internal.dto.SoundDTO;
import se.valtatix.api.internal.entity.LanguageEntityKey;
import se.valtatix.api.internal.entity.SoundEntityKey;

/**
 * Interface to resource for sound information
 */
@Path("/sounds")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface SoundsResource {

	/**
	 * Both flags default to false when their query parameters are absent.
	 */
	@GET
	List<SoundDTO> getSounds(
			@DefaultValue("false") @QueryParam("includePrivate") final Boolean includePrivate,
			@DefaultValue("false") @QueryParam("includeUsage") final Boolean includeUsage
	);

	@GET
	@Path("/{entityKey}")
	SoundDTO getSound(@PathParam("entityKey") final SoundEntityKey entityKey);

	/**
	 * The literal onhookwaiting and default paths outrank the {entityKey} template for GET.
	 */
	@GET
	@Path("/onhookwaiting")
	List<SoundDTO> getOnHookWaitingSounds();

	@GET
	@Path("/default")
	Map<LanguageEntityKey, DefaultSoundsDTO> getDefaultSounds();

	@PUT
	@Path("/{entityKey}/")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	SoundDTO updateSound(@PathParam("entityKey") SoundEntityKey entityKey, SoundDTO sound);

	@DELETE
	@Path("/{entityKey}")
	void deleteSound(@PathParam("entityKey") final SoundEntityKey entityKey);

	/**
	 * Consumes any media type, so this POST matches with no body; receiveCallsOnMobile defaults to
	 * false.
	 */
	@Consumes(MediaType.WILDCARD)
	@POST
	@Path("/record/{entityKey}")
	SoundDTO recordSound(
			@PathParam("entityKey") SoundEntityKey entityKey,
			@DefaultValue("false") @QueryParam("receiveCallsOnMobile") boolean receiveCallsOnMobile
	);

	@POST
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	SoundDTO createSound(final SoundDTO sound);

	/**
	 * The body is read as a raw InputStream of octet-stream bytes, not parsed into a DTO.
	 */
	@POST
	@Path("/{entityKey}")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	SoundDTO uploadSound(
			@PathParam("entityKey") SoundEntityKey entityKey,
			InputStream content
	);
}
