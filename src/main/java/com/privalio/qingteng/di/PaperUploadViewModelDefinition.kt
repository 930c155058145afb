/*
 * Koin definition that builds a PaperUploadViewModel around the PaperUploadRepository resolved
 * from the calling scope; definition parameters are ignored.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.paper.PaperUploadRepository
import com.privalio.qingteng.ui.paper.PaperUploadViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PaperUploadViewModelDefinition : Function2<Scope, DefinitionParameters, PaperUploadViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PaperUploadViewModel {
        // Resolution fails unless a PaperUploadRepository definition, such as RepositoryModule's
        // single, is loaded.
        return PaperUploadViewModel(scope.get<PaperUploadRepository>())
    }
}
