package com.dallatia.rxcam.customwidget;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.os.Build;

/**
 * Picks an RGBA8888 OpenGL ES 2 config for EGL14.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class EGL14Config {
	/** EGL_RECORDABLE_ANDROID **/
	private static final int EGL_RECORDABLE_ANDROID = 0x3142;
	
	/**
	 * EGL14 chooseConfig
	 *  
	 * @param pEGLDisplay 
	 * 					  EGLDisplay
	 * @param pRecordable
	 * 					  recordable
	 * @return returnEGLConfig
	 * 						   config
	 * @throws RuntimeException if failed to find valid RGB8888 EGL14 EGLConfig
	 */
	public static EGLConfig chooseConfig(final EGLDisplay pEGLDisplay, boolean pRecordable) {
		// Define egl attributes
		final int[] attributes = {
				EGL14.EGL_RED_SIZE,			8,
				EGL14.EGL_GREEN_SIZE,		8,
				EGL14.EGL_BLUE_SIZE,		8,
				EGL14.EGL_ALPHA_SIZE,   	8,
				EGL14.EGL_RENDERABLE_TYPE,	EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_NONE,				0,
				EGL14.EGL_NONE
		};
		// Fill egl attributes
		if (pRecordable) {
			// The array ends NONE,0,NONE. Recordable overwrites the first NONE pair with
			// EGL_RECORDABLE_ANDROID = 1 and keeps the final NONE as terminator. Without it, the
			// first NONE ends the list early.
			attributes[attributes.length - 3] = EGL_RECORDABLE_ANDROID;
			attributes[attributes.length - 2] = 1;
		}
		// Choose egl config
		final EGLConfig[] configs = new EGLConfig[1];
		final int[] numConfigs = new int[1];
		// Only one config is requested, and the first match is returned.
		if (!EGL14.eglChooseConfig(pEGLDisplay, attributes, 0, configs, 0, configs.length, numConfigs, 0) || numConfigs[0] <= 0) {
			throw new RuntimeException("failed to find valid RGB8888 EGL14 EGLConfig");
		}
		
		// Return config
		return configs[0];
	}

}
