package com.tools.bucket.lab.superapplock.fragments.locker_setup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.custom_views.locker.LockerListener;
import com.tools.bucket.lab.superapplock.custom_views.locker.pin_lock.PinLockView;
import com.tools.bucket.lab.superapplock.utils.LockerUtils;

import java.util.List;

/**
 * Setup step that asks for the new PIN. Once all digits are entered, the PIN goes to the host
 * activity, which then asks for it again to confirm it.
 */
public class LockerSetup2PinFragment extends LockerSetupBaseFragment implements LockerListener {

    private OnFragmentInteractionListener listener;
    private PinLockView pinLockView;

    public LockerSetup2PinFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_locker_setup_2_pin, container, false);
        pinLockView = (PinLockView) inflatedView.findViewById(R.id.pin_lock);
        pinLockView.addListener(this);
        pinLockView.setColor(primaryColor);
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
        // Cleared so that a result posted by the PIN view after detach does nothing.
        listener = null;
    }

    /**
     * The PIN view reports only complete PINs, so every result is passed on, in the same string
     * form that step 3 and the unlock screen compare.
     */
    @Override
    public void onLockerInputEnded(List<Integer> pointsIds) {
        if (listener != null) {
            listener.onPinSet(LockerUtils.lockerSolutionToString(pointsIds));
        }
    }

    /**
     * Implemented by the host activity.
     */
    public interface OnFragmentInteractionListener {
        void onPinSet(String pin);
    }
}
