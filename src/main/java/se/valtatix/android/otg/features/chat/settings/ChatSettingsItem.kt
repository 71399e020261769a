/*
 * One settings list row: either a header label or a member extension.
 */
package se.valtatix.android.otg.features.chat.settings

import se.valtatix.api.internal.dto.ExtensionDTO

data class ChatSettingsItem(
    val itemType: ItemType,
    val data: ExtensionDTO?,
    val headerText: String?
)
