/*
 * Binds one home banner card to a MainTopBean image and opens its jump on tap. The card's size is
 * fixed once in init from the screen width, so every card has the same size whatever the image.
 */
package com.privalio.qingteng.ui.home.holder

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.privalio.qingteng.R
import com.privalio.qingteng.common.SystemUtils
import com.privalio.qingteng.jump.JumpManager
import com.privalio.qingteng.model.MainTopBean
import com.privalio.qingteng.ui.home.GalleryLayoutManager
import com.privalio.qingteng.view.sugaradapter.SugarHolder

/**
 * 首页banner
 *
 */
class MainBannerHolder(view: View) : SugarHolder<MainTopBean>(view) {

    companion object {
        @JvmField
        var MAPPER: Mapper = object : Mapper {
            override fun getItemViewLayout(): Int {
                return R.layout.main_banner_item
            }
        }

    }

    private var mIcon: SimpleDraweeView? = null


    override fun onBindData(itemData: MainTopBean, payloads: MutableList<Any>) {

        mIcon?.setImageURI(itemData.imageUrl)

    }

    init {
        mIcon = view.findViewById(R.id.sd_banner_icon)
        view.setOnClickListener {
            if (mData?.jump != null) {
                JumpManager.jump(mData?.jump)
            }
        }

        // Width is the screen width times (1 − 4 × decorationNormal), and height is 1.25 times
        // that. With a 1080 px screen and 0.05, 1080 × 0.8 gives 864 px wide and 1080 px tall.
        val width =
            (SystemUtils.getScreenWidth(
                mContext
            ) * (1 - 4 * GalleryLayoutManager.decorationNormal)).toInt()

        view.layoutParams.width = width
        view.layoutParams.height = (1.25 * width).toInt()

    }

}
