/*
 * Keeps a menu row's label and icon views for reuse.
 */
package com.syvetor.ezforum.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class NavItemHolder {
  TextView label;
  ImageView icon;
}
