/*
 * Registers twenty view model classes with a Koin Module by hand, one block per class, each doing
 * what Koin's viewModel DSL would do. For each class, invoke pairs a typed definition function
 * with a BeanDefinition, marks it as a factory, declares it with non-eager, non-overriding options
 * and then flags it as a view model. The only value the blocks share is the null qualifier, so
 * each class is registered without a name. No two blocks name the same class, so they do not
 * depend on each other and their order has no effect on lookup.
 */
package com.privalio.qingteng.di

import com.privalio.qingteng.ui.account.AccountViewModel
import com.privalio.qingteng.ui.charge.ChargeListViewModel
import com.privalio.qingteng.ui.chargehistory.ChargeListHistoryViewModel
import com.privalio.qingteng.ui.checklist.CheckListViewModel
import com.privalio.qingteng.ui.coupon.CouponViewModel
import com.privalio.qingteng.ui.document.DocumentPreviewViewModel
import com.privalio.qingteng.ui.feedback.FeedbackViewModel
import com.privalio.qingteng.ui.filelist.FileListViewModel
import com.privalio.qingteng.ui.goods.GoodsListViewModel
import com.privalio.qingteng.ui.home.HomeViewModel
import com.privalio.qingteng.ui.login.LoginViewModel
import com.privalio.qingteng.ui.login.phone.PhoneLoginViewModel
import com.privalio.qingteng.ui.modifylist.ModifyListViewModel
import com.privalio.qingteng.ui.news.NewsListViewModel
import com.privalio.qingteng.ui.orderhistory.OrderHistoryViewModel
import com.privalio.qingteng.ui.paper.PaperUploadViewModel
import com.privalio.qingteng.ui.pay.PayViewModel
import com.privalio.qingteng.ui.reduce.ReduceViewModel
import com.privalio.qingteng.ui.report.ReportViewModel
import com.privalio.qingteng.ui.settings.SettingsViewModel

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Registers every screen's view model as an unqualified factory definition.
 */
@Suppress("RemoveExplicitTypeArguments", "unused")
internal object ViewModelModuleInitializer : Function1<Module, Unit> {
  /**
   * Runs when the object is applied to a module. Because the object is a Function1 from Module to
   * Unit, it fits where a Module-receiver block is expected. With override off, applying it twice
   * to one module declares each class again, and Koin refuses a second definition for the same
   * class and qualifier.
   */
  override fun invoke(module: Module) {
    // One null reference fills both qualifier arguments of every BeanDefinition below. Each
    // registration is therefore the unnamed default for its class, and adding a qualifier to a
    // block would make callers ask for that qualifier.
    val qualifier: Qualifier? = null

    // The explicit function type makes the compiler check that the definition takes Koin's Scope
    // and DefinitionParameters and returns exactly PaperUploadViewModel. The Scope is what it can
    // resolve dependencies from, and the parameters carry whatever the caller passes at injection.
    val definition: (Scope, DefinitionParameters) -> PaperUploadViewModel = PaperUploadViewModelDefinition
    // Factory kind means Koin runs the definition on each resolution and keeps no instance itself.
    val kind = Kind.Factory
    // The KClass given here is the type Koin files the bean under. No secondary types are bound,
    // so a lookup must name PaperUploadViewModel itself, not a supertype.
    val beanDefinition = BeanDefinition<PaperUploadViewModel>(qualifier, qualifier, PaperUploadViewModel::class)
    // Definition and kind are set after construction but before declareDefinition, so the bean is
    // complete by the time the module receives it.
    beanDefinition.definition = definition
    beanDefinition.kind = kind
    // isCreatedAtStart false stops Koin from building an instance when it starts. override false
    // makes a later definition for the same class and qualifier fail instead of replacing this
    // one.
    val options = Options(
        isCreatedAtStart = false,
        override = false,
    )
    // Adds the bean to this module. No view model is built here; building waits until some caller
    // resolves the class.
    module.declareDefinition(beanDefinition, options)
    // Applies the same view model mark that Koin's viewModel DSL applies. Every block repeats this
    // after its declareDefinition call, so a new block should keep both calls.
    beanDefinition.setIsViewModel()

    // LoginViewModel and PhoneLoginViewModel are separate classes, so each is resolved by its own
    // type and neither definition serves a request for the other.
    val definition2: (Scope, DefinitionParameters) -> LoginViewModel = LoginViewModelDefinition
    val kind2 = Kind.Factory
    val beanDefinition2 = BeanDefinition<LoginViewModel>(qualifier, qualifier, LoginViewModel::class)
    beanDefinition2.definition = definition2
    beanDefinition2.kind = kind2
    val options2 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    // This class differs from the first block's class, so this declaration does not clash with it
    // even though override is false.
    module.declareDefinition(beanDefinition2, options2)
    beanDefinition2.setIsViewModel()

    val definition3: (Scope, DefinitionParameters) -> PhoneLoginViewModel = PhoneLoginViewModelDefinition
    val kind3 = Kind.Factory
    val beanDefinition3 = BeanDefinition<PhoneLoginViewModel>(qualifier, qualifier, PhoneLoginViewModel::class)
    beanDefinition3.definition = definition3
    beanDefinition3.kind = kind3
    val options3 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition3, options3)
    beanDefinition3.setIsViewModel()

    // Each block follows the same steps in the same order: typed definition, Factory kind,
    // BeanDefinition, Options, declaration, then the view model flag.
    val definition4: (Scope, DefinitionParameters) -> PayViewModel = PayViewModelDefinition
    val kind4 = Kind.Factory
    val beanDefinition4 = BeanDefinition<PayViewModel>(qualifier, qualifier, PayViewModel::class)
    beanDefinition4.definition = definition4
    beanDefinition4.kind = kind4
    val options4 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition4, options4)
    beanDefinition4.setIsViewModel()

    // The numeric suffixes on the local names only keep them distinct within this one function;
    // they have no effect on what is registered.
    val definition5: (Scope, DefinitionParameters) -> OrderHistoryViewModel = OrderHistoryViewModelDefinition
    val kind5 = Kind.Factory
    val beanDefinition5 = BeanDefinition<OrderHistoryViewModel>(qualifier, qualifier, OrderHistoryViewModel::class)
    beanDefinition5.definition = definition5
    beanDefinition5.kind = kind5
    val options5 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition5, options5)
    beanDefinition5.setIsViewModel()

    // Like every other block, this one leaves isCreatedAtStart false, so building the module does
    // not create an AccountViewModel.
    val definition6: (Scope, DefinitionParameters) -> AccountViewModel = AccountViewModelDefinition
    val kind6 = Kind.Factory
    val beanDefinition6 = BeanDefinition<AccountViewModel>(qualifier, qualifier, AccountViewModel::class)
    beanDefinition6.definition = definition6
    beanDefinition6.kind = kind6
    val options6 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition6, options6)
    beanDefinition6.setIsViewModel()

    val definition7: (Scope, DefinitionParameters) -> FeedbackViewModel = FeedbackViewModelDefinition
    val kind7 = Kind.Factory
    val beanDefinition7 = BeanDefinition<FeedbackViewModel>(qualifier, qualifier, FeedbackViewModel::class)
    beanDefinition7.definition = definition7
    beanDefinition7.kind = kind7
    val options7 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition7, options7)
    beanDefinition7.setIsViewModel()

    // With Factory kind, two separate resolutions of HomeViewModel from a Scope run
    // HomeViewModelDefinition twice and produce two different objects.
    val definition8: (Scope, DefinitionParameters) -> HomeViewModel = HomeViewModelDefinition
    val kind8 = Kind.Factory
    val beanDefinition8 = BeanDefinition<HomeViewModel>(qualifier, qualifier, HomeViewModel::class)
    beanDefinition8.definition = definition8
    beanDefinition8.kind = kind8
    val options8 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition8, options8)
    beanDefinition8.setIsViewModel()

    val definition9: (Scope, DefinitionParameters) -> CheckListViewModel = CheckListViewModelDefinition
    val kind9 = Kind.Factory
    val beanDefinition9 = BeanDefinition<CheckListViewModel>(qualifier, qualifier, CheckListViewModel::class)
    beanDefinition9.definition = definition9
    beanDefinition9.kind = kind9
    val options9 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition9, options9)
    beanDefinition9.setIsViewModel()

    // Because the function type is declared explicitly, a GoodsListViewModelDefinition that
    // returned another class would fail to compile here rather than fail at lookup.
    val definition10: (Scope, DefinitionParameters) -> GoodsListViewModel = GoodsListViewModelDefinition
    val kind10 = Kind.Factory
    val beanDefinition10 = BeanDefinition<GoodsListViewModel>(qualifier, qualifier, GoodsListViewModel::class)
    beanDefinition10.definition = definition10
    beanDefinition10.kind = kind10
    val options10 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition10, options10)
    beanDefinition10.setIsViewModel()

    val definition11: (Scope, DefinitionParameters) -> ModifyListViewModel = ModifyListViewModelDefinition
    val kind11 = Kind.Factory
    val beanDefinition11 = BeanDefinition<ModifyListViewModel>(qualifier, qualifier, ModifyListViewModel::class)
    beanDefinition11.definition = definition11
    beanDefinition11.kind = kind11
    val options11 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition11, options11)
    beanDefinition11.setIsViewModel()

    // Only ReduceViewModel is registered by this block; other types the definition resolves from
    // the Scope must be declared in some module loaded with this one.
    val definition12: (Scope, DefinitionParameters) -> ReduceViewModel = ReduceViewModelDefinition
    val kind12 = Kind.Factory
    val beanDefinition12 = BeanDefinition<ReduceViewModel>(qualifier, qualifier, ReduceViewModel::class)
    beanDefinition12.definition = definition12
    beanDefinition12.kind = kind12
    val options12 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition12, options12)
    beanDefinition12.setIsViewModel()

    val definition13: (Scope, DefinitionParameters) -> ReportViewModel = ReportViewModelDefinition
    val kind13 = Kind.Factory
    val beanDefinition13 = BeanDefinition<ReportViewModel>(qualifier, qualifier, ReportViewModel::class)
    beanDefinition13.definition = definition13
    beanDefinition13.kind = kind13
    val options13 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition13, options13)
    beanDefinition13.setIsViewModel()

    // The class passed to BeanDefinition and the type argument must name the same class; here both
    // name FileListViewModel.
    val definition14: (Scope, DefinitionParameters) -> FileListViewModel = FileListViewModelDefinition
    val kind14 = Kind.Factory
    val beanDefinition14 = BeanDefinition<FileListViewModel>(qualifier, qualifier, FileListViewModel::class)
    beanDefinition14.definition = definition14
    beanDefinition14.kind = kind14
    val options14 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition14, options14)
    beanDefinition14.setIsViewModel()

    val definition15: (Scope, DefinitionParameters) -> SettingsViewModel = SettingsViewModelDefinition
    val kind15 = Kind.Factory
    val beanDefinition15 = BeanDefinition<SettingsViewModel>(qualifier, qualifier, SettingsViewModel::class)
    beanDefinition15.definition = definition15
    beanDefinition15.kind = kind15
    val options15 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition15, options15)
    beanDefinition15.setIsViewModel()

    // A second NewsListViewModel registration in another loaded module, with no qualifier and
    // override false, would clash with this one.
    val definition16: (Scope, DefinitionParameters) -> NewsListViewModel = NewsListViewModelDefinition
    val kind16 = Kind.Factory
    val beanDefinition16 = BeanDefinition<NewsListViewModel>(qualifier, qualifier, NewsListViewModel::class)
    beanDefinition16.definition = definition16
    beanDefinition16.kind = kind16
    val options16 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition16, options16)
    beanDefinition16.setIsViewModel()

    val definition17: (Scope, DefinitionParameters) -> CouponViewModel = CouponViewModelDefinition
    val kind17 = Kind.Factory
    val beanDefinition17 = BeanDefinition<CouponViewModel>(qualifier, qualifier, CouponViewModel::class)
    beanDefinition17.definition = definition17
    beanDefinition17.kind = kind17
    val options17 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition17, options17)
    beanDefinition17.setIsViewModel()

    // DocumentPreviewViewModelDefinition receives the DefinitionParameters supplied at each
    // injection. Since nothing is cached, every resolution sees the parameters passed with it.
    val definition18: (Scope, DefinitionParameters) -> DocumentPreviewViewModel = DocumentPreviewViewModelDefinition
    val kind18 = Kind.Factory
    val beanDefinition18 = BeanDefinition<DocumentPreviewViewModel>(qualifier, qualifier, DocumentPreviewViewModel::class)
    beanDefinition18.definition = definition18
    beanDefinition18.kind = kind18
    val options18 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition18, options18)
    beanDefinition18.setIsViewModel()

    // ChargeListViewModel and ChargeListHistoryViewModel come from different packages and are
    // registered as two unrelated classes.
    val definition19: (Scope, DefinitionParameters) -> ChargeListViewModel = ChargeListViewModelDefinition
    val kind19 = Kind.Factory
    val beanDefinition19 = BeanDefinition<ChargeListViewModel>(qualifier, qualifier, ChargeListViewModel::class)
    beanDefinition19.definition = definition19
    beanDefinition19.kind = kind19
    val options19 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition19, options19)
    beanDefinition19.setIsViewModel()

    // This is the twentieth and last block. To add a view model, copy a block with its own
    // definition function and class, and keep the declaration before setIsViewModel.
    val definition20: (Scope, DefinitionParameters) -> ChargeListHistoryViewModel = ChargeListHistoryViewModelDefinition
    val kind20 = Kind.Factory
    val beanDefinition20 = BeanDefinition<ChargeListHistoryViewModel>(qualifier, qualifier, ChargeListHistoryViewModel::class)
    beanDefinition20.definition = definition20
    beanDefinition20.kind = kind20
    val options20 = Options(
        isCreatedAtStart = false,
        override = false,
    )
    module.declareDefinition(beanDefinition20, options20)
    // After this call the module holds all twenty beans and invoke returns Unit; no instance has
    // been created.
    beanDefinition20.setIsViewModel()
  }
}
