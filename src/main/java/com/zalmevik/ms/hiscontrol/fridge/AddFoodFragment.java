/*
 * Shows one food genre's materials in a grid, followed by a trailing cell that opens
 * AddFoodNewActivity. The genre id comes from the "generId" argument. onCreateView posts message
 * 10010 to the fragment's own handler, which finds the matching group in
 * AddFood.myDeviceFood.mFoodMaterial and installs a new adapter for it. Taps toggle that group's
 * flags in AddFood.checkMemberMaps; long presses forward the genre id and position to
 * AddFood.mHandler as message 10002.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodMaterial;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;

import java.util.ArrayList;

public class AddFoodFragment extends Fragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	/**TAG*/
	private static final String TAG = AddFoodFragment.class.getSimpleName();
	/**GridView*/
	private GridView mGridView;
	/**Adapter*/
	private AddFoodFragmentAdapter mAdapter;
	
	public Handler  mHandler = null ;
	private ArrayList<FoodMaterial> foodMaterial = null;
	/** Index of this page's group in AddFood.myDeviceFood.mFoodMaterial, the checkMemberMaps key. */
	private int mGroupIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so it exists before onCreateView posts 10010 to it.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10010:
					 // Handled only after onCreateView has assigned mGridView, since the message
					 // is posted from there.
					 resetView(getArguments().getLong("generId"));
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void resetView(long foodGenreId){
		UtilsLog.printDebugLog(TAG,"===reset view foodGenreId==="+foodGenreId);
		foodMaterial = AddFood.myDeviceFood.mFoodMaterial;
		// If no group's foodGenreId matches, no new adapter is set and mAdapter keeps its previous
		// value, which may be null.
		for(int i = 0 ;i < foodMaterial.size() ;i++){
			if(foodMaterial.get(i).foodGenreId == foodGenreId){
				// Building the adapter resets this group's flags in checkMemberMaps to all false.
				mAdapter = new AddFoodFragmentAdapter(getActivity(),
						mGridView, foodMaterial.get(i).mMaterialList,i) ;
				mGridView.setAdapter(mAdapter);	
				mGroupIndex = i;
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.add_food_fragment,container, false);
		mGridView = (GridView) v.findViewById(R.id.MaterialListView);
		
		mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		mHandler.sendEmptyMessage(10010);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mAdapter!=null){
			
			int tabNum = 0;
			// Finds the genre's tab index for the new-material screen; if none matches, tab 0 is
			// used.
			for(int i=0;i<AddFood.myFoodGenre.length;i++){
				if(AddFood.myFoodGenre[i].foodGenreId == getArguments().getLong("generId")){
					tabNum = i;
					break;
				}
			}
			// The last cell is the extra "add" cell that the adapter appends after the materials.
			if(position == mGridView.getCount() - 1){
				Intent intent = new Intent().setClass( getActivity(), AddFoodNewActivity.class);
				intent.putExtra("tabNum", tabNum);
				getActivity().startActivity(intent);
			}else{
				// Toggles this material's flag. The flags are keyed by the material group, as the
				// adapter made them and AddFood.resetList reads them, not by the genre index.
				if(AddFood.checkMemberMaps.get(mGroupIndex+"") != null)
				AddFood.checkMemberMaps.get(mGroupIndex+"").set(position, !AddFood.checkMemberMaps.get(mGroupIndex+"").get(position));
			}
			// Redraws the grid so the cells reflect the current state.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The add cell ignores long presses, but true is still returned for it, so no click
		// follows the long press.
		if(mAdapter!=null && position != mGridView.getCount() - 1){
			Message msg = new Message();
			msg.what = 10002;
			msg.arg2 = position;
			Bundle data = new Bundle();
			data.putLong("generId", getArguments().getLong("generId"));
			data.putInt("position", msg.arg2);
			msg.setData(data);
			AddFood.mHandler.sendMessage(msg);
		}
		return true;
	}
	
}
