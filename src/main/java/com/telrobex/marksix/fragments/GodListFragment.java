/*
 * Shows GodPredictData's god list in a RecyclerView and reloads it whenever that singleton
 * notifies. The adapter starts with the current list in onCreateView; the fragment then registers
 * as an observer and calls connectData. Each notification hands the adapter the list again and
 * redraws every row. The observer is removed in onDestroy.
 */
package com.telrobex.marksix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.GodListRvAdp;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.GodPredictData;

public class GodListFragment extends Fragment implements Observer {
    private View view;
    private LinearLayout layout;
    private RecyclerView godListRv;
    private GodListRvAdp godListRvAdp;

    public static GodListFragment newInstance() {
        GodListFragment fragment = new GodListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void update(Object o) {
        // Only notifications that carry the GodPredictData singleton reload the list.
        if (o.getClass().equals(GodPredictData.class)) {
            setGodRvAdpData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        layout = view.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        initGodRv();
        // Registered after initGodRv, so the adapter exists when the first notification reloads
        // it.
        GodPredictData.get().registerObserver(GodListFragment.this);
        GodPredictData.get().connectData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GodPredictData.get().unRegisterObserver(GodListFragment.this);
    }

    private void setGodRvAdpData() {
        // Fetches the list from the singleton again and redraws all rows rather than tracking
        // single changes.
        godListRvAdp.setGodsData(GodPredictData.get().getGodList());
        godListRvAdp.notifyDataSetChanged();
    }

    private void initGodRv() {
        // With no attached activity no list view is built and the fragment shows an empty layout.
        if (getActivity() == null) {
            return;
        }

        godListRv = new RecyclerView(getActivity());
        godListRv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        godListRv.setLayoutManager(layoutManager);
        godListRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        godListRvAdp = new GodListRvAdp(GodPredictData.get().getGodList());
        godListRv.setAdapter(godListRvAdp);
        // Starts the list at its first entry.
        godListRv.scrollToPosition(0);
        layout.addView(godListRv, 0);
    }
}
