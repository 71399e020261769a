package se.valtatix.api.internal.tpn;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.valtatix.api.internal.dto.ClientDTO;

/**
 * Incoming call that has not been answered.
 */
public class CallNotice extends AbstractPushNotice
{
    private static final String DATE = "date";
    
    private static final String NUMBER = "number";

    private final String mNumber;
    private final Date mReceived;
    
    CallNotice(final JSONObject obj) throws JSONException
    {
	// A new formatter is made per call because SimpleDateFormat is not thread-safe.
	final DateFormat dateFormat = new SimpleDateFormat(ISO8601FORMAT);
	
	mNumber = obj.getString(NUMBER);
	
	Date parsed;
	try
	{
	    // A malformed date leaves mReceived null; a missing date key throws JSONException instead.
	    parsed = dateFormat.parse(obj.getString(DATE));
	}
	catch (final ParseException pe) { parsed = null; }
	
	mReceived = parsed;
    }
    
    /**
     * Creates the CallNotice.
     * 
     * @param number The calling telephone number
     * @param received The date/time that the call was registered
     */
    public CallNotice(final String number, final Date received)
    {
	mNumber = number;
	mReceived = received;
    }
    
    @Override
    public JSONObject getData(final ClientDTO.ClientType destinationType)
            throws JSONException
    {
	final DateFormat dateFormat = new SimpleDateFormat(ISO8601FORMAT);
	
	final JSONObject obj = new JSONObject();

	obj.put(NUMBER, mNumber);
	// Throws if mReceived is null, for example after an unparseable date.
	obj.put(DATE, dateFormat.format(mReceived));
	
        return obj;
    }
    
    @Override
    protected AbstractPushNotice internalClone()
    {
	return new CallNotice(getNumber(), getReceived());
    }
    
    /**
     * Gets the telephone number for the call
     * 
     * @return The telephone number
     */
    public String getNumber()
    {
	return mNumber;
    }
    
    /**
     * Gets the date/time that the call was received.
     * 
     * @return The date/time
     */
    public Date getReceived()
    {
	// Returns a copy so callers cannot change the stored date; it fails when the date is null.
	return (Date)mReceived.clone();
    }
}
