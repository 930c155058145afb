/*
 * Shows the home page as a RecyclerView whose rows come from HomeViewModel's listBean, with each
 * row's holder picked by the item's type string. LoadLayoutManager handles the loading, empty and
 * error views, pull-to-refresh and load-more, and calls the view model's getMainInfo and
 * getMainInfoMore. The fragment observes uiState to redraw the list and toggle load-more. It
 * refetches when a login or logout finishes and shows an update dialog when upgrade data arrives.
 * After each successful list load, a floating entrance is shown that jumps to a fixed link with
 * the login state appended.
 */
package com.privalio.qingteng.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.common.getStringK
import com.privalio.qingteng.common.showUpdateDialog
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.MainListBean
import com.privalio.qingteng.model.UpdateInfoBean
import com.privalio.qingteng.service.AppService
import com.privalio.qingteng.service.login.LoginBean
import com.privalio.qingteng.ui.base.BaseVMFragment
import com.privalio.qingteng.ui.base.FootNoDataHolder
import com.privalio.qingteng.ui.base.LoadLayoutManager
import com.privalio.qingteng.ui.home.holder.MainAdRvHolder
import com.privalio.qingteng.ui.home.holder.MainCheckHolder
import com.privalio.qingteng.ui.home.holder.MainEmptyHolder
import com.privalio.qingteng.ui.home.holder.MainGapHolder
import com.privalio.qingteng.ui.home.holder.MainOperationHolder
import com.privalio.qingteng.ui.home.holder.MainOrderHolder
import com.privalio.qingteng.ui.home.holder.MainOtherCheckRvHolder
import com.privalio.qingteng.ui.home.holder.MainTitleHolder
import com.privalio.qingteng.ui.home.holder.MainTopRvHolder
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import com.privalio.qingteng.view.sugaradapter.SugarHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 *
 * 主页面
 */
class HomeFragment : BaseVMFragment<HomeViewModel>() {

    /**
     * Resolved through Koin on first access, so every use in this fragment goes through the same
     * HomeViewModel object.
     */
    private val mViewModel by lazy {
        getViewModel<HomeViewModel>()
    }

    /**
     * Null until initView builds it; callers use ?. so any notify before that point is skipped.
     */
    private var mAdapter: SugarAdapter? = null


    override fun getLayoutResId(): Int = R.layout.fragment_home

    override fun initView() {
        requireView().findViewById<TextView>(R.id.toolbar_title).text = getStringK(R.string.title_home_paper)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_list_home).layoutManager = layoutManager

        // Rows are read from the view model's listBean. The adapter is never handed new data;
        // instead startObserve calls notifyDataSetChanged after a successful load.
        mAdapter = SugarAdapter.Builder.with(mViewModel.listBean)
            .add(MainCheckHolder::class.java)
            .add(MainOperationHolder::class.java)
            .add(MainOtherCheckRvHolder::class.java)
            .add(MainAdRvHolder::class.java)
            .add(MainTitleHolder::class.java)
            .add(MainOrderHolder::class.java)


            .add(FootNoDataHolder::class.java)
            .add(MainEmptyHolder::class.java)
            .add(MainGapHolder::class.java)


            .add(MainTopRvHolder::class.java)
            .build()
        // Routes every MainListBean row by its type string. For example, a row with type "gap"
        // binds MainGapHolder, while an unknown or null type falls to MainEmptyHolder instead of
        // failing.
        mAdapter?.addDispatcher(
            MainListBean::class.java,
            object : SugarAdapter.Dispatcher<MainListBean>() {
                override fun dispatch(data: MainListBean): Class<out SugarHolder<*>> {
                    return when (data.type) {
                        "selfCheck" -> MainCheckHolder::class.java
                        "othersCheck" -> MainOtherCheckRvHolder::class.java
                        "mainAd" -> MainAdRvHolder::class.java
                        "mainTitle" -> MainTitleHolder::class.java
                        "mainItem" -> MainOrderHolder::class.java
                        "gap" -> MainGapHolder::class.java
                        "top" -> MainTopRvHolder::class.java
                        else -> MainEmptyHolder::class.java
                    }
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rv_list_home).adapter = mAdapter
        UmLog.onEvent("main_page_show")

    }

    override fun initData() {
        // Hands the refresh, empty, error and list views to LoadLayoutManager, which follows the
        // view model's load status LiveData with this fragment as lifecycle owner.
        LoadLayoutManager()
            .setRefreshLayout(requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout))
            .setEmptyView(requireView().findViewById<LinearLayout>(R.id.empty_layout))
            .setErrorView(requireView().findViewById<LinearLayout>(R.id.error_layout))
            .setRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_list_home))
            .setLoadStatusLiveData(this, mViewModel.getLoadStatusLiveData())
            .setOnRefreshListener(object : LoadLayoutManager.OnRefreshListener {
                override fun onRefresh() {
                    mViewModel.getMainInfo()
                }
            })
            .setOnLoadListener(object : LoadLayoutManager.OnLoadMoreListener {
                override fun onLoadMore() {
                    mViewModel.getMainInfoMore()
                }
            }).build()
        // Starts the update check; its result comes back through upgradeData, which startObserve
        // observes.
        mViewModel.upgradeApk()
    }

    override fun startObserve() {
        mViewModel.uiState.observe(this, object : Observer<HomeViewModel.UiModel> {
            override fun onChanged(t: HomeViewModel.UiModel) {
                // Compared with true, so a null flag counts as no success and leaves the list and
                // entrance untouched.
                if (t.isListSuccess == true) {
                    mAdapter?.notifyDataSetChanged()
                    setQuickReduceVisible()
                }
                // Load-more is enabled only when isLastPage is exactly false; true or null both
                // turn it off, so reaching the last page stops further paging.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .setEnableLoadMore(t.isLastPage == false)

            }
        })
        AppService.loginService?.let {
            it.loginFinishLiveData?.observe(this, object : Observer<LoginBean> {
                override fun onChanged(t: LoginBean?) {
                    // Refetch only after a successful login; a null bean or isLogin false does
                    // nothing.
                    if (t?.isLogin == true) {
                        mViewModel.getMainInfo()
                    }

                }
            })

        }
        AppService.loginService?.let {
            it.logoutFinishLiveData?.observe(this, object : Observer<LoginBean> {
                override fun onChanged(t: LoginBean?) {
                    // A logout refetches unconditionally, whatever the bean holds.
                    mViewModel.getMainInfo()
                }
            })

        }
        mViewModel.upgradeData.observe(this, object : Observer<UpdateInfoBean> {
            override fun onChanged(bean: UpdateInfoBean) {
                update(bean)
            }
        })
    }

    private fun setQuickReduceVisible() {
        requireView().findViewById<ImageView>(R.id.iv_reduce_entrance).visibility = View.VISIBLE
        // Login state is read once, when the entrance is set up, and captured by the listener. It
        // sends "0" if logged in and "1" otherwise, and keeps that value until this method runs
        // again after the next successful list load.
        val login = if (AppService.loginService.isLogin()) "0" else "1"
        requireView().findViewById<ImageView>(R.id.iv_reduce_entrance)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    JumpManager.jump(REDUCE_LINK + "&login=$login")
                    UmLog.onEvent("main_reduce_click")
                }
            })
    }


    fun update(updateInfoBean: UpdateInfoBean) {
        // Skipped when the fragment is not attached to an activity.
        activity?.let { showUpdateDialog(it, updateInfoBean) }
    }


    companion object {
        /**
         * Fixed deep link; the entrance click handler appends "&login=" followed by 0 or 1.
         */
        private const val REDUCE_LINK =
            "qpaper://jump/check?goodsId=21&goodsTitle=%E9%9D%92%E8%97%A4%E9%99%8D%E9%87%8D%E6%A3%80%E6%B5%8B%E7%B3%BB%E7%BB%9F%EF%BC%88%C2%A53.0%2F%E5%8D%83%E5%AD%97%EF%BC%89&minwords=100&maxwords=100000&type=1"
    }
}
