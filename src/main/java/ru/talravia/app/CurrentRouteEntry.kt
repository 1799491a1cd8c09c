package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry

/**
 * The back-stack entry whose destination is being composed: inside a NavHost `composable` the
 * entry is the composition's view-model store owner. Route adapters read their arguments from it.
 */
@Composable
internal fun currentRouteEntry(): NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry
