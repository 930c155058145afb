/*
 * Binds one settings entry to a row that shows a Fresco image and a coloured title, and reports
 * row clicks to a delegate. MAPPER supplies the row layout, and clicks do nothing until
 * setDelegate has been called.
 */
package com.privalio.qingteng.ui.account

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.privalio.qingteng.R
import com.privalio.qingteng.model.SettingsDataDetail
import com.privalio.qingteng.view.sugaradapter.SugarHolder

class AccountDataHolder(view: View) : SugarHolder<SettingsDataDetail>(view) {
	private var mIcon: SimpleDraweeView? = null
	private var mTitle: TextView? = null
	private var mDelegate: Delegate? = null

	init {
		mIcon = view.findViewById(R.id.iv_item_icon)
		mTitle = view.findViewById(R.id.tv_item_title)
		// mData is read when the click happens, not when the listener is set.
		view.setOnClickListener { mDelegate?.onBtnClick(mData) }
	}

	override fun onBindData(itemData: SettingsDataDetail, payloads: MutableList<Any>) {
		mTitle?.text = itemData.title
		// A missing or malformed colour such as "#12" gets the fallback colour instead of
		// throwing.
		mTitle?.setTextColor(parseColor(itemData.color))
		mIcon?.setImageURI(itemData.image)
	}

	/** Falls back to the default text colour when the given colour can't be parsed. */
	private fun parseColor(color: String?): Int {
		try {
			return Color.parseColor(color)
		} catch (e: Exception) {
			return Color.parseColor("#455C66")
		}
	}

	fun setDelegate(delegate: AccountDataHolder.Delegate) {
		mDelegate = delegate
	}

	companion object {
		@JvmField
		var MAPPER: SugarHolder.Mapper = object : SugarHolder.Mapper {
			override fun getItemViewLayout(): Int {
				return R.layout.settings_data_item
			}
		}
	}

	interface Delegate {
		fun onBtnClick(dataDetail: SettingsDataDetail)
	}
}
