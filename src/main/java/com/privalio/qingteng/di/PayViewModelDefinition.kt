/*
 * Koin definition creating a PayViewModel backed by the PayRepository resolved through the scope.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.pay.PayRepository
import com.privalio.qingteng.ui.pay.PayViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PayViewModelDefinition : Function2<Scope, DefinitionParameters, PayViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PayViewModel {
        // Parameters given at injection are ignored; only the repository is resolved.
        return PayViewModel(scope.get<PayRepository>(null, null))
    }
}
