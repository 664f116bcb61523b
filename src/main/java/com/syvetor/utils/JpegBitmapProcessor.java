/*
 * Image-loader processor that encodes each bitmap as JPEG at quality 60 into an in-memory stream,
 * then returns the same bitmap.
 */
package com.syvetor.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.ByteArrayOutputStream;

public class JpegBitmapProcessor implements BitmapProcessor {

	@Override
	public Bitmap process(Bitmap bmp) {
		
		bmp.compress(Bitmap.CompressFormat.JPEG, 60, new ByteArrayOutputStream());
		return bmp;
	}

}
