/*
 * JAX-RS contract for chat channels under /channels: channels are created, read, updated and
 * deleted by key, and each channel has a members sub-collection and a sessions list that is only
 * read. Path segments are converted into typed entity keys before the implementation runs, and
 * getChannel and getChannels take an include query that becomes a RequestConfig. Responses with a
 * body are UTF-8 JSON, and methods that accept a body take JSON.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.ChannelDTO;
import se.valtatix.api.internal.dto.ChannelMemberDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.entity.ChannelEntityKey;
import se.valtatix.api.internal.entity.ChannelMemberEntityKey;
import se.valtatix.api.internal.entity.CustomerWidgetEntityKey;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

@Path("/channels")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface ChannelsResource {
	
	/**
	 * The body is a JSON list of extension keys, not member objects, while the reply is a list of
	 * member DTOs.
	 */
	@POST
	@Path("/{channelEntityKey}/members")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public List<ChannelMemberDTO> addChannelMembers(@PathParam("channelEntityKey") final ChannelEntityKey channelEntityKey , final List<ExtensionEntityKey> entityKeyList);

	/**
	 * Its template has the same shape as the /{channelEntityKey} used by GET, PUT and DELETE, so
	 * the HTTP method decides the parse: a POST to /channels/x reads x as a customer widget key,
	 * and the other verbs read it as a channel key.
	 */
	@POST
	@Path("/{customerWidgetEntityKey}")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public ChannelDTO createChannel(@PathParam("customerWidgetEntityKey") final CustomerWidgetEntityKey customerWidgetEntityKey , final ChannelDTO channel);
	
	@DELETE
	@Path("/{channelEntityKey}")
	public void deleteChannel(@PathParam("channelEntityKey") final ChannelEntityKey channelEntityKey);
	
	/**
	 * When include is absent, JAX-RS converts the empty default string into a RequestConfig
	 * instead of passing null; getChannels does the same.
	 */
	@GET
	@Path("/{channelEntityKey}")
	public ChannelDTO getChannel(@PathParam("channelEntityKey") final ChannelEntityKey channelEntityKey, @DefaultValue("") @QueryParam("include") final RequestConfig requestConfig);
	
	@GET
	@Path("/{channelEntityKey}/members")
	public List<ChannelMemberDTO> getChannelMembers(@PathParam("channelEntityKey") final ChannelEntityKey channelEntityKey);

	/**
	 * NotFoundException is an unchecked JAX-RS exception that the runtime maps to a 404 response,
	 * so declaring it only documents that outcome.
	 */
	@GET
	@Path("/{channelEntityKey}/sessions")
	public List<ChatSessionDTO> getChannelSessions(@PathParam("channelEntityKey") final ChannelEntityKey channelEntityKey) throws NotFoundException;
	
	@GET
	public List<ChannelDTO> getChannels(@DefaultValue("") @QueryParam("include") final RequestConfig requestConfig);

	/**
	 * Answers with a list of members instead of an empty body, unlike deleteChannel, which returns
	 * nothing.
	 */
	@DELETE
	@Path("/{channelEntityKey}/members/{channelMemberEntityKey}")
	public List<ChannelMemberDTO> removeChannelMember(@PathParam("channelEntityKey") final ChannelEntityKey channelEntityKey, @PathParam("channelMemberEntityKey") final ChannelMemberEntityKey channelMemberEntityKey);
	
	
	@PUT
	@Path("/{channelEntityKey}")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public ChannelDTO updateChannel(@PathParam("channelEntityKey") final ChannelEntityKey channelEntityKey, final ChannelDTO channel);

	@PUT
	@Path("/{channelEntityKey}/members/{channelMemberEntityKey}")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public ChannelMemberDTO updateChannelMember(@PathParam("channelEntityKey") final ChannelEntityKey channelEntityKey, @PathParam("channelMemberEntityKey") final ChannelMemberEntityKey channelMemberEntityKey, final ChannelMemberDTO channelMember);
	
}
