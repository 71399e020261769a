package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import se.valtatix.api.internal.dto.AvailableLicenseTypeDTO;
import se.valtatix.api.internal.dto.CustomerDTO;
import se.valtatix.api.internal.dto.CustomerIntegrationType;
import se.valtatix.api.internal.dto.CustomerMobileSettingDTO;

/**
 * Resources related to the logged in customer fetched from the authorization
 * token.
 */
@Path("/customers")
@Produces("application/json;charset=utf-8")
public interface CustomersResource
{
	/**
	 * Will fetch the logged in customer and return it, 
	 * notice that this is also where it get it's entityKey from.
	 * 
	 * @return the customer of which the logged in user belongs to.
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	public CustomerDTO getLoggedInCustomer();
	
	/**
	 * The logged in user must be admin to do this action.
	 * 
	 * @param customer
	 *            - the updated customer
	 */
	@PUT
	@Consumes("application/json;charset=utf-8")
	public CustomerDTO updateLoggedInCustomer(CustomerDTO customer);
	
	/**
	 * 
	 * @return null if failed otherwise the customer object.
	 */
	@PUT
	@Path("/customers/mobile")
	@Consumes( { "application/json;charset=utf-8" })
	@Produces( { "application/json;charset=utf-8" })
	public CustomerDTO updateMobileSettings(CustomerMobileSettingDTO mobileSettings);

	/**
	 * @return a list of departments that's set for this customer, NOTE: this are strings and not entity objects
	 */
	@GET
	@Path("/customers/departments")
	@Produces( { "application/json;charset=utf-8" })
	public List<String> getDepartments();
	
	/**
	 * Gets the available licenses for the logged in customer, will also give
	 * information about what entity types that can be created.
	 * 
	 * @return available license object
	 */
	@GET
	@Path("/availablelicenses")
	public AvailableLicenseTypeDTO getAvailableLicenseTypes();

	/**
	 * Returns the integration types for the customer behind the authorization token; the path is
	 * relative to /customers, so the full path is /customers/integrations.
	 */
	@GET
	@Path("/integrations")
	public List<CustomerIntegrationType> getCustomerIntegrations();
	

}
