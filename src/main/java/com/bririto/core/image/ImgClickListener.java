/*
 * Callback receiving the index of the image page that was tapped.
 */
package com.bririto.core.image;

public interface ImgClickListener {
	public abstract void onImgClick(Integer orgPosition);
}
