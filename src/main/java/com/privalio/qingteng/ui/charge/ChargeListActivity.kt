/*
 * Shows recharge options in a three-column grid, with a header holding the user's avatar, name and
 * bean count. The grid's adapter reads mViewModel.listData, and tapping a cell passes that
 * option's beans value to mViewModel.charge. The header is filled from
 * mAccountViewModel.personInfoLiveData, and each checkFileLiveData emission opens the pay page. A
 * pull-to-refresh, wired through LoadLayoutManager, reloads both the person info and the option
 * list.
 */
package com.privalio.qingteng.ui.charge

import android.text.TextUtils
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.drawee.generic.RoundingParams
import com.privalio.qingteng.R
import com.privalio.qingteng.ext.changeVisible
import com.privalio.qingteng.model.ChargeBean
import com.privalio.qingteng.model.PersonInfo
import com.privalio.qingteng.model.SubmitPaperBean
import com.privalio.qingteng.ui.account.AccountViewModel
import com.privalio.qingteng.ui.base.BaseVMActivity
import com.privalio.qingteng.ui.base.LoadLayoutManager
import com.privalio.qingteng.ui.pay.PayActivity
import com.privalio.qingteng.view.sugaradapter.SugarAdapter

import kotlinx.android.synthetic.main.activity_charge_list.*

import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/jump/recharge")
class ChargeListActivity : BaseVMActivity<ChargeListViewModel>() {

    internal val mViewModel by viewModel<ChargeListViewModel>()
    private val mAccountViewModel by viewModel<AccountViewModel>()
    private var mAdapter: SugarAdapter? = null
    /**
     * Starts false, so the first onResume only flips it. Every later resume, such as coming back
     * from the pay or history page, refetches person info so the bean count stays current.
     */
    private var isFirst = false
    override fun getLayoutResId(): Int {
        return R.layout.activity_charge_list
    }

    override fun initView() {
        setToolbarTitle(R.string.title_charge_list)
        findViewById<TextView>(R.id.toolbar_title_right).setText(R.string.title_charge_list_history)
        findViewById<TextView>(R.id.toolbar_title_right).setOnClickListener {
            ARouter.getInstance().build("/jump/rechargehistory").navigation()
        }
        // The same drawable is used for both the vertical and the horizontal divider, which draws
        // lines between cells in both directions.
        val lineDrawable = ContextCompat.getDrawable(this, R.drawable.bg_charge_divider_item)
        val layoutManager = GridLayoutManager(this, 3)
        rv_list_order.layoutManager = layoutManager
        val itemVerticalDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The !! throws if the drawable is missing. After it, lineDrawable is smart-cast to
        // non-null, so the horizontal decoration reuses it without another check.
        itemVerticalDecoration.setDrawable(lineDrawable!!)
        rv_list_order.addItemDecoration(itemVerticalDecoration)

        val itemHorizontalDecoration = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
        itemHorizontalDecoration.setDrawable(lineDrawable)
        rv_list_order.addItemDecoration(itemHorizontalDecoration)

        // The adapter holds the view model's list itself, so changes to that list appear only
        // after notifyDataSetChanged runs in the uiState observer.
        mAdapter = SugarAdapter.Builder.with(mViewModel.listData)
            .add(ChargeListHolder::class.java) { holder ->
                holder.setDelegate(object : ChargeListHolder.Delegate {
                    override fun onClick(bean: ChargeBean?) {
                        // Only the tapped option's beans field goes to the view model. It is null
                        // when the holder had no bound item.
                        mViewModel.charge(bean?.beans)
                    }
                })
            }
            .build()
        rv_list_order.adapter = mAdapter
    }

    override fun initData() {
        LoadLayoutManager()
            .setRefreshLayout(refresh_layout)
            .setEmptyView(empty_layout)
            .setErrorView(error_layout)
            .setRecyclerView(rv_list_order)
            .setLoadStatusLiveData(this, mViewModel.loadStatusLiveData)
            .setOnRefreshListener(object : LoadLayoutManager.OnRefreshListener {
                // A refresh reloads both the header and the list. The refresh indicator is stopped
                // by the person-info observer, not by the list result.
                override fun onRefresh() {
                    mAccountViewModel.getPersonInfo()
                    mViewModel.getData()
                }


            })
            .build()


    }

    override fun onResume() {
        super.onResume()
        // On the first resume this is false, so no fetch happens and the flag is set instead.
        if (isFirst) {
            mAccountViewModel.getPersonInfo()
        } else {
            isFirst = true
        }
    }

    override fun startObserve() {
        mViewModel.uiState.observe(this, Observer<ChargeListViewModel.UiModel> {
            // The list container is made visible on every UI state, including a failed one.
            ll_list.changeVisible(true)
            // isListSuccess is a nullable Boolean. Comparing with true treats null the same as
            // failure, so the adapter is not notified.
            if (it.isListSuccess == true) {
                mAdapter?.notifyDataSetChanged()

            }
            // Load-more is turned off on every state update, so the grid never pages.
            refresh_layout.setEnableLoadMore(false)
        })


        mAccountViewModel.personInfoLiveData.observe(this, Observer<PersonInfo> {
            refresh_layout.finishRefresh()

            rl_charge_top.changeVisible(true)
            it.userInfo?.run {
                val roundingParams = RoundingParams()
                // The avatar is clipped to a circle only when an avatar URI exists. An empty one
                // leaves the placeholder unrounded.
                roundingParams.setRoundAsCircle(!TextUtils.isEmpty(avatar))
                val hierarchy = sdv_avatar.hierarchy
                hierarchy.roundingParams = roundingParams
                sdv_avatar.setImageURI(avatar)
                // Falls back to the phone number when the name is null or empty.
                tv_user_name.text = if (name.isNullOrEmpty()) phoneNum else name
            }
            it.userAccountInfo?.run {
                tv_bean_count.text = count.toString()
            }

        })
        mViewModel.checkFileLiveData.observe(this, Observer<SubmitPaperBean> {
            // The activity is the caller, and FROM_CHARGE tells the pay page where it was opened
            // from.
            PayActivity.startPageForResult(this@ChargeListActivity, it, PayActivity.FROM_CHARGE)
        })
    }
}
