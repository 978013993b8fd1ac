/*
 * Shared integer codes for camera, gallery and delete-image actions, plus a fixed path for a
 * temporary camera image.
 */
package com.mb.addImg.util;

public class CommonDefine {
	/**
	 * 照相
	 */
	public static final int TAKE_PICTURE_FROM_CAMERA = 100;
	
	/**
	 * 从本地相册他选择图片
	 */
	public static final int TAKE_PICTURE_FROM_GALLERY = 200;
	
	/**
	 * 删除图片
	 */
	public static final int DELETE_IMAGE = 300;
	
	/**
	 * 临时图片路径
	 */
	public static final String FILE_PATH = "/sdcard/syscamera.jpg";
}
