package com.mb.ui;

/** One voice clip: its length in seconds and its file. */
public class Recorder {
	private float time;
	private String filePathString;

	public Recorder(float time, String filePathString) {
		this.time = time;
		this.filePathString = filePathString;
	}

	public float getTime() { return time; }
	public String getFilePathString() { return filePathString; }
}
