/*
 * Koin definition that builds a FileListViewModel with no dependencies; the scope and the
 * definition parameters are both ignored.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.filelist.FileListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FileListViewModelDefinition : Function2<Scope, DefinitionParameters, FileListViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FileListViewModel {
        // Each call creates a new instance, since nothing is cached here.
        return FileListViewModel()
    }
}
