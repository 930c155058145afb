/*
 * Builds an OrderHistoryViewModel for Koin, handing it the OrderHistoryRepository resolved from
 * the invoking scope.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.orderhistory.OrderHistoryRepository
import com.privalio.qingteng.ui.orderhistory.OrderHistoryViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object OrderHistoryViewModelDefinition : Function2<Scope, DefinitionParameters, OrderHistoryViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrderHistoryViewModel {
        // Both lookup arguments are null: the default qualifier, and no parameters passed on to
        // the repository's own definition.
        return OrderHistoryViewModel(scope.get<OrderHistoryRepository>(null, null))
    }
}
