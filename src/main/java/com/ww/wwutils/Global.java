/*
 * Holds two app-wide mutable scale factors, both starting at 1.0.
 */
package com.ww.wwutils;

public class Global implements IConstans {
	
	public static float mScaleX = 1.0f;

	public static float mScaleY = 1.0f;

	public Global() {
	}
}
