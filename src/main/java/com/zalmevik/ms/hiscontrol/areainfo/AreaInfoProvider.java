/*
 * Loads area records from the bundled areainfo.xml asset and answers province and city lookups on
 * a dedicated background thread. One process-wide instance owns a HandlerThread whose looper runs
 * the parse and every lookup one at a time, in the order they were posted. prepare() must be
 * called before local lookups: because messages are handled in order, a lookup posted after it
 * sees the parsed data. Results reach callers through registered AreaInfoListener callbacks, which
 * run on that background thread.
 */
package com.zalmevik.ms.hiscontrol.areainfo;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AreaInfoProvider {
	
	private static final String TAG = "AreaInfoProvider";
	
	private static AreaInfoProvider mAreaInfoProvider = null;
	
	private List<Location> mProvinces = new ArrayList<Location>();
	private List<Location> mLocations = new ArrayList<Location>();
	private List<Location> mCities = new ArrayList<Location>();
	
	private HandlerThread mHandlerThread;

	private Handler mHandler;
	
	private Context mContext;
	
	/**
	 * Set before the parse is posted, so repeated prepare() calls queue the parse only once, even
	 * if that parse later fails.
	 */
	private boolean isDataPrepared = false;
	
	/**
	 * Copy-on-write, so listeners can be added or removed from other threads while the handler
	 * thread iterates over them.
	 */
	private List<AreaInfoListener> mListeners = new CopyOnWriteArrayList<AreaInfoListener>();

	public static final int LOCALLY = 4;
	public static final int REMOTE = 3;
	
	private AreaInfoProvider(Context ctx){
		
		this.mContext = ctx;
		
		mProvinces.clear();
		
		isDataPrepared = false;
		
		mHandlerThread = new HandlerThread("AreaInfoThread");
		
		mHandlerThread.start();
		
		mHandler = new MyHandler(mHandlerThread.getLooper());
		
	}
	
	/**
	 * Created on first call; the context from that first call is kept for later asset reads.
	 */
	public static AreaInfoProvider getUniqueInstance(Context ctx) {
		
		if (mAreaInfoProvider == null) {
			mAreaInfoProvider = new AreaInfoProvider(ctx);
		}
		
		return mAreaInfoProvider;
	}	
	
	private static final int PREPARE = 0;
	private static final int FINDPROVICNE = 1;
	private static final int FINDCITY = 2;
		
	public void prepare() {
		if (!isDataPrepared) {
			isDataPrepared = true;
			try {
				Log.d(TAG, "Prepare to parse area info");
				// Blocks the calling thread for one second before posting the parse; an interrupt
				// skips the post, but the flag stays set.
				Thread.sleep(1000);
				Log.d(TAG, "Do parse area info");
				mHandler.obtainMessage(PREPARE).sendToTarget();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void getProvices(final int isRemote) {
		final int parentId = 10;
		Log.d(TAG, "Get province list");
		// arg1 carries 10, but the province case does not read it; arg2 selects the source, and
		// values other than REMOTE or LOCALLY do nothing.
		mHandler.obtainMessage(FINDPROVICNE, parentId, isRemote).sendToTarget();
	}
		
	public void getCities(final int parentId, final int isRemote) {
		Log.d(TAG, "Get cities list and parent id is:" + parentId);
		mHandler.obtainMessage(FINDCITY, parentId, isRemote).sendToTarget();
	}
		
	public void addAreaInfoListener(final AreaInfoListener l) {
		mListeners.add(l);
	}
	
	public void rmAreaInfoListener(final AreaInfoListener l) {
		if (mListeners.contains(l)) {
			mListeners.remove(l);
		}
	}
	
	private class MyHandler extends Handler {
		public MyHandler(final Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {		
			switch (msg.what) {
			
			case PREPARE:
				Log.d(TAG, "prepare data for get area info locally");
				try {
					prepareData(mContext);
				} catch (Exception e) {
					Log.d(TAG, "No exception allowed");
					e.printStackTrace();
				}
				break;

			case FINDPROVICNE:
				// REMOTE only logs, and no listener is called for it.
				if (msg.arg2 == REMOTE) {
					Log.d(TAG, "Fetch province list from server");
				} else if (msg.arg2 == LOCALLY) {
					checkoutProvinces();
				}
				break;

			case FINDCITY:
				if (msg.arg2 == REMOTE) {
					Log.d(TAG, "Fetch city list from server");
				} else if (msg.arg2 == LOCALLY) {
					// arg1 is the parent id, and every listener gets the same shared list object.
					final List<Location> cities = checkoutCities(msg.arg1);
					for (AreaInfoListener listener : mListeners) {
						listener.OnCityInfo(msg.arg1, cities);
					}
				}
				break;

			default:
				Log.d(TAG, "Should not run here");
				break;
			}
		}
	}
	
	public interface AreaInfoListener {
		
		public void OnProvinceInfo(final List<Location> env);
		
		public void OnCityInfo(int parentId, final List<Location> env);
	}
	
	public void prepareData(final Context ctx) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = factory.newDocumentBuilder();
        // Each ROW element becomes one Location. Child elements with other names are ignored, and
        // a missing child leaves its field at the default of 0 or null.
        Document document = documentBuilder.parse(ctx.getResources().getAssets().open("areainfo.xml"));
        NodeList nodeList = document.getDocumentElement().getElementsByTagName("ROW");
        Location l;
        Log.d(TAG, "Start parse area data " + System.currentTimeMillis());
		for(int i=0; i<nodeList.getLength(); i++){
        	Element element = (Element)nodeList.item(i);
        	NodeList childNodeList = element.getChildNodes();
        	l = new Location();
        	for(int j=0; j<childNodeList.getLength(); j++) {
				Node childNode = childNodeList.item(j);
				if(childNode.getNodeType()==Node.ELEMENT_NODE){
					Element childElement = (Element)childNode;
					if(childElement.getNodeName().equals("AREALEVEL")){
						// Integer.valueOf throws on non-numeric text, and getFirstChild is null
						// for an empty element. Either exception stops the loop, keeps the rows
						// already added, and is logged by the PREPARE case.
						l.setAreaLevel(Integer.valueOf(childElement.getFirstChild().getNodeValue()));
					}else if(childElement.getNodeName().equals("AREAINITIAL")){
						l.setInitial(childElement.getFirstChild().getNodeValue());
					}else if(childElement.getNodeName().equals("AREAID")){
						l.setAreaId(Integer.valueOf(childElement.getFirstChild().getNodeValue()));
					}else if(childElement.getNodeName().equals("PARENTAREAID")){
						l.setParentId(Integer.valueOf(childElement.getFirstChild().getNodeValue()));
					}else if(childElement.getNodeName().equals("AREANAME")){
						l.setName(childElement.getFirstChild().getNodeValue());
					}else if(childElement.getNodeName().equals("AREACODE")){
						l.setAreaCode(Integer.valueOf(childElement.getFirstChild().getNodeValue()));
					}
				}
			}
			// mLocations is not cleared here, so a second parse would append duplicates; prepare's
			// flag limits it to one run.
			mLocations.add(l);
		}
		
		Log.d(TAG, "checkout totally:" + mLocations.size() + "locations");
		Log.d(TAG, "End parse area data " + System.currentTimeMillis());
	}
	
	private void checkoutProvinces() {
		int size;
		Location l;
		
		Log.d(TAG, "checkout province list");

		mProvinces.clear();
		
		size = mLocations.size();
		for(int i=0; i<size; i++) {
			l=mLocations.get(i);
			// Level 2 marks a province. Provinces are then sorted by ascending area code, so codes
			// 310 and 110 become 110 then 310.
			if(l.getAreaLevel() == 2){
				mProvinces.add(l);
			}
		}
		
		Log.d(TAG, "find total:" + mProvinces.size() + "provinces");
		
		Collections.sort(mProvinces , new Comparator<Location>(){
			
			@Override
			public int compare(final Location l1, final Location l2) {
				// Integer comparison avoids the overflow that subtracting widely spaced codes
				// could cause.
				return Integer.valueOf(l1.getAreaCode()).compareTo(Integer.valueOf(l2.getAreaCode()));
			}
		});
		
		if (mListeners.size()!=0) {
			Log.d(TAG, "Notify listener about province info");
			Log.d(TAG, "Listener size is:" + mListeners.size());
			// Listeners receive mProvinces itself, which the next province lookup clears and
			// refills.
			for (AreaInfoListener listener : mListeners) {
				listener.OnProvinceInfo(mProvinces);
			}
		}
	}
	
	/**
	 * Returns the shared mCities list, which the next call clears and refills, so a caller holding
	 * it sees it change. A parent id with no children yields an empty list.
	 */
	public List<Location> checkoutCities(final int parentId) {
		int size;
		Location l;
		size = mLocations.size();
		mCities.clear();
		for(int i=0; i<size; i++){
			l = mLocations.get(i);
			if(l.getParentId()==parentId){
				mCities.add(l);
			}
		}
		
		Collections.sort(mCities , new Comparator<Location>(){
			
			@Override
			public int compare(final Location l1, final Location l2) {
				return Integer.valueOf(l1.getAreaCode()).compareTo(Integer.valueOf(l2.getAreaCode()));
			}
		});
		
		return mCities;
	}

}
