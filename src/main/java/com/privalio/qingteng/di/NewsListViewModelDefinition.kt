/*
 * Koin definition that builds a NewsListViewModel around the NewsListRepository resolved from the
 * calling scope; definition parameters are ignored.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.news.NewsListRepository
import com.privalio.qingteng.ui.news.NewsListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object NewsListViewModelDefinition : Function2<Scope, DefinitionParameters, NewsListViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NewsListViewModel {
        // The repository comes from the single that RepositoryModule registers, so it is shared.
        return NewsListViewModel(scope.get<NewsListRepository>())
    }
}
