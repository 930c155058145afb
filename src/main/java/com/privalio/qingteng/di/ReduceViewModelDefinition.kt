/*
 * Koin definition that builds a ReduceViewModel around the ReduceRepository resolved from the
 * calling scope; definition parameters are ignored.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.reduce.ReduceRepository
import com.privalio.qingteng.ui.reduce.ReduceViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ReduceViewModelDefinition : Function2<Scope, DefinitionParameters, ReduceViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ReduceViewModel {
        // The ReduceRepository is the single from RepositoryModule, so it is shared across view
        // models.
        return ReduceViewModel(scope.get<ReduceRepository>())
    }
}
