/*
 * Shows a two-column grid of selectable backgrounds above an ad banner. BaseActivity.onCreate
 * calls initView first, which builds the adapter, wires the RecyclerView and loads the banner. It
 * then calls initData, which fills listData with eight fixed entries and passes them to the
 * adapter. The admob and fb config hooks are empty on this screen.
 */
package com.beltetec.iospanel.view.activity.background

import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.Utils
import com.beltetec.iospanel.model.entity.BackgroundEntity
import com.beltetec.iospanel.view.activity.base.BaseActivity
import com.beltetec.iospanel.view.adapter.BackgroundAdapter

class BackgroundActivity : BaseActivity() {
    private var listData: MutableList<BackgroundEntity> = mutableListOf()
    private lateinit var backgroundAdapter: BackgroundAdapter

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_backgroud
    }

    /**
     * Runs before initData, so backgroundAdapter is assigned before initData uses it; reading it
     * earlier would throw UninitializedPropertyAccessException.
     */
    override fun initView() {
        backgroundAdapter = BackgroundAdapter(this)
        findViewById<RecyclerView>(R.id.rv_background).run {
            // Two columns, so the eight entries fill four rows.
            layoutManager = GridLayoutManager(this@BackgroundActivity, 2)
        }
        findViewById<RecyclerView>(R.id.rv_background).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_background).adapter = backgroundAdapter

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
        // firebaseAnalytics is already set because BaseActivity assigns it before calling
        // initView.
        Utils.loadAdBanner(this, findViewById<RelativeLayout>(R.id.rl_ad_view), firebaseAnalytics)
    }

    /**
     * Entries are appended in the order they appear in the grid, and the adapter receives the full
     * list once.
     */
    override fun initData() {
        listData.add(BackgroundEntity("default", "Default", R.drawable.bg_default))
        listData.add(BackgroundEntity("halong", "Ha Long", R.drawable.bg_ha_long))
        listData.add(BackgroundEntity("red", "Red", R.drawable.bg_red))
        listData.add(BackgroundEntity("blue", "Blue", R.drawable.bg_blue))
        listData.add(BackgroundEntity("moon_light", "Moon light", R.drawable.bg_moon))
        listData.add(BackgroundEntity("winter_landscape", "Winter landscape", R.drawable.bg_winter))
        listData.add(BackgroundEntity("snow_moon", "Snow moon", R.drawable.bg_winter_moon))
        listData.add(BackgroundEntity("sea_night", "Sea night", R.drawable.bg_night))
        backgroundAdapter.applyData(listData)
    }

    /**
     * Left empty, because this screen only shows the banner loaded in initView, whatever adsType
     * is.
     */
    override fun loadAdmobConfig() {
    }

    override fun loadFbConfig() {
    }
}
