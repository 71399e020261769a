package se.valtatix.api.internal.tpn;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

/**
 * Contact data for an ongoing call to be forwarded to authenticated user's clients.
 */
public class CallContactNotice extends AbstractPushNotice
{
    /**
     * Wire key names; parse and getData must use the same strings.
     */
    private static final String COMPANYNAME = "companyname";
    private static final String FIRSTNAME = "firstname";
    private static final String LASTNAME = "lastname";
    private static final String NUMBER = "number";

    private final String mFirstname;
    private final String mLastname;
    private final String mCompanyname;
    private final String mNumber;
    
    CallContactNotice(final JSONObject obj) throws JSONException
    {
	// Name fields are optional on parse and become empty strings when absent.
	mFirstname = obj.optString(FIRSTNAME);
	mLastname = obj.optString(LASTNAME);
	mCompanyname = obj.optString(COMPANYNAME);
	// The number is required; a notice without it fails to parse.
	mNumber = obj.getString(NUMBER);
    }

    /**
     * Create the CallContact notice.
     * 
     * @param firstName first name.
     * @param lastName last name.
     * @param companyName company name.
     * @param number phone number.
     */
    public CallContactNotice(
	    final String firstName,
	    final String lastName,
	    final String companyName,
	    final String number)
    {
	mFirstname = firstName;
	mLastname = lastName;
	mCompanyname = companyName;
	mNumber = number;
    }
    
    /**
     * Gets the firstname
     * 
     * @return The firstname
     */
    public String getFirstname()
    {
	return mFirstname;
    }

    /**
     * Gets the lastname
     * 
     * @return The lastname
     */
    public String getLastname()
    {
	return mLastname;
    }

    /**
     * Gets the company name
     * 
     * @return The company name
     */
    public String getCompanyname()
    {
	return mCompanyname;
    }

    /**
     * Gets the phone number
     * 
     * @return The phone number
     */
    public String getNumber()
    {
	return mNumber;
    }
    
    /**
     * The same fields go to every client type.
     */
    @Override
    public JSONObject getData(final ClientDTO.ClientType destinationType)
            throws JSONException
    {
	final JSONObject obj = new JSONObject();

	obj.put(FIRSTNAME, mFirstname);
	obj.put(LASTNAME, mLastname);
	obj.put(COMPANYNAME, mCompanyname);
	obj.put(NUMBER, mNumber);
	
        return obj;
    }

    @Override
    protected AbstractPushNotice internalClone()
    {
	// Base flags such as silent are copied by clone, not here.
	return new CallContactNotice(getFirstname(), getLastname(), getCompanyname(), getNumber());
    }
}
