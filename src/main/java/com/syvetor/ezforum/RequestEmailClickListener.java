/*
 * Handles the Ok button of the unsupported-forum dialog by opening an email chooser. The email is
 * prefilled with a request subject, the fragment's forumUrl and the app's version name.
 */
package com.syvetor.ezforum;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

class RequestEmailClickListener implements DialogInterface.OnClickListener {
            RequestEmailClickListener(AddForumFragment addForumFragment) {
                this.fragment = addForumFragment;
        }

        final AddForumFragment fragment;

        @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Kept as the version text when the package lookup throws
                    // NameNotFoundException.
                    String appVersion = "1.0.0";
                    try {
                        appVersion = fragment.getActivity().getPackageManager().getPackageInfo(fragment.getActivity().getPackageName(), 0 ).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                    }
                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                    // email.
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                          "mailto", "request@app.example", null));
                    i.putExtra(Intent.EXTRA_SUBJECT, "[EZFORUM] Request");
                    i.putExtra(Intent.EXTRA_TEXT,
                       "Forum URL : " + fragment.forumUrl
                       +"\n"
                       +"App Version :" +appVersion
                       +"\n"
                       +"Comment :");
                    fragment.startActivity(Intent.createChooser(i, "Send email with..."));
        }

    }
