/*
 * Carries a profile's call-forwarding settings: the delay in seconds, NumberDTO redirect targets
 * (several marked deprecated), CallForwardDTO redirect targets and a let-through flag. getGroupId
 * builds an identifier from "CallForwarding" and hashCode, so two instances with equal hashed
 * values share one group id. setGroupId discards its argument, so a group id sent in input is
 * never stored.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class ProfileCallForwardingDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Integer secondsOfDelay;
    
    private NumberDTO delayedRedirect;
    
    private NumberDTO errorRedirect;
    
    private NumberDTO busyRedirect;
    
    /**
     * Only the setter of this pair is marked deprecated.
     */
    public NumberDTO getRedirect()
	{
		return redirect;
	}

    @Deprecated
	public void setRedirect(NumberDTO redirect)
	{
		this.redirect=redirect;
	}

	private NumberDTO redirect;

    private Boolean letThroughMexCalls;

    /**
     * Holds the same text that getGroupId writes out literally.
     */
    private final String GROUP_ID_PREFIX = "CallForwarding";

    private CallForwardDTO delayedRedirectNumber;
    private CallForwardDTO busyRedirectNumber;
    private CallForwardDTO unconditionalRedirect;

    public Integer getSecondsOfDelay()
	{
		return secondsOfDelay;
	}

	public void setSecondsOfDelay(Integer secondsOfDelay)
	{
		this.secondsOfDelay=secondsOfDelay;
	}

	@Deprecated
	public NumberDTO getDelayedRedirect()
	{
		return delayedRedirect;
	}

	@Deprecated
	public void setDelayedRedirect(NumberDTO delayedRedirect)
	{
		this.delayedRedirect=delayedRedirect;
	}

	public NumberDTO getErrorRedirect()
	{
		return errorRedirect;
	}

	public void setErrorRedirect(NumberDTO errorRedirect)
	{
		this.errorRedirect=errorRedirect;
	}

	@Deprecated
	public NumberDTO getBusyRedirect()
	{
		return busyRedirect;
	}

	@Deprecated
	public void setBusyRedirect(NumberDTO busyRedirect)
	{
		this.busyRedirect=busyRedirect;
	}

	public Boolean getLetThroughMexCalls()
	{
		return letThroughMexCalls;
	}

	public void setLetThroughMexCalls(Boolean letThroughMexCalls)
	{
		this.letThroughMexCalls=letThroughMexCalls;
	}

    /**
     * Example: with every hashed field null, hashCode is 0 and the id is "CallForwarding-0".
     */
    public String getGroupId()
    {
        return "CallForwarding" + "-" + this.hashCode();
    }

    public void setGroupId(String groupId)
    {

    }
    

    public CallForwardDTO getDelayedRedirectNumber()
    {
        return delayedRedirectNumber;
    }

    public void setDelayedRedirectNumber(CallForwardDTO delayedRedirectNumber)
    {
        this.delayedRedirectNumber=delayedRedirectNumber;
    }

    public CallForwardDTO getBusyRedirectNumber()
    {
        return busyRedirectNumber;
    }

    public void setBusyRedirectNumber(CallForwardDTO busyRedirectNumber)
    {
        this.busyRedirectNumber=busyRedirectNumber;
    }

    public CallForwardDTO getUnconditionalRedirect()
    {
        return unconditionalRedirect;
    }

    public void setUnconditionalRedirect(CallForwardDTO unconditionalRedirect)
    {
        this.unconditionalRedirect=unconditionalRedirect;
    }

    /**
     * Mixes the delay, the number of each NumberDTO redirect and the let-through flag, and leaves
     * out the three CallForwardDTO fields, so changing only those keeps the hash and group id
     * unchanged.
     */
    @Override
    @JsonIgnore
    public int hashCode()
    {
        int prime = 31;
        int result = 0;
        // Each step multiplies by 31 and adds the next part, and a null field or null number adds
        // 0; with only secondsOfDelay = 20 the result is 20 × 31^5 = 572583020. Larger values wrap
        // in int arithmetic without error.
        result = prime * result + ((secondsOfDelay==null) ? 0 : secondsOfDelay.hashCode());
        result = prime * result + ((delayedRedirect==null || delayedRedirect.getNumber()==null) ? 0 : delayedRedirect.getNumber().hashCode());
        result = prime * result + ((errorRedirect==null || errorRedirect.getNumber()==null) ? 0 : errorRedirect.getNumber().hashCode());
        result = prime * result + ((busyRedirect==null || busyRedirect.getNumber()==null) ? 0 : busyRedirect.getNumber().hashCode());
        result = prime * result + ((redirect==null || redirect.getNumber()==null) ? 0 : redirect.getNumber().hashCode());
        // Boolean.hashCode is 1231 for true and 1237 for false.
        result = prime * result + ((letThroughMexCalls==null) ? 0 : letThroughMexCalls.hashCode());
        return result;
    }
}
