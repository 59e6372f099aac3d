/*
 * Builds one welcome page. The section number given to newInstance selects an image, a title and a
 * description from three parallel arrays and sets them into the inflated layout. Section numbers
 * start at 1, so each lookup subtracts one from the stored argument.
 */
package com.quaveria.processguru.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveria.processguru.R;

/**
 * UI that represents WelcomeActivity.
 */
public class WelcomeFragment extends Fragment {

    /**
     * The three arrays are read with the same index and each has four entries, so the valid
     * section numbers run from 1 to 4.
     */
    private final int[] mWelcomeImages = {
            R.drawable.welcome,
            R.drawable.welcome_services,
            R.drawable.welcome_protect,
            R.drawable.welcome_suspects
    };

    private final int[] mTitles = {
            R.string.welcome_page,
            R.string.welcome_services_page,
            R.string.welcome_protected_page,
            R.string.welcome_suspects_page
    };

    private final int[] mDescription = {
            R.string.welcome_page_description,
            R.string.welcome_services_page_description,
            R.string.welcome_protected_page_description,
            R.string.welcome_suspects_page_description,
    };

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static WelcomeFragment newInstance(final int sectionNumber) {
        final WelcomeFragment fragment = new WelcomeFragment();
        final Bundle args = new Bundle();

        // The number is kept in the arguments Bundle so onCreateView can read it back, and the key
        // must match the one read there.
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.welcome_fragment, container, false);

        final ImageView sectionImageView = rootView.findViewById(R.id.section_img);
        // Example: section 2 gives index 1, which selects welcome_services here and the matching
        // title and description below. Section 0 or 5 falls outside the arrays and throws
        // ArrayIndexOutOfBoundsException.
        sectionImageView.setBackgroundResource(mWelcomeImages[getArguments().getInt("section_number") - 1]);

        final TextView sectionTitle = rootView.findViewById(R.id.section_label);
        sectionTitle.setText(mTitles[getArguments().getInt("section_number") - 1]);

        final TextView sectionDescription = rootView.findViewById(R.id.section_description);
        sectionDescription.setText(mDescription[getArguments().getInt("section_number") - 1]);

        // Returns the root view for this fragment.
        return rootView;
    }
}
