/*
 * Container that inflates second_view and turns a back key press into a BackClick callback, set
 * through applyData.
 */
package com.beltetec.iospanel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.RelativeLayout

import androidx.annotation.Nullable

import com.beltetec.iospanel.R

class SecondViewWidget : RelativeLayout {
    private val TAG = "CLICK"
    private var backClick: BackClick? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    @JvmOverloads
    constructor(context: Context, @Nullable attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context,
        @Nullable attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle
    ) {
        initView()
    }

    private fun initView() {
        inflate(getContext(), R.layout.second_view, this)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the press is handled here. The matching ACTION_UP and all other keys go through the
        // normal dispatch.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            backClick?.let {
                it.onBackClick()
            }
            // The press is consumed even when no BackClick is set, so views higher up never handle
            // it.
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    fun applyData(backClick: BackClick?){
        this.backClick = backClick
    }

}
