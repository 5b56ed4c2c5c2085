/*
 * One page of the selection grid. newInstance puts the page index and isLast into the arguments
 * bundle, and onCreate reads them back, so they survive when the fragment is recreated.
 * onCreateView shows either the normal layout of ITEMS_PER_PAGE image buttons or the alternative
 * last-page layout.
 */
package com.pellerel.howtodrawbabyshark;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class SelectionFragment extends Fragment {

    int pageI;
    boolean isLast;

    static final int ITEMS_PER_PAGE = 4;

    static SelectionFragment newInstance(int pageI, boolean isLast) {
        SelectionFragment fragment = new SelectionFragment();
        Bundle args = new Bundle();
        args.putInt("pageI", pageI);
        args.putBoolean("isLast", isLast);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageI = getArguments().getInt("pageI");
        isLast = getArguments().getBoolean("isLast");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selection_fragment, null);
        View normalLayout = view.findViewById(R.id.normalLayout);
        View lastLayout = view.findViewById(R.id.lastLayout);
        if (isLast) {
            normalLayout.setVisibility(View.GONE);
            lastLayout.setVisibility(View.VISIBLE);
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            lastLayout.setVisibility(View.GONE);
            // Each button is found by the id name "menu0" to "menu3" through getIdentifier. It
            // shows drawable "menu_N" and is tagged with N, where N = pageI * 4 + i. Example: page
            // 2, slot 3 gives N = 11. With 5 pages and the last one special, N runs from 0 to 15.
            for (int i = 0; i < ITEMS_PER_PAGE; i ++) {
                ImageButton ib = view.findViewById(getResources().getIdentifier("menu" + Integer.toString(i), "id", getActivity().getPackageName()));
                ib.setImageResource(getResources().getIdentifier("menu_" + Integer.toString(pageI * ITEMS_PER_PAGE + i), "drawable", getActivity().getPackageName()));
                ib.setTag(pageI * ITEMS_PER_PAGE + i);
            }
        }
        return view;
    }

}
