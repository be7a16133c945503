// Stand-in for China Telecom's Egame pay SDK (no real billing here): its listener.
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
	void paySuccess(String alias);

	void payFailed(String alias, int errorInt);

	void payCancel(String alias);
}
