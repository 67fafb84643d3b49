/*
 * Shows a paged list of circle posts in a ListView with pull-to-refresh. Pages of ten are loaded
 * on a background thread, and the results are applied on the main thread through a Handler.
 * getCircleData starts a GetDataRunnalbe, whose run fetches and parses one page and then posts
 * UPLOAD_* messages. The handler appends the rows, advances curDataPos, manages the loading footer
 * and the empty view, and stops the refresh spinner. curDataPos is shared state: it is 1 on a
 * fresh load, the next page number after each non-empty page, and -1 once a page comes back empty.
 */
package com.telterio.ccd.module.circle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Login;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.tencent.open.utils.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleFragment extends Fragment{
	private View mainView;
	ListView circlelistview;
	public CircleAdapter adapter;
	private SwipeRefreshLayout mSwipeRefresh;
	Button addcontent;
	View empty_view;
	View footView;
	/**
	 * Message codes the handler switches on; each value must stay distinct or two cases would
	 * collide.
	 */
	public final int UPLOAD_ADD_LOAD_DATA = 1;
	public final int UPLOAD_NET_ERROR = 5;
	public final int UPLOAD_REMOVEFOOTER = 6;
	public final int UPLOAD_REFRESH_OVER = 7;
	public final int UPLOAD_DELETE_PRAISE= 8;
	public final int UPLOAD_NOTIFI_CHANGE= 10;
	/**
	 * Thread of the latest load; getCircleData only starts a load for a page other than 1 when
	 * this is null or no longer alive.
	 */
	Thread getThread = null;
	
	private Context context = null;
	public static JSONObject replyInputData = new JSONObject();
	/**
	 * Task of the latest load; its stop flag is set when a newer load replaces it, so the older
	 * task posts nothing once its response arrives.
	 */
	GetDataRunnalbe runnalbe;
	
	private int curDataPos = 1;	//当前拉取的数据位置
	
	public final static CircleFragment newInstance(){
		CircleFragment mFragment = new CircleFragment();
		
		return mFragment;
	}
	
	/**
	 * A Handler built with no Looper binds to the thread that constructs the fragment, so
	 * handleMessage runs there and may touch views that the loader thread must not.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case UPLOAD_ADD_LOAD_DATA://添加加载的数据
				try{
					// The message carries its page (arg1) and its own rows (obj); a page that a
					// refresh has replaced no longer matches curDataPos and is dropped.
					if (msg.arg1 != curDataPos) {
						break;
					}
					List<JSONObject> loadCacheList = (List<JSONObject>) msg.obj;
					// The footer is added only for a first page that came back full (the 10 rows
					// requested per page), so a first page of 7 rows shows no footer.
					if(curDataPos == 1 && circlelistview.getFooterViewsCount() == 0 && loadCacheList.size() >= 10){
						circlelistview.addFooterView(footView);
						adapter.notifyDataSetChanged();
					}
					adapter.addListData(loadCacheList);
					// An empty page marks "no more data" with -1, which stops paging until a
					// refresh sets 1 again; otherwise the next page is due.
					curDataPos = loadCacheList.size() == 0 ? -1 : curDataPos + 1;
					// The empty view shows when no rows exist after appending, for example when
					// the first page is empty.
					if (adapter.getListData().size()==0) {
						empty_view.setVisibility(View.VISIBLE);
					}else {
						empty_view.setVisibility(View.GONE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case UPLOAD_NET_ERROR://网络错误
				Toast.makeText(context, "网络连接异常!", Toast.LENGTH_SHORT).show();
				break;	
			// The footer is removed only once paging has ended at -1; in any other state this
			// message changes nothing.
			case UPLOAD_REMOVEFOOTER :
				try{
					if(curDataPos == -1 ){
						circlelistview.removeFooterView(footView);
						if (adapter!=null) {
							adapter.notifyDataSetChanged();
						}
					}				
				}catch(Exception e)
				{
					
				}
				break;
			case UPLOAD_REFRESH_OVER:
				mSwipeRefresh.setRefreshing(false);		
				break;			
			case UPLOAD_NOTIFI_CHANGE:
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				break;
			// Blanks one praise entry: the bundle holds "position" and a JSON "data" string with
			// "tid" and "id", and the row's "dz" object is keyed by praise id.
			case UPLOAD_DELETE_PRAISE:
				int pposition;
				int ptid;
				int ppid;
				JSONObject praisedz;
				try{
					pposition=msg.getData().getInt("position");
					JSONObject delete_jo = new JSONObject(msg.getData().getString("data"));
					ptid=delete_jo.getInt("tid");
					ppid=delete_jo.getInt("id");
				}catch(Exception e){
					e.printStackTrace();
					break;
				}
				try{
					praisedz=adapter.getListData().get(pposition).getJSONObject("dz");
					// The stored position may be stale. When that row's dz entry for this id
					// carries another tid, the first row with the matching tid is used instead; if
					// no row matches, the original row is kept.
					if(ptid!=praisedz.getJSONObject(""+ppid).getInt("tid")){
						for(int i=0;i<adapter.getListData().size();i++){
							if(ptid==adapter.getListData().get(i).getInt("tid")){
								pposition=i;
								praisedz=adapter.getListData().get(i).getJSONObject("dz");
								break;
							}
						}
					}
					// With at most one entry, the whole dz field becomes an empty string.
					// Otherwise this id's value is set to "" rather than removed, so a dz of 3
					// entries keeps length 3.
					if (praisedz.length() <= 1) {				//如果点赞数据大小小于等于1
						adapter.getListData().get(pposition).put("dz", "");
					}
					else{
						praisedz.put(ppid+"", "");
					}
					adapter.notifyDataSetChanged();
				}catch(Exception e){
					// A failure here returns before super.handleMessage, unlike the other cases.
					return;
				}
				break;	
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView=inflater.inflate(R.layout.circle_fragment, null);
		context = getActivity();
		// Order matters: getviewId finds the views that init configures, and init builds the
		// adapter that addListener and getCircleData read. getCircleData(1) then moves curDataPos
		// from init's 0 to 1.
		getviewId(mainView);	
		init();
		addListener();
		getCircleData(1);
		return mainView;
	}
	
	@SuppressLint("ResourceAsColor")
	public void addListener(){
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getCircleData(1);
			}
		});
		addcontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user id of "-1" or an empty id sends the user to login instead of publishing.
				if(ApplicationApp.userId.equals("-1")||ApplicationApp.userId.isEmpty()){
					Intent intent = new Intent(context,Activity_Login.class);
					startActivity(intent);
				} else{
					// Publishing opens only when more than 30000 ms have passed since
					// Activity_PublishCircle.sendIntevalTime. Math.abs measures a future timestamp
					// by its distance too. A last send 10 s ago gives 10000, so the toast shows.
					if(Math.abs(System.currentTimeMillis()-Activity_PublishCircle.sendIntevalTime)>30000){
						IntentDispose.startActivityForResult(getActivity(),Activity_PublishCircle.class, Activity_PublishCircle.CIRCLE_PUBLIC);
					}else {
						Toast.makeText(context, "发表间隔必须大于30秒", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		circlelistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){//滑动停止时加载数据
					// Loading starts when scrolling stops within ten rows of the end and paging
					// hasn't ended. For example, with 20 rows loaded and the last visible at 12,
					// 22 > 20 loads page curDataPos.
					if((view.getLastVisiblePosition() +10 > adapter.getListData()
							.size()) && curDataPos != -1){
						getCircleData(curDataPos);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
		
	}
	
	@SuppressLint("ResourceAsColor")
	private void getviewId(View mainView) {	
		circlelistview=(ListView) mainView.findViewById(R.id.circlelistview);
		addcontent=(Button) mainView.findViewById(R.id.addcontent);
		mSwipeRefresh=(SwipeRefreshLayout) mainView.findViewById(R.id.circlelist_swiperefresh);
		empty_view=mainView.findViewById(R.id.empty_view);
		mSwipeRefresh.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_red_light, android.R.color.holo_green_light,android.R.color.holo_orange_light);
		mSwipeRefresh.setProgressBackgroundColor(R.color.swipe_background_color);
	}
	
	private void init(){
		// Overwritten to 1 by the first getCircleData(1) in onCreateView.
		curDataPos = 0;
		// A single footer view is inflated here and reused for every add and remove.
		footView=LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
		mSwipeRefresh.setProgressViewOffset(false, 0, DataDispose.dip2px(context, 24));
		adapter = new CircleAdapter(context, new ArrayList<JSONObject>(), circlelistview, true);
		circlelistview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 将JSONArray数据解析为JSONObject数据
	 * @param circledata
	 * @return
	 */
	public List<JSONObject> parseJSONToList(JSONArray circledata){
		List<JSONObject> list = new ArrayList<JSONObject>();
		// Null input gives an empty list. If reading stops partway through the array, the rows
		// already added are still returned.
		if (circledata==null) {
			return list;
		}
		try{
			if (circledata.length() > 0) {
				for (int i = 0; i < circledata.length(); i++) {
					list.add(circledata.getJSONObject(i));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取圈子列表数据
	 * @param page 页码，第一次进入或刷新则page=1
	 */
	public void getCircleData(int page){
		Log.e("tag","getCircleData page="+page);
		// Page 1 is a full reset: the footer is removed, the rows are cleared, and the older task
		// is stopped. A new thread then starts even while another runs, because the stopped one
		// discards its result.
		if(page == 1){
			curDataPos = 1;
			if(circlelistview.getFooterViewsCount()>0){
				circlelistview.removeFooterView(footView);
			}
			adapter.getListData().clear();
			adapter.notifyDataSetChanged();
			if (runnalbe != null) {
				runnalbe.stop = true;
			}
			runnalbe = new GetDataRunnalbe(page);
			getThread = new Thread(runnalbe);
			getThread.start();
		}else{
			// Other pages start only when no load thread is alive, so repeated scroll-idle events
			// during a load are dropped.
			if(getThread == null || !getThread.isAlive()){
				if (runnalbe != null) {
					runnalbe.stop = true;
				}
				runnalbe = new GetDataRunnalbe(page);
				getThread = new Thread(runnalbe);
				getThread.start();
			}
		}
	}

	/**
	 * 重置适配器
	 */
	public void setAdapter(){
		// Rebuilds the adapter over the same list object, so the loaded rows survive; the empty
		// view is then updated to match.
		adapter = new CircleAdapter(context, adapter.getListData(), circlelistview, true);
		circlelistview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (adapter.getListData().size()==0) {
			empty_view.setVisibility(View.VISIBLE);
		}else {
			empty_view.setVisibility(View.GONE);
		}
	}
	
	 @Override 
	 public void onResume() { 
	  super.onResume(); 
	  getFocus(); 
	 } 

	 /**
	  * Focus is requested on every resume so the key listener receives keys. It returns false for
	  * every event, leaving keys to default handling.
	  */
	 private void getFocus() { 
	  getView().setFocusable(true); 
	  getView().setFocusableInTouchMode(true); 
	  getView().requestFocus(); 
	  getView().setOnKeyListener(new View.OnKeyListener() { 

	   @Override 
	   public boolean onKey(View v, int keyCode, KeyEvent event) { 
	    if (event.getAction() == KeyEvent.ACTION_DOWN) { 
	     return false; 
	    } 
	    return false; 
	   } 
	  }); 
	 } 
	 
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 获取圈子信息线程
	 */
	public class GetDataRunnalbe implements Runnable {
		int page = 1;
		boolean stop = false;
		public GetDataRunnalbe(int tpage){
			page = tpage;
		}
		@Override
		public void run() {
			try {
				// Requests page `page` with a page size of 10, which the handler's footer check
				// relies on.
				String resultStr = NetDataLayer.http_getPageCircleMessage("1", page, 10,"");
				JSONObject orderjo = new JSONObject(resultStr);
				// Checked only after the response arrives; a stopped task posts nothing, not even
				// an error.
				if(stop){
					return;
				}
				// A result of 0 counts as success. Any other result, or an exception, falls
				// through to the network-error messages below.
				if(CheckData.checkData(context, orderjo) == 0){
					// This load's own rows, handed to the main thread in its message.
					List<JSONObject> loadCacheList;
					try{
						// optJSONObject returns null when "page" is missing, so the chained call
						// throws and the catch below treats the load as an empty page.
						JSONArray circledata = orderjo.optJSONObject("page").optJSONArray("records");
						loadCacheList = parseJSONToList(circledata);
						if(loadCacheList.size() == 0){
							// UPLOAD_ADD_LOAD_DATA sets -1 for the empty page before
							// UPLOAD_REMOVEFOOTER runs, so that finds -1 and removes the footer.
							handler.obtainMessage(UPLOAD_ADD_LOAD_DATA, page, 0, loadCacheList).sendToTarget();
							handler.sendEmptyMessage(UPLOAD_REFRESH_OVER);
							handler.sendEmptyMessage(UPLOAD_REMOVEFOOTER);
							return;
						}
					}catch(Exception e){
						e.printStackTrace();
						// A parse failure counts as an empty page: ADD_LOAD_DATA sets -1 first, so
						// the REMOVEFOOTER queued after it drops the footer.
						handler.obtainMessage(UPLOAD_ADD_LOAD_DATA, page, 0, new ArrayList<JSONObject>()).sendToTarget();
						handler.sendEmptyMessage(UPLOAD_REMOVEFOOTER);	
						handler.sendEmptyMessage(UPLOAD_REFRESH_OVER);	
						return;
					}
					// A non-empty page is appended, and the footer stays so that more pages can
					// load.
					handler.obtainMessage(UPLOAD_ADD_LOAD_DATA, page, 0, loadCacheList).sendToTarget();
					handler.sendEmptyMessage(UPLOAD_REFRESH_OVER);
					
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on a non-zero check or an exception. curDataPos is unchanged and getThread
			// is cleared, so the next scroll-idle retries the same page.
			handler.sendEmptyMessage(UPLOAD_NET_ERROR);
			handler.sendEmptyMessage(UPLOAD_REFRESH_OVER);
			getThread = null;
		}
	}
	
		/**
		 * Handles four actions prefixed by Global.getPackageName(), each with "tid" and "data"
		 * extras. For every row whose "id" matches tid, it replaces "praise" for the two praise
		 * actions or "comments" for the two reply actions.
		 */
		public class MyReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(Global.getPackageName() + ".change_praisedata")){
					try {
						String dataStr = intent.getExtras().getString("data");
						String tid = intent.getExtras().getString("tid");
						for (int i = 0; i < adapter.listData.size(); i++) {
							// equals compares the stored "id" value with the String extra, so a
							// row matches only when it holds that same string. A row without "id"
							// throws and ends the loop through the catch.
							if (adapter.listData.get(i).get("id").equals(tid)) {
								adapter.listData.get(i).put("praise", dataStr);
								adapter.notifyDataSetChanged();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if (intent.getAction().equals(Global.getPackageName() + ".change_deletepraisedata")) {
					try{
						String dataStr = intent.getExtras().getString("data");
						String tid = intent.getExtras().getString("tid");
						for (int i = 0; i < adapter.listData.size(); i++) {
							if (adapter.listData.get(i).get("id").equals(tid)) {
								adapter.listData.get(i).put("praise", dataStr);
								adapter.notifyDataSetChanged();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if (intent.getAction().equals(Global.getPackageName() + ".change_replydata")) {
					try{
						String dataStr = intent.getExtras().getString("data");
						String tid = intent.getExtras().getString("tid");
						for (int i = 0; i < adapter.listData.size(); i++) {
							if (adapter.listData.get(i).get("id").equals(tid)) {
								adapter.listData.get(i).put("comments", dataStr);
								adapter.notifyDataSetChanged();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if (intent.getAction().equals(Global.getPackageName() + ".change_deletereplydata")) {
					try{
						String dataStr = intent.getExtras().getString("data");
						String tid = intent.getExtras().getString("tid");
						for (int i = 0; i < adapter.listData.size(); i++) {
							if (adapter.listData.get(i).get("id").equals(tid)) {
								adapter.listData.get(i).put("comments", dataStr);
								adapter.notifyDataSetChanged();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
}
