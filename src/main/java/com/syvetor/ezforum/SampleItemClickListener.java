/*
 * Copies the chosen sample forum's name and URL into the add-forum form and closes the picker.
 */
package com.syvetor.ezforum;

import android.view.View;
import android.widget.AdapterView;

import com.syvetor.ezforum.adapter.ItemForum;

import java.util.ArrayList;

class SampleItemClickListener implements android.widget.AdapterView.OnItemClickListener {
                SampleItemClickListener(AddForumFragment addForumFragment,
                                ArrayList<ItemForum> forums) {
                        this.fragment = addForumFragment;
                        this.forums = forums;
                }

                final AddForumFragment fragment;
                /**
                 * The same sorted list the adapter displays, so a clicked position maps straight
                 * to its item.
                 */
                private final ArrayList<ItemForum> forums;

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                        ItemForum item = forums.get(position);
                        // A null entry leaves the fields untouched and the dialog open.
                        if (item != null){
                                fragment.nameField.setText(item.getName());
                                // Only the name and URL are copied; the sample's engine value is
                                // not used here, because the engine is detected again on submit.
                                fragment.urlField.setText(item.getUrl());
                                fragment.sampleDialog.dismiss();
                        }
                }


            }
