/*
 * Bundles every input of a create-conversation run into one object, so the run can be started
 * later as a single suspend call. The constructor captures the backend chats API, the user id, a
 * coroutine scope, the context and a callback for opening a group chat. It also captures many
 * MutableState holders: form fields, mode and visibility, link-check results, sheet visibility,
 * wizard step, search text, user lists, selection and the group chat list. Invoking it passes each
 * of these unchanged to ChatsStubScreen_createConversation, so anything read or written there is
 * the same state the screen holds.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatPreview
import ru.talravia.core.network.PublicUserSummary

/**
 * Fields hold the MutableState objects themselves rather than copies of their values, so the call
 * sees whatever the screen has set by the time it runs.
 */
private class CreateConversationCoroutine(
    private val chatsApi: BackendChatsApi,
    private val userId: String,
    private val coroutineScope: CoroutineScope,
    private val isCreateConversationSubmitting: MutableState<Boolean>,
    private val createConversationName: MutableState<String>,
    private val createConversationUsername: MutableState<String>,
    private val context: Context,
    private val createConversationMode: MutableState<StartConversationCreationMode>,
    private val selectedConversationUserIds: MutableState<Set<String>>,
    private val createConversationChannelVisibility: MutableState<ChannelVisibilityDraft>,
    private val createConversationLinkCheckedValue: MutableState<String?>,
    private val createConversationLinkCheckedAvailable: MutableState<Boolean?>,
    private val createConversationImageUri: MutableState<Uri?>,
    private val showCreateConversationSheet: MutableState<Boolean>,
    private val showStartConversationSheet: MutableState<Boolean>,
    private val createConversationStep: MutableState<CreateConversationStep>,
    private val createConversationSearch: MutableState<String>,
    private val createConversationUsers: MutableState<List<PublicUserSummary>>,
    private val createConversationLinkCheckingValue: MutableState<String?>,
    private val createConversationLinkCheckedErrorMessage: MutableState<String?>,
    private val onOpenGroupChat: (String) -> Unit,
    private val groupChats: MutableState<List<GroupChatPreview>>,
) {
    /**
     * Suspends until ChatsStubScreen_createConversation returns and does nothing else before or
     * after it.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Arguments are passed by name, so a new parameter on the target function needs a matching
        // constructor field here.
        ChatsStubScreen_createConversation(
            chatsApi = chatsApi,
            userId = userId,
            coroutineScope = coroutineScope,
            isCreateConversationSubmitting = isCreateConversationSubmitting,
            createConversationName = createConversationName,
            createConversationUsername = createConversationUsername,
            context = context,
            createConversationMode = createConversationMode,
            selectedConversationUserIds = selectedConversationUserIds,
            createConversationChannelVisibility = createConversationChannelVisibility,
            createConversationLinkCheckedValue = createConversationLinkCheckedValue,
            createConversationLinkCheckedAvailable = createConversationLinkCheckedAvailable,
            createConversationImageUri = createConversationImageUri,
            showCreateConversationSheet = showCreateConversationSheet,
            showStartConversationSheet = showStartConversationSheet,
            createConversationStep = createConversationStep,
            createConversationSearch = createConversationSearch,
            createConversationUsers = createConversationUsers,
            createConversationLinkCheckingValue = createConversationLinkCheckingValue,
            createConversationLinkCheckedErrorMessage = createConversationLinkCheckedErrorMessage,
            onOpenGroupChat = onOpenGroupChat,
            groupChats = groupChats,
        )
    }
}
