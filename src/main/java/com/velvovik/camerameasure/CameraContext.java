/*
 * Lazily creates one shared instance under a class-wide lock; the application context is stored
 * only on that first call, and contexts passed to later calls are ignored.
 */
package com.velvovik.camerameasure;

import android.content.Context;

/**
 * Singleton holding a shared counter and index
 *
 */
public final class CameraContext {

	private static CameraContext instance = null;
	private static Context appContext;
	
	int counter = 0;
	public int index = 0;
	
	private CameraContext(Context context){
		
		super();
		appContext = context;
	}
	
	public static synchronized CameraContext getInstance(Context context){
		if(instance == null) {
			instance =
					new CameraContext(context);
				appContext = context;
		}
		return instance;
	}
	
}
