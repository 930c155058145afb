package com.privalio.qingteng.di

import com.privalio.qingteng.ui.account.AccountRepository
import com.privalio.qingteng.ui.charge.ChargeListRepository
import com.privalio.qingteng.ui.charge.ChargeListViewModel
import com.privalio.qingteng.ui.chargehistory.ChargeListHistoryRepository
import com.privalio.qingteng.ui.chargehistory.ChargingHistoryViewModel
import com.privalio.qingteng.ui.checklist.CheckListRepository
import com.privalio.qingteng.ui.checklist.CheckListViewModel
import com.privalio.qingteng.ui.coupon.CouponRepository
import com.privalio.qingteng.ui.coupon.CouponViewModel
import com.privalio.qingteng.ui.document.DocumentPreviewRepository
import com.privalio.qingteng.ui.document.DocumentPreviewViewModel
import com.privalio.qingteng.ui.feedback.FeedbackRepository
import com.privalio.qingteng.ui.feedback.FeedbackViewModel
import com.privalio.qingteng.ui.goods.GoodsListRepository
import com.privalio.qingteng.ui.goods.GoodsShoppingCartViewModel
import com.privalio.qingteng.ui.home.HomeRepository
import com.privalio.qingteng.ui.home.HomeViewModel
import com.privalio.qingteng.ui.home.UpdateRepository
import com.privalio.qingteng.ui.modifylist.ModifyListRepository
import com.privalio.qingteng.ui.modifylist.ModifyListViewModel
import com.privalio.qingteng.ui.news.NewsListRepository
import com.privalio.qingteng.ui.news.NewsListViewModel
import com.privalio.qingteng.ui.orderhistory.OrderHistoryRepository
import com.privalio.qingteng.ui.orderhistory.OrderHistoryViewModel
import com.privalio.qingteng.ui.paper.PaperUploadRepository
import com.privalio.qingteng.ui.paper.PaperUploadViewModel
import com.privalio.qingteng.ui.pay.PayRepository
import com.privalio.qingteng.ui.pay.PayViewModel
import com.privalio.qingteng.ui.reduce.ReduceListViewModel
import com.privalio.qingteng.ui.reduce.ReduceRepository
import com.privalio.qingteng.ui.report.ReportRepository
import com.privalio.qingteng.ui.report.ReportViewModel
import org.koin.dsl.module

/**
 * 应用依赖注入模块
 * 
 * 配置 Koin 依赖注入框架，提供 ViewModel 和 Repository 的实例管理
 * 包含：
 * - ViewModel 模块：管理所有 ViewModel 的创建和注入
 * - Repository 模块：管理数据访问层的创建和注入
 */

/**
 * ViewModel 依赖注入模块
 * 
 * 配置所有 ViewModel 的创建，使用工厂模式
 * 每个 ViewModel 依赖对应的 Repository 实例
 */
val viewModelModule = module {

    /** 首页 ViewModel */
    factory {
        // HomeViewModel takes no arguments. As a factory, every injection creates a new instance,
        // so no state is shared between callers.
        HomeViewModel()
    }

    /** 文档预览 ViewModel */
    factory {
        // Unlike the entries below, this argument is resolved by Koin itself through get() rather
        // than from parametersOf at the call site. A matching definition must therefore be in a
        // loaded module, or resolution fails at runtime. appModule loads repositoryModule with
        // this module for that reason. The other ViewModels here need their argument passed by the
        // caller; resolving them without parameters fails.
        DocumentPreviewViewModel(get())
    }

    /** 票券列表 ViewModel */
    factory { params ->
        CouponViewModel(params.get())
    }

    /** 新闻列表 ViewModel */
    factory { params ->
        NewsListViewModel(params.get())
    }

    /** 充电站列表 ViewModel */
    factory { params ->
        ChargeListViewModel(params.get())
    }

    /** 支付 ViewModel */
    factory { params ->
        PayViewModel(params.get())
    }

    /** 订单历史 ViewModel */
    factory { params ->
        OrderHistoryViewModel(params.get())
    }

    /** 充电历史 ViewModel */
    factory { params ->
        ChargingHistoryViewModel(params.get())
    }

    /** 工单列表 ViewModel */
    factory { params ->
        ModifyListViewModel(params.get())
    }

    /** 报告列表 ViewModel */
    factory { params ->
        ReportViewModel(params.get())
    }

    /** 检查列表 ViewModel */
    factory { params ->
        CheckListViewModel(params.get())
    }

    /** 商品购物车 ViewModel */
    factory { params ->
        GoodsShoppingCartViewModel(params.get())
    }

    /** 相片上传 ViewModel */
    factory { params ->
        PaperUploadViewModel(params.get())
    }

    /** 优惠列表 ViewModel */
    factory { params ->
        ReduceListViewModel(params.get())
    }

    /** 反馈 ViewModel */
    factory { params ->
        FeedbackViewModel(params.get())
    }

}

/**
 * Repository 依赖注入模块
 * 
 * 配置所有 Repository 的创建，使用工厂模式
 * 每个 Repository 实例负责具体的业务数据访问
 */
val repositoryModule = module {

    /** 首页 Repository */
    factory {
        // Every repository is declared with factory, not single, so each resolution returns a
        // fresh instance. Any state held in a repository lives only as long as the object that
        // received it.
        HomeRepository()
    }

    /** 账户 Repository */
    factory {
        AccountRepository()
    }

    /** 更新 Repository */
    factory {
        UpdateRepository()
    }

    /** 文档预览 Repository */
    factory {
        DocumentPreviewRepository()
    }

    /** 票券列表 Repository */
    factory {
        CouponRepository()
    }

    /** 新闻列表 Repository */
    factory {
        NewsListRepository()
    }

    /** 充电站列表 Repository */
    factory {
        ChargeListRepository()
    }

    /** 支付 Repository */
    factory {
        PayRepository()
    }

    /** 订单历史 Repository */
    factory {
        OrderHistoryRepository()
    }

    /** 充电历史 Repository */
    factory {
        ChargeListHistoryRepository()
    }

    /** 工单列表 Repository */
    factory {
        ModifyListRepository()
    }

    /** 报告列表 Repository */
    factory {
        ReportRepository()
    }

    /** 检查列表 Repository */
    factory {
        CheckListRepository()
    }

    /** 商品购物车 Repository */
    factory {
        GoodsListRepository()
    }

    /** 相片上传 Repository */
    factory {
        PaperUploadRepository()
    }

    /** 优惠列表 Repository */
    factory {
        ReduceRepository()
    }

    /** 反馈 Repository */
    factory {
        FeedbackRepository()
    }

}

/** 应用依赖注入模块列表 */
val appModule = listOf(viewModelModule, repositoryModule)
