package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.Date;

import se.valtatix.api.internal.entity.IdentifiableEntity;
import se.valtatix.api.internal.entity.InvoiceEntityKey;

/**
 * Amounts are strings, so no arithmetic or currency is implied here.
 */
public class InvoiceDTO extends IdentifiableEntity<InvoiceEntityKey> implements Serializable {

	/**
	 * The ocr value is kept as a string so leading zeros survive.
	 */
	private String ocr;
	private String sum;
	private String paidSum;
	/**
	 * Date instances are stored by reference; mutating one outside changes this invoice.
	 */
	private Date generated;
	private Date dueDate;
	private CountryDTO country;
	private InvoicePlaceDTO invoicePlace;

	/**
	 * @return the ocr
	 */
	public String getOcr() {
		return ocr;
	}

	/**
	 * @param ocr the ocr to set
	 */
	public void setOcr(final String ocr) {
		this.ocr = ocr;
	}

	/**
	 * @return the sum
	 */
	public String getSum() {
		return sum;
	}

	/**
	 * @param sum the sum to set
	 */
	public void setSum(final String sum) {
		this.sum = sum;
	}

	/**
	 * @return the paidSum
	 */
	public String getPaidSum() {
		return paidSum;
	}

	/**
	 * @param paidSum the paidSum to set
	 */
	public void setPaidSum(final String paidSum) {
		this.paidSum = paidSum;
	}

	/**
	 * @return the generated
	 */
	public Date getGenerated() {
		return generated;
	}

	/**
	 * @param generated the generated to set
	 */
	public void setGenerated(final Date generated) {
		this.generated = generated;
	}

	/**
	 * @return the dueDate
	 */
	public Date getDueDate() {
		return dueDate;
	}

	/**
	 * @param dueDate the dueDate to set
	 */
	public void setDueDate(final Date dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * @return the country
	 */
	public CountryDTO getCountry() {
		return country;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(final CountryDTO country) {
		this.country = country;
	}

	/**
	 * @return the invoicePlace
	 */
	public InvoicePlaceDTO getInvoicePlace() {
		return invoicePlace;
	}

	/**
	 * @param invoicePlace the invoicePlace to set
	 */
	public void setInvoicePlace(final InvoicePlaceDTO invoicePlace) {
		this.invoicePlace = invoicePlace;
	}
}
