/*
 * JAX-RS contract for signup. The GET paths nest a country, then an area number, and each listing
 * narrows the one before it: countries, then area numbers, then the numbers available in one area.
 * A number is then reserved and registered through JSON POST bodies. The class-level @Produces
 * sets JSON in UTF-8. Three endpoints take a verification token and a phone number as query
 * parameters and return no body.
 */
package se.valtatix.api.signup.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.signup.dto.SignupAreaNumberDTO;
import se.valtatix.api.signup.dto.SignupCountryDTO;
import se.valtatix.api.signup.dto.SignupNumberDTO;
import se.valtatix.api.signup.dto.SignupRegisterDTO;

@Path("/")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface SignupResource {
	
	@Path("/countries")
	@GET
	public List<SignupCountryDTO> getCountries();
	
	@Path("/countries/{countryCode}/areaNumbers")
	@GET
	public List<SignupAreaNumberDTO> getAreaNumbers(@PathParam("countryCode") String countryCode);
	
	/**
	 * Returns individual numbers, not areas, and needs both path segments.
	 */
	@Path("/countries/{countryCode}/areaNumbers/{areaNumber}")
	@GET
	public List<SignupNumberDTO> getAvailableNumbersInAreaNumber(@PathParam("countryCode") String countryCode, @PathParam("areaNumber") String areaNumber);
	
	@Path("/reserve")
	@POST
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public SignupNumberDTO reserveNumber(SignupNumberDTO numberDTO);
	
	@Path("/register")
	@POST
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public SignupRegisterDTO register(SignupRegisterDTO registerDTO);
	
	@POST
	@Path("/verify")
	void verify(@QueryParam("token") String verificationToken, @QueryParam("number") String phoneNumber);
	
	/**
	 * verifySignup is a GET while verify is a POST with the same query parameters; a missing
	 * parameter arrives as null.
	 */
	@GET
	@Path("/customers/verify")
	void verifySignup(@QueryParam("token") String verificationToken, @QueryParam("number") String phoneNumber);
	
	@POST
	@Path("/customers")
	void createFreeCustomer(@QueryParam("token") String verificationToken, @QueryParam("number") String phoneNumber);
}
