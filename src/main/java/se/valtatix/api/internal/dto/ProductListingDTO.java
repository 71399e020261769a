/*
 * Gathers the products offered in a listing for transfer: fixed ProductDTO slots for single and
 * series porting, three gold-number variants named 00, 000 and 0000, and a reserved number. Next
 * to these slots it holds separate lists of user license and PBX license products. Every member is
 * a plain field with a getter and setter, and nothing is checked or derived.
 */
package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

public class ProductListingDTO implements Serializable
{

	private ProductDTO portingSingle;
	private ProductDTO portingSeries;
	private ProductDTO goldNumber00;
	private ProductDTO goldNumber000;
	private ProductDTO goldNumber0000;
	private ProductDTO reservedNumber;
	/**
	 * The lists are stored and returned as the same objects, so a caller that changes a list after
	 * setting it changes what this DTO returns.
	 */
	private List<LicenseProductDTO> userLicenses;
	private List<PbxLicenseProductDTO> pbxLicenses;

	/**
	 * May return null when no list was set; it is not replaced with an empty list.
	 */
	public List<LicenseProductDTO> getUserLicenses()
	{
		return userLicenses;
	}

	public void setUserLicenses(List<LicenseProductDTO> userLicenses)
	{
		this.userLicenses=userLicenses;
	}

	public List<PbxLicenseProductDTO> getPbxLicenses()
	{
		return pbxLicenses;
	}

	public void setPbxLicenses(List<PbxLicenseProductDTO> pbxLicenses)
	{
		this.pbxLicenses=pbxLicenses;
	}

	public ProductDTO getPortingSingle()
	{
		return portingSingle;
	}

	public void setPortingSingle(ProductDTO portingSingle)
	{
		this.portingSingle=portingSingle;
	}

	public ProductDTO getPortingSeries()
	{
		return portingSeries;
	}

	public void setPortingSeries(ProductDTO portingSeries)
	{
		this.portingSeries=portingSeries;
	}

	public ProductDTO getGoldNumber00()
	{
		return goldNumber00;
	}

	public void setGoldNumber00(ProductDTO goldNumber00)
	{
		this.goldNumber00=goldNumber00;
	}

	public ProductDTO getGoldNumber000()
	{
		return goldNumber000;
	}

	public void setGoldNumber000(ProductDTO goldNumber000)
	{
		this.goldNumber000=goldNumber000;
	}

	public ProductDTO getGoldNumber0000()
	{
		return goldNumber0000;
	}

	public void setGoldNumber0000(ProductDTO goldNumber0000)
	{
		this.goldNumber0000=goldNumber0000;
	}

	public ProductDTO getReservedNumber()
	{
		return reservedNumber;
	}

	public void setReservedNumber(ProductDTO reservedNumber)
	{
		this.reservedNumber=reservedNumber;
	}
	
	
}
