package se.valtatix.api.internal.resource;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import se.valtatix.api.internal.dto.ChatCommentDTO;
import se.valtatix.api.internal.dto.ChatMessageDTO;
import se.valtatix.api.internal.dto.ChatMutedDTO;
import se.valtatix.api.internal.dto.ChatPostDTO;
import se.valtatix.api.internal.dto.ChatSessionDTO;
import se.valtatix.api.internal.dto.ChatUserDTO;
import se.valtatix.api.internal.dto.RoomType;
import se.valtatix.api.internal.entity.AccountClientEntityKey;
import se.valtatix.api.internal.entity.ChatMessageEntityKey;
import se.valtatix.api.internal.entity.ChatSessionEntityKey;
import se.valtatix.api.internal.entity.ChatUserEntityKey;
import se.valtatix.api.internal.util.RequestConfig;

/**
 * JAX-RS contract for chat rooms under /chats, each addressed by a chat session key, with nested
 * routes for members, admins, messages, comments and likes on messages, a per-message list of user
 * keys, mute state, a room image and attachments. Path and query values are converted into typed
 * entity keys and RequestConfig before the implementation is called, and bodies default to UTF-8
 * JSON except on the binary attachment and image routes. Several paths are shared by verbs with
 * different roles, such as /messages, where GET lists, PUT creates and POST updates, so the HTTP
 * method is part of each route's identity.
 */
@Path("/chats")
@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
public interface ChatsResource {

	public static final String CHATUSER_PATHPARAM = "chatUserEntityKey";
	public static final String CHATMESSAGE_PATHPARAM = "chatMessageEntityKey";
	public static final String CHATSESSION_PATHPARAM = "chatSessionEntityKey";
	/**
	 * The accountClient query key is optional on createMessage and createPost; without a default
	 * it arrives as null when left out.
	 */
	public static final String ACCOUNTCLIENT_QUERYPARAM = "accountClient";
	public static final String SHOWHISTORY_QUERYPARAM = "showHistory";

	/**
	 * Adding an admin takes the user as a JSON body and returns only the chat user key, not the
	 * full DTO.
	 */
	@POST
	@Path("/{" + CHATSESSION_PATHPARAM + "}/admins")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public ChatUserEntityKey addAdmin(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey , final ChatUserDTO chatUserDTO);

	@POST
	@Path("/{" + CHATSESSION_PATHPARAM + "}/messages/{" + CHATMESSAGE_PATHPARAM + "}/chatcomments")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public ChatCommentDTO createChatComment(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey , @PathParam(CHATMESSAGE_PATHPARAM) final ChatMessageEntityKey chatMessageEntityKey, final ChatCommentDTO chatCommentDTO);

	/**
	 * Creating a message uses PUT on /messages, while updateMessage uses POST on the same path.
	 */
	@PUT
	@Path("/{" + CHATSESSION_PATHPARAM + "}/messages")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public ChatMessageDTO createMessage(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey, @QueryParam(ACCOUNTCLIENT_QUERYPARAM) final AccountClientEntityKey accountClientEntityKey , final ChatMessageDTO chatMessageDTO);
	
	@POST
	@Path("/{" + CHATSESSION_PATHPARAM + "}/posts")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public ChatPostDTO createPost(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey, @QueryParam(ACCOUNTCLIENT_QUERYPARAM) final AccountClientEntityKey accountClientEntityKey , final ChatPostDTO chatPostDTO);

	/**
	 * PUT on the bare /chats path creates a session, POST there goes to updateChatRoom, and GET
	 * there lists sessions.
	 */
	@PUT
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public ChatSessionDTO createSession(final ChatSessionDTO chatSessionDTO);

	@DELETE
	@Path("/{" + CHATSESSION_PATHPARAM + "}")
	@Consumes(MediaType.WILDCARD)
	public void deleteChatRoom(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey);
	
	/**
	 * The user key in the last segment picks whose like this targets, and the response is a list
	 * of chat users rather than an empty body.
	 */
	@DELETE
	@Path("/{" + CHATSESSION_PATHPARAM + "}/messages/{" + CHATMESSAGE_PATHPARAM + "}/likes/{" + CHATUSER_PATHPARAM + "}")
	@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public List<ChatUserDTO> deleteLike(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey , @PathParam(CHATMESSAGE_PATHPARAM) final ChatMessageEntityKey chatMessageEntityKey , @PathParam(CHATUSER_PATHPARAM) final ChatUserEntityKey chatUserEntityKey);

	@DELETE
	@Path("/{" + CHATSESSION_PATHPARAM + "}/roomImage")
	public void deleteRoomImage(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey);

	/**
	 * Scoped under a session key, with the attachment uuid kept as a plain string rather than
	 * converted to a typed key; the body is returned as binary.
	 */
	@GET
	@Path("/{" + CHATSESSION_PATHPARAM + "}/attachment/{attachmentUuid}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public InputStream fetchAttachment(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey, @PathParam("attachmentUuid") final String attachmentUuid);
	
	@GET
	@Path("/{" + CHATSESSION_PATHPARAM + "}/messages/{" + CHATMESSAGE_PATHPARAM + "}/chatcomments")
	public List<ChatCommentDTO> getChatComments(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey, @PathParam(CHATMESSAGE_PATHPARAM) final ChatMessageEntityKey chatMessageEntityKey);

	@GET
	@Path("/{" + CHATSESSION_PATHPARAM + "}/messages/{" + CHATMESSAGE_PATHPARAM + "}/likes")
	@Produces(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public List<ChatUserDTO> getLikeUsers(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey , @PathParam(CHATMESSAGE_PATHPARAM) final ChatMessageEntityKey chatMessageEntityKey);

	/**
	 * Like the other chat reads, include has no default here, so a request without it passes null
	 * for requestConfig. This three-segment template matches only paths ending in the message key,
	 * so the longer .../chatcomments and .../likes paths go to their own methods.
	 */
	@GET
	@Path("/{" + CHATSESSION_PATHPARAM + "}/messages/{beforeMessageKey}")
	public List<ChatMessageDTO> getMessageHistory(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey, @PathParam("beforeMessageKey") final ChatMessageEntityKey beforeMessageKey, @QueryParam("include") final RequestConfig requestConfig);

	/**
	 * An absent since is converted from the empty default string rather than passed as null,
	 * leaving that case to ChatMessageEntityKey's own parsing.
	 */
	@GET
	@Path("/{" + CHATSESSION_PATHPARAM + "}/messages")
	public List<ChatMessageDTO> getMessages(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey, @DefaultValue("") @QueryParam("since") final ChatMessageEntityKey chatMessageEntityKey, @QueryParam("include") final RequestConfig requestConfig);

	/**
	 * JAX-RS ranks templates with more literal characters first, so /chats/public reaches this
	 * method and is not read as a session key by getSession.
	 */
	@GET
	@Path("/public")
	public List<ChatSessionDTO> getPublicSessions();
	
	/**
	 * This template has no literal text, so second segments with routes of their own, such as
	 * messages or roomImage, go to those methods first, and so does /chats/roomType/x. Only other
	 * values are parsed as a message key here.
	 */
	@GET
	@Path("/{" + CHATSESSION_PATHPARAM + "}/{" + CHATMESSAGE_PATHPARAM + "}")
	public List<ChatUserEntityKey> getReadBy(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey, @PathParam(CHATMESSAGE_PATHPARAM) final ChatMessageEntityKey chatMessageEntityKey);
	
	/**
	 * Two media types are listed, so the one served is chosen by content negotiation against the
	 * request's Accept header; the image is returned as a whole byte array.
	 */
	@GET
	@Path("/{" + CHATSESSION_PATHPARAM + "}/roomImage")
	@Produces({"image/jpeg", MediaType.APPLICATION_JSON + ";charset=utf-8"})
	public byte[] getRoomImage(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey);

	@GET
	@Path("/{" + CHATSESSION_PATHPARAM + "}")
	public ChatSessionDTO getSession(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey, @QueryParam("include") final RequestConfig requestConfig);
	
	@GET
	public List<ChatSessionDTO> getSessions(@QueryParam("include") final RequestConfig requestConfig);

	/**
	 * The literal roomType segment outranks getReadBy's template, so /chats/roomType/x lands here.
	 */
	@GET
	@Path("/roomType/{roomType}")
	public List<ChatSessionDTO> getSessionsForRoomType(@PathParam("roomType") final RoomType roomType);
	
	/**
	 * showHistory is a primitive boolean defaulting to true, so leaving it out passes true; this
	 * single-user PUT shares /members with the list-based POST below.
	 */
	@PUT
	@Path("/{" + CHATSESSION_PATHPARAM + "}/members")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public ChatUserDTO invite(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey , @DefaultValue("true") @QueryParam(SHOWHISTORY_QUERYPARAM) final boolean showHistory, final ChatUserDTO chatUserDTO);

	/**
	 * POST on /members takes a JSON list of users and returns a list, and unlike the PUT form it
	 * has no showHistory query.
	 */
	@POST
	@Path("/{" + CHATSESSION_PATHPARAM + "}/members")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public List<ChatUserDTO> inviteChatMemberList(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey , final List<ChatUserDTO> chatUserDTO);

	/**
	 * Likes use POST with a list body on .../likes, GET to read that list, and DELETE with a user
	 * key appended for a single user.
	 */
	@POST
	@Path("/{" + CHATSESSION_PATHPARAM + "}/messages/{" + CHATMESSAGE_PATHPARAM + "}/likes")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public List<ChatUserDTO> likePost(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey , @PathParam(CHATMESSAGE_PATHPARAM) final ChatMessageEntityKey chatMessageEntityKey, final List<ChatUserDTO> chatUserDTO);
	
	/**
	 * Mute state is a sub-resource: this PUT takes a ChatMutedDTO body, and unmuteChat uses DELETE
	 * on the same /mute path with no body.
	 */
	@PUT
	@Path("/{" + CHATSESSION_PATHPARAM + "}/mute")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public void muteChat(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey , final ChatMutedDTO chatMutedDTO);

	@DELETE
	@Path("/{" + CHATSESSION_PATHPARAM + "}/admins/{" + CHATUSER_PATHPARAM + "}")
	@Consumes(MediaType.WILDCARD)
	public ChatUserEntityKey removeAdmin(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey , @PathParam(CHATUSER_PATHPARAM) final ChatUserEntityKey chatUserEntityKey);

	/**
	 * The body must be application/octet-stream and is read whole into a byte array, and a
	 * ChatSessionDTO comes back as JSON.
	 */
	@POST
	@Path("/{" + CHATSESSION_PATHPARAM + "}/roomImage")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	public ChatSessionDTO setRoomImage(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey, final byte[] imageBytes);

	@DELETE
	@Path("/{" + CHATSESSION_PATHPARAM + "}/members/{" + CHATUSER_PATHPARAM + "}")
	@Consumes(MediaType.WILDCARD)
	public void uninvite(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey , @PathParam(CHATUSER_PATHPARAM) final ChatUserEntityKey chatUserEntityKey);
	
	@DELETE
	@Path("/{" + CHATSESSION_PATHPARAM + "}/mute")
	public void unmuteChat(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey);

	/**
	 * No session key is in the path, so the DTO in the body is the method's only input.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public void updateChatRoom(final ChatSessionDTO chatSessionDTO);

	/**
	 * A POST to /messages reaches this method, not createMessage, which is bound to PUT.
	 */
	@POST
	@Path("/{" + CHATSESSION_PATHPARAM + "}/messages")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=utf-8")
	public void updateMessage(@PathParam(CHATSESSION_PATHPARAM) final ChatSessionEntityKey chatSessionEntityKey, final ChatMessageDTO chatMessageDTO);

}
