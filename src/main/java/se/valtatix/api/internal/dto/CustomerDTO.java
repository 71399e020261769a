/*
 * Serializable customer record keyed by CustomerEntityKey that gathers identity numbers, flags,
 * addresses, country settings, related customers, billing and delivery places, mobile settings,
 * retailer, invoice delivery method and rewrite rules. It holds no logic beyond getters and
 * setters. Each setter stores the given value or list by reference, and every field is an object
 * type, so any of them can be null. Only setRewriteRules returns the object, which allows it to be
 * chained.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.entity.CustomerEntityKey;
import se.valtatix.api.internal.entity.IdentifiableEntity;

public class CustomerDTO extends IdentifiableEntity<CustomerEntityKey> implements Serializable {

    /**
     * Set to 2, so serialized forms written with a different serialVersionUID fail to deserialize
     * into this class.
     */
    private static final long serialVersionUID = 2L;

    /**
     * The phone number is kept as a raw String, with no format check in this class.
     */
    private String phonenumber;
    private String registrationNumber;
    /**
     * Boxed Booleans allow a third, null state besides true and false.
     */
    private Boolean premiumCustomer;
    private Boolean isWholesaleCustomer;//wholesale customer
    private Boolean contactedSeller;

    /**
     * Enum whose JSON text is one of "mpbx", "centrex", "sip", "flow", "private" or "unknown".
     */
    private CustomerProductTypeDTO productType;

    private CountryDTO country;

    /**
     * Separate from country: a list of CountryDTO kept alongside the single country value.
     */
    private List<CountryDTO> activeCountries;

    /**
     * Three separate address slots; setting one does not change the others.
     */
    private ContactAddressDTO companyAddress;
    private ContactAddressDTO invoiceAddress;
    private ContactAddressDTO deliveryAddress;

    /**
     * Nests full CustomerDTO objects, so serializing a customer also serializes each listed
     * customer and their own nested lists.
     */
    private List<CustomerDTO> sharedOperators;

    /**
     * Holds only the keys of other customers, unlike sharedOperators, which holds full objects.
     */
    private List<CustomerEntityKey> accessibleCustomers;
    private List<MainNumberDTO> accessibleMainNumbers;

    /**
     * Invoice and delivery places are lists, kept apart from the single invoice and delivery
     * addresses above.
     */
    private List<InvoicePlaceDTO> invoicePlaces;
    private List<DeliveryPlaceDTO> deliveryPlaces;

    /**
     * Holds two Integer limits and two Boolean SIP bypass flags, all of which can be null.
     */
    private CustomerMobileSettingDTO mobileSettings;

    private RetailerDTO retailer;

    /**
     * Read from JSON through CommunicationType.fromString, so unrecognised text becomes UNKNOWN
     * rather than an error.
     */
    private CommunicationType invoiceSendType;

    private List<RewriteRuleDTO> rewriteRules;

    private String vatNumber;

    public CustomerProductTypeDTO getProductType() {
        return productType;
    }

    public void setProductType(CustomerProductTypeDTO productType) {
        this.productType = productType;
    }

    public String getPhonenumber() {
        return phonenumber;
    }
    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }
    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public ContactAddressDTO getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(ContactAddressDTO companyAddress) {
        this.companyAddress = companyAddress;
    }

    public ContactAddressDTO getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(ContactAddressDTO deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public ContactAddressDTO getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(ContactAddressDTO invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public Boolean getPremiumCustomer() {
        return premiumCustomer;
    }

    public void setPremiumCustomer(Boolean premiumCustomer) {
        this.premiumCustomer = premiumCustomer;
    }


    public Boolean getIsWholesaleCustomer() {
        return isWholesaleCustomer;
    }
    public void setIsWholesaleCustomer(Boolean isWholesaleCustomer) {
        this.isWholesaleCustomer = isWholesaleCustomer;
    }


    public Boolean getContactedSeller() {
        return contactedSeller;
    }
    public void setContactedSeller(Boolean contactedSeller) {
        this.contactedSeller = contactedSeller;
    }

    public List<CustomerDTO> getSharedOperators() {
        return sharedOperators;
    }

    public void setSharedOperators(List<CustomerDTO> sharedOperators) {
        this.sharedOperators = sharedOperators;
    }

    public List<CustomerEntityKey> getAccessibleCustomers(){
        return accessibleCustomers;
    }

    public void setAccessibleCustomers(List<CustomerEntityKey> accessibleCustomers){
        this.accessibleCustomers = accessibleCustomers;
    }

    public List<MainNumberDTO> getAccessibleMainNumbers() {
        return accessibleMainNumbers;
    }

    public void setAccessibleMainNumbers(List<MainNumberDTO> accessibleMainNumbers) {
        this.accessibleMainNumbers = accessibleMainNumbers;
    }

    public void setCountry(CountryDTO country) {
        this.country = country;
    }
    public CountryDTO getCountry(){
        return country;
    }

    public List<CountryDTO> getActiveCountries() {
        return activeCountries;
    }
    public void setActiveCountries( List<CountryDTO> activeCountries ) {
        this.activeCountries = activeCountries;
    }

    public List<InvoicePlaceDTO> getInvoicePlaces() {
        return invoicePlaces;
    }

    public void setInvoicePlaces( List<InvoicePlaceDTO> invoicePlaces ) {
        this.invoicePlaces = invoicePlaces;
    }

    public List<DeliveryPlaceDTO> getDeliveryPlaces() {
        return deliveryPlaces;
    }

    public void setDeliveryPlaces( List<DeliveryPlaceDTO> deliveryPlaces ) {
        this.deliveryPlaces = deliveryPlaces;
    }

    public CustomerMobileSettingDTO getMobileSettings() {
        return mobileSettings;
    }

    public void setMobileSettings(CustomerMobileSettingDTO mobileSettings) {
        this.mobileSettings = mobileSettings;
    }

    public RetailerDTO getRetailer() {
        return retailer;
    }

    public void setRetailer(RetailerDTO retailer) {
        this.retailer = retailer;
    }

    public CommunicationType getInvoiceSendType() {
        return invoiceSendType;
    }

    public void setInvoiceSendType(CommunicationType invoiceSendType) {
        this.invoiceSendType = invoiceSendType;
    }

    public List<RewriteRuleDTO> getRewriteRules() {
        return rewriteRules;
    }

    /**
     * Returns this so calls can be chained: new
     * CustomerDTO().setRewriteRules(rules).getRewriteRules() returns the same rules list.
     */
    public CustomerDTO setRewriteRules(List<RewriteRuleDTO> rewriteRules) {
        this.rewriteRules = rewriteRules;
        return this;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }
}
