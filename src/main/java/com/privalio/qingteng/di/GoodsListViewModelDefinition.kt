/*
 * Koin definition that builds a GoodsListViewModel, handing it the GoodsListRepository resolved
 * from the calling scope; definition parameters are ignored.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.goods.GoodsListRepository
import com.privalio.qingteng.ui.goods.GoodsListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object GoodsListViewModelDefinition : Function2<Scope, DefinitionParameters, GoodsListViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GoodsListViewModel {
        // Resolution fails if no GoodsListRepository definition is visible from this scope.
        return GoodsListViewModel(scope.get<GoodsListRepository>())
    }
}
