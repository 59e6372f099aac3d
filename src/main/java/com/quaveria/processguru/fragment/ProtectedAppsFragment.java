package com.quaveria.processguru.fragment;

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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.quaveria.processguru.App;
import com.quaveria.processguru.R;
import com.quaveria.processguru.adapter.ApplicationsAdapter;
import com.quaveria.processguru.adapter.ProtectedAppsAdapter;
import com.quaveria.processguru.comparator.ApplicationListComparator;
import com.quaveria.processguru.entity.Applications;
import com.quaveria.processguru.util.DBHandlerUtil;
import com.quaveria.processguru.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The three package lists are static, so they outlive this instance and are shared by later ones.
 * sUserPackagesList backs the ListView, and sExcludedAppsList backs the grid. sActionList follows
 * the user list, so list positions line up across them.
 */
public class ProtectedAppsFragment extends ListFragment
                                    implements SwipeRefreshLayout.OnRefreshListener {

    //Database utility used to perform CRUD actions
    private static DBHandlerUtil sDBHandlerUtil;

    //Package manager for retrieving packages on the user's device
    private static PackageManager sPackageManager;

    //Swipe layout for detecting list swipe motions
    private SwipeRefreshLayout mSwipeRefreshLayout;

    //Root view of the fragment
    private View mRootView;

    //List including apps that already exist on the device
    private static List<PackageInfo> sUserPackagesList;

    //List of excluded (protected) apps
    private static List<PackageInfo> sExcludedAppsList;

    //Entire list containing all packages
    private static List<PackageInfo> sActionList;

    //Gridview for apps that have been excluded
    private GridView mExcludedAppsGridView;

    //Listview for installed user apps
    private ListView mUserAppsListView;

    //Toast for notifications
    private Toast mToast;

    /**
     * Generate and display new fragment
     *
     * @return ProtectedAppsFragment instance
     */
    public static ProtectedAppsFragment newInstance() {

        // Empty arguments; nothing is read back from them.
        Bundle args = new Bundle();

        ProtectedAppsFragment fragment = new ProtectedAppsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Retrieve all installed apps on the user's device, which will be used for
     * their custom list
     *
     * @return User application list
     */
    private static List<PackageInfo> getUserList() {

        // Flags 0 return basic info only, so each package is fetched again below with
        // GET_PERMISSIONS.
        List<PackageInfo> packages = sPackageManager.getInstalledPackages(0);

        sUserPackagesList = new ArrayList<>();

        for (PackageInfo packageInfo : packages) {


            // Retrieve package details including permissions
            try {
                // If a package disappears between listing and lookup, NameNotFoundException is
                // thrown and that package is skipped.
                packageInfo = sPackageManager.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);

                // Skip system apps, updated system apps and this app's own packages
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || packageInfo.packageName.contains("quaveria")) {
                    // If yes, do nothing
                } else {
                    // If no, add the package info to user packages list
                    sUserPackagesList.add(packageInfo);

                    // Each kept package is also stored in the database. Later onCreateView calls
                    // then load the list from there instead of scanning the device.
                    sDBHandlerUtil.addApplication(new Applications(packageInfo.packageName));
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Returns the same object just stored in sUserPackagesList.
        return sUserPackagesList;
    }

    /**
     * Reload the action list from the database and return a copy of it
     *
     * @return List of included apps
     */
    public static List<PackageInfo> getActionList() {

        // Before any onCreateView, as in a process started at boot, the database is opened on the
        // application, so the stored list is read in any process.
        if (sDBHandlerUtil == null) {
            sDBHandlerUtil = new DBHandlerUtil(App.getInstance());
        }

        if (sDBHandlerUtil.getAllApplications() != null && sDBHandlerUtil.getApplicationsCount() != 0) {

            sActionList = sDBHandlerUtil.getAllPackageInfo();

        } else {

            sActionList = new ArrayList<>();
        }

        // A copy is returned, so callers can change the result without touching sActionList. It is
        // empty when nothing is loaded.
        List<PackageInfo> actionListCopy = new ArrayList<>();

        if (sActionList != null) {
            for (final PackageInfo packageInfo : sActionList) {

                actionListCopy.add(packageInfo);
            }
        }
        return actionListCopy;
    }

    /**
     * Inflate the layout and load the application lists
     *
     * @param inflater           Inflater for user-interface feature
     * @param container          View group container
     * @param savedInstanceState Stored instance
     * @return Immediate view for the given activity
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The database helper and package manager are static. getActionList and getUserList use
        // whatever activity last created this view.
        sDBHandlerUtil = new DBHandlerUtil(getActivity());

        //Generate fragment with respective layout/gravity
        View view = inflater.inflate(R.layout.protected_apps_fragment, container, false);

        mRootView = view;

        sPackageManager = getActivity().getPackageManager();


        mUserAppsListView = view.findViewById(android.R.id.list);

        // On the first creation sExcludedAppsList is still null, so the label keeps its layout
        // visibility; onResume applies it again.
        if (sExcludedAppsList != null) {
            if (sExcludedAppsList.isEmpty()) {
                view.findViewById(R.id.excluded_text).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.excluded_text).setVisibility(View.VISIBLE);
            }
        }

        // If the database already has rows, the user list is rebuilt from them; otherwise the
        // device is scanned, which also fills the database.
        if (sDBHandlerUtil.getAllApplications() != null && sDBHandlerUtil.getApplicationsCount() != 0) {

            sUserPackagesList = sDBHandlerUtil.getAllPackageInfo();

        } else {

            sUserPackagesList = getUserList();
        }

        if (sDBHandlerUtil.getAllExcludedApplications() != null && sDBHandlerUtil.getExcludedApplicationsCount() != 0) {

            sExcludedAppsList = sDBHandlerUtil.getAllExcludedPackageInfo();

        } else {

            sExcludedAppsList = new ArrayList<>();
        }

        // Runs after the scan above, so on first launch it reads the rows getUserList just wrote.
        if (sDBHandlerUtil.getAllApplications() != null && sDBHandlerUtil.getApplicationsCount() != 0) {

            sActionList = sDBHandlerUtil.getAllPackageInfo();

        } else {

            sActionList = new ArrayList<>();
        }

        mExcludedAppsGridView = view.findViewById(R.id.excluded_gridview);

        ProtectedAppsAdapter protectedAppsAdapter = new ProtectedAppsAdapter(getActivity(), sExcludedAppsList, sPackageManager);

        mExcludedAppsGridView.setAdapter(protectedAppsAdapter);

        //Swipe layout holding the application list
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshListHolder);

        //Refresh the list when the user swipes
        mSwipeRefreshLayout.setOnRefreshListener(this);

        //Populate the list once the layout is ready
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Deferred until the layout is ready, so the first sort and adapter run when the
                // list can be drawn.
                onRefresh();
            }
        });

        mExcludedAppsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Tapping a grid item moves that app back from the excluded list to the user list.
                PackageInfo packageInfo = (PackageInfo) mExcludedAppsGridView.getItemAtPosition(position);

                String appLabel = sPackageManager.getApplicationLabel(packageInfo.applicationInfo).toString();

                // An empty sActionList is later filled with the whole user list in
                // onListItemClick. Adding here as well would put this app in twice.
                if (!sActionList.isEmpty()) {
                    sActionList.add(packageInfo);
                }
                sUserPackagesList.add(packageInfo);

                sDBHandlerUtil.addApplication(new Applications(packageInfo.packageName));

                LogUtil.logHelper("RemoveFromList", appLabel);

                //Re-sort main list, and the action list with it so positions line up
                Collections.sort(sUserPackagesList, new ApplicationListComparator());
                Collections.sort(sActionList, new ApplicationListComparator());

                // A new adapter on the re-sorted list keeps the ListView positions equal to
                // indexes in sUserPackagesList.
                mUserAppsListView.setAdapter(new ApplicationsAdapter(getActivity(), sUserPackagesList, sPackageManager));

                // The grid adapter was built on sExcludedAppsList, so the grid position is the
                // index in that list.
                sExcludedAppsList.remove(position);

                sDBHandlerUtil.removeExcludedApplications(new Applications(packageInfo.packageName));

                if (sExcludedAppsList != null) {
                    if (sExcludedAppsList.isEmpty()) {
                        mRootView.findViewById(R.id.excluded_text).setVisibility(View.GONE);
                    } else {
                        mRootView.findViewById(R.id.excluded_text).setVisibility(View.VISIBLE);
                    }
                }

                ProtectedAppsAdapter protectedAppsAdapter = new ProtectedAppsAdapter(getActivity(), sExcludedAppsList, sPackageManager);

                mExcludedAppsGridView.setAdapter(protectedAppsAdapter);
            }

        });

        return view;
    }

    /**
     * Click event to move an app from the user list to the excluded list
     *
     * @param l        ListView
     * @param v        Clicked item view
     * @param position Location of each item selected
     * @param id       ID of detected item
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        //Selected package
        PackageInfo packageInfo = (PackageInfo) mUserAppsListView.getItemAtPosition(position);

        //Application label used for logging
        String appLabel = sPackageManager.getApplicationLabel(packageInfo.applicationInfo).toString();

        if (sExcludedAppsList != null) {
            // At most 15 apps can be excluded; past that, only the limit message is shown.
            if (sExcludedAppsList.size() < 15) {

                //Add the selected app to the excluded list
                sExcludedAppsList.add(packageInfo);

                sDBHandlerUtil.addExcludedApplication(new Applications(packageInfo.packageName));

                //if package list is empty, no list 'text'
                if (sExcludedAppsList != null) {
                    if (sExcludedAppsList.isEmpty()) {
                        mRootView.findViewById(R.id.excluded_text).setVisibility(View.GONE);
                    } else {
                        mRootView.findViewById(R.id.excluded_text).setVisibility(View.VISIBLE);
                    }
                }

                //Log the activity of an item being added
                LogUtil.logHelper("AddToList", appLabel);

                //Refresh adapters as activity occurs
                mExcludedAppsGridView.setAdapter(new ProtectedAppsAdapter(getActivity(), sExcludedAppsList, sPackageManager));

                //If action list contains nothing
                if (sActionList.isEmpty()) {
                    //Add each item to actionlist
                    sActionList.addAll(sUserPackagesList);
                    //Remove the item at the given location
                    sActionList.remove(position);
                } else {
                    //Remove the item at the given location
                    sActionList.remove(position);
                }

                // This comes after the sActionList removal. If sActionList was empty it was just
                // filled from this list, so both drop the same index.
                sUserPackagesList.remove(position);

                sDBHandlerUtil.removeApplications(new Applications(packageInfo.packageName));

                // A fresh adapter keeps later click positions in step with the shortened list.
                mUserAppsListView.setAdapter(new ApplicationsAdapter(getActivity(), sUserPackagesList, sPackageManager));

            } else {
                if (mToast != null) {
                    // While the last limit message is still on screen, no new toast is made, so
                    // repeated taps don't stack them.
                    if (mToast.getView().getWindowVisibility() == View.VISIBLE) {

                        //The limit notification is still showing, so don't make another
                    } else {

                        mToast = Toast.makeText(getActivity(),
                                getResources().getString(R.string.protected_app_limit), Toast.LENGTH_SHORT);

                        mToast.show();
                    }

                } else {
                    mToast = Toast.makeText(getActivity(),
                            getResources().getString(R.string.protected_app_limit), Toast.LENGTH_SHORT);

                    mToast.show();
                }
            }

        } else {

            //Add the selected app to the excluded list
            sExcludedAppsList.add(packageInfo);

            sDBHandlerUtil.addExcludedApplication(new Applications(packageInfo.packageName));

            //if package list is empty, no list 'text'
            if (sExcludedAppsList != null) {
                if (sExcludedAppsList.isEmpty()) {
                    mRootView.findViewById(R.id.excluded_text).setVisibility(View.GONE);
                } else {
                    mRootView.findViewById(R.id.excluded_text).setVisibility(View.VISIBLE);
                }
            }

            //Log the activity of an item being added
            LogUtil.logHelper("AddToList", appLabel);

            //Refresh adapters as activity occurs
            mExcludedAppsGridView.setAdapter(new ProtectedAppsAdapter(getActivity(), sExcludedAppsList, sPackageManager));

            //If action list contains nothing
            if (sActionList.isEmpty()) {
                //Add each item to actionlist
                sActionList.addAll(sUserPackagesList);
                //Remove the item at the given location
                sActionList.remove(position);
            } else {
                //Remove the item at the given location
                sActionList.remove(position);
            }

            sUserPackagesList.remove(position);

            sDBHandlerUtil.removeApplications(new Applications(packageInfo.packageName));

            mUserAppsListView.setAdapter(new ApplicationsAdapter(getActivity(), sUserPackagesList, sPackageManager));
        }
    }

    /**
     * Display text depending on if items exist in whitelist
     */
    @Override
    public void onResume() {

        // mRootView is set in onCreateView, which always runs before onResume.
        if (sExcludedAppsList != null) {
            if (sExcludedAppsList.isEmpty()) {
                mRootView.findViewById(R.id.excluded_text).setVisibility(View.GONE);
            } else {
                mRootView.findViewById(R.id.excluded_text).setVisibility(View.VISIBLE);
            }
        }

        super.onResume();
    }

    /**
     * Reorder each list when requested by the user
     */
    @Override
    public void onRefresh() {

        //Show the refresh indicator
        mSwipeRefreshLayout.setRefreshing(true);

        //Re-sort after item added to white list; the action list keeps the same order
        Collections.sort(sUserPackagesList, new ApplicationListComparator());
        Collections.sort(sActionList, new ApplicationListComparator());

        //Generate adapter for the sorted list
        final ApplicationsAdapter adapter = new ApplicationsAdapter(getActivity(), sUserPackagesList, sPackageManager);

        //Show the sorted list
        mUserAppsListView.setAdapter(adapter);

        //Allow new animations to be considered into single animation
        AnimationSet set = new AnimationSet(true);

        //Create new alpha animation
        Animation animation = new AlphaAnimation(0.0f, 1.0f);

        //Animation duration of 400ms
        animation.setDuration(400);

        //Add animation to animation set
        set.addAnimation(animation);

        //Create new fluid motion animation
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        //Animation duration to 500ms
        animation.setDuration(500);

        //Add second animation onto set
        set.addAnimation(animation);

        //Use pre-built controller to hold animation set
        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.25f);

        //Set animation for each individual item in the list
        mSwipeRefreshLayout.setLayoutAnimation(controller);

        //Refresh each list row after all properties above are set
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
