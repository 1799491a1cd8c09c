/*
 * Unread count paired with the maskedByReadReceipts flag; as a data class, two instances are equal
 * when both fields match.
 */
package ru.talravia.core.network

data class ChatReadState(val unreadCount: Int,val maskedByReadReceipts: Boolean)
