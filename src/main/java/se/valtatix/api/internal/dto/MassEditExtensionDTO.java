/*
 * Gathers, under one ExtensionEntityKey, a wide set of extension settings. These cover voicemail,
 * contact, mobile subscription and mobile extension, terminal, flow account and licence, user
 * rights and profiles, operators, language and sound, blocklists, SIP credentials, Skype settings,
 * speed dials and invoice place. Each field is a nullable reference stored and returned as given
 * through bean accessors, and no accessor validates, copies or links one field to another. Nested
 * DTOs such as MobileExtensionDTO carry their own fields, so callers reach them through two levels
 * of getters.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class MassEditExtensionDTO extends IdentifiableEntity<ExtensionEntityKey> implements Serializable {

	/**
	 * Version 2 of the serialised form. Java serialization rejects a stream written with a
	 * different serialVersionUID with InvalidClassException, so changing this value stops older
	 * streams from being read.
	 */
	private static final long serialVersionUID = 2L;
	private VoicemailSettingsDTO voicemailSettingsDTO;
	/**
	 * Two contact holders sit side by side, editableContactDTO and contactDTO, and setting one
	 * leaves the other unchanged.
	 */
	private EditableContactDTO editableContactDTO;
	private MobileSubscriptionDTO mobileSubscriptionDTO;
	private MobileExtensionDTO mobileExtensionDTO;
	private TerminalDTO terminalDTO;
	private ContactDTO contactDTO;
	/**
	 * Free-form string: the setter accepts any value, including null or an empty string, without
	 * checking its format.
	 */
	private String countryCode;
	private FlowAccountDTO flowAccountDTO;
	/**
	 * Both right lists start null and are independent, and nothing here checks how userRights
	 * relates to availableUserRights.
	 */
	private List<UserRightDTO> userRights;
	private List<UserRightDTO> availableUserRights;
	private List<ProfileDTO> profiles;
	/**
	 * Two separate NumberDTO values, one named as a number and one as a speed dial. Neither is
	 * derived from the other.
	 */
	private NumberDTO internationalVoicemailNumber;
	private NumberDTO internationalVoicemailSpeeddial;
	/**
	 * Three operator-related lists of different element types, each null until set. Each is held
	 * by reference, so a caller that later mutates the list it passed in also changes this object.
	 */
	private List<AccountOperatorDTO> accountOperators;
	private List<OperatorClientDTO> allowedOperatorClients;
	private List<OperatorDTO> privateOperators;
	private UsageDTO usageDTO;
	/**
	 * language and soundLanguage share the LanguageDTO type but are separate fields, so setting
	 * one does not fill in the other.
	 */
	private LanguageDTO language;
	private SoundDTO musicOnHold;
	/**
	 * A Boolean wrapper, so it can be null when unset, and unboxing it into boolean would then
	 * throw NullPointerException.
	 */
	private Boolean attendedTransfer;
	/**
	 * Kept apart from flowAccountDTO, and nothing here requires one when the other is set.
	 */
	private FlowLicenseDTO flowLicenseDTO;
	private List<BlocklistDTO> blocklists;
	private LanguageDTO soundLanguage;
	private Boolean allowExternalSync;
	/**
	 * The flag is stored on its own. Setting sipUsername or sipPassword does not update
	 * hasSipUserInformation, so callers keep the three consistent themselves.
	 */
	private Boolean hasSipUserInformation;
	private String sipUsername;
	private String sipPassword;
	private SkypeSettingsDTO skypeSettings;
	/**
	 * speeddials and mobileSpeeddials are two lists of the same element type, and an entry in one
	 * is not copied into the other.
	 */
	private List<SpeeddialDTO> speeddials;
	private List<SpeeddialDTO> mobileSpeeddials;
	private InvoicePlaceDTO invoicePlace;

	/**
	 * The accessors below share one pattern: each getter returns the stored reference and each
	 * setter replaces it with no null check. A getter on a freshly built object therefore returns
	 * null.
	 */
	public VoicemailSettingsDTO getVoicemailSettingsDTO() {
		return this.voicemailSettingsDTO;
	}

	public void setVoicemailSettingsDTO(final VoicemailSettingsDTO voicemailSettingsDTO) {
		this.voicemailSettingsDTO = voicemailSettingsDTO;
	}

	public EditableContactDTO getEditableContactDTO() {
		return this.editableContactDTO;
	}

	public void setEditableContactDTO(final EditableContactDTO editableContactDTO) {
		this.editableContactDTO = editableContactDTO;
	}

	public MobileSubscriptionDTO getMobileSubscriptionDTO() {
		return this.mobileSubscriptionDTO;
	}

	public void setMobileSubscriptionDTO(final MobileSubscriptionDTO mobileSubscriptionDTO) {
		this.mobileSubscriptionDTO = mobileSubscriptionDTO;
	}

	public MobileExtensionDTO getMobileExtensionDTO() {
		return this.mobileExtensionDTO;
	}

	public void setMobileExtensionDTO(final MobileExtensionDTO mobileExtensionDTO) {
		this.mobileExtensionDTO = mobileExtensionDTO;
	}

	public TerminalDTO getTerminalDTO() {
		return this.terminalDTO;
	}

	public void setTerminalDTO(final TerminalDTO terminalDTO) {
		this.terminalDTO = terminalDTO;
	}

	public ContactDTO getContactDTO() {
		return this.contactDTO;
	}

	public void setContactDTO(final ContactDTO contactDTO) {
		this.contactDTO = contactDTO;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(final String countryCode) {
		this.countryCode = countryCode;
	}

	public FlowAccountDTO getFlowAccountDTO() {
		return this.flowAccountDTO;
	}

	public void setFlowAccountDTO(final FlowAccountDTO flowAccountDTO) {
		this.flowAccountDTO = flowAccountDTO;
	}

	public List<UserRightDTO> getUserRights() {
		return this.userRights;
	}

	/**
	 * Replaces the whole list reference and does not merge with or clear the previous list.
	 */
	public void setUserRights(final List<UserRightDTO> userRights) {
		this.userRights = userRights;
	}

	public List<UserRightDTO> getAvailableUserRights() {
		return this.availableUserRights;
	}

	public void setAvailableUserRights(final List<UserRightDTO> availableUserRights) {
		this.availableUserRights = availableUserRights;
	}

	public List<ProfileDTO> getProfiles() {
		return this.profiles;
	}

	public void setProfiles(final List<ProfileDTO> profiles) {
		this.profiles = profiles;
	}

	public NumberDTO getInternationalVoicemailNumber() {
		return this.internationalVoicemailNumber;
	}

	public void setInternationalVoicemailNumber(final NumberDTO internationalVoicemailNumber) {
		this.internationalVoicemailNumber = internationalVoicemailNumber;
	}

	public NumberDTO getInternationalVoicemailSpeeddial() {
		return this.internationalVoicemailSpeeddial;
	}

	public void setInternationalVoicemailSpeeddial(final NumberDTO internationalVoicemailSpeeddial) {
		this.internationalVoicemailSpeeddial = internationalVoicemailSpeeddial;
	}

	public List<AccountOperatorDTO> getAccountOperators() {
		return this.accountOperators;
	}

	public void setAccountOperators(final List<AccountOperatorDTO> accountOperators) {
		this.accountOperators = accountOperators;
	}

	public List<OperatorClientDTO> getAllowedOperatorClients() {
		return this.allowedOperatorClients;
	}

	public void setAllowedOperatorClients(final List<OperatorClientDTO> allowedOperatorClients) {
		this.allowedOperatorClients = allowedOperatorClients;
	}

	public List<OperatorDTO> getPrivateOperators() {
		return this.privateOperators;
	}

	public void setPrivateOperators(final List<OperatorDTO> privateOperators) {
		this.privateOperators = privateOperators;
	}

	public UsageDTO getUsageDTO() {
		return this.usageDTO;
	}

	public void setUsageDTO(final UsageDTO usageDTO) {
		this.usageDTO = usageDTO;
	}

	public LanguageDTO getLanguage() {
		return this.language;
	}

	public void setLanguage(final LanguageDTO language) {
		this.language = language;
	}

	public SoundDTO getMusicOnHold() {
		return this.musicOnHold;
	}

	public void setMusicOnHold(final SoundDTO musicOnHold) {
		this.musicOnHold = musicOnHold;
	}

	public Boolean getAttendedTransfer() {
		return this.attendedTransfer;
	}

	public void setAttendedTransfer(final Boolean attendedTransfer) {
		this.attendedTransfer = attendedTransfer;
	}

	public FlowLicenseDTO getFlowLicenseDTO() {
		return this.flowLicenseDTO;
	}

	public void setFlowLicenseDTO(final FlowLicenseDTO flowLicenseDTO) {
		this.flowLicenseDTO = flowLicenseDTO;
	}

	public List<BlocklistDTO> getBlocklists() {
		return this.blocklists;
	}

	public void setBlocklists(final List<BlocklistDTO> blocklists) {
		this.blocklists = blocklists;
	}

	public LanguageDTO getSoundLanguage() {
		return this.soundLanguage;
	}

	public void setSoundLanguage(final LanguageDTO soundLanguage) {
		this.soundLanguage = soundLanguage;
	}

	public Boolean getAllowExternalSync() {
		return this.allowExternalSync;
	}

	public void setAllowExternalSync(final Boolean allowExternalSync) {
		this.allowExternalSync = allowExternalSync;
	}

	public Boolean getHasSipUserInformation() {
		return this.hasSipUserInformation;
	}

	public void setHasSipUserInformation(final Boolean hasSipUserInformation) {
		this.hasSipUserInformation = hasSipUserInformation;
	}

	public String getSipUsername() {
		return this.sipUsername;
	}

	public void setSipUsername(final String sipUsername) {
		this.sipUsername = sipUsername;
	}

	public String getSipPassword() {
		return this.sipPassword;
	}

	public void setSipPassword(final String sipPassword) {
		this.sipPassword = sipPassword;
	}

	public SkypeSettingsDTO getSkypeSettings() {
		return this.skypeSettings;
	}

	public void setSkypeSettings(final SkypeSettingsDTO skypeSettings) {
		this.skypeSettings = skypeSettings;
	}

	public List<SpeeddialDTO> getSpeeddials() {
		return this.speeddials;
	}

	public void setSpeeddials(final List<SpeeddialDTO> speeddials) {
		this.speeddials = speeddials;
	}

	public List<SpeeddialDTO> getMobileSpeeddials() {
		return this.mobileSpeeddials;
	}

	public void setMobileSpeeddials(final List<SpeeddialDTO> mobileSpeeddials) {
		this.mobileSpeeddials = mobileSpeeddials;
	}

	public InvoicePlaceDTO getInvoicePlace() {
		return this.invoicePlace;
	}

	public void setInvoicePlace(final InvoicePlaceDTO invoicePlace) {
		this.invoicePlace = invoicePlace;
	}

}
