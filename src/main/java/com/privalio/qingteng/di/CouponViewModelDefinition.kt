/*
 * Koin definition that constructs a CouponViewModel from the CouponRepository resolved through the
 * scope.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.coupon.CouponRepository
import com.privalio.qingteng.ui.coupon.CouponViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CouponViewModelDefinition : Function2<Scope, DefinitionParameters, CouponViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CouponViewModel {
        // Each call constructs a new view model around whatever repository Koin resolves.
        return CouponViewModel(scope.get<CouponRepository>(null, null))
    }
}
