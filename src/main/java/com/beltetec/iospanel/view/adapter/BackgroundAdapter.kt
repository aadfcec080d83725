/*
 * Lists background choices in a RecyclerView and highlights the one whose id matches the
 * background setting stored in shared config. applyData records the saved entry's index in
 * positionCheck before replacing the list, and each bound row compares its position with that
 * index to pick a red or transparent card. Tapping a row writes its id back to shared config,
 * moves positionCheck to that row and rebinds every row, so only one card is red at a time.
 */
package com.beltetec.iospanel.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.model.entity.BackgroundEntity

import kotlin.properties.Delegates

class BackgroundAdapter(private val context: Context) :
    RecyclerView.Adapter<BackgroundAdapter.ViewHolder>() {

    /**
     * Assigning a new list rebinds all rows through the observable delegate.
     */
    private var mData: List<BackgroundEntity> by Delegates.observable(emptyList()) { _, _, _ ->
        notifyDataSetChanged()
    }
    /**
     * Index of the highlighted row; -1 means no row is highlighted.
     */
    private var positionCheck = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_background, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A row is highlighted only when its position equals positionCheck.
        holder.bindItem(mData[position],  position == positionCheck)
    }

    fun applyData(listData: List<BackgroundEntity>) {
        val savedId = context.getSharedConfig().getBackgroundColor
        // mark the saved background as checked
        listData.map {
            if (it.id == savedId) positionCheck = listData.indexOf(it)
        }
        mData = listData
        notifyDataSetChanged()
    }



    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName = itemView.findViewById<TextView>(R.id.tv_background)
        private val imgBackground = itemView.findViewById<ImageView>(R.id.img_background)
        private val cardBackground = itemView.findViewById<CardView>(R.id.card_background)

        fun bindItem(backgroundEntity: BackgroundEntity, isCheck: Boolean) {

            tvName.text = backgroundEntity.name
            imgBackground.setImageResource(backgroundEntity.drawable)
            // Both branches set the same radius, so only the color shows which background is
            // saved.
            if (isCheck) {
                cardBackground.setBackgroundColor(Color.RED)
                cardBackground.radius = 10f
            }else{
                cardBackground.setBackgroundColor(Color.TRANSPARENT)
                cardBackground.radius = 10f
            }
            itemView.setOnClickListener {
                context.getSharedConfig().getBackgroundColor = backgroundEntity.id
                // The entry is looked up in the current list by equality rather than taken from
                // the holder's bind-time position.
                positionCheck = mData.indexOf(backgroundEntity)
                // A full rebind clears the red card on the previously selected row.
                notifyDataSetChanged()

            }
        }
    }

}
