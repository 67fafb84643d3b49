/*
 * Lets the user pick a location on an AMap map and hands it back to the caller as an activity
 * result. Each time the camera stops, the map centre is reverse geocoded and the address label is
 * updated. Typed text runs a POI search in the device's current city after a 500 ms pause; tapping
 * a hit moves the camera there. The fields address, city, adcode, lat and lng hold the current
 * pick, shared by the hit list, the geocoder callback and the confirm button. A ".positionStr"
 * broadcast can also start a search whose single hit is broadcast back.
 */
package com.telterio.ccd.amlocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Base;
import com.telterio.ccd.helper.AppHelper;
import com.elbefen.mynciclib.helper.AndroidPermission;
import com.elbefen.mynciclib.helper.KeyBoardOper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Position_Choose extends Activity_Base {
	public final static int CHOOSE_POSITION= 0x01D8;
	private EditText search_edittext;
	private ListView search_listview;
	private View choose_position_ll;
	private TextView choose_position_tv;
	private Context context;
	/**
	 * Current pick, written by the geocoder callback and by list taps, and read by the confirm
	 * button when it builds the result.
	 */
	String address;
	String city;
	String adcode;
	double lat;
	double lng;
	private ImageView search_pos_iv;
	private MapMarkerLocation maplocation;

	/**
	 * Last position reported by the location callback; self_city must be non-empty before any text
	 * search runs.
	 */
	double self_lat;
	double self_lng;
	String self_city;
	private MyReceiver receiver;
	private List<JSONObject> usedList;

	public final int UPLOAD_POS_SEARCH = 30;
	public final int UPLOAD_POS_USED = 31;

	private MapView mapView = null;
	/**
	 * False means the next reverse-geocode result must not overwrite the pick just taken from the
	 * search list.
	 */
	private boolean isQuary=true;
	private long loadtime=0;

	/**
	 * Text from the "searchAddress" extra; it is typed into the search field once a city is known,
	 * then emptied so this happens once.
	 */
	String searchAddress = "";
	JSONArray searchLocationArray = null;
	/**
	 * Tapping the address strip focuses the search field and opens the soft keyboard on it.
	 */
	private View.OnClickListener tipClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			search_edittext.requestFocus();
			search_edittext.setFocusable(true);
			search_edittext.setFocusableInTouchMode(true);
			search_edittext.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) search_edittext
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(search_edittext, 0);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = Activity_Position_Choose.this;
		setContentView(R.layout.activity_position_choose);

		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction(context.getPackageName()+".positionStr");
		// Only the app's own broadcasts may reach it.
		AppHelper.registerOwnReceiver(this, receiver, filter);

		title_text.setText("位置选择");
		choose_position_tv = (TextView) findViewById(R.id.choose_position_tv);
		search_pos_iv = (ImageView) findViewById(R.id.search_pos_iv);
		search_listview = (ListView) findViewById(R.id.search_listview);
		search_edittext = (EditText) findViewById(R.id.search_edittext);
		choose_position_ll=findViewById(R.id.choose_position_ll);
		rightView_text.setTextColor(getResources().getColor(R.color.app_main_color));
		AndroidPermission.getLocationPermissions(this);

		addListener();
		initMap(savedInstanceState);

		// getExtras() is null when no extras were passed, so the catch leaves searchAddress at its
		// empty default.
		try {
			searchAddress = getIntent().getExtras().getString("searchAddress");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addListener(){
		findViewById(R.id.loc_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maplocation.isShowSelf = true;
				maplocation.startLocation(1000L);
			}
		});
		search_pos_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchCon = search_edittext.getText().toString().trim();
				if (searchCon.length() == 0) {
					showToast( "请输入搜索内容!");
				} else {
					searchTextPosition(searchCon);
				}
			}
		});

		// Returns the current pick under the keys "address", "city", "adCode", "lat" and "lng"
		// through the launching intent.
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				Bundle b = new Bundle();
				b.putString("address", address);
				b.putString("city", city);
				b.putString("adCode", adcode);
				b.putDouble("lat", lat);
				b.putDouble("lng", lng);
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		search_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit cancels the pending search and queues a new one 500 ms later. Three
				// keystrokes 200 ms apart therefore give a single search, 500 ms after the last
				// key.
				handler.removeMessages(UPLOAD_POS_SEARCH);

				// Clearing the field only hides the list; no search is queued.
				if (search_edittext.getText().toString().trim().length() == 0) {
					search_listview.setVisibility(View.GONE);
				} else {
					if (usedList != null && usedList.size() > 0)
						usedList.clear();
					handler.sendEmptyMessageDelayed(UPLOAD_POS_SEARCH, 500);
				}
			}
		});

		search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					KeyBoardOper.hideKeyBoard(base_context,search_edittext);
				}
				return false;
			}
		});
		search_edittext.setOnClickListener(new View.OnClickListener() {
							   @Override
							   public void onClick(View v) {
								   search_edittext.getText().toString();
							   }
						   }
		);
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Entries in usedList use the keys "lon" and "label", unlike search entries, and
				// this branch returns before the search-list handling.
				if (usedList != null && usedList.size() > 0) {

					try {
						LatLng ll = new LatLng(usedList.get(position).getDouble("lat"), usedList.get(position).getDouble("lon"));
						CameraUpdate cp= CameraUpdateFactory.newCameraPosition(
								new CameraPosition(ll, 18, 0, 30));
						maplocation.aMap.moveCamera(cp);

						isQuary = true;
						lat = usedList.get(position).getDouble("lat");
						lng = usedList.get(position).getDouble("lon");
						address = usedList.get(position).getString("label");
						choose_position_tv.setText(address);
						usedList.clear();
						search_listview.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				search_listview.setVisibility(View.GONE);
				search_edittext.setText("");
				try {
					// position indexes searchTextLocArray directly, as the adapter was built from
					// that same array in the same order.
					JSONObject jo = searchTextLocArray.getJSONObject(position);
					lat = jo.getDouble("lat");
					lng = jo.getDouble("lng");
					String title = jo.getString("address");
					// The label avoids repeating region names already in the title. With province
					// P, city C, area A: title "Park" gives "PCAPark", while title "C Park" gives
					// "PC Park".
					if (title.startsWith(jo.getString("province")))
						address = jo.getString("address");
					else if (title.startsWith(jo.getString("city")))
						address = jo.getString("province") + jo.getString("address");
					else if (title.startsWith(jo.getString("area")))
						address = jo.getString("province") + jo.getString("city") + jo.getString("address");
					else
						address = jo.getString("province") + jo.getString("city") + jo.getString("area") + jo.getString("address");

					city = jo.getString("city");
					adcode = jo.optString("adcode");
					choose_position_tv.setText(address);
					// Must be set before moveCamera: the camera move ends in a reverse geocode,
					// and this flag makes that callback keep the list address and only reset the
					// flag.
					isQuary = false;

					LatLng ll = new LatLng(jo.getDouble("lat"), jo.getDouble("lng"));
					CameraUpdate cp= CameraUpdateFactory.newCameraPosition(
							new CameraPosition(ll, 18, 0, 30));
					maplocation.aMap.moveCamera(cp);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { backClick();
			}
		});
		choose_position_ll.setOnClickListener(tipClickListener);
	}
	private void initMap(Bundle savedInstanceState){
		mapView = (MapView) findViewById(R.id.mapView);
		maplocation = new MapMarkerLocation(Activity_Position_Choose.this);
		maplocation.initMapView(mapView, savedInstanceState);
		maplocation.setLocationInterface(new BaseLocation.LocationInterface() {
			@Override
			public void onReceiveLocation(AMapLocation amapLocation) {
				self_lat = amapLocation.getLatitude();
				self_lng = amapLocation.getLongitude();

				self_city = amapLocation.getCity();

				// Waits for a city because searchTextPosition refuses to run without one. Setting
				// the text fires the watcher, which queues the debounced search.
				if (self_city != null && self_city.length() > 0 &&
						searchAddress != null && searchAddress.length() > 0){
					search_edittext.setText(searchAddress);
					searchAddress = "";
				}
			}
		});
		maplocation.isShowSelf = false;
		maplocation.moveSelfLoaction = true;
		maplocation.startLocation(10000);

		maplocation.showZoomControl(false, 0);
		maplocation.showLocationButton(false);

		loadtime = System.currentTimeMillis();

		MapMarkerLocation.AddressGeocoderSearchI gsi = new MapMarkerLocation.AddressGeocoderSearchI(){
			@Override
			public void searchData(RegeocodeResult result, int rCode) {
				// Only result code 1000 is handled; others leave the pick as it was. adcode is
				// updated even when isQuary is false, so the search filter compares against the
				// district at the map centre.
				if (rCode == 1000) {
					setRightViewText("确定", 0, 0);
					adcode = result.getRegeocodeAddress().getAdCode();
					if (isQuary) {
						lat = result.getRegeocodeQuery().getPoint().getLatitude();
						lng = result.getRegeocodeQuery().getPoint().getLongitude();
						address = result.getRegeocodeAddress().getFormatAddress();
						city = result.getRegeocodeAddress().getCity();
						choose_position_tv.setText(result.getRegeocodeAddress().getFormatAddress());
					}else {
						isQuary = true;
					}
				}
			}
		};
		maplocation.initGeocoderSearch();

		// Every finished camera move, by drag or by code, reverse geocodes the new centre through
		// gsi.
		maplocation.aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraP) {
			}

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				// Location is restarted until a first fix is known.
				if(maplocation.selfLocation == null){
					maplocation.startLocation(10000);
				}
				LatLonPoint target = new LatLonPoint(position.target.latitude, position.target.longitude);
				maplocation.getAddressFromLatLon(target, gsi);
			}
		});

		maplocation.aMap.setOnMapTouchListener(new AMap.OnMapTouchListener(){
			@Override
			public void onTouch(MotionEvent event) {

				// A touch on the map hides the keyboard and the hit list so the map can be
				// dragged.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					KeyBoardOper.hideKeyBoard(context,choose_position_tv);
					search_listview.setVisibility(View.GONE);
				}
			}
		});
	}
	private JSONArray searchTextLocArray = null;
	/** Set while the search a ".positionStr" broadcast asked for runs. */
	private boolean replyPosition = false;
	/**
	 * Searches POIs for the text within self_city and fills searchTextLocArray with one JSON
	 * object per kept hit. If no city is known it shows a toast and also clears replyPosition, so
	 * a broadcast-started search that cannot run leaves no pending reply.
	 */
	public void searchTextPosition(String searchCon){
		if (self_city == null || self_city.length() == 0) {
			Toast.makeText(context, "未获取到当前城市", Toast.LENGTH_SHORT).show();
			replyPosition = false;
			return;
		}
		maplocation.startTextPosSearch(searchCon, self_city, new MapMarkerLocation.PoiSearchI() {
			@Override
			public void poisearchData(PoiResult result, int rcode) {
				// The flag is read and cleared before checking the result code, so a failed search
				// never leaves it set for a later typed search.
				boolean reply = replyPosition;
				replyPosition = false;
				if (rcode == 1000) {
					try {
						searchTextLocArray = new JSONArray();
						ArrayList<PoiItem> poiItems = result.getPois();
						// An empty result returns with searchTextLocArray already reset to empty;
						// the list is left as it was and no reply is broadcast.
						if (poiItems == null || poiItems.size() == 0)
							return;
						for (int i = 0; i < poiItems.size(); i++) {
							// skip results whose area code is too far from the current one
							try {
								// Hits whose area code differs from the current one by more than
								// 18 are skipped. For example, current 110105 and hit 110108
								// differ by 3 and are kept, while 310101 is skipped. Before the
								// first geocode adcode is null, so parseLong throws, the catch
								// runs and the hit is kept.
								long cad = Long.parseLong(adcode);
								long pad = Long.parseLong(poiItems.get(i).getAdCode());
								if (Math.abs(cad - pad) > 18)
									continue;
							} catch (Exception e) {
								e.printStackTrace();
							}
							JSONObject jo = new JSONObject();
							jo.put("showtext", poiItems.get(i).getTitle());
							jo.put("lat", poiItems.get(i).getLatLonPoint().getLatitude());
							jo.put("lng", poiItems.get(i).getLatLonPoint().getLongitude());
							jo.put("city", poiItems.get(i).getCityName());
							jo.put("province", poiItems.get(i).getProvinceName());
							jo.put("area", poiItems.get(i).getAdName());
							jo.put("address", poiItems.get(i).getTitle());
							jo.put("detail", poiItems.get(i).getSnippet());
							jo.put("adcode", poiItems.get(i).getAdCode());
							searchTextLocArray.put(jo);
						}
						// A search that a ".positionStr" broadcast started sends its only entry back
						// as ".searchPosData", to this app alone, and closes the screen; several
						// entries are listed to choose from.
						if (reply && searchTextLocArray.length() == 1) {
							String address = searchTextLocArray.getJSONObject(0).optString("address");
							double lat = searchTextLocArray.getJSONObject(0).optDouble("lat");
							double lng = searchTextLocArray.getJSONObject(0).optDouble("lng");

							Intent s_intent = new Intent(context.getPackageName()+".searchPosData");
							s_intent.setPackage(context.getPackageName());
							Bundle b = new Bundle();
							b.putString("address", address);
							b.putDouble("lat", lat);
							b.putDouble("lng", lng);
							s_intent.putExtras(b);
							context.sendBroadcast(s_intent);
							Activity_Position_Choose.this.finish();
							return;
						}

						// With several hits, or for a typed search, the hits are shown as a list
						// to choose from.
						SearchLocListViewAdapter adapter = new SearchLocListViewAdapter(context, searchTextLocArray);
						search_listview.setAdapter(adapter);
						search_listview.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-reads the field when the delayed message fires, so the search uses the text as it
			// stands after the pause, not when it was queued.
			if(msg.what == UPLOAD_POS_SEARCH){
				String searchCon = search_edittext.getText().toString().trim();
				if (searchCon.length() > 0) {
					searchTextPosition(searchCon);
				}
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		if(maplocation != null){
			maplocation.onDestroy();
		}
		super.onDestroy();
	}
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
				}else if (intent.getAction().equals(context.getPackageName()+".positionStr")) {
					// A ".positionStr" broadcast starts a search; its result is answered when the
					// search ends (see searchTextPosition).
					String positionStr = intent.getExtras().getString("positionStr");
					replyPosition = true;
					searchTextPosition(positionStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Back undoes one layer at a time. It hides a visible list and clears the text, else clears
	 * non-empty text, else finishes. It returns true while something was undone, and false once it
	 * has finished the screen. Any exception also finishes the screen. Clearing the text fires the
	 * watcher, which hides the list as well.
	 */
	public boolean backClick(){
		try{
			if (search_listview.getVisibility() == View.VISIBLE) {
				search_edittext.setText("");
				search_listview.setVisibility(View.GONE);
				return true;
			}
			String searchCon = search_edittext.getText().toString().trim();
			if (searchCon.length() > 0) {
				search_edittext.setText("");
				return true;
			}
			finish();
		}catch (Exception e){
			finish();
		}
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; other keys return false without calling the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return backClick();
		}
		return false;
	}
}
