/*
 * Shows home cards in a RecyclerView. Each card's title, subtitle and icon are bound, and a tap
 * reports the card's position together with its item. updateList replaces the whole contents in
 * place.
 */
package com.seldavik.quotationpro.ui.home

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.databinding.ItemHomeCardBinding

/**
 * items is the list the caller passed in, and updateList clears and refills that same list, so the
 * caller sees the new contents too.
 */
class HomeCardListAdapter(
    private val items: ArrayList<HomeCardItem>,
    private val onItemClick: (Int, HomeCardItem) -> Unit
) : RecyclerView.Adapter<HomeCardListAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemHomeCardBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        ItemHomeCardBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_home_card, parent, false))
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.labelCardTitle.text = item.title
        holder.binding.labelCardSubtitle.text = item.subtitle
        holder.binding.imgCardIcon.setImageResource(item.iconImage)
        /**
         * The position is read when the card is tapped, not when it was bound, so it stays correct
         * after moves. It is NO_POSITION (-1) if the holder is no longer bound.
         */
        holder.binding.root.setOnClickListener { onItemClick(holder.bindingAdapterPosition, item) }
    }

    override fun getItemCount() = items.size

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(list: List<HomeCardItem>) {
        items.clear()
        items.addAll(list)
        // Every row is rebound because the old and new lists are not compared.
        notifyDataSetChanged()
    }
}
