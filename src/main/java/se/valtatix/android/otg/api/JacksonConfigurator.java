/*
 * JAX-RS provider that hands out one shared Jackson ObjectMapper. The mapper uses a fixed date
 * pattern, leaves out null fields when writing, and ignores unknown fields when reading.
 */
package se.valtatix.android.otg.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

@Provider
public class JacksonConfigurator implements ContextResolver<ObjectMapper> {
  private final ObjectMapper mObjectMapper;

  /**
   * Has millisecond precision and ends with a numeric zone offset such as +0100.
   */
  private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

  public JacksonConfigurator() {
    mObjectMapper = new ObjectMapper();
    mObjectMapper.setDateFormat(new SimpleDateFormat(FORMAT));
    mObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    // Extra JSON fields with no matching property are skipped instead of failing the whole read.
    mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  @Override
  public ObjectMapper getContext(Class<?> type) {
    // The same instance is returned whatever the requested type.
    return mObjectMapper;
  }
}
