/*
 * Shows a fixed list of alerts in simple_list_row rows, each with its country, title and an event
 * marker thumbnail from AlertUtils. The marker uses a date parsed with the feed_date_format
 * pattern. A tap calls setSelectedPosition, which rebinds every row: the selected row gets the
 * primary color and all other rows get the theme's selectable background. The listener is then
 * given the tapped index. The selection is kept only in this adapter.
 */
package app.map

import android.graphics.Bitmap
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mivalix.drarovel.R
import com.mivalix.drarovel.model.webdata.GDACSAlert
import com.mivalix.drarovel.view.SimpleListFragment
import drarovel.util.AlertUtils
import java.util.Date

/**
 * Adapter showing alerts as a simple list with a highlighted selected row.
 */
class SimpleListAdapter(private val items: ArrayList<GDACSAlert>, private val listener: SimpleListFragment.Callbacks?) : RecyclerView.Adapter<SimpleListAdapter.ViewHolder>() {

    /**
     * -1 means no row is highlighted.
     */
    private var selectedPosition = -1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.titleTextView)
        val subtitleView: TextView = itemView.findViewById(R.id.subtitleTextView)
        val thumbView: ImageView = itemView.findViewById(R.id.thumbImageView)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val alert = items[i]
        val eventType = alert.eventType
        val alertLevel = alert.alertLevel

        val typedValue = TypedValue()
        // Resolves the theme's selectable background so that rows which are not selected can be
        // reset to its resource id below.
        holder.itemView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)

        holder.titleView.text = if (items[i].country.isNotEmpty()) items[i].country else "Unknown"
        holder.subtitleView.text = items[i].title

        val pubDate = alert.pubDate
        val dateFormat = holder.itemView.context.getString(R.string.feed_date_format)
        // If the date cannot be parsed, the current time is used so the marker can still be drawn.
        val parsedDate = AlertUtils.parseDate(pubDate, dateFormat) ?: Date()

        val context = holder.itemView.context
        val drawable = AlertUtils.getAlertMarkerBitmap(context, eventType, alertLevel, parsedDate)
        val bitmap = Bitmap.createBitmap(drawable)
        holder.thumbView.setImageBitmap(bitmap)

        holder.itemView.setOnClickListener {
            // The selection is updated before the listener is told, so the highlight is already
            // requested when the listener reacts. The index passed on is the i captured at bind
            // time.
            setSelectedPosition(i)
            if (listener != null) {
                holder.adapterPosition
                listener.onItemSelected(i)
            }
        }

        // Rows are recycled, so both branches must set the background; otherwise a reused view
        // could keep the highlight from an earlier position.
        if (i == selectedPosition) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.primary))
        } else {
            holder.itemView.setBackgroundResource(typedValue.resourceId)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.simple_list_row, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Sets the selected position.
     *
     * @param pos Position to highlight as a selected item.
     */
    fun setSelectedPosition(pos: Int) {
        // A negative value such as -3 is stored as -1, which clears the highlight. Every row is
        // then rebound so that the old and the new selected rows are redrawn.
        selectedPosition = if (pos < 0) -1 else pos
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
