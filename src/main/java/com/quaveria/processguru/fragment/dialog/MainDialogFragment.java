/*
 * Shows a two-button alert dialog that the user cannot cancel, with its texts and button behaviour
 * taken from five strings given to newInstance. Those strings travel in the argument bundle and
 * are copied into fields in onCreate; onCreateDialog then builds the AlertDialog with one shared
 * click listener. The listener sends the pressed button to one of two switches keyed on the action
 * string. Depending on the key, a button adds an account, opens the store listing, starts an
 * uninstall, closes the activity or task, or only dismisses. showCustom adds the fragment in a
 * transaction and logs an IllegalStateException instead of throwing it.
 */
package com.quaveria.processguru.fragment.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class MainDialogFragment extends DialogFragment {
    private String mTitle;
    private String mMessage;
    private String mPositive;
    private String mNegative;
    private String mAction;
    /**
     * Only the positive and negative buttons are handled, because onCreateDialog sets no other
     * button; each press goes to the switch for its side.
     */
    private final DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    getPositiveAction();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    getNegativeAction();
                    break;
            }
        }
    };

    /**
     * The values go into the argument bundle rather than fields because arguments survive fragment
     * recreation. The keys must match those read in onCreate exactly, including the mixed-case
     * "Title". setCancelable(false) means a back press or an outside tap leaves the dialog open,
     * so one of the two buttons decides.
     */
    public static MainDialogFragment newInstance(String title, String message, String positive, String negative, String action) {
        final MainDialogFragment mainDialogFragment = new MainDialogFragment();
        final Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("MESSAGE", message);
        args.putString("POSITIVE", positive);
        args.putString("NEGATIVE", negative);
        args.putString("ACTION", action);
        mainDialogFragment.setArguments(args);
        mainDialogFragment.setCancelable(false);
        return mainDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only set when the fragment was built by newInstance; a key that is
        // absent reads back as null.
        mTitle = getArguments().getString("Title");
        mMessage = getArguments().getString("MESSAGE");
        mPositive = getArguments().getString("POSITIVE");
        mNegative = getArguments().getString("NEGATIVE");
        mAction = getArguments().getString("ACTION");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder uses the hosting activity as its context, so the fragment must be attached
        // when this runs.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mMessage);
        builder.setTitle(mTitle);
        builder.setPositiveButton(mPositive, mOnClickListener);
        builder.setNegativeButton(mNegative, mOnClickListener);
        return builder.create();
    }

    /**
     * commit throws IllegalStateException once the activity has saved its state; in that case the
     * dialog is simply not shown and the exception is logged.
     */
    public void showCustom(FragmentManager fragmentManager) {
        try {
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, "MAIN_DIALOG");
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            Log.d("CustomDialog", "Exception", e);
        }
    }

    private void getPositiveAction() {
        // mAction must be non-null, because switching on a null String throws
        // NullPointerException. An unknown key does nothing here.
        switch (mAction) {
            case "NoGmail":
                // "NoGmail" opens the system add-account screen limited to the "com.google"
                // account type, then finishes the current activity.
                final Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
                startActivity(intent);
                getActivity().finish();
                break;
            case "GoPro":
                try {
                    // The market: URI is tried first. If no installed app handles it,
                    // ActivityNotFoundException falls back to the https store page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quaveria.processguru")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com." +
                            "quaveria.processguru")));
                }
                break;
            case "LITE":
                // ACTION_DELETE with a package: URI asks the system to uninstall that package
                // after the user confirms.
                final Uri liteURI = Uri.parse("package:com.quaveria.processguru.lite");
                startActivity(new Intent(Intent.ACTION_DELETE, liteURI));
                break;
            case "PRO":
                // Opens the store page for this app's own package name, then finishes the
                // activity.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                getActivity().finish();
                break;
        }
    }

    /**
     * "NoGmail" closes this activity and those below it in the task. "GoPro" and "LITE" only
     * dismiss. "PRO" starts uninstalling this app itself, then closes the task.
     */
    private void getNegativeAction() {
        switch (mAction) {
            case "NoGmail":
                getActivity().finishAffinity();
                break;
            case "GoPro":
                dismiss();
                break;
            case "LITE":
                dismiss();
                break;
            case "PRO":
                final Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                startActivity(new Intent(Intent.ACTION_DELETE, uri));
                getActivity().finishAffinity();
                break;
        }
    }
}
