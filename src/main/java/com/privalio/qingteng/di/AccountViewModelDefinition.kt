/*
 * Builds an AccountViewModel for Koin by resolving its AccountRepository from the scope it is
 * called with.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.account.AccountRepository
import com.privalio.qingteng.ui.account.AccountViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AccountViewModelDefinition : Function2<Scope, DefinitionParameters, AccountViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AccountViewModel {
        // Passing null for both qualifier and parameters asks Koin for the unnamed
        // AccountRepository definition, with no arguments passed to it.
        return AccountViewModel(scope.get<AccountRepository>(null, null))
    }
}
