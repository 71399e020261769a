/*
 * Declares the JAX-RS contract for the /mdm endpoints, all in UTF-8 JSON. They read and replace
 * the profile, list devices, read a device's command history, ping a device and run actions in
 * bulk. A single device is addressed by an extension key in the path.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import se.valtatix.api.internal.dto.MDMActionDTO;
import se.valtatix.api.internal.dto.MDMDeviceCommandHistoryDTO;
import se.valtatix.api.internal.dto.MDMDeviceDTO;
import se.valtatix.api.internal.dto.MDMProfileDTO;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

@Produces("application/json;charset=utf-8")
@Path("/mdm")
public interface MDMResource {

    @GET
    @Path("/profile")
    MDMProfileDTO getLatestProfile();

    @PUT
    @Path("/profile")
    void updateProfile(MDMProfileDTO profile);

    @GET
    @Path("/devices")
    List<MDMDeviceDTO> getMDMDevices();

    @GET
    @Path("/enrolled/{extensionEntityKey}")
    List<MDMDeviceCommandHistoryDTO> getDeviceCommandHistory(@PathParam("extensionEntityKey") ExtensionEntityKey e);

    @POST
    @Path("/ping/{extensionEntityKey}")
    MDMDeviceDTO pingDevice(@PathParam("extensionEntityKey") ExtensionEntityKey e);

    @PUT
    @Path("/bulk")
    @Consumes("application/json;charset=utf-8")
    void executeMDM(List<MDMDeviceDTO> dtos);

    @GET
    @Path("/actions")
    MDMActionDTO getActions();

}
