/*
 * Holds an image, a name label and a row layout view.
 */
package com.bririto.emp.activies.riChang.renWu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	public ImageView image;
	public TextView name;
	public View layout;
}
