package com.quaveria.processguru.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.quaveria.processguru.App;
import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.SuspectedIssuesDetailsActivity;
import com.quaveria.processguru.adapter.ApplicationsAdapter;
import com.quaveria.processguru.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists installed non-system applications that request the RECEIVE_BOOT_COMPLETED permission.
 */
public class SuspectedIssuesFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Found in onCreateView. onRefresh() and the initial post both rely on it being set.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private PackageManager mPackageManager;

    /**
     * Creates a new instance of SuspectedIssuesFragment.
     */
    public static SuspectedIssuesFragment newInstance() {
        final Bundle args = new Bundle();
        final SuspectedIssuesFragment fragment = new SuspectedIssuesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.suspected_issues_fragment, container, false);

        // Kept for the whole refresh. Both the scan and the adapter use it.
        mPackageManager = getActivity().getPackageManager();
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshListHolder);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Loads the list for the first time once the layout is ready.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called directly, so the first scan runs once the view is
                // attached and the refresh indicator can be shown.
                onRefresh();
            }
        });

        // Returns the root view for this fragment.
        return rootView;
    }

    /**
     * Called when the user refresh the ListView.
     */
    @Override
    public void onRefresh() {
        // The whole scan runs synchronously on the calling thread. The list is replaced only after
        // every installed package has been queried.
        mSwipeRefreshLayout.setRefreshing(true);

        final List<PackageInfo> suspectedApps = new ArrayList<>();
        // Flags 0 return no permission data. That is why each package is fetched again below with
        // GET_PERMISSIONS.
        final List<PackageInfo> packages = mPackageManager.getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {
            try {
                // Throws NameNotFoundException if the package was removed after the first query.
                // That package is skipped and the scan goes on.
                packageInfo = mPackageManager.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
                // Null when the package requests no permissions. The check below skips that case.
                final String[] requestedPermissions = packageInfo.requestedPermissions;

                // Keeps non-system packages, other than this app, that request RECEIVE_BOOT_COMPLETED.
                if (requestedPermissions != null) {
                    for (final String requestedPermission : requestedPermissions) {
                        // Matches by substring. The first matching permission entry adds the
                        // package once. Any package whose name contains "quaveria" is left out.
                        if (requestedPermission.contains("RECEIVE_BOOT_COMPLETED")
                                && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                                && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                                && (!packageInfo.packageName.contains("quaveria"))) {
                            suspectedApps.add(packageInfo);
                            break;
                        }
                    }
                }
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }//end package manager

        // Sets new adapter with right dataset.
        setListAdapter(new ApplicationsAdapter(getActivity(), suspectedApps, mPackageManager));

        // Sets animation for new populated ListView
        final AnimationSet set = new AnimationSet(true);

        // Fade in
        final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(400L);
        set.addAnimation(fadeIn);

        // Slide in from above
        final Animation slideFromTop = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );

        slideFromTop.setDuration(500L);
        set.addAnimation(slideFromTop);

        // The layout animation is applied to this layout's children. Each child starts 25% of the
        // set's duration after the previous one. With the longest part at 500 ms, that is 125 ms
        // apart, so the third child starts at 250 ms.
        final LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
        mSwipeRefreshLayout.setLayoutAnimation(controller);
        // Reached only after the adapter is set, so the indicator is cleared even when the list
        // ends up empty.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Called when the list item is clicked.
     */
    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        // The selected PackageInfo is handed over through the App object, not the intent. Only its
        // label travels as the "Title" extra.
        super.onListItemClick(listView, view, position, id);

        // Get package info object.
        final PackageInfo packageInfo = (PackageInfo) listView.getItemAtPosition(position);
        ((App) getActivity().getApplicationContext()).setPackageInfo(packageInfo);
        // Creates an activity intent to see detailed information about the desired package.
        final Intent appIntent = new Intent(getActivity(), SuspectedIssuesDetailsActivity.class);

        // The label is the package manager's display label for the app, put into the intent as a
        // CharSequence.
        appIntent.putExtra("Title", getActivity().getPackageManager().getApplicationLabel(packageInfo.applicationInfo));

        // Opens the details screen without a transition animation.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(appIntent);
        LogUtil.logHelper("CHECK", String.valueOf(getActivity().getPackageManager().getApplicationLabel(packageInfo.applicationInfo)));
    }//end OnItemClick
}
