/*
 * Callback through which upload threads report the result text for each numbered upload.
 */
package com.mb.upload;

public interface UpLoadImgListen {
	public abstract void upLoadImageListen(int dataID, String info);
}
