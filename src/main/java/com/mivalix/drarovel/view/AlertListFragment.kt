/*
 * Lists alerts, optionally narrowed by a named filter, and forwards refresh requests to the host
 * activity through Callbacks. newInstance puts the filter name into the fragment arguments and
 * onCreate reads it back. onCreateView and applyFilter then both load all alerts from
 * AlertRepository, apply the AlertUtils filter and show the no-records image when nothing remains.
 * The host is held as callbacks only between onAttach and onDetach; outside that window a no-op
 * object takes its place. newInstance hands back the same fragment for as long as its weak
 * reference still holds it.
 */
package com.mivalix.drarovel.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivalix.drarovel.R
import com.mivalix.drarovel.model.webdata.GDACSAlert
import app.alerts.AlertRepository
import app.map.AlertListAdapter
import drarovel.util.AlertUtils
import java.lang.ref.WeakReference

class AlertListFragment : Fragment() {
  private var recyclerView: RecyclerView? = null
  private var noRecordsImageView: ImageView? = null
  private var filterName = ""
  /**
   * Starts as the no-op object, so refresh calls made before onAttach do nothing.
   */
  private var callbacks: Callbacks? = noOpCallbacks

  interface Callbacks {
    fun onTextClicked(textId: String, sender: View)
    fun onRefresh(sender: SwipeRefreshLayout)
    fun onTextLongClicked(textId: String, sender: View)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host must implement Callbacks, otherwise attaching fails with a RuntimeException.
    if (context is Callbacks) {
      // Activity implements callbacks
      callbacks = context
    } else {
      throw RuntimeException(
        "$context must implement $simpleName Callbacks")
    }
  }

  override fun onDetach() {
    super.onDetach()
    // Reset so refresh calls made after detaching go nowhere.
    callbacks = noOpCallbacks
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (arguments != null) {
      arguments!!.getInt(columnCountKey)
      // A missing filter name becomes an empty string, which loadAlerts passes on to
      // getFilterByName.
      filterName = arguments!!.getString(filterNameKey)?: ""
    }
  }

  override fun onCreateView(inflater: LayoutInflater,
                  container: ViewGroup?,
                  savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_alert_list,
                                container, false)
    // Pull-to-refresh is wired only when the inflated root is a SwipeRefreshLayout.
    val swipeRefreshLayout =
      view as? SwipeRefreshLayout
    if (swipeRefreshLayout != null) {
      setupRefreshListener(swipeRefreshLayout)
    }
    recyclerView = view?.findViewById(R.id.alertList)
    noRecordsImageView = view?.findViewById(R.id.noRecordsImageView)

    val alertRepository = AlertRepository.factory
      .getInstance(requireActivity())
    val alerts = loadAlerts(filterName)
    // The image shows only for an empty list; a filter matching 0 alerts gives VISIBLE. INVISIBLE
    // keeps its layout space.
    val visibility = if (alerts.isEmpty())
    {
      View.VISIBLE
    }
    else
    {
      View.INVISIBLE
    }
    noRecordsImageView?.setVisibility(visibility)
    val adapter = AlertListAdapter(alerts)
    // The adapter gets the activity directly as its listener, not the callbacks field.
    adapter.setListener(activity as Callbacks)
    recyclerView!!.adapter = adapter
    // Nothing stored yet: ask the host to refresh
    if (alertRepository.getAlertCount() == 0) {
      callbacks?.onRefresh(view as SwipeRefreshLayout)
    }
    return view
  }

  fun getAlertAdapter(): AlertListAdapter {
    return recyclerView?.adapter as AlertListAdapter
  }

  fun scrollToPosition(position: Int) {
    recyclerView?.scrollToPosition(position)
  }

  /**
   * Replaces the adapter's data in place, so onCreateView must already have set the adapter.
   */
  fun applyFilter(filterName: String) {
    this.filterName = filterName
    val items = loadAlerts(filterName)
    (recyclerView?.adapter as AlertListAdapter).setAlerts(items)
    val visibility = if (items.isEmpty())
    {
      View.VISIBLE
    }
    else
    {
      View.INVISIBLE
    }
    noRecordsImageView?.setVisibility(visibility)
  }

  private fun setupRefreshListener(
    swipeRefreshLayout: SwipeRefreshLayout) {
    swipeRefreshLayout.setOnRefreshListener {
      // The spinner is turned off before the host is told.
      swipeRefreshLayout.isRefreshing = false
      callbacks?.onRefresh(swipeRefreshLayout)
    }
  }

  /**
   * Without a matching filter, or when the filter returns null, the full unfiltered list is
   * returned; for example, an unknown name yields all alerts.
   */
  private fun loadAlerts(filterName: String): ArrayList<GDACSAlert> {
    val alertFilter = AlertUtils
      .getFilterByName(filterName)
    var filteredAlerts = AlertRepository.factory
      .getInstance(requireActivity().applicationContext)
      .getAllAlerts(requireActivity())
    if (alertFilter != null) {
      val items = alertFilter.filterAlerts(filteredAlerts)
      if (items != null) {
        filteredAlerts = items
      }
    }
    return filteredAlerts
  }

  companion object {
    private val simpleName: String = AlertListFragment::class.java.simpleName
    private const val columnCountKey = "column_count"
    private const val filterNameKey = "filter_name"

    private val noOpCallbacks: Callbacks = object : Callbacks {
      override fun onTextClicked(textId: String, sender: View) {}
      override fun onRefresh(sender: SwipeRefreshLayout) {}
      override fun onTextLongClicked(textId: String, sender: View) {}
    }
    /**
     * Weak, so the cached fragment can still be garbage collected.
     */
    private var instance: WeakReference<AlertListFragment>? = null

    /**
     * Synchronized, so concurrent callers share one instance. A cached fragment that is still
     * alive gets its arguments overwritten with the new filter name.
     */
    @Synchronized fun newInstance(
      filterName: String): AlertListFragment {
      val args = Bundle()
      args.putString(filterNameKey, filterName)
      // Held in a local, so garbage collection cannot clear the fragment before it is returned.
      var fragment = instance?.get()
      if (fragment == null) {
        fragment = AlertListFragment()
        instance =
          WeakReference<AlertListFragment>(fragment)
      }
      fragment.arguments = args
      return fragment
    }
  }
}
