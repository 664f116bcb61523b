/*
 * Shows the sample-forum picker dialog that AddForumFragment built in onCreateView.
 */
package com.syvetor.ezforum;

import android.view.View;

class SampleButtonClickListener implements android.view.View.OnClickListener {
       SampleButtonClickListener(AddForumFragment addForumFragment) {
               this.fragment = addForumFragment;
       }

       final AddForumFragment fragment;

       @Override
       public void onClick(View v) {
               fragment.sampleDialog.show();
       }

   }
