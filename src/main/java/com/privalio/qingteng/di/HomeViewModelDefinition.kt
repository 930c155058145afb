/*
 * Koin factory producing a HomeViewModel wired to the HomeRepository resolved from the given
 * scope.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.home.HomeRepository
import com.privalio.qingteng.ui.home.HomeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object HomeViewModelDefinition : Function2<Scope, DefinitionParameters, HomeViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HomeViewModel {
        // This lookup throws if no HomeRepository can be resolved from the scope.
        return HomeViewModel(scope.get<HomeRepository>(null, null))
    }
}
