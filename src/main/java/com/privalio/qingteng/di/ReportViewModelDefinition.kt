/*
 * Koin definition that builds a ReportViewModel around the ReportRepository resolved from the
 * calling scope; definition parameters are ignored.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.report.ReportRepository
import com.privalio.qingteng.ui.report.ReportViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ReportViewModelDefinition : Function2<Scope, DefinitionParameters, ReportViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ReportViewModel {
        // The ReportRepository comes from RepositoryModule's single, so every ReportViewModel
        // shares one instance.
        return ReportViewModel(scope.get<ReportRepository>())
    }
}
