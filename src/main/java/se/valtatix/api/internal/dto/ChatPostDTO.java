package se.valtatix.api.internal.dto;

import java.io.Serializable;
import java.util.List;

import se.valtatix.api.internal.annotation.PersonalData;

/**
 * This is deserialized through ChatMessageDTO's type info when DTOSubtype is "ChatPostDTO". There
 * is no serialVersionUID, so the JVM computes it from the class shape.
 */
public class ChatPostDTO extends ChatMessageDTO implements Serializable, HasTitle, HasComments, HasLikedBy {

	protected static final String DTO_SUBTYPE = "ChatPostDTO";

	@PersonalData private String title;
	private List<ChatCommentDTO> chatComments;
	/**
	 * This is stored independently of chatComments, so it can differ from that list's size, for
	 * example when only some comments are loaded.
	 */
	private Integer commentCount;
	private List<ChatUserDTO> likedBy;

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This field is deprecated, so readers should use likedBy or likedByMe instead. Nothing keeps
	 * it in step with likedBy.
	 */
	private Integer likeCount;
	
	/**
	 * The value depends on the requesting user, so the same post can carry different values for
	 * different callers.
	 */
	private Boolean likedByMe;
	
	/**
	 * @deprecated 
	 * Use {@link #getLikedBy()} size if you would like to get the number of the people that have liked this post
	 * or have {@link #getLikedByMe()} to get information if the current person have liked this post
	 */
	@Deprecated
	public Integer getLikeCount() {
		return likeCount;
	}

	@Override
	public List<ChatCommentDTO> getChatComments() {
		return chatComments;
	}

	@Override
	public void setChatComments(List<ChatCommentDTO> chatComments) {
		this.chatComments = chatComments;
	}


	/**
	 * @deprecated 
	 * Use {@link #getLikedBy()} size if you would like to get the number of the people that have liked this post
	 * or have {@link #getLikedByMe()} to get information if the current person have liked this post
	 */
	@Deprecated
	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	@Override
	public List<ChatUserDTO> getLikedBy() {
		return likedBy;
	}

	@Override
	public void setLikedBy(List<ChatUserDTO> likedBy) {
		this.likedBy = likedBy;
	}

	/**
	 * @deprecated 
	 * Use {@link #getLikedBy()} if you would like to get information if the current person has liked this post
	 */
	@Deprecated
	public Boolean getLikedByMe() {
		return likedByMe;
	}

	/**
	 * @deprecated 
	 * Use {@link #getLikedBy()} if you would like to get information if the current person has liked this post
	 */
	@Deprecated
	public void setLikedByMe(Boolean likedByMe) {
		this.likedByMe = likedByMe;
	}

}
