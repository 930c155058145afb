/*
 * Shows one banner tile of the home list's top row, sized so three tiles and two gaps fill the
 * width inside the side margins. A tap opens the banner's jump target, if any, and always logs
 * main_item_click with its source. The width is fixed once at construction; onBindData only loads
 * the image.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.privalio.qingteng.R
import com.privalio.qingteng.common.UmLog
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.MainTopBean
import com.privalio.qingteng.update.utils.UtilsDevice
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class MainTopHolder(view: View) : SugarHolder<MainTopBean>(view) {

    companion object {
        @JvmField
        var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_banner_item
            }
        }
    }

    private val mIcon: SimpleDraweeView? = view.findViewById(R.id.sd_banner_icon)

    init {
        view.setOnClickListener {
            // mData is reached through safe calls, so a tap before any item is bound skips the
            // jump and logs an empty source.
            if (mData?.jump != null) {
                JumpManager.jump(mData!!.jump)
            }

            val map = HashMap< String, String?>()
            var src = ""
            if (mData?.source != null) {
                src = mData!!.source!!
            }
            map["source"] = src
            UmLog.onEvent("main_item_click", map)
        }


        val screenWidth: Int = UtilsDevice.getScreenWidth(mContext)
        var allItemWidth = screenWidth - mContext.resources.getDimensionPixelOffset(R.dimen.home_rl_margin) * 2
        //item宽度计算
        val rvItemWidth = (allItemWidth - mContext.resources.getDimensionPixelOffset(R.dimen.home_top_item_margin)*2)/ 3
        //item宽度设置
        mIcon?.let {
            // Width is only set when the inflated icon already has layout params.
            if (it.layoutParams != null) {
                it.layoutParams.width = rvItemWidth
            }
        }

    }

    override fun onBindData(itemData: MainTopBean, payloads: MutableList<Any>) {
        // The banner image is loaded from imageUrl by the Fresco view.
        mIcon?.let {
            it.setImageURI(itemData.imageUrl)
        }
    }

}
