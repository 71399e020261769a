/*
 * Wraps a chat post so it can be presented as an item titled by the post's title.
 */
package se.valtatix.android.otg.features.chat.messages.postdetail

import se.valtatix.android.otg.module.telavoxadapter.PresentableItem
import se.valtatix.api.internal.dto.ChatPostDTO

class PostItem(post : ChatPostDTO) : PresentableItem {

    override fun getTitle(): String {
        return postDTO.title
    }

    /**
     * Mutable, and getTitle reads it on each call, so replacing it changes the title.
     */
    var postDTO = post
}
