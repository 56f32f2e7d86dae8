/*
 * Shows a numbered list of rule texts read live from the database under forum/rule. The rule type
 * in the arguments picks the source; only RULE_FORUM attaches a listener, and any other type
 * leaves the list empty. Each data change rebuilds ruleList and refreshes the adapter. The adapter
 * is created lazily by whichever runs first, the listener or onCreateView. onDestroy removes the
 * listener.
 */
package com.telrobex.marksix.fragments;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telrobex.marksix.R;
import com.telrobex.marksix.adapter.TextRvAdp;
import com.telrobex.marksix.viewHolder.ViewHolder_Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RuleFragment extends Fragment {
    private LinearLayout layout;
    private View view;

    public static final String RULE_FORUM = "RULE_FORUM";
    public static final String RULE_TYPE_TAG = "RULE_TYPE_TAG";
    private DatabaseReference ruleRef;
    /**
     * Null until the first non-empty snapshot arrives; the adapter reports zero rows while it is
     * null.
     */
    private List<String> ruleList;

    private RecyclerView ruleRv;
    private TextRvAdp ruleRvAdp;

    public static RuleFragment newInstance(String ruleType) {
        RuleFragment fragment = new RuleFragment();
        Bundle bundle = new Bundle();
        bundle.putString(RULE_TYPE_TAG, ruleType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setForumRuleRef() {
        ruleRef = FirebaseDatabase.getInstance().getReference("forum").child("rule");
        // A persistent listener, so later edits to the rules also refresh the list until
        // disconnect.
        ruleRef.addValueEventListener(ruleListener);
    }

    private ValueEventListener ruleListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            try {
                // An empty or missing node keeps whatever list was shown before.
                if (snapshot.getValue() == null) return;
                // A fresh list each time, so the rows match the snapshot's children in order with
                // none left over from earlier data.
                ruleList = new ArrayList<>();
                for (DataSnapshot ruleSnapshot : snapshot.getChildren()) {
                    // Each child's value is shown in its string form.
                    ruleList.add(ruleSnapshot.getValue().toString());
                }
                setRuleAdpData();
            }catch (Exception ignored){

            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    public void disconnect(){
        if (ruleRef != null && ruleListener != null){
            ruleRef.removeEventListener(ruleListener);
        }
    }

    private void setRuleAdpData() {
        // Data can arrive before onCreateView, so the adapter is created here if needed and
        // attached later in setRuleRv.
        initRuleRvAdp();
        ruleRvAdp.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments or no type, no listener is attached and the list stays empty.
        if (getArguments() == null || getArguments().getString(RULE_TYPE_TAG) == null) return;
        String ruleType = getArguments().getString(RULE_TYPE_TAG);
        if (ruleType == null) return;
        // RULE_FORUM is the only type handled.
        switch (ruleType) {
            case RULE_FORUM: {
                setForumRuleRef();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.empty_linearlayout, container, false);
        layout = view.findViewById(R.id.empty_linearLayout);
        layout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        setRuleRv();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    private void setRuleRv() {
        ruleRv = new RecyclerView(getActivity());
        ruleRv.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ruleRv.setLayoutManager(layoutManager);
        ruleRv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        initRuleRvAdp();

        ruleRv.setAdapter(ruleRvAdp);
        layout.addView(ruleRv);
    }

    private void initRuleRvAdp() {
        // This guard makes the method idempotent, so setRuleRv and setRuleAdpData share one
        // adapter.
        if (ruleRvAdp != null) return;
        ruleRvAdp = new TextRvAdp() {
            @Override
            public void onBindViewHolder(@NonNull ViewHolder_Text holder, int position) {
                // %02d pads to at least two digits, each followed by a newline and the rule text.
                // Position 0 gives "01.", position 9 gives "10.", and position 99 gives "100.".
                String text = String.format(Locale.getDefault(), "%02d", position + 1) + ".\n" + ruleList.get(position);
                holder.text.setText(text);
            }

            @Override
            public int getItemCount() {
                return ruleList == null ? 0 : ruleList.size();
            }
        };
    }

}
