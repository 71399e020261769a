/*
 * Declares the JAX-RS contract for bulk editing of extension settings. An implementing class is
 * bound to URIs under /massedit, and the interface-level @Produces writes every response as UTF-8
 * JSON. Most settings areas pair a GET that lists rows as MassEditExtensionDTO with a PUT on the
 * same sub-path that takes a list of the same type and returns a list, so one DTO shape is used
 * for both reading and writing. Other GETs supply the option lists and contact templates the edits
 * draw on, such as languages, sounds, operators and feature products.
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

import se.valtatix.api.internal.dto.BlocklistPredefDTO;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.EditableContactDTO;
import se.valtatix.api.internal.dto.FeatureProductDTO;
import se.valtatix.api.internal.dto.LanguageDTO;
import se.valtatix.api.internal.dto.MassEditExtensionDTO;
import se.valtatix.api.internal.dto.OperatorClientDTO;
import se.valtatix.api.internal.dto.OperatorDTO;
import se.valtatix.api.internal.dto.SoundDTO;
import se.valtatix.api.internal.entity.CustomerEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

@Path("/massedit")
@Produces("application/json;charset=utf-8")
public interface MassEditResource {

	// --- PUT ---

	@PUT
	@Path("/contacts")
	@Consumes({ "application/json;charset=utf-8"})
	public List<MassEditExtensionDTO> updateContacts(List<MassEditExtensionDTO> extensionIds);

	@PUT
	@Path("/mobileExtensions")
	@Consumes({ "application/json;charset=utf-8"})
	public List<MassEditExtensionDTO> updateMobileExtensions(List<MassEditExtensionDTO> extensionIds);

	@PUT
	@Path("/invoiceplaces")
	@Consumes({ "application/json;charset=utf-8"})
	public  List<MassEditExtensionDTO> updateInvoicePlaces(List<MassEditExtensionDTO> extensionIds);

	@PUT
	@Path("/profiles")
	@Consumes({ "application/json;charset=utf-8"})
	public  List<MassEditExtensionDTO> updateProfiles(List<MassEditExtensionDTO> extensionIds);

	@PUT
	@Path("/voicemails")
	@Consumes({ "application/json;charset=utf-8"})
	public  List<MassEditExtensionDTO> updateVoicemails(List<MassEditExtensionDTO> extensionIds);

	@PUT
	@Path("/miscsettings")
	@Consumes({ "application/json;charset=utf-8"})
	public List<MassEditExtensionDTO> updateMiscSettings(List<MassEditExtensionDTO> extensionIds);

	@PUT
	@Path("/mobilesubscriptions")
	@Consumes({ "application/json;charset=utf-8"})
	public List<MassEditExtensionDTO> updateMobileDataSettings(List<MassEditExtensionDTO> extensionIds);

	@PUT
	@Path("/userrights")
	@Consumes({ "application/json;charset=utf-8"})
	public List<MassEditExtensionDTO> updateUserRights(List<MassEditExtensionDTO> extensionIds);

	@PUT
	@Path("/operator")
	@Consumes({ "application/json;charset=utf-8"})
	public List<MassEditExtensionDTO> updateAccountOperators(List<MassEditExtensionDTO> extensionIds);

	/**
	 * Unlike the PUTs above, this one takes a single MassEditExtensionDTO body but still returns a
	 * list.
	 */
	@PUT
	@Path("/terminal")
	@Consumes({ "application/json;charset=utf-8"})
	public List<MassEditExtensionDTO> updateTerminal(MassEditExtensionDTO terminalUpdate);

	/**
	 * Although named as a listing, this is mapped to PUT, and its body is a JSON array of
	 * ExtensionEntityKey rather than of whole DTOs.
	 */
	@PUT
	@Path("/flowaccounts")
	@Consumes({"application/json;charset=utf-8"})
	public List<MassEditExtensionDTO> listFlowAccounts(List<ExtensionEntityKey> extensionIds);

	// skype
	@PUT
	@Path("/skype")
	@Consumes("application/json;charset=utf-8")
	public List<MassEditExtensionDTO> updateSkypeSettings(List<MassEditExtensionDTO> skypeUpdates);

	// ------------------- List operations --------------------- 
	@GET
	@Path("/extensions")
	public List<MassEditExtensionDTO> listExtensions();

	/**
	 * Shares its path with updateMobileExtensions, and JAX-RS chooses between the two by HTTP
	 * method. The same applies to the GET and PUT pairs on invoiceplaces, profiles, voicemails,
	 * miscsettings, mobilesubscriptions, userrights, operator and skype.
	 */
	@GET
	@Path("/mobileExtensions")
	public List<MassEditExtensionDTO> listMobileExtensions();

	@GET
	@Path("/invoiceplaces")
	public List<MassEditExtensionDTO> listInvoicePlaces();

	@GET
	@Path("/abbreviatedExtensions")
	public List<MassEditExtensionDTO> listAbbreviatedExtensions();

	@GET
	@Path("/profiles")
	public List<MassEditExtensionDTO> listProfiles();

	@GET
	@Path("/voicemails")
	public List<MassEditExtensionDTO> listVoicemails();

	@GET
	@Path("/miscsettings")
	public List<MassEditExtensionDTO> listMiscSettings();

	@GET
	@Path("/mbb/mobiledata")
	public List<MassEditExtensionDTO> listMobileBroadbands();

	@GET
	@Path("/mobilesubscriptions")
	public List<MassEditExtensionDTO> listMobileSubscriptions();

	@GET
	@Path("/mbb/extensions")
	public List<MassEditExtensionDTO> listAbbreviatedMobileBroadbandExtensions();

	@GET
	@Path("/mbb/editablecontacts")
	public List<MassEditExtensionDTO> listMBBEditableContacts();

	@GET
	@Path("/voicemails/voicemailnumbers")
	public List<MassEditExtensionDTO> getVoicemailNumbers();

	@GET
	@Path("/userrights")
	public List<MassEditExtensionDTO> listUserRights();

	@GET
	@Path("/operator")
	public List<MassEditExtensionDTO> listOperators();

	@GET
	@Path("/terminals")
	public List<MassEditExtensionDTO> listTerminals();
	
	//skype
	@GET
	@Path("/skype")
	public List<MassEditExtensionDTO> getSkypeSettings();

	// ------------------------ BLOCKLISTS ----------------------
	@GET
	@Path("/blocklists")
	public List<MassEditExtensionDTO> listBlocklists();

	/**
	 * Creation and update are POSTs on separate /create and /update sub-paths. Deletion is a
	 * DELETE on /blocklists itself that carries the list in its body.
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/blocklists/create")
	public List<MassEditExtensionDTO> createBlocklists(List<MassEditExtensionDTO> blocklists);

	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/blocklists/update")
	public List<MassEditExtensionDTO> updateBlocklists(List<MassEditExtensionDTO> blocklists);

	@DELETE
	@Consumes("application/json;charset=utf-8")
	@Path("/blocklists")
	public List<MassEditExtensionDTO> deleteBlocklists(List<MassEditExtensionDTO> blocklists);

	/**
	 * Uses POST so that the selected blocklists can be sent as a body. It returns
	 * BlocklistPredefDTO entries instead of extension rows.
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/blocklists/predefs")
	public List<BlocklistPredefDTO> listMatchingPredefs(List<MassEditExtensionDTO> blocklists);

	/**
	 * Returns a list of strings rather than DTOs for the blocklists sent in the body.
	 */
	@POST
	@Consumes("application/json;charset=utf-8")
	@Path("/blocklists/profile")
	public List<String> listMatchingProfiles(List<MassEditExtensionDTO> blocklist);
	
	/**
	 * JAX-RS converts the {entityKey} segment to ExtensionEntityKey, so that type needs a String
	 * constructor, a static valueOf or fromString, or a registered ParamConverter. Unlike the bulk
	 * endpoints, this returns a single DTO.
	 */
	@GET
	@Path("/{entityKey}/sip")
	public MassEditExtensionDTO getSipInformation(@PathParam("entityKey") ExtensionEntityKey extensionEntityKey);

	// ---------------------- PROFILE MANAGEMENT ---------------
	@POST
	@Consumes({ "application/json;charset=utf-8"})
	@Path("/profiles")
	public List<MassEditExtensionDTO> createProfiles(@QueryParam("profilename") String profileName, List<ExtensionEntityKey> extensionEntityKeys);
	
	/**
	 * The POST just above takes the profile name from the profilename query parameter and the
	 * target extension keys from the body. This DELETE sends the selected profiles as a body and
	 * returns no content.
	 */
	@DELETE
	@Consumes("application/json;charset=utf-8")
	@Path("/profiles")
	public void deleteProfiles(List<MassEditExtensionDTO> selectedEditableProfiles);
	
	// ---------------------- SELECTED LISTS ---------------------
	@GET
	@Path("/availableLanguages")
	public List<LanguageDTO> getAvailableLanguages();

	@GET
	@Path("/availableSoundLanguages")
	public List<LanguageDTO> getAvailableSoundLanguages();

	@GET
	@Path("/availableMusicOnHold")
	public List<SoundDTO> getAvailableMusicOnHolds();

	@GET
	@Path("/featureproducts")
	public List<FeatureProductDTO> listCustomerFeatureProducts();

	/**
	 * /operator/all and /operator/clients have more literal segments than /operator, so they
	 * resolve to their own methods and not to listOperators.
	 */
	@GET
	@Path("/operator/all")
	public List<OperatorDTO> listCustomerOperators();

	@GET
	@Path("/operator/clients")
	public List<OperatorClientDTO> listCustomerOperatorClients();

	@GET
	@Path("/speeddials")
	public List<MassEditExtensionDTO> listSpeedDials();

	// -------------------- CONTACT -------------------
	@GET
	@Path("/contactTemplate/{contactType: (bound|shared|personal|hidden|global)}")
	public EditableContactDTO getContactTemplate(@PathParam("contactType") ContactDTO.ContactDTOType contactType);

	/**
	 * The contact template GET above only matches bound, shared, personal, hidden or global,
	 * converted to ContactDTO.ContactDTOType; any other segment matches no route. This method also
	 * returns an EditableContactDTO, but it is selected by a CustomerEntityKey in the path.
	 */
	@GET
	@Path("/customContactFields/{customerEntityKey}")
	public EditableContactDTO getCustomContactFields(@PathParam("customerEntityKey") CustomerEntityKey customerEntityKey);
}
