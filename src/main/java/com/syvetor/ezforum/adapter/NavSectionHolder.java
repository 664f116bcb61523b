/*
 * Keeps a section row's label view together with its owning adapter.
 */
package com.syvetor.ezforum.adapter;

import android.widget.TextView;

class NavSectionHolder {
  final NavDrawerAdapter adapter;

    NavSectionHolder(NavDrawerAdapter adapter) {
      this.adapter = adapter;
    }
  TextView label;
}
