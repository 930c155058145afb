/*
 * Creates a ChargeListViewModel for Koin, supplying the ChargeListRepository resolved from the
 * given scope.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.charge.ChargeListRepository
import com.privalio.qingteng.ui.charge.ChargeListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ChargeListViewModelDefinition : Function2<Scope, DefinitionParameters, ChargeListViewModel> {
    /**
     * The DefinitionParameters are never read, so the view model depends only on the resolved
     * repository.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ChargeListViewModel {
        return ChargeListViewModel(scope.get<ChargeListRepository>(null, null))
    }
}
