/*
 * Shows the products from the shared PurchaseData source in a three-column grid and keeps the grid
 * in step with their changes. onCreate takes the product list, registers as observer and connects.
 * onCreateView builds the grid over that same list, and update refreshes one cell for each changed
 * ProductItem. onDestroy unregisters the observer.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.PurchaseListRvAdp;
import com.telrobex.marksix.firebaseClass.ProductItem;
import com.telrobex.marksix.interfaces.Observer;
import com.telrobex.marksix.singletonClass.PurchaseData;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragment extends Fragment implements Observer {
    private LinearLayout layout;
    private View view;

    private List<ProductItem> productItems = new ArrayList<>();
    private RecyclerView purchaseListRv;
    private PurchaseListRvAdp purchaseListRvAdp;

    public static PurchaseFragment newInstance() {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so productItems already refers to PurchaseData's list when the
        // adapter is made.
        setPurchaseListListener();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        layout = view.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        setPurchaseListRv();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    public void disconnect() {
        PurchaseData.get().unRegisterObserver(this);
    }


    private void setPurchaseListRv() {
        purchaseListRv = new RecyclerView(getActivity());
        purchaseListRv.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1.0f));
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        purchaseListRv.setLayoutManager(layoutManager);
        purchaseListRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((SimpleItemAnimator) purchaseListRv.getItemAnimator()).setSupportsChangeAnimations(false);

        if (purchaseListRvAdp == null) {
            purchaseListRvAdp = new PurchaseListRvAdp(productItems);
        }
        purchaseListRv.setAdapter(purchaseListRvAdp);

        // Index 0 places the grid before any other child of the layout.
        layout.addView(purchaseListRv, 0);
    }

    private void setPurchaseListListener() {
        productItems = PurchaseData.get().getProductItems();
        // Registering before connecting means notifications caused by connectData are not missed.
        PurchaseData.get().registerObserver(this);
        PurchaseData.get().connectData();
    }

    @Override
    public void update(Object object) {
        // Other update types are ignored. A change that arrives before the view exists is dropped,
        // because the adapter is still null.
        if (object.getClass().equals(ProductItem.class)) {
            if (purchaseListRvAdp != null) {
                int position = productItems.indexOf(object);
                if (position > -1) {
                    purchaseListRvAdp.notifyItemChanged(position);
                }else{
                    // An item not found in the list falls back to a full refresh, for example when
                    // the list itself gained an entry.
                    purchaseListRvAdp.notifyDataSetChanged();
                }
            }
        }
    }
}
