/*
 * Shows the settings screen as a vertical list with divider lines inside an empty LinearLayout.
 * All rows and their behaviour come from SettingRvAdp. The fragment only builds the RecyclerView
 * and adds it to the layout that initView found.
 */
package com.telrobex.marksix.fragments;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.SettingRvAdp;

public class SettingFragment extends Fragment {
    private LinearLayout layout;
    private RecyclerView settingRv;
    private View view;
    private SettingRvAdp settingRvAdp;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        // initView must run first, because layout is used after setUserDataRv to hold the list.
        initView();
        setUserDataRv();
        layout.addView(settingRv);
        return view;
    }

    private void initView() {
        layout = view.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    private void setUserDataRv() {
        settingRv = new RecyclerView(getActivity());
        settingRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Draws a line between rows, matching the vertical orientation of the LinearLayoutManager.
        settingRv.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        settingRv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The same adapter instance is reused if the view is recreated while the fragment lives.
        if (settingRvAdp == null)
            settingRvAdp = new SettingRvAdp();
        settingRv.setAdapter(settingRvAdp);
    }

}
