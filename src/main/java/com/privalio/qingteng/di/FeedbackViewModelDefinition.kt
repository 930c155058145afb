/*
 * Creates a FeedbackViewModel by resolving FeedbackRepository from the Koin scope it receives.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.feedback.FeedbackRepository
import com.privalio.qingteng.ui.feedback.FeedbackViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FeedbackViewModelDefinition : Function2<Scope, DefinitionParameters, FeedbackViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FeedbackViewModel {
        // No qualifier is given, so only the unnamed FeedbackRepository definition is looked up.
        return FeedbackViewModel(scope.get<FeedbackRepository>(null, null))
    }
}
