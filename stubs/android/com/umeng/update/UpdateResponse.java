// Stand-in for Umeng's update SDK (not rebuilt here): the newest release that update() found.
package com.umeng.update;

public class UpdateResponse {
	public final String version;
	public final String updateLog;

	public UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
