/*
 * Manages an extension's profiles and calendar under /extensions, with most paths keyed by an
 * ExtensionEntityKey segment. Profiles are listed, created, updated singly or in bulk, and
 * deleted. Calendar data can be set from a CalendarDTO, from uploaded bytes or from a URL, and it
 * can be cleared. Paths without a key segment return shared option lists: refer entries, SMS
 * sender names and main numbers.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import se.valtatix.api.internal.dto.CalendarDTO;
import se.valtatix.api.internal.dto.MainNumberDTO;
import se.valtatix.api.internal.dto.ProfileDTO;
import se.valtatix.api.internal.dto.ReferEntryDTO;
import se.valtatix.api.internal.dto.SMSSenderNameIdDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.ProfileEntityKey;

@Path("/extensions")
@Produces("application/json;charset=utf-8")
public interface ProfilesResource {

	@GET
	@Consumes("*/*")
	@Path("/{extensionEntityKey}/profiles/list")
	public List<ProfileDTO> getProfiles(@PathParam("extensionEntityKey") ExtensionEntityKey extensionEntityKey);

	@GET
	@Path("/profiles/referentries")
	public List<ReferEntryDTO> listReferEntries();

	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/{extensionEntityKey}/profiles")
	public ProfileDTO createProfile(@PathParam("extensionEntityKey") ExtensionEntityKey extenstionKey, ProfileDTO profile);
	
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path(value = "/{extensionKey}/profiles/update")
	public ProfileDTO updateProfile(@PathParam("extensionKey") ExtensionEntityKey extensionKey, ProfileDTO profile);
	
	/**
	 * Takes a JSON array of ProfileDTO for one extension and returns a list.
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path(value = "/{extensionKey}/profiles/massupdate")
	public List<ProfileDTO> updateProfiles(@PathParam("extensionKey") ExtensionEntityKey extensionKey, List<ProfileDTO> profile);
	
	/**
	 * Both the extension and the target profile are identified by keys in the path, and the call
	 * returns no content.
	 */
	@DELETE
	@Path(value = "/{extensionKey}/profiles/{targetProfileKey}")
	public void deleteProfile(@PathParam("extensionKey") ExtensionEntityKey extensionKey,
			@PathParam("targetProfileKey") ProfileEntityKey extensionProfile);
	
	
	@GET
	@Path(value = "/profiles/smsoptions")
	public List<SMSSenderNameIdDTO> listSMSSenderNameOptions();

	@GET
	@Path("/profiles/mainnumbers")
	public List<MainNumberDTO> listMainNumbers();
	
	/**
	 * A calendar can be set here as a JSON CalendarDTO, as raw bytes on /calendar/upload, or as a
	 * URL in plain text on /calendar/url. A DELETE on /calendar clears its events.
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path(value = "/{extensionEntityKey}/calendar")
	public CalendarDTO updateCalendar(@PathParam("extensionEntityKey") ExtensionEntityKey extensionKey, CalendarDTO calendar);

	@DELETE
	@Path(value = "/{extensionEntityKey}/calendar")
	public void clearCalendarEvents(@PathParam("extensionEntityKey") ExtensionEntityKey extensionKey);
	
	/**
	 * With application/octet-stream, the whole request body is read into the byte array before the
	 * method is called.
	 */
	@POST
	@Path(value = "/{extensionEntityKey}/calendar/upload")
	@Consumes({ "application/octet-stream" })
	public CalendarDTO uploadCalendar(@PathParam("extensionEntityKey") ExtensionEntityKey extensionKey, byte[] iCalBytes);
	
	/**
	 * The body is read as a plain-text String.
	 */
	@POST
	@Path(value = "/{extensionEntityKey}/calendar/url/")
	@Consumes({ "text/plain" })
	public CalendarDTO setRemoteCalendarSource(@PathParam("extensionEntityKey") ExtensionEntityKey extensionKey, String calendarUrl);
	
}
