/*
 * Declares the JAX-RS endpoints under /voicemails: reading voicemails, reading and updating
 * per-extension settings, updating a voicemail, and fetching or deleting its voice messages.
 * Responses default to UTF-8 JSON; only the audio endpoint overrides this. Two GET routes share
 * one path level and are told apart by regex prefixes on the key segment.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.VoicemailDTO;
import se.valtatix.api.internal.dto.VoicemailSettingsDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.VoicemailEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
@Path("/voicemails")
public interface VoicemailsResource
{
    /**
     * The "include" query value is turned into a RequestConfig; when the parameter is absent, the
     * empty string is used instead.
     */
    @GET
    List<VoicemailDTO> getVoicemails(
	    @QueryParam("include")
	    @DefaultValue("")
	    RequestConfig requestConfig);

    /**
     * Only segments starting with "voicemail-" match here, so /voicemails/voicemail-12 comes here
     * and /voicemails/extension-7 goes to getSettings; \d* also accepts zero digits.
     */
    @GET
    @Path("/{entityKey: voicemail-\\d*}")
    VoicemailDTO getVoicemail(
	    @PathParam("entityKey")
	    VoicemailEntityKey voicemailEntityKey,
	    @QueryParam("include")
	    @DefaultValue("")
	    RequestConfig requestConfig);

    @GET
    @Path("/{extensionEntityKey: extension-\\d*}")
    VoicemailSettingsDTO getSettings(
	    @PathParam("extensionEntityKey")
	    ExtensionEntityKey extensionEntityKey);

    @PUT
    @Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
    VoicemailDTO updateVoicemail(
	    VoicemailDTO voicemail);

    /**
     * The fixed "/settings" segment keeps this PUT apart from updateVoicemail, which takes PUT on
     * /voicemails itself.
     */
    @PUT
    @Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
    @Path("/settings")
    void updateSettings(
	    VoicemailSettingsDTO voicemailSettings);

    /**
     * Overrides the class-level JSON type and returns the raw audio bytes of one message.
     */
    @GET
    @Produces("audio/wav")
    @Path("/{voicemailEntityKey}/voiceMessages/{uniqueId}")
    byte[] getVoiceMessageAudio(
	    @PathParam("voicemailEntityKey")
	    VoicemailEntityKey voicemailEntityKey,
	    @PathParam("uniqueId")
	    String uniqueId);

    /**
     * Deletes every voice message under the key, unlike removeVoiceMessage, which deletes one by
     * uniqueId.
     */
    @DELETE
    @Path("/{entityKey}/voiceMessages")
    void removeAllVoiceMessages(
	    @PathParam("entityKey")
	    VoicemailEntityKey voicemailEntityKey);

    @DELETE
    @Path("/{voicemailEntityKey}/voiceMessages/{uniqueId}")
    void removeVoiceMessage(
	    @PathParam("voicemailEntityKey")
	    VoicemailEntityKey voicemailEntityKey,
	    @PathParam("uniqueId")
	    String uniqueId);
}
