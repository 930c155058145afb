/*
 * Returns a new PhoneLoginViewModel to Koin, needing nothing from the scope or the parameters.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.login.phone.PhoneLoginViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PhoneLoginViewModelDefinition : Function2<Scope, DefinitionParameters, PhoneLoginViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PhoneLoginViewModel {
        // No repository is resolved here, unlike most of the other definitions in this package.
        return PhoneLoginViewModel()
    }
}
