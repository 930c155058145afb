/*
 * Shows one image tile of the horizontal "other check" strip and sizes it so two tiles plus one
 * gap fill the width inside the home list's side margins. A tap opens the ad's jump target and
 * logs click events with the ad's source. The width is fixed once at construction; onBindData only
 * swaps the image.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.MainListAdBean
import com.privalio.qingteng.update.utils.UtilsDevice
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class MainOtherCheckItemHolder (view: View) : SugarHolder<MainListAdBean>(view) {

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_other_check_item
            }
        }
    }

    private val mIcon: SimpleDraweeView? = view.findViewById(R.id.sd_ad_icon)

    init {
        view.setOnClickListener {
            // main_ad_click is logged only when there is a jump target, just before jumping.
            if (mData.jump != null) {
                UmLog.onEvent("main_ad_click")
                JumpManager.jump(mData.jump)
            }

            // main_item_click is logged on every tap, even without a jump; a null source is sent
            // as an empty string.
            val map = HashMap< String, String?>()
            var src = ""
            if (mData?.source != null) {
                src = mData.source!!
            }
            map["source"] = src
            UmLog.onEvent("main_item_click", map)
        }


        val screenWidth: Int = UtilsDevice.getScreenWidth(mContext)
        // Example: a 1080 px screen with 30 px home_rl_margin and 20 px item margin gives 1080 −
        // 60 = 1020, then (1020 − 20) / 2 = 500 px per tile; integer division drops any odd pixel.
        var allItemWidth = screenWidth - mContext.resources.getDimensionPixelOffset(R.dimen.home_rl_margin) * 2
        //item宽度计算
        val rvItemWidth = (allItemWidth - mContext.resources.getDimensionPixelOffset(R.dimen.home_other_check_item_margin))/ 2
        //item宽度设置
        mIcon?.let {
            // Width is only set when the inflated icon already has layout params.
            if (it.layoutParams != null) {
                it.layoutParams.width = rvItemWidth
            }
        }
    }

    override fun onBindData(itemData: MainListAdBean, payloads: MutableList<Any>) {
        mIcon?.let {
            it.setImageURI(itemData.imageUrl)
        }
    }


}
