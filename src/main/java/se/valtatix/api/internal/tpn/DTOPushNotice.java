/*
 * Wraps any object from the ExtensionDTO package, plus a sender extension key, as a push notice.
 * On send, getData serialises the object with Jackson, Base64-encodes the bytes into "dto" and
 * puts the class's simple name in "dtotype". On receipt, the JSON constructor resolves that name
 * back to a class in the same package and decodes the bytes into it. Each instance owns its own
 * ObjectMapper, set up by the private constructor that both other constructors call first.
 */
package se.valtatix.api.internal.tpn;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.api.internal.dto.ClientDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class DTOPushNotice extends AbstractPushNotice {

    private static final Logger LOG = LoggerFactory.getLogger(DTOPushNotice.class);

    /**
     * Every DTO class must live in this package, because only the simple class name travels and
     * decoding puts this prefix back in front of it.
     */
    private static final String PACKAGE_NAME = ExtensionDTO.class.getPackage().getName();

    /**
     * Returns null rather than throwing when the class cannot be found or Jackson cannot read the
     * bytes, so a received notice may hold a null DTO. Invalid Base64 throws
     * IllegalArgumentException from the decoder, which runs before the try.
     */
    private static Object decodeDTO(ObjectMapper mapper, String dtoType, String data) {

        final Object result;

        final byte[] rawData = Base64.getDecoder().decode(data);
        try {
            final Class<?> dtoClass = Class.forName(PACKAGE_NAME + "." + dtoType);
            result = mapper.readValue(rawData, dtoClass);
        } catch (ClassNotFoundException | IOException e) {
            LOG.warn("Failed to decode DTOPushNotice DTO-payload of type: '" + dtoType + "'", e);
            return null;
        }

        return result;
    }

    /**
     * Returns null when Jackson cannot serialise the object, and getData passes that result
     * straight to put.
     */
    private static String encodeDTO(ObjectMapper mapper, Object dto) {

        final byte[] rawData;
        try {
            rawData = mapper.writeValueAsBytes(dto);
        } catch (JsonProcessingException e) {
            LOG.warn("Failed to encode DTOPushNotice DTO-payload", e);
            return null;
        }

        return Base64.getEncoder().encodeToString(rawData);
    }

    private final ObjectMapper mObjectMapper = new ObjectMapper();
    private String mDTOType;
    private Object mDTO;
    private ExtensionEntityKey mFrom;

    /**
     * Dates use a pattern with milliseconds and a numeric zone offset, and null properties are
     * left out of the output. Unknown properties are ignored on read, so fields that the receiving
     * class lacks are skipped.
     */
    private DTOPushNotice() {
        mObjectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
        mObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    DTOPushNotice(JSONObject data) throws JSONException {
        this();

        mDTOType = data.getString("dtotype");
        mDTO = decodeDTO(mObjectMapper, mDTOType, data.getString("dto"));
        mFrom = ExtensionEntityKey.fromString(data.getString("from"));
    }

    public DTOPushNotice(Object dto, ExtensionEntityKey from) {
        this();

        if (dto == null) {
            throw new IllegalArgumentException("Argument DTO must not be null");
        }

        if (from == null) {
            throw new IllegalArgumentException("Argument 'from' must be specified");
        }

        final String packageNameRaw = dto.getClass().getPackage().getName();
        // For example, an object whose class is in any other package is rejected here, while an
        // ExtensionDTO passes and travels with type "ExtensionDTO".
        if (!packageNameRaw.equals(PACKAGE_NAME)) {
            throw new IllegalArgumentException("Supplied object must be a DTO in package '" + PACKAGE_NAME + "'. Found: '" + packageNameRaw + "'");
        }

        this.mDTOType = dto.getClass().getSimpleName();
        this.mDTO = dto;
        this.mFrom = from;
    }

    @Override
    public JSONObject getData(ClientDTO.ClientType clientType) throws JSONException {

        final JSONObject result = new JSONObject();

        result.put("dto", encodeDTO(mObjectMapper, mDTO));
        result.put("dtotype", mDTOType);
        result.put("from", mFrom.getKey());

        return result;
    }

    @Override
    protected AbstractPushNotice internalClone() {
        return new DTOPushNotice(getDTO(), getFrom());
    }

    public Object getDTO() {
        return mDTO;
    }

    public ExtensionEntityKey getFrom() {
        return mFrom;
    }

}
