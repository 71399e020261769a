/*
 * Callback for a tapped author avatar, along with the Glide access it inherits.
 */
package se.valtatix.android.otg.features.chat.messages.postdetail.author

import se.valtatix.android.otg.features.colleague.ColleagueContract
import se.valtatix.api.internal.dto.ContactDTO

interface AuthorInterface : ColleagueContract.GlideInterface {

    fun avatarClicked(contactDTO: ContactDTO?)
}
