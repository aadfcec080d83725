/*
 * Lets the user pick which installed app is used for the clock, calculator or camera setting,
 * chosen by the app_type intent extra. getTypeApp reads the type and sets the title, and initData
 * starts the presenter. The presenter's allApp callback fills the adapter and scrolls the list to
 * the position the adapter reports. Leaving the screen stores the adapter's selection under the
 * config entry that matches the type.
 */
package com.beltetec.iospanel.view.activity.selectapp

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.helper.Utils
import com.beltetec.iospanel.model.entity.ListAppEntity
import com.beltetec.iospanel.ui.widget.CustomTvIos
import com.beltetec.iospanel.view.activity.base.BaseActivity
import com.beltetec.iospanel.view.adapter.SelectAppAdapter

/**
 * Intent extra key read by getTypeApp; the values handled by name are clock, calculate and camera.
 */
const val KEY_APP_TYPE = "app_type"

class SelectAppActivity : BaseActivity(), GetAllAppPresenter.View {
    private lateinit var getAllAppPresenter: GetAllAppPresenter
    private lateinit var selectAppAdapter: SelectAppAdapter

    /**
     * Empty until getTypeApp runs; it selects both the screen title and which config entry
     * onBackPressed writes.
     */
    private var type = ""
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_select_app
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Saves the adapter's current selection into the config entry for the type; any
        // unrecognised type is saved as the camera app, matching the camera title that getTypeApp
        // shows for it.
        when (type) {
            "clock" -> {
                getSharedConfig().getAppClock = selectAppAdapter.getSelectedItem()
                finish()
            }
            "calculate" -> {
                getSharedConfig().getAppCalculator = selectAppAdapter.getSelectedItem()
                finish()
            }
            "camera" -> {
                getSharedConfig().getAppCamera = selectAppAdapter.getSelectedItem()
                finish()
            }
            else -> {
                getSharedConfig().getAppCamera = selectAppAdapter.getSelectedItem()
                finish()
            }
        }
    }

    override fun loadAdmobConfig() {

    }

    override fun loadFbConfig() {

    }

    override fun initView() {
        getTypeApp()
        selectAppAdapter = SelectAppAdapter(this)
        findViewById<RecyclerView>(R.id.rv_select_app).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_select_app).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_select_app).adapter = selectAppAdapter
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
        Utils.loadAdBanner(this,findViewById<RelativeLayout>(R.id.rl_ad_view),firebaseAnalytics)
    }

    override fun initData() {
        getAllAppPresenter = GetAllAppPresenter(this)
        // The view is assigned before calculation because the presenter dereferences it with !!
        // when the app list arrives.
        getAllAppPresenter.view = this
        getAllAppPresenter.calculation()
    }

    private fun getTypeApp() {
        type = intent.getStringExtra(KEY_APP_TYPE).toString()
        // An empty extra is treated as camera.
        if (type.isEmpty()) {
            type = "camera"
        }
        when (type) {
            "clock" -> {
                findViewById<CustomTvIos>(R.id.tv_title).text = getString(R.string.clock_controls)
            }
            "calculate" -> {
                findViewById<CustomTvIos>(R.id.tv_title).text = getString(R.string.calculator_controls)
            }
            "camera" -> {
                findViewById<CustomTvIos>(R.id.tv_title).text = getString(R.string.camera_controls)
            }
            else -> {
                findViewById<CustomTvIos>(R.id.tv_title).text = getString(R.string.camera_controls)

            }
        }
    }

    override fun allApp(data: MutableList<ListAppEntity>) {
        // The adapter receives the type alongside the list; the list then scrolls to the position
        // the adapter reports, and the progress bar is hidden once the data is in place.
        selectAppAdapter.applyData(data, type)
        findViewById<RecyclerView>(R.id.rv_select_app).scrollToPosition(
            selectAppAdapter
                .getPositionScroll()
        )
        findViewById<ProgressBar>(R.id.pb_select_app).visibility = View.GONE
    }
}
