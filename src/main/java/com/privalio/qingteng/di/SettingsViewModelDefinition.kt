/*
 * Koin definition that builds a SettingsViewModel around the UpdateRepository, which lives in the
 * home package, resolved from the calling scope; definition parameters are ignored.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.home.UpdateRepository
import com.privalio.qingteng.ui.settings.SettingsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SettingsViewModelDefinition : Function2<Scope, DefinitionParameters, SettingsViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SettingsViewModel {
        // Because UpdateRepository is registered as a single, settings and any other user share
        // one instance.
        return SettingsViewModel(scope.get<UpdateRepository>())
    }
}
