/*
 * Shows every alert from AlertRepository in a vertical RecyclerView and passes item selections to
 * the hosting activity through Callbacks. The host is checked in onAttach, and its Callbacks are
 * handed to the adapter when the view is built. A no-op Callbacks fills the field before attach
 * and after detach.
 */
package com.mivalix.drarovel.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alerts.AlertRepository;
import app.map.SimpleListAdapter;

import com.mivalix.drarovel.R;
import com.mivalix.drarovel.model.webdata.GDACSAlert;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SimpleListFragment extends Fragment {
    /**
     * Shared no-op implementation, built once in the static initializer.
     */
    private static final Callbacks dummyCallbacks;
    /**
     * Starts as a no-op so that the field is never null before attach or after onDetach.
     */
    private Callbacks callbacks = dummyCallbacks;

    public interface Callbacks {
        void onItemSelected(int i);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
            ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_simple_list, viewGroup, false);
        // If the layout root is not a RecyclerView the view is returned empty, with no adapter.
        if (inflate instanceof RecyclerView) {
            Context context = ((RecyclerView) inflate).getContext();
            ((RecyclerView) inflate).setLayoutManager(new LinearLayoutManager(context));
            AlertRepository.InstanceProvider instanceProvider = AlertRepository.factory;
            Intrinsics.checkNotNullExpressionValue(context, "context");
            AlertRepository repository = instanceProvider.getInstance(context);
            FragmentActivity activity = getActivity();
            // getActivity is non-null between attach and detach; outside that window this throws.
            Intrinsics.checkNotNull(activity);
            Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
            // The adapter keeps the Callbacks current at view creation, so a later onDetach reset
            // does not reach it.
            ArrayList<GDACSAlert> allAlerts = repository.getAllAlerts(activity);
            ((RecyclerView) inflate).setAdapter(new SimpleListAdapter(allAlerts, this.callbacks));
        }
        return inflate;
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // A host that does not implement Callbacks fails fast with a RuntimeException naming the
        // context.
        if (context instanceof Callbacks) {
            this.callbacks = (Callbacks) context;
            return;
        }
        throw new RuntimeException(context + " must implement Callbacks");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callbacks = dummyCallbacks;
    }

    static {
        // The Companion created here is discarded.
        new Companion(null);
        dummyCallbacks = new Callbacks() {
            @Override
            public void onItemSelected(int i) {
            }
        };
    }
}
