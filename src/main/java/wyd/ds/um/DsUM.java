/*
 * Bridges calls from native game code, each carrying a JSON string, to the Umeng game analytics
 * and update agents. Each tracking method reads the optional fields it needs and logs its own
 * name. It falls back to defaults (empty string, 0.0, false, count 1) when a field is absent or
 * the JSON fails to parse. It then still forwards to the agent, so a bad argument produces an
 * event with default values rather than no event. initSDK hands the host activity to the agent,
 * while handlerUpdate runs a separate update check.
 */
package wyd.ds.um;

import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;

public class DsUM extends WydExtenderBase{
	public DsUM(long cppObjAddr){
		super(cppObjAddr);
		
	}
	
	@Override
	public String getVersion() {
		return "1.0";
	}
	/*
	{
		"debug": "true",
	}
	*/
	public void setDebugMode(String jsonArg)
	{
		// Stays false when "debug" is missing or the JSON fails to parse; org.json's getBoolean
		// also accepts the string "true", as in the sample above.
		boolean debug = false;
		try {
			JSONObject info = new JSONObject(jsonArg);
			if(info.has("debug"))
				debug = info.getBoolean("debug");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("wydUmeng", "setDebugMode");
		UMGameAgent.setDebugMode(debug);
	}
	/**
	 * Passes the host activity both to agent initialization and to the online configuration
	 * refresh.
	 */
	public void initSDK(String jsonArg)
	{
		Log.v("wydUmeng", "intSDK");
		UMGameAgent.init(this.getActivity());
		UMGameAgent.updateOnlineConfig(this.getActivity());
	}
	
	public void failLevel(String jsonArg)
	{
		Log.v("wydUmeng", "failLevel");
		// An empty id is what gets reported when "id" is missing or jsonArg is not valid JSON;
		// startLevel and finishLevel follow the same pattern.
		String id = "";
		try {
			JSONObject info = new JSONObject(jsonArg);
			if(info.has("id"))
				id = info.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UMGameAgent.failLevel(id);
	}
	
	public void finishLevel(String jsonArg)
	{
		Log.v("wydUmeng", "finishLevel");
		String id = "";
		try {
			JSONObject info = new JSONObject(jsonArg);
			if(info.has("id"))
				id = info.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UMGameAgent.finishLevel(id);
	}
	
	public void startLevel(String jsonArg)
	{
		Log.v("wydUmeng", "startLevel");
		String id = "";
		try {
			JSONObject info = new JSONObject(jsonArg);
			if(info.has("id"))
				id = info.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UMGameAgent.startLevel(id);
	}
	
	/*
	{
		"money": "100.0",
		"item" : "money",
		"price" : "10.0"
	}
	*/
	public void pay(String jsonArg)
	{
		Log.v("wydUmeng", "pay");
		double money = 0.0;
		String item = "";
		// number and source stay fixed at 1, and only money, item and price come from the JSON;
		// getDouble also parses strings such as "100.0" from the sample.
		int number = 1;
		double price = 0.0;
		int source = 1;
		try {
			JSONObject info = new JSONObject(jsonArg);
			if(info.has("money"))
				money = info.getDouble("money");
			if(info.has("item"))
				item = info.getString("item");
			if(info.has("price"))
				price = info.getDouble("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Fields read before a failing key keep their parsed values and later ones keep defaults;
		// for example, money "100.0" followed by price "abc" reports money 100.0 and price 0.0.
		UMGameAgent.pay(money, item, number, price, source);
	}
	
	/*
	{
		"item" : "money",
		"price" : "10.0"
	} 
	*/
	public void buy(String jsonArg)
	{
		Log.v("wydUmeng", "buy");
		String item = "";
		int number = 1;
		double price = 0.0;
		try {
			JSONObject info = new JSONObject(jsonArg);
			if(info.has("item"))
				item = info.getString("item");
			if(info.has("price"))
				price = info.getDouble("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The quantity sent is always 1, whatever the JSON holds.
		UMGameAgent.buy(item, number, price);
	}
	/*
	{
		"item" : "money",
		"price" : "10.0"
	}
	*/ 
	public void use(String jsonArg)
	{
		Log.v("wydUmeng", "use");
		String item = "";
		int number = 1;
		double price = 0.0;
		try {
			JSONObject info = new JSONObject(jsonArg);
			if(info.has("item"))
				item = info.getString("item");
			if(info.has("price"))
				price = info.getDouble("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UMGameAgent.use(item, number, price);
	}
	/*
	{
		"even" : "eventID"
	}
	*/
	public void onEvent(String jsonArg)
	{
		Log.v("wydUmeng", "onEvent");
		String eventId = "";
		try {
			JSONObject info = new JSONObject(jsonArg);
			// The key is spelled "even", so senders must use that exact name or an empty event id
			// is reported.
			if(info.has("even"))
				eventId = info.getString("even");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UMGameAgent.onEvent(getActivity(), eventId);
		
	}
	
	
	/**
	 * Runs the update check over any network and disables the agent's own popup, so the listener
	 * alone decides: only status 0 shows the update dialog, and every other status is ignored.
	 */
	public void handlerUpdate()
	{
		// false lets the check run on mobile data as well as on Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateListener updateListener = new UmengUpdateListener() {
		     @Override
		     public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		         switch (updateStatus) {
		         case 0: // has update
		             UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
		             break;
		         default:
		             break;
		         }
		     }
		};
		// The listener is registered before the check starts so that the result reaches it.
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.update(getActivity());
		
	}

}
