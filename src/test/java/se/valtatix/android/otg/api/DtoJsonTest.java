/*
 * Tests that the client's Jackson mapper reads session, contact and voicemail JSON into DTOs and
 * writes them back unchanged, and that null coordinates stay null. Session and contact JSON come
 * from a seed file by JSON Pointer. The voicemail is built in code around a seed contact, and
 * roundTrip runs each check.
 */
package se.valtatix.android.otg.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import java.io.File;

import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.PositionDTO;
import se.valtatix.api.internal.dto.SessionDTO;
import se.valtatix.api.internal.dto.VoicemailDTO;

/**
 * The central DTOs go through the JSON mapping the client registers and come back as sent.
 */
public class DtoJsonTest {
    private final ObjectMapper mMapper = new JacksonConfigurator().getContext(Object.class);

    @Test
    public void sessionContactAndVoicemailComeBackAsSent() throws Exception {
        // The relative path resolves against the working directory the tests run from.
        JsonNode seed = mMapper.readTree(new File("stubs/seed.json"));
        SessionDTO session = roundTrip(seed.at("/users/0/session"), SessionDTO.class);
        assertEquals("extension-101", session.getExtension().getKey().getKey());
        assertEquals("Anna", session.getExtension().getContact().getFirstName());

        // JSON Pointer writes "/" inside a key as "~1", so this selects element 0 under the
        // "/api/internal/contacts" key of "store".
        ContactDTO contact = roundTrip(seed.at("/store/~1api~1internal~1contacts/0"), ContactDTO.class);
        assertEquals(ContactDTO.ContactDTOType.shared, contact.getType());

        ObjectNode voicemail = mMapper.createObjectNode().put("key", "voicemail-7").put("description", "Support");
        voicemail.set("contact", seed.at("/store/~1api~1internal~1contacts/0"));
        assertEquals("voicemail-7", roundTrip(voicemail, VoicemailDTO.class).getKey().getKey());
    }

    @Test
    public void positionWithoutCoordinatesHasNone() throws Exception {
        // The getters must return boxed types, since assertNull on a primitive would always fail.
        PositionDTO position = mMapper.readValue("{\"latitude\":null,\"longitude\":null}", PositionDTO.class);
        assertNull(position.getLatitude());
        assertNull(position.getLongitude());
    }

    /** Reads the JSON, sends the DTO and reads what was sent: the same JSON comes back. */
    private <T> T roundTrip(JsonNode json, Class<T> type) throws Exception {
        JsonNode sent = mMapper.valueToTree(mMapper.treeToValue(json, type));
        T received = mMapper.treeToValue(sent, type);
        // Writing the re-read DTO must give the same tree again.
        assertEquals(sent, mMapper.valueToTree(received));
        // Only top-level field counts are compared, so a field the DTO drops or adds shows here,
        // but nested differences do not.
        assertEquals(json.size(), sent.size());
        return received;
    }
}
