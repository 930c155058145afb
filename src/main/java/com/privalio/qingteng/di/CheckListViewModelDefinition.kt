/*
 * Supplies Koin with CheckListViewModel instances built around the CheckListRepository found
 * through the invoking scope.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.checklist.CheckListRepository
import com.privalio.qingteng.ui.checklist.CheckListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CheckListViewModelDefinition : Function2<Scope, DefinitionParameters, CheckListViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CheckListViewModel {
        // The null qualifier selects the default, unnamed CheckListRepository definition.
        return CheckListViewModel(scope.get<CheckListRepository>(null, null))
    }
}
