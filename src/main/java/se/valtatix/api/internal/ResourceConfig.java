/*
 * Holds shared string constants: media types, a DTO subtype name, a client-type header name and a
 * date-time pattern. The private constructor stops the class from being instantiated.
 */
package se.valtatix.api.internal;

public class ResourceConfig {
	public static final String APPLICATION_JSON_UTF8 = "application/json;charset=utf-8";
	public static final String IMAGE_JPEG = "image/jpeg";
	public static final String IMAGE_PNG = "image/png";
	public static final String DTO_SUBTYPE = "DTOSubtype";
	public static final String CLIENT_TYPE_HEADER = "X-TVXClientType";
	public static final String ISO8601FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	
	private ResourceConfig(){
		
	}
}
