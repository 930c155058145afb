/*
 * Hosts the order list screen, which the ARouter path on the class can open: initView sets the
 * toolbar title and puts an OrderHistoryFragment into the rl_fragment container of
 * activity_order_list.
 */
package com.privalio.qingteng.ui.orderhistory

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.privalio.qingteng.R
import com.privalio.qingteng.ui.base.BaseActivity

/**
 * 订单列表
 */
@Route(path = "/jump/orderlist")
class OrderHistoryActivity : BaseActivity() {


    override fun initView() {
        setToolbarTitle(R.string.title_order_list)
        supportFragmentManager.beginTransaction().apply {
            // replace swaps out any fragment already in the container, so a second call still
            // leaves just one.
            replace(R.id.rl_fragment, OrderHistoryFragment())
            commit()
        }
    }


    override fun initData() {


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_order_list
    }

    companion object {
    const val STATUS_GO_TO_PAY = 0
    }
}
