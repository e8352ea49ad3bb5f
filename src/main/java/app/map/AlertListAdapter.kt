/*
 * Shows each alert as a card inflated from alert_row, with its country, title, formatted
 * publication date and an event marker image built by AlertUtils. onBindViewHolder fills every
 * card from the current list and wires two click handlers. Both handlers pass the alert's eventID
 * and the clicked view to the listener stored by setListener, so clicks have no effect until a
 * listener is set. setAlerts swaps the whole list, clears the selection and rebinds every row.
 */
package app.map

import android.graphics.Bitmap
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.mivalix.drarovel.R
import com.mivalix.drarovel.model.webdata.GDACSAlert
import com.mivalix.drarovel.view.AlertListFragment
import drarovel.util.AlertUtils
import java.util.Date

/**
 * Adapter showing alerts as cards with a date, an event icon and a "more" button.
 */
class AlertListAdapter(dataset: List<GDACSAlert>) : RecyclerView.Adapter<AlertListAdapter.ViewHolder>() {

    /**
     * Current alerts; setAlerts replaces this list as a whole, and getItemCount reports its size.
     */
    private var alerts: List<GDACSAlert>
    /**
     * -1 means nothing is selected; clicks, setSelectedPosition and setAlerts all write it.
     */
    private var selectedPosition = -1
    /**
     * Null until setListener is called; each click handler checks it before calling.
     */
    private var listener: AlertListFragment.Callbacks? = null

    init {
        alerts = dataset
    }

    /**
     * Looks up the row's views once, when the row is created, so binding only assigns values to
     * them.
     */
    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val cardView: CardView = itemView.findViewById(R.id.cardView)
        val titleView: TextView = itemView.findViewById(R.id.titleTextView)
        val descriptionView: TextView = itemView.findViewById(R.id.descriptionTextView)
        val pubDateView: TextView = itemView.findViewById(R.id.pubDateTextView)
        val eventTypeImageView: ImageView = itemView.findViewById(R.id.eventTypeImageView)
        val moreButton: ImageView = itemView.findViewById(R.id.moreImageButton)

        fun bind(alert: GDACSAlert) {

        }

    }

    /**
     * Fills a recycled card for position i and replaces its click handlers, so no handler from an
     * earlier binding stays on the card.
     */
    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val alert = alerts[i]

        val typedValue = TypedValue()
        holder.cardView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)

        holder.bind(alert)

        // An empty country string is shown as "Unknown" instead of a blank title.
        holder.titleView.text = if (alerts[i].country.isNotEmpty()) alerts[i].country else "Unknown"
        holder.descriptionView.text = alerts[i].title

        val context = holder.cardView.context

        val pubDate = alert.pubDate
        // The date pattern comes from a string resource, and the same pattern is used again below
        // to parse the date for the marker.
        val dateFormat = context.getString(R.string.EEEc_dd_MM_yyyy_HH_mm_ss_z)
        val formattedDate = AlertUtils.formatDate(pubDate, dateFormat)
        holder.pubDateView.text = formattedDate

        val eventType = alert.eventType
        val alertLevel = alert.alertLevel
        val pubDateDate = alert.pubDate
        val simpleDateFormat = context.getString(R.string.EEEc_dd_MM_yyyy_HH_mm_ss_z)
        // If parsing fails and returns null, the current time is used, so the marker is still
        // drawn.
        val parsedPubDate = AlertUtils.parseDate(pubDateDate, simpleDateFormat) ?: Date()
        val drawable = AlertUtils.getAlertMarkerBitmap(context, eventType, alertLevel, parsedPubDate)
        val bitmap = Bitmap.createBitmap(drawable)
        holder.eventTypeImageView.setImageBitmap(bitmap)

        // The handler captures i and alert from this binding; setAlerts rebinds every row, so a
        // replaced list does not leave old positions on the cards.
        holder.cardView.setOnClickListener { v: View? ->
            selectedPosition = i
            val eventID = alert.eventID
            if (listener != null) listener!!.onTextClicked(eventID, v!!)
        }
        // A plain click on the more button is reported as onTextLongClicked, which keeps it apart
        // from a tap on the card.
        holder.moreButton.setOnClickListener { v: View? ->
            selectedPosition = i
            val eventID = alert.eventID
            if (listener != null) listener!!.onTextLongClicked(eventID, v!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.alert_row, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * The old selection index is cleared because it refers to a position in the replaced list.
     */
    fun setAlerts(dataset: List<GDACSAlert>) {
        alerts = dataset
        selectedPosition = -1
        notifyDataSetChanged()
    }

    fun setListener(listener: AlertListFragment.Callbacks) {
        this.listener = listener
    }

    /**
     * Any negative value becomes -1; for example -5 is stored as -1. Positive values are stored
     * without checking them against the list size.
     */
    fun setSelectedPosition(pos: Int) {
        selectedPosition = if (pos < 0) -1 else pos
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return alerts.size
    }

}
