/*
 * Serves porting and number data under /portings as UTF-8 JSON: suggested numbers, area codes
 * (general and retailer), an operator check for one number, existing portings, and free numbers.
 * Every endpoint is a GET.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import se.valtatix.api.internal.dto.AreaCodeDTO;
import se.valtatix.api.internal.dto.PhoneNumberDTO;
import se.valtatix.api.internal.dto.PortingDTO;
import se.valtatix.api.internal.dto.ReservedNumberDTO;

@Path("/portings")
@Produces("application/json;charset=utf-8")
public interface PortingsResource {
	
	@GET
	@Path("/suggestedPortings")
	public List<PhoneNumberDTO> getSuggestedPortingNumbers();

	@GET
	@Path("/areaCode")
	public List<AreaCodeDTO> getAvailableAreaCodes();
	
	@GET
	@Path("/areaCode/retailer")
	public List<AreaCodeDTO> getRetailerAreaCodes();

	/**
	 * The area code and the number arrive as separate path segments, and the result is a bare
	 * String.
	 */
	@GET
	@Path("/{areaCode}/{number}")
	public String getOperatorCheck(@PathParam("areaCode") String areaCode, @PathParam("number") String number);
	
	/**
	 * With no sub-path, this answers requests to /portings itself.
	 */
	@GET
	public List<PortingDTO> getPortings();
	
	/**
	 * The regexes restrict series to 1, 10 or 100, converted to int, and the type to mobile,
	 * landline or all, converted to ReservedNumberDTO.ReservedNumberType. A path such as
	 * /numbers/08/10/mobile matches, while a series of 5 matches no route.
	 */
	@GET
	@Path("/numbers/{areaCode}/{series: (1|10|100)}/{reservedNumberType: (mobile|landline|all)}")
	public List<PortingDTO> getFreeNumbers(@PathParam("areaCode") String areaCode, @PathParam("series") int series, @PathParam("reservedNumberType") ReservedNumberDTO.ReservedNumberType reservedNumberType);
			
	
}
