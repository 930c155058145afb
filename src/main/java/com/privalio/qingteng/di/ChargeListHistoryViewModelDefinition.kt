/*
 * Koin factory function that creates a ChargeListHistoryViewModel, pulling its
 * ChargeListHistoryRepository from the scope it is invoked with.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.chargehistory.ChargeListHistoryRepository
import com.privalio.qingteng.ui.chargehistory.ChargeListHistoryViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ChargeListHistoryViewModelDefinition : Function2<Scope, DefinitionParameters, ChargeListHistoryViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ChargeListHistoryViewModel {
        // Resolution fails with a Koin error if no unqualified ChargeListHistoryRepository can be
        // found from this scope.
        return ChargeListHistoryViewModel(scope.get<ChargeListHistoryRepository>(null, null))
    }
}
