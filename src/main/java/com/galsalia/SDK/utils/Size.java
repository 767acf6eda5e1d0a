/*
 * Immutable pair of integer width and height, fixed at construction and read only through getters.
 */
package com.galsalia.SDK.utils;

/**
 * 宽高。
 */
public class Size {
	private final int width;
	private final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
