/*
 * Shows the account screen (avatar, name, bean and coupon counts, and a list of option rows), all
 * filled from the view model's person info. Data is fetched again on many triggers: initData,
 * onResume, being shown again, pull-to-refresh, login or logout events, and tapping the error
 * layout. startObserve draws each result and reacts to the load status, and both of its observers
 * stop the refresh spinner.
 */
package com.privalio.qingteng.ui.account

import android.net.Uri
import android.text.TextUtils
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.drawee.generic.RoundingParams
import com.privalio.qingteng.R
import com.privalio.qingteng.SimpleLoadStatus
import com.privalio.qingteng.common.getStringK
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.SettingsDataDetail
import com.privalio.qingteng.service.AppService
import com.privalio.qingteng.service.login.ILoginService
import com.privalio.qingteng.ui.base.BaseVMFragment
import com.privalio.qingteng.view.sugaradapter.SugarAdapter
import com.privalio.qingteng.view.sugaradapter.SugarHolder
import kotlinx.android.synthetic.main.settings_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class AccountFragment : BaseVMFragment<AccountViewModel>() {

    internal val mViewModel: AccountViewModel by viewModel()
    var mLoginService: ILoginService? = AppService.loginService

    override fun initView() {
        toolbar_title.text = getStringK(R.string.title_vip)
        ll_charge_bean.setOnClickListener {
            // The recharge route is given as a full URI, so ARouter reads the path from it and
            // passes isLogin=1 as a query parameter.
            val uri = Uri.parse("ppaper:///jump/recharge?isLogin=1")
            ARouter.getInstance()
                .build(uri)
                .navigation()
        }
        // Pull-to-refresh only sends the request. The spinner is stopped later by the observers in
        // startObserve, once a result or a load status arrives.
        refresh_layout.setOnRefreshListener { mViewModel.getPersonInfo() }
        sdv_avatar.setOnClickListener {
            // When already logged in, the tap does nothing. The name tap below opens the same
            // login route.
            if (!AppService.loginService.isLogin()) {
                ARouter.getInstance()
                    .build("/jump/login")
                    .navigation()
            }
        }
        tv_user_name.setOnClickListener {
            if (!AppService.loginService.isLogin()) {
                ARouter.getInstance()
                    .build("/jump/login")
                    .navigation()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment that is hidden and then shown again does not always get onResume, so it
        // fetches here when it becomes visible.
        if (!hidden) {
            mViewModel.getPersonInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        //getPersonInfo固定在onResume触发
        mViewModel.getPersonInfo()
    }

    override fun initData() {
        mViewModel.getPersonInfo()
        mLoginService?.loginFinishLiveData?.observe(this, Observer {
            // Only a finished login with isLogin true triggers a fetch, so a null event or a
            // failed login is ignored. Any logout event triggers a fetch.
            if (it?.isLogin == true)
                mViewModel.getPersonInfo()
        })
        mLoginService?.logoutFinishLiveData?.observe(this, Observer {
            mViewModel.getPersonInfo()
        })
    }

    override fun startObserve() {
        mViewModel.personInfoLiveData.observe(this, Observer {
            refresh_layout.finishRefresh()
            // The logged-out look depends on the login service, not on the returned data. If
            // mLoginService is null, the else branch draws whatever user info arrived.
            if (mLoginService != null && !mLoginService!!.isLogin()) {
                val roundingParams = RoundingParams()
                // Circular rounding is turned off for the empty placeholder image shown while
                // logged out.
                roundingParams.roundAsCircle = false
                sdv_avatar.hierarchy.roundingParams = roundingParams
                sdv_avatar.setImageURI("")
                tv_user_name.setText(getString(R.string.click_login))
            } else {
                it.userInfo?.let {
                    val roundingParams = RoundingParams()
                    // The avatar is drawn as a circle only when its URL is non-empty; an empty
                    // avatar keeps square corners.
                    roundingParams.roundAsCircle = !TextUtils.isEmpty(it.avatar)
                    sdv_avatar.hierarchy.roundingParams = roundingParams
                    sdv_avatar.setImageURI(it.avatar)
                    // If name is null or empty, the phone number is shown in its place.
                    tv_user_name.setText(if (it.name.isNullOrEmpty()) it.phoneNum else it.name)
                }
                it.userAccountInfo?.let {
                    tv_bean_count.setText(it.count.toString())
                    tv_coupon_count.setText(it.coupon.toString())
                }

            }
            // The option list is rebuilt on every result that has listData, whether or not the
            // user is logged in.
            it.listData?.let { list ->
                createOptionItems(list)
            }
        })
        mViewModel.mLoadStatus.observe(this, Observer {
            when (it) {
                SimpleLoadStatus.ERROR -> {
                    refresh_layout.finishRefresh()
                    error_layout.visibility = VISIBLE
                    // On each error a new click listener is set on the layout. Tapping it hides
                    // the layout and retries.
                    error_layout.setOnClickListener {
                        it.visibility = GONE
                        mViewModel.getPersonInfo()
                    }
                }
                // Any other status leaves the screen unchanged, because this when has no else
                // branch.
                SimpleLoadStatus.COMPLETE -> refresh_layout.finishRefresh()
            }
        })
    }

    /**
     * Each call makes a new layout manager and adapter, which replace the old ones. Each row's
     * button click passes that item's jump value to JumpManager.
     */
    private fun createOptionItems(list: List<SettingsDataDetail>) {

        val manager = LinearLayoutManager(activity)

        rv_list_date.setLayoutManager(manager);
        val adapter = SugarAdapter.Builder.with(list)
            .add(AccountDataHolder::class.java,
                SugarHolder.OnCreatedCallback<AccountDataHolder> {
                    it.setDelegate(object : AccountDataHolder.Delegate {
                        override fun onBtnClick(dataDetail: SettingsDataDetail) {
                            JumpManager.jump(dataDetail.jump)
                        }
                    })
                })
            .build()
        rv_list_date.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    override fun getLayoutResId(): Int = R.layout.settings_fragment

}
