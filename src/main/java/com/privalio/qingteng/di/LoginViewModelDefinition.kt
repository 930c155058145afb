/*
 * Creates a LoginViewModel for Koin without reading the scope or the parameters.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.login.LoginViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LoginViewModelDefinition : Function2<Scope, DefinitionParameters, LoginViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LoginViewModel {
        // The view model is built with no constructor dependencies.
        return LoginViewModel()
    }
}
