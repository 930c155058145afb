/*
 * Koin definition that builds a ModifyListViewModel around the ModifyListRepository resolved from
 * the calling scope; definition parameters are ignored.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.modifylist.ModifyListRepository
import com.privalio.qingteng.ui.modifylist.ModifyListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ModifyListViewModelDefinition : Function2<Scope, DefinitionParameters, ModifyListViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ModifyListViewModel {
        // RepositoryModule registers ModifyListRepository as a single, so every view model gets
        // the same instance.
        return ModifyListViewModel(scope.get<ModifyListRepository>())
    }
}
