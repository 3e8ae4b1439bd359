/*
 * Supplies GLSurfaceView with one EGL config by asking EGL for configs that match a fixed
 * attribute list and keeping only the first.
 */
package com.lantetec.ultimateracer;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGB565 config with a 16-bit depth buffer that can render OpenGL ES 2.
 */
public class eglConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		// The list holds attribute and value pairs closed by EGL_NONE, and EGL treats the colour
		// and depth sizes as minimums.
		int[] spec={EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
			EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
		EGLConfig[] configs=new EGLConfig[1];
		int[] count=new int[1];
		// A call that succeeds but matches nothing also throws.
		if (!egl.eglChooseConfig(display, spec, configs, 1, count)||count[0]==0)
		{
			throw new IllegalArgumentException("No OpenGL ES 2 config");
		}
		return configs[0];
	}
}
