// Stand-in for Umeng's update SDK (not rebuilt here): told what update() found.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
