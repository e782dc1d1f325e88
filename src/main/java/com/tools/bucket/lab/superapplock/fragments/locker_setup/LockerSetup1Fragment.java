package com.tools.bucket.lab.superapplock.fragments.locker_setup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.adapters.LockerTypeSelectAdapter;
import com.tools.bucket.lab.superapplock.adapters.RigidRecyclerViewAdapter;
import com.tools.bucket.lab.superapplock.models.LockerType;
import com.tools.bucket.lab.superapplock.models.recycler_view.LockerTypeItem;
import com.tools.bucket.lab.superapplock.view_holders.LockerTypeSelectViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * First setup step: the user chooses a PIN, a pattern or no locker at all. The three choices sit
 * side by side as equal square tiles, and picking one tells the host activity right away.
 */
public class LockerSetup1Fragment extends LockerSetupBaseFragment implements LockerTypeSelectViewHolder.OnLockerTypeSelectedListener {

    private OnFragmentInteractionListener listener;
    /**
     * All three tiles fit across the width in one row. Each side of a tile gets a margin of 2 % of
     * the width, and the tiles are square.
     */
    private final int PRIMARY_AXIS_GROUPS_COUNT = 3;
    private final int SECONDARY_AXIS_GROUPS_COUNT = 1;
    private final float MARGIN_PRIMARY_AXIS_PERCENTAGE = 0.02f;
    private final float RATIO_AXIS_SIZE = 1f;

    public LockerSetup1Fragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_locker_setup_1, container, false);
        RecyclerView recyclerView = (RecyclerView) inflatedView.findViewById(R.id.recycler_view);
        // The primary axis is X, so the tiles run along a horizontal list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Rebuilt with every view, so coming back to this step shows no choice selected.
        List<LockerTypeItem> lockerTypeItems = new ArrayList<>();
        lockerTypeItems.add(new LockerTypeItem(R.drawable.pin_icon, LockerType.PIN,
                getString(R.string.locker_current_type_pin)));
        lockerTypeItems.add(new LockerTypeItem(R.drawable.pattern_icon, LockerType.PATTERN,
                getString(R.string.locker_current_type_pattern)));
        lockerTypeItems.add(new LockerTypeItem(R.drawable.locker_not_set_icon, LockerType.NOT_SET,
                getString(R.string.locker_current_type_not_set)));

        // The adapter must exist before the first layout, since it sizes the tiles from the
        // RecyclerView's layout changes.
        LockerTypeSelectAdapter adapter = new LockerTypeSelectAdapter(primaryColor, this,
                RigidRecyclerViewAdapter.PrimaryAxis.X, lockerTypeItems, recyclerView,
                PRIMARY_AXIS_GROUPS_COUNT, SECONDARY_AXIS_GROUPS_COUNT,
                MARGIN_PRIMARY_AXIS_PERCENTAGE, RATIO_AXIS_SIZE);
        recyclerView.setAdapter(adapter);
        return inflatedView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback interface. Any other host fails at attach
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onLockerTypeSelected(LockerType lockerType) {
        // A tile pressed while the fragment is being detached is ignored.
        if (listener != null) {
            listener.onLockerTypeSelected(lockerType);
        }
    }

    /**
     * Implemented by the host activity. It receives the chosen type as soon as a tile is pressed.
     */
    public interface OnFragmentInteractionListener {
        void onLockerTypeSelected(LockerType lockerType);
    }
}
