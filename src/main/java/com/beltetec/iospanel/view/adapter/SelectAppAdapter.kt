/*
 * Lists installed apps, each with a radio button, and tracks a single chosen row in
 * selectedPosition. applyData takes the list and an app type, looks up the package saved in shared
 * config for that type, and sets selectedPosition to the row with that package. Tapping a radio
 * button moves the selection and rebinds all rows, so only one button is checked. Callers read the
 * choice back through getSelectedItem and use getPositionScroll to scroll to it.
 */
package com.beltetec.iospanel.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.model.entity.ListAppEntity

import kotlin.properties.Delegates

class SelectAppAdapter(private val context: Context) :
    RecyclerView.Adapter<SelectAppAdapter.ViewHolder>() {

    private var mData: List<ListAppEntity> by Delegates.observable(emptyList()) { _, _, _ ->
        notifyDataSetChanged()
    }
    /**
     * -1 means no row is chosen; in that case getSelectedItem returns an empty string and
     * getPositionScroll returns 0.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_selected_app, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(mData[position], position)
    }

    fun applyData(listData: List<ListAppEntity>, type: String) {
        mData = listData
        // package saved for this app type
        val savedPackage = when (type) {
            "clock" -> context.getSharedConfig().getAppClock.toString()
            "calculate" -> context.getSharedConfig().getAppCalculator.toString()
            "camera" -> context.getSharedConfig().getAppCamera.toString()
            else -> context.getSharedConfig().getAppCamera.toString()
        }

        listData.map {
            if (it.packageLock == savedPackage) {
                selectedPosition = listData.indexOf(it)
            }
        }
    }

    fun getSelectedItem(): String {
        // Returns the package of the chosen row, which is the value the adapter compares with the
        // saved setting.
        return if (selectedPosition != -1) mData[selectedPosition].packageLock else ""
    }

    fun getPositionScroll(): Int {
        return if (selectedPosition == -1) 0 else selectedPosition
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imgItem = itemView.findViewById<ImageView>(R.id.img_item)
        private val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        private val cbSelect = itemView.findViewById<RadioButton>(R.id.cb_select_app)

        fun bindItem(listAppEntity: ListAppEntity, position: Int) {
            tvName.text = listAppEntity.appName
            imgItem.setImageDrawable(listAppEntity.iconImage)
            // Each bind sets the checked state explicitly, so a recycled view never keeps a stale
            // check.
            cbSelect.isChecked = position == selectedPosition
            cbSelect.setOnClickListener {
                // Uses the position captured at bind time, and the full rebind that follows
                // unchecks the previously chosen button.
                selectedPosition = position
                notifyDataSetChanged()
            }

        }
    }
}
