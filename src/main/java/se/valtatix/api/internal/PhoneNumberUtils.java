package se.valtatix.api.internal;

public class PhoneNumberUtils {

	/**
	 * Matches on prefix, so any number beginning with one of these digit runs counts as emergency,
	 * while the five-digit one must match exactly; a null phone throws.
	 */
	public static boolean notEmergencyNumber(String phone) {
		if(phone.startsWith("112") || phone.startsWith("9000") || phone.startsWith("999") || phone.equals("11414")) {
			return false;
		}
		return true;
	}

	/*
	   Converts from a human readable number to a callable anumber (00...)
	*/
	public static final String humanCallableToCallableAnumber( final String phoneNumberIn ) {
		// Only the first "(0)" is dropped as a unit, so "+46 (0)8-123 45" becomes "+46812345"
		// before the plus is rewritten; later parentheses are just removed.
		String phoneNumber = phoneNumberIn.trim().replace(" ", "").replace("-", "").replaceFirst("\\(0\\)", "").replace("(", "").replace(")", "");
		if( phoneNumber.startsWith("+") ) {
			// A leading plus becomes the 00 prefix, e.g. "+4681234" gives "004681234".
			phoneNumber = "00" + phoneNumber.substring( 1 );
		}
		return phoneNumber ;
	}

	/**
	 * Anything not already starting with 00 is treated as a national number whose first digit is a
	 * trunk zero.
	 */
	public static final String internationalPhoneNumber( final String phoneNumberIn ) {
		String phoneNumber = humanCallableToCallableAnumber( phoneNumberIn );
		if( !phoneNumber.startsWith( "00") ) {
			// The first character is dropped unchecked, so "081234" gives "004681234" but "81234"
			// loses its 8; an empty result throws.
			phoneNumber = "0046" + phoneNumber.substring( 1 );
		}
		return phoneNumber;
	}

	/**
	 * Convert a phone number to E.164 format. The phone numbers are expected to be 
	 * swedish fixed numbers without country code.
	 * @param phoneNumber
	 * @return E.164 formatted phone number 
	 */
	public static String convertToE164( String phoneNumber ) {
		// Null is returned for null input, for five or fewer characters after stripping, and for
		// anything that is not digits with an optional leading plus.
		String convertedNumber = null;
		if( phoneNumber != null ) {

			// Strip any whitespace and parentheses (()):s
			String trimmedNumber = phoneNumber.replaceAll( "[\\s\\(\\)]", "" );
			
			if (trimmedNumber.length() > 5 ){
				// Must now contain only digits, optionally starting with a + 
				if( trimmedNumber.matches("^\\+?[0-9]+$")){ 
					
					// Check if contains '00' as it starts. 
					if( trimmedNumber.startsWith( "00") ){ 				
						// "0046812345" becomes "+46812345"; this check must stay before the
						// single-zero one, which also matches.
						convertedNumber = '+' + trimmedNumber.substring(2);
						
					// Check if starts with '0' (46 is then added as /swedish)
					} else if ( trimmedNumber.startsWith( "0") ){ 	
						convertedNumber = "+46" + trimmedNumber.substring(1);
						
					// Check if starts with something else than a '0' (46 being added in front (/swedish))
					} else if (trimmedNumber.matches("^[1-9][0-9]*$")) { 
						convertedNumber = "+46"+ trimmedNumber;

					// Fallback if starting with '+', in this case there is no need for adding a country code...
					} else { 
						// Reached only for input starting with "+", which the earlier digit
						// pattern guarantees.
						convertedNumber = trimmedNumber;
					}
				} 
			}
		}
		return convertedNumber;
	}
	
	/**
	 * Each pattern is wrapped in one extra group by the constructor, so references through
	 * getRegex carry that group.
	 */
	public static enum ValtatixNumberRegex {
		INTERNATIONALANUMBER("(00)[0-9]{9,18}"),
		SWEDISHANUMBER("0[1-9][0-9]{6,18}"),
		DANISHANUMBER("(3[2-689]|4[3-9]|5[4-9]|6[2-69]|7[02-9]|8[026-9]|9[06-9])\\d{6}"),
		DANISHCELLPHONE("(2[0-9]|3[0-1]|4[0-2]|5[0-3]|6[0-1]|71|81|9[1-3])\\d{6}"),
		SWEDENSPECIFICNUMBERS("112|11414|90[0-9]{3}|1177|118[0-9]{3}|11313|133"),
		DANISHSPECIFICNUMBERS("112|114|10[0-9]{2}|18[0-9]{2}|16[0-9]{3}|116[0-9]{3}"),
		SHORTNUMBER("[0-9]{1,18}"),
		INACTIVEATENUMBER("#(21|61|67|24)#"),
		ACTIVATESERVICE("\\*(21|61|67|75|60)\\*(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + "|" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + ")#"),
		LOGOUTCALLGROUP("#75\\*(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + "|" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + ")#"),
		SPECIALNUMBERS("\\*(80|31)\\*(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + "|" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + ")"),
		MOVEONGOINGNUMBER("#(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + "|" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + ")#(|\\*)"),
		BYPASSNUMBERS("\\*(59|60)\\*(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + "|" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + "|" + SHORTNUMBER.getRegex() + ")#"),
		ACTIVATEPROFILE("(\\*24\\*)[0-9]{1,6}(|\\*[0-9]{1,6})#"),
		EMAIL("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?"),  
		FLOWTECHNICAL("^(0989)[0-9]{0,}");
		
		private String regex;

		private ValtatixNumberRegex(String regex) {
			// The added group means a combined pattern's group count depends on how many constants
			// it embeds.
			this.regex = "(" + regex + ")";
		}

		public String getRegex() {
			return regex;
		}
		
		public static String getValtatixNumberRegex() {
			String regex = "";
			ValtatixNumberRegex[] ones = ValtatixNumberRegex.values();
			for (ValtatixNumberRegex r : ones) {
				// These three are left out of the combined pattern.
				if ((r == SHORTNUMBER) || (r == EMAIL) || (r == FLOWTECHNICAL)) {

				} else {
					regex = regex + r.regex + "|";
				}
			}
			// substring(2) drops the first two characters of the joined string, the "((" before
			// the first constant's body, and the trailing "|" goes too; the returned "(((\\+|"
			// then adds its own groups, so the balance of parentheses rests on that exact removal.
			return "(((\\+|" + regex.substring(2, regex.length() - 1) + ")"; 
		}
		
		public static String getValidAnumberRegex() {
			// Numbers only, without special or international forms.
			return "(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + ")"; 
		}
		
		public static String getValidCallableAnumberRegex() {
			// Adds the 00 international form and the short service numbers to the plain numbers.
			return "(" + ValtatixNumberRegex.INTERNATIONALANUMBER.getRegex() + "|" + getValidAnumberRegex() + "|(" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + "))";
		}
		
		public static String getEmailRegex() {
			return "(" + EMAIL.getRegex() + ")";
		}
	}
	
	
}
