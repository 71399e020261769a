package se.valtatix.api.internal.tpn;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.api.internal.dto.ClientDTO;

/**
 * Base class for our own, serializable Push Payloads.
 */
public abstract class AbstractPushNotice implements Serializable
{
    public static final String ISO8601FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static final String DATA = "data";
    private static final String SILENT = "silent";
    private static final String TYPE = "type";
    private static final String MESSAGE = "message";
    private static final String TITLE = "title";
    
    private static final Logger LOG = LoggerFactory.getLogger(AbstractPushNotice.class);
    
    /**
     * 
     * @param destinationType Type of client the payload is sent to.
     * @return JSONObject version of this payload
     */
    public abstract JSONObject getData(
	    ClientDTO.ClientType destinationType)
	    throws JSONException;
    
    /**
     * 
     * @return Copy of payload with same values, should be copy-constructor of this class.
     */
    protected abstract AbstractPushNotice internalClone();

    /**
     * 
     * @param destinationType Type of client the payload is sent to.
     * @return Serialized string representation of this payload.
     */
    public final String serialize(
	    final ClientDTO.ClientType destinationType)
    {
	// A serialization failure is only logged, so the string may lack some keys.
	final JSONObject obj = getJSONObject(destinationType);

	return obj.toString();
    }
    
    /**
     * Creates a safe string representation for logging 
     * @param destinationType Type of client the payload is sent to
     */
    public final String serializeForLog(
	final ClientDTO.ClientType destinationType)
    {
	// Message and title are masked with their own key names before logging, so chat text never
	// reaches the log.
	final JSONObject obj = getJSONObject(destinationType); 
    	
	try
	{
	    final JSONObject data = obj.getJSONObject(DATA);
	    try {
    		// get throws when the key is absent; the empty catch just skips masking for that key.
    		if (data.get(MESSAGE) != null) {
    		    data.put(MESSAGE, MESSAGE);
    		}
	    } catch (JSONException e) {
		// Noop
	    }
	    try {
		if (data.get(TITLE) != null) {
		    data.put(TITLE, TITLE);
		}
	    } catch (JSONException e) {
		// Noop
	    }
	}
	catch (final JSONException jse) { /* Noop */ }
	
	// The masked string is both logged and returned.
	LOG.info(obj.toString());
	return obj.toString();
    }
    
    private JSONObject getJSONObject(
	    final ClientDTO.ClientType destinationType)
    {
	final JSONObject obj = new JSONObject();

	try
	{
	    // A subclass missing from PushNoticeType gets the type "misconfigured" instead of failing.
	    final PushNoticeType pt = PushNoticeType.fromClass(getClass());
	    obj.put(TYPE, pt != null ? pt.getText() : "misconfigured");
	    obj.put(DATA, getData(destinationType));
	    
	    // Silent is written outside data, next to type, and defaults to true.
	    obj.put(SILENT, mSilent);
	}
	catch (final JSONException jse)
	{
	    LOG.error("Failed to serialize push-payload", jse);
	}
	
	return obj;
    }

    private boolean mSilent = true;

    private String mAlertMessage = null;
    private String mPrefixAlertMessage = null;

    /**
     *
     * @param silent Should we send WakeUp-notice, or only Push Notice on LocalNotice-capable device(s)?
     */
    public void setSilent(final boolean silent)
    {
	mSilent = silent;
    }

    public boolean isSilent()
    {
	return mSilent;
    }

    public void setAlertMessage(final String message)
    {
	mAlertMessage = message;
    }

    public String getAlertMessage()
    {
	return mAlertMessage;
    }

    public void setPrefixAlertMessage(final String message)
    {
	mPrefixAlertMessage = message;
    }

    public String getPrefixAlertMessage()
    {
	return mPrefixAlertMessage;
    }

    public PushNoticeType getType()
    {
	return PushNoticeType.fromClass(getClass());
    }
    
    /**
     * Parse a serialized payload and return it in deserialized form.
     * 
     * @param serialized Serialized payload-string.
     * @return AbstractPushNotice object with data parsed from string.
     */
    public static AbstractPushNotice parse(final String serialized)
    {
	// Stays null for null input, a bad format, an unknown type or a constructor failure.
	AbstractPushNotice payload = null;

	if (serialized != null)
	{
	    try
	    {
		final JSONObject obj = new JSONObject(serialized);
		// Both type and data must be present; silent is optional.
		if (!(obj.has(TYPE) && obj.has(DATA)))
		{
		    LOG.warn("Invalid push payload protocol format: '" + serialized + "'");
		}
		else
		{
    	    	    final String type = obj.getString(TYPE);
    	    	    final boolean silent = obj.optBoolean(SILENT, true);
    	    	    
    	    	    // The chosen class needs a constructor taking a JSONObject, which gets only
    	    	    // the data object.
    	    	    final Class<? extends AbstractPushNotice> clazz = PushNoticeType.fromText(type).getNoticeClass();

    	    	    if (clazz != null)
    		    {
    	    		try
    			{
    	    		    final JSONObject data = obj.getJSONObject(DATA);
    	    		    
    	    		    // set property 'accessible', that is if possible to look through interface.
    	    		    // not possible if in another package and not public
    	    		    final Constructor<? extends AbstractPushNotice> ctor = clazz.getDeclaredConstructor(JSONObject.class);
    	    		    // Needed because subclass JSON constructors are package-private.
    	    		    ctor.setAccessible(true);
    	    		    
			    payload = ctor.newInstance(data);
			    // Silent comes from the outer object, so it is restored after construction.
			    payload.setSilent(silent);
    			}
		    	catch (final NoSuchMethodException nsme)
		    	{
			    LOG.error("PushPayload-subclass must have a constructor taking a JSONObject", nsme);
		    	}
		    	catch (final InstantiationException ie) { LOG.error("Error", ie); }
		    	catch (final IllegalAccessException iae) { LOG.error("Error", iae); }
			catch (final InvocationTargetException ite) { LOG.error("Error", ite); }
		    }
    	    	    else
    	    	    {
    	    		LOG.warn("Unsupported push payload type: '" + type + "'");
    	    	    }
		}
	    } catch (final JSONException jse)
	    {
		LOG.error("Failed to parse push-payload", jse);
	    }
	}
	
	return payload;
    }

    @Override
    public AbstractPushNotice clone()
    {
    	// Subclasses copy their own fields; the base flags are copied here so no override has to
    	// repeat them.
    	final AbstractPushNotice np = internalClone();
    	
	np.setSilent(isSilent());
    	np.setAlertMessage(getAlertMessage());
    	np.setPrefixAlertMessage(getPrefixAlertMessage());
    	
    	return np;
    }
}
