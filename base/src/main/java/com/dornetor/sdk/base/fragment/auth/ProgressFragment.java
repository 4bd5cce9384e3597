/*
 * Fills a whole fragment with an indeterminate spinner, for steps with no measurable amount of
 * progress. The layout and the bar are looked up by resource name in the host app's package at
 * runtime, so both names must exist there or inflation fails.
 */
package com.dornetor.sdk.base.fragment.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * This Fragment manages the progress bar.
 *
 */
public class ProgressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(getResources().getIdentifier("dornetor_progress", "layout", getActivity().getPackageName()), container, false);
        // The layout and the bar share one resource name; indeterminate mode makes the bar animate
        // without a progress value.
        ProgressBar bar = (ProgressBar) v.findViewById(getResources().getIdentifier("dornetor_progress", "id", getActivity().getPackageName()));
        bar.setIndeterminate(true);
        return v;
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    
}
