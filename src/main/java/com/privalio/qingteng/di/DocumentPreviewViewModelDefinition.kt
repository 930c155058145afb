/*
 * Builds a DocumentPreviewViewModel for Koin, injecting the DocumentPreviewRepository resolved
 * from the scope passed in.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.document.DocumentPreviewRepository
import com.privalio.qingteng.ui.document.DocumentPreviewViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DocumentPreviewViewModelDefinition : Function2<Scope, DefinitionParameters, DocumentPreviewViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DocumentPreviewViewModel {
        // Injection parameters are not forwarded, so the repository must be obtainable with no
        // arguments.
        return DocumentPreviewViewModel(scope.get<DocumentPreviewRepository>(null, null))
    }
}
