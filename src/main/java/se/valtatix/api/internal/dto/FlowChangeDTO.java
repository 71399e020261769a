/*
 * Groups the parts of a flow change: an account, a license, reserved fixed and mobile number
 * accounts, and a SIM card. Each field can be null on its own and is stored as given. Nothing here
 * checks that the parts belong together.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class FlowChangeDTO implements Serializable {

    /**
     * Java serialization compares this on read, so a stream written under a different value won't
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private FlowAccountDTO flowAccount;
    private FlowLicenseDTO flowLicense;
    /**
     * Both number accounts use ReservedNumberDTO, so only the field tells them apart.
     */
    private ReservedNumberDTO fixedNumberAccount;
    private ReservedNumberDTO mobileNumberAccount;
    private SimCardDTO simCard;

    public FlowAccountDTO getFlowAccount() {
        return flowAccount;
    }

    public void setFlowAccount(FlowAccountDTO flowAccount) {
        this.flowAccount = flowAccount;
    }

    public FlowLicenseDTO getFlowLicense() {
        return flowLicense;
    }

    public void setFlowLicense(FlowLicenseDTO flowLicense) {
        this.flowLicense = flowLicense;
    }

    public ReservedNumberDTO getFixedNumberAccount() {
        return fixedNumberAccount;
    }

    public void setFixedNumberAccount(ReservedNumberDTO fixedNumberAccount) {
        this.fixedNumberAccount = fixedNumberAccount;
    }

    public ReservedNumberDTO getMobileNumberAccount() {
        return mobileNumberAccount;
    }

    public void setMobileNumberAccount(ReservedNumberDTO mobileNumberAccount) {
        this.mobileNumberAccount = mobileNumberAccount;
    }

    public SimCardDTO getSimCard() {
        return simCard;
    }

    public void setSimCard(SimCardDTO simCard) {
        this.simCard = simCard;
    }
}
