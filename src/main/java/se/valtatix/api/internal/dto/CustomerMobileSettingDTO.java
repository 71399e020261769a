/*
 * Serializable set of customer mobile settings: two Integer maximum limits, for roaming cut-off
 * reset and for top-up, plus two Boolean SIP bypass flags, one incoming and one outgoing.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class CustomerMobileSettingDTO implements Serializable {
  /**
   * All four are boxed types, so each may be null when unset, and no setter checks range or sign.
   */
  private Integer roamingCutOffResetMaxLimit;
  private Integer topUpMaxLimit;
  private Boolean bypassSIPIncoming;
  private Boolean bypassSIPOutgoing;

  public Integer getRoamingCutOffResetMaxLimit() {
    return this.roamingCutOffResetMaxLimit;
  }

  public void setRoamingCutOffResetMaxLimit(Integer roamingCutOffResetMaxLimtit) {
    this.roamingCutOffResetMaxLimit = roamingCutOffResetMaxLimtit;
  }

  public Integer getTopUpMaxLimit() {
    return this.topUpMaxLimit;
  }

  public void setTopUpMaxLimit(Integer topUpMaxLimit) {
    this.topUpMaxLimit = topUpMaxLimit;
  }

  public Boolean getBypassSIPIncoming() {
    return this.bypassSIPIncoming;
  }

  public void setBypassSIPIncoming(Boolean bypassSIPIncoming) {
    this.bypassSIPIncoming = bypassSIPIncoming;
  }

  public Boolean getBypassSIPOutgoing() {
    return this.bypassSIPOutgoing;
  }

  public void setBypassSIPOutgoing(Boolean bypassSIPoutgoing) {
    this.bypassSIPOutgoing = bypassSIPoutgoing;
  }
}
