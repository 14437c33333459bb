/*
 * Adapts the configured navigation items into grid cells that show a title and a Glide-loaded
 * icon. A tap on a cell goes through its holder to the listener, with the view, the position and
 * that item's navigateToPageId. The listener can be passed in or set later, and while it is null,
 * taps do nothing.
 */
package com.branelor.floatingnav

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.branelor.App
import com.branelor.ConfigItem
import com.branelor.R

class NavAdapter(navItems: List<ConfigItem>, val context: Context, listener: NavItemClickListener? = null) :
    RecyclerView.Adapter<NavAdapter.ViewHolder>() {

    val navItems: List<ConfigItem> = navItems

    /**
     * Outside code changes the listener only through setNavItemClickListener, because the setter
     * is private.
     */
    var listener: NavItemClickListener? = listener
        private set

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(navItems, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.floating_navigation_item, parent, false)
        val viewHolder = ViewHolder(view)

        // Name text size is divided by the display's scaled density before being applied as SP
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // The TextView textSize setter reads the value as sp, so dividing by scaledDensity gives
        // 37 px on screen. For example, with scaledDensity 2.0 the value is 18.5 sp, which renders
        // as 37 px.
        val textSize: Float = 37 / displayMetrics.scaledDensity

        viewHolder.itemView.findViewById<TextView>(R.id.tvNavName).textSize = textSize

        return viewHolder
    }

    fun setNavItemClickListener(listener: NavItemClickListener) {
        this.listener = listener
    }

    /**
     * An empty list gives zero cells, so the grid shows nothing.
     */
    override fun getItemCount() = navItems.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            // The holder registers itself as the click listener once, when created, so rebinding
            // does not register it again.
            itemView.setOnClickListener(this)
        }

        /**
         * It reads the same list the adapter holds and indexes it by position for the title and
         * the icon.
         */
        fun bind(navItems: List<ConfigItem>, position: Int) {
            itemView.findViewById<TextView>(R.id.tvNavName).text = navItems[position].title
            Glide.with(context)
                .load(App.resolveImageUrl(navItems[position].iconPath))
                .into(itemView.findViewById<ImageView>(R.id.ivNavIcon))
        }

        override fun onClick(v: View?) {
            // adapterPosition is read at tap time, so the target page comes from the item
            // currently at that position.
            listener?.onNavItemClicked(v, adapterPosition, navItems[adapterPosition].navigateToPageId)
        }
    }
}
