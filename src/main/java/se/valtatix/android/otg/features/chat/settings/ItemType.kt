/*
 * Tells member entries apart from header entries in chat settings.
 */
package se.valtatix.android.otg.features.chat.settings

enum class ItemType{MEMBER,HEADER}
