/*
 * Shows one ad from the home ad strip as an image taken from imageUrl. A tap logs main_ad_click
 * and hands the item's jump to JumpManager, but only when a jump is set; MainAdRvHolder lists
 * these rows.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.MainListAdBean
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class MainAdItemHolder(view: View) : SugarHolder<MainListAdBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_ad_item
            }
        }

    }

    /**
     * This is declared above init, so its null initializer runs first and the view found in init
     * is kept.
     */
    private var mIcon: SimpleDraweeView? = null


    override fun onBindData(itemData: MainListAdBean, payloads: MutableList<Any>) {

        mIcon?.setImageURI(itemData.imageUrl)

    }

    init {
        mIcon = view.findViewById(R.id.sd_ad_icon)
        view.setOnClickListener {
            if (mData.jump != null) {
                UmLog.onEvent("main_ad_click")
                JumpManager.jump(mData.jump)
            }
        }
    }
}
