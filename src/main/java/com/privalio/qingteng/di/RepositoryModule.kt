/*
 * Registers seventeen repositories in a Koin module as singleton definitions. Each repository type
 * is created once, on first request, and that instance is then given to every view model
 * definition that asks for it. The object adds these definitions only when it is invoked with a
 * module, so it must run while the module is being declared, before any view model definition
 * calls scope.get for a repository.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.account.AccountRepository
import com.privalio.qingteng.ui.charge.ChargeListRepository
import com.privalio.qingteng.ui.chargehistory.ChargeListHistoryRepository
import com.privalio.qingteng.ui.checklist.CheckListRepository
import com.privalio.qingteng.ui.coupon.CouponRepository
import com.privalio.qingteng.ui.document.DocumentPreviewRepository
import com.privalio.qingteng.ui.feedback.FeedbackRepository
import com.privalio.qingteng.ui.goods.GoodsListRepository
import com.privalio.qingteng.ui.home.HomeRepository
import com.privalio.qingteng.ui.home.UpdateRepository
import com.privalio.qingteng.ui.modifylist.ModifyListRepository
import com.privalio.qingteng.ui.news.NewsListRepository
import com.privalio.qingteng.ui.orderhistory.OrderHistoryRepository
import com.privalio.qingteng.ui.paper.PaperUploadRepository
import com.privalio.qingteng.ui.pay.PayRepository
import com.privalio.qingteng.ui.reduce.ReduceRepository
import com.privalio.qingteng.ui.report.ReportRepository
import org.koin.core.module.Module

/**
 * 仓库层依赖注入模块
 */
object RepositoryModule : Function1<Module, Unit> {
    /**
     * Every constructor here takes no arguments, so the order of registration creates no
     * dependencies between repositories.
     */
    override fun invoke(module: Module) {
        module.single { PaperUploadRepository() }
        module.single { OrderHistoryRepository() }
        module.single { AccountRepository() }
        module.single { FeedbackRepository() }
        module.single { HomeRepository() }
        module.single { CheckListRepository() }
        module.single { GoodsListRepository() }
        module.single { ModifyListRepository() }
        module.single { PayRepository() }
        module.single { ReduceRepository() }
        module.single { ReportRepository() }
        // Shared: SettingsViewModelDefinition resolves this same UpdateRepository instance.
        module.single { UpdateRepository() }
        module.single { NewsListRepository() }
        module.single { CouponRepository() }
        module.single { DocumentPreviewRepository() }
        module.single { ChargeListRepository() }
        module.single { ChargeListHistoryRepository() }
    }
}
