/*
 * Reports the result of checking Power BI settings: a missing field name, a wrong-format field
 * name, flags for an incorrect URL, disabled historic data and an overall error, and a hint text.
 * All values are nullable and set independently through plain accessors.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;

public class PowerBISettingsFeedbackDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Names a single field as a String, so only one missing field fits at a time.
	 */
	private String missingField;
	private String wrongFormat;
	private Boolean incorrectURL;
	private Boolean historicDataDisabled;
	/**
	 * Nothing here derives this flag from the other fields, so it can disagree with them.
	 */
	private Boolean hasError;
	private String hint;
	
	public String getMissingField() {
		return missingField;
	}
	public void setMissingField(String missingField) {
		this.missingField = missingField;
	}
	public String getWrongFormat() {
		return wrongFormat;
	}
	public void setWrongFormat(String wrongFormat) {
		this.wrongFormat = wrongFormat;
	}
	public Boolean getIncorrectURL() {
		return incorrectURL;
	}
	public void setIncorrectURL(Boolean incorrectURL) {
		this.incorrectURL = incorrectURL;
	}
	public Boolean getHistoricDataDisabled() {
		return historicDataDisabled;
	}
	public void setHistoricDataDisabled(Boolean historicDataDisabled) {
		this.historicDataDisabled = historicDataDisabled;
	}
	public Boolean getHasError() {
		return hasError;
	}
	public void setHasError(Boolean hasError) {
		this.hasError = hasError;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
}
