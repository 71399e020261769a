package se.valtatix.api.internal.resource;

import java.io.InputStream;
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
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.EditableContactDTO;
import se.valtatix.api.internal.entity.ContactEntityKey;

/**
 * Contact resource interface.
 */
@Path("/contacts")
@Produces("application/json;charset=utf-8")
public interface ContactsResource
{

	/**
	 * @return a list of all contacts the requesting user is allowed to see.
	 */
	@GET
	List<ContactDTO> listContacts();

	/**
	 * @param type
	 *            - the 'type' of contact that the client wants to fetch
	 * 
	 * @param sharedOperator
	 *            - if type = shared, this will include operator contacts that
	 *            has been shared
	 * @return a list of specified type of contacts the requesting user is
	 *         allowed to see.
	 */
	@GET
	@Path("/{contactType: (bound|shared|personal|hidden|global)}")
	List<ContactDTO> listContactsByType(@PathParam("contactType") ContactDTO.ContactDTOType type, @QueryParam("sharedOperator") @DefaultValue("true") boolean sharedOperator);

	/**
	 * Will retrieve contact information about a specified phone number.
	 * 
	 * The response from this operation can not be use for any other operations
	 * than show and present of information, the lookup response does not have
	 * the necessary information to use as a CRUD object.
	 * 
	 * @param number
	 *            - msisdn (mobile) of phone number, or a direct inward dial
	 *            extension.
	 * @return partial contact object, only name and id(s) is guaranteed to be
	 *         set.
	 */
	@GET
	@Path("/lookup/{number}")
	List<ContactDTO> lookupContactsUsingNumber(@PathParam("number") String number);

	/**
	 * Creating and updating share the base /contacts path and the same body type; only the HTTP
	 * method tells them apart, POST for create and PUT for update.
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	ContactDTO createContact(ContactDTO contact);

	/**
	 * Which contact gets updated is decided by the body alone, since the path carries no entity
	 * key.
	 */
	@PUT
	@Consumes("application/json;charset=utf-8")
	ContactDTO updateContact(ContactDTO contact);

	/**
	 * Bulk creation sits on its own /bulk path, so the request body here is a JSON array and not a
	 * single contact.
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/bulk")
	List<ContactDTO> createContacts(List<ContactDTO> contacts);

	/**
	 * Reads contacts from an uploaded file.
	 * 
	 * @param encoding
	 *            - character encoding of the file
	 * @param fileType
	 *            - type of the uploaded file
	 */
	@POST
	@Consumes(MediaType.WILDCARD)
	@Path("/uploaded")
	List<ContactDTO> collectContactsFromFile(@QueryParam("encoding") String encoding, @QueryParam("fileType") String fileType, InputStream inputStream);

	/**
	 * Will delete a contact.
	 * 
	 * @param contactEntityKey
	 *            - of contact
	 */
	@DELETE
	@Path("/{contactEntityKey}")
	void deleteContactUsingEntityKey(@PathParam("contactEntityKey") ContactEntityKey contactEntityKey);

	/**
	 * @param contactEntityKey
	 *            - of contact
	 * @return - 200 for ok, 404 if entityKey is not found or not valid.
	 */
	@GET
	@Path("/{contactEntityKey}")
	ContactDTO getContactUsingEntityKey(@PathParam("contactEntityKey") ContactEntityKey contactEntityKey);

	/**
	 * @param contactEntityKey
	 *            - of contact
	 * @return - 200 for ok, 404 if entityKey is not found or not valid and the
	 *         avatar ContactDTO upon success
	 */
	@POST
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	@Path("/{contactEntityKey}/avatar")
	public ContactDTO updateAvatarWithData(@PathParam("contactEntityKey") ContactEntityKey contactEntityKey, byte[] image);

	/**
	 * @param contactEntityKey
	 *            - of contact
	 * @return - 200 for ok, 404 if entityKey is not found or not valid or the
	 *         contact has no image for avatar. Will return a JSON object on
	 *         errors otherwise image/jpeg data.
	 */
	@GET
	@Path("/{contactEntityKey}/avatar")
	@Produces({ "image/jpeg", "application/json;charset=utf-8" })
	public byte[] getAvatarData(@PathParam("contactEntityKey") ContactEntityKey contactEntityKey);

	/**
	 * @param contactEntityKey
	 *            - of contact, will remove the avatar using it
	 * @return - 200 for ok, 404 if entityKey is not found or not valid, 500 for
	 *         errors
	 */
	@DELETE
	@Path("/{contactEntityKey}/avatar")
	public ContactDTO deleteAvatar(@PathParam("contactEntityKey") ContactEntityKey contactEntityKey);

	/**
	 * The editable view lives under /{contactEntityKey}/editable and returns EditableContactDTO, a
	 * different type from the ContactDTO used by the plain GET.
	 */
	@GET
	@Path("/{contactEntityKey}/editable")
	EditableContactDTO getEditableContactUsingEntityKey(@PathParam("contactEntityKey") ContactEntityKey contactEntityKey);

	/**
	 * This PUT goes to /contacts/editable with no key in the path, so the target contact has to be
	 * named inside the body.
	 */
	@PUT
	@Consumes("application/json;charset=utf-8")
	@Path("/editable")
	EditableContactDTO updateEditableContact(EditableContactDTO contact);

}
