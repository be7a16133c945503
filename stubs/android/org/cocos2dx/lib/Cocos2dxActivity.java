// Stand-in for the Cocos2d-x engine's activity (not rebuilt here): the engine's GL thread is a
// single background thread that runs what runOnGLThread hands it, one runnable at a time.
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

	private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "GLThread");
		thread.setDaemon(true);
		return thread;
	});

	public void runOnGLThread(Runnable runnable) {
		mGLThread.execute(runnable);
	}
}
