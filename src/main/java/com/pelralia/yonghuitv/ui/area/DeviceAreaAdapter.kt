/*
 * Lists areas in a RecyclerView, one row per AreaBean, with its name and device count. update
 * replaces the whole list and redraws all rows. Each row marks itself selected while focused, and
 * a click passes that row's AreaBean to the optional itemClickListener.
 */
package com.pelralia.yonghuitv.ui.area

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.yonghuitv.R
import com.pelralia.yonghuitv.bean.AreaBean

class DeviceAreaAdapter(val context: Context) : RecyclerView.Adapter<DeviceAreaAdapter.MyHolderView>() {

    interface ItemClickListener {
        fun onClick(item: AreaBean)
    }

    /**
     * When null, row clicks are ignored.
     */
    var itemClickListener: ItemClickListener? = null

    private val layoutId = R.layout.item_device_area

    private var dataList = listOf<AreaBean>()

    private val inflater = LayoutInflater.from(context)

    /**
     * Overwritten on every onCreateViewHolder call, so it only refers to the most recently
     * inflated row.
     */
    private lateinit var itemView: View

    /**
     * Keeps the given list reference rather than a copy, and notifyDataSetChanged rebinds every
     * visible row.
     */
    fun update(data: List<AreaBean>) {
        dataList = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolderView {
        itemView = inflater.inflate(layoutId, parent, false)
        return MyHolderView(itemView)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: MyHolderView, position: Int) {
        val data = dataList[position]
        // Listeners are set again on each bind because holders are reused for different positions.
        holder.itemView.setOnFocusChangeListener { _, b ->
            holder.itemView.isSelected = b
        }
        holder.nameTv.text = data.areaName
        holder.numTv.text = data.deviceNum.toString()
        // The lambda captures the AreaBean bound at this position, so a click reports that item
        // even if the list is later replaced.
        holder.itemView.setOnClickListener { itemClickListener?.onClick(data) }
    }

    /**
     * Looks up the two text views once per holder instead of on every bind.
     */
    class MyHolderView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameTv: TextView
        var numTv: TextView

        init {
            nameTv = itemView.findViewById(R.id.nameTv)
            numTv = itemView.findViewById(R.id.numTv)
        }
    }
}
