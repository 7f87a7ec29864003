/*
 * Shows a list of channels in a RecyclerView, with each row holding a name and a logo that Glide
 * loads from the channel's logoUrl. Tapping a row starts PlayerActivity with that channel's name
 * and stream URL as extras.
 */
package com.brirovia.hlsplayer

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirovia.hlsplayer.data.Channel
import com.bumptech.glide.Glide

class MiniChannelAdapter(
    private val context: Context,
    private val items: List<Channel>
) : RecyclerView.Adapter<MiniChannelAdapter.VH>() {

    class VH(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_channel_mini, parent, false)
    ) {
        val logo: ImageView = itemView.findViewById(R.id.logo)
        val title: TextView = itemView.findViewById(R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(parent)
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val c = items[position]
        holder.title.text = c.name
        Glide.with(holder.itemView).load(c.logoUrl).into(holder.logo)
        // A new listener is set on every bind and captures this position's channel, so a recycled
        // row always opens the channel it currently shows.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(context, PlayerActivity::class.java)
                    .putExtra(PlayerActivity.EXTRA_TITLE, c.name)
                    .putExtra(PlayerActivity.EXTRA_URL, c.streamUrl)
            )
        }
    }
}
