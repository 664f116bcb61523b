/*
 * Switches the add-forum form between guest and login modes. Checking the box hides the username
 * and password fields and unchecking shows them, while the keyboard action keys are swapped so the
 * last visible field offers Done.
 */
package com.syvetor.ezforum;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;

class GuestLoginCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
           GuestLoginCheckedListener(AddForumFragment addForumFragment) {
                this.fragment = addForumFragment;
        }

         final AddForumFragment fragment;

           @Override
            public void onCheckedChanged(CompoundButton buttonView,
                  boolean isChecked) {
                if (isChecked){
                        this.fragment.usernameField.setVisibility(View.GONE);
                        this.fragment.passwordField.setVisibility(View.GONE);
                        // In guest mode the URL field is the last visible input, so it gets Done;
                        // the hidden password field is set back to Next.
                        this.fragment.urlField.setImeOptions( EditorInfo.IME_ACTION_DONE);
                        this.fragment.passwordField.setImeOptions( EditorInfo.IME_ACTION_NEXT);
                } else {
                        // With credentials shown, the URL field moves on with Next and the
                        // password field ends the form with Done.
                        this.fragment.urlField.setImeOptions( EditorInfo.IME_ACTION_NEXT);
                        this.fragment.passwordField.setImeOptions( EditorInfo.IME_ACTION_DONE);
                        this.fragment.usernameField.setVisibility(View.VISIBLE);
                        this.fragment.passwordField.setVisibility(View.VISIBLE);
                }
            }

        }
