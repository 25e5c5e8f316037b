/*
 * Keeps the running Application in a static field when the process starts, so code without a
 * Context can reach resources and the cache folder, and creates the one BMapManager that the app
 * hands out.
 */
package com.jaldevex.youxiangw;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

/**
 * The application: gives the running instance to code without a Context, and holds the map
 * manager that MKSearch is initialised with.
 */
public class WiseSiteApplication extends Application {
	private static WiseSiteApplication instance;
	private BMapManager mBMapMan;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mBMapMan = new BMapManager(this);
	}

	public static WiseSiteApplication getContext() {
		return instance;
	}

	public BMapManager getBMapMan() {
		return mBMapMan;
	}
}
