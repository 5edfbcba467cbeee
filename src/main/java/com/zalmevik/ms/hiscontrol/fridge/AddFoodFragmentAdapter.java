/*
 * Grid adapter over one group's materials plus one trailing "add" cell. Constructing it registers
 * an all-false flag list for the group in AddFood.checkMemberMaps, keyed by the group index as a
 * string. getView reuses views through a tagged holder. Each material cell shows the material's
 * name and custom image, with a check mark taken from the grid's own checked-item state.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.MaterialInfo;
import com.zalmevik.ms.hiscontrol.utils.UtilsHelper;

import java.util.ArrayList;

public class AddFoodFragmentAdapter extends BaseAdapter{
	/**TAG*/
	private String TAG = AddFoodFragmentAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * Group index passed in as curTab; used as the string key into checkMemberMaps.
	 */
	private int     tabNum = 0;
	/**Inflater*/
	private LayoutInflater inflater;
	private ArrayList<MaterialInfo> mMaterialInfo;
	/**AbsListView*/
	private AbsListView mListView;
	
	public AddFoodFragmentAdapter(Context context,AbsListView listview, ArrayList<MaterialInfo> materialInfo,int curTab) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mMaterialInfo = materialInfo;
		tabNum = curTab;
		mListView = listview;
		
		//checkBox flag=false ,初始化
		AddFood.checkMemberMaps.put(tabNum+"", new ArrayList<Boolean>());
		for(int i= 0;i < mMaterialInfo.size();i++)
			AddFood.checkMemberMaps.get(tabNum+"").add(false);
    }
	
	@Override
	public int getCount() {
		// One extra cell for "add": 3 materials give 4 cells, and position 3 is the add cell.
		return mMaterialInfo != null ? mMaterialInfo.size()+1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no material, so it returns null.
		return position < mMaterialInfo.size() ? mMaterialInfo.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_food_griditem, null);
			holder = new ViewHolder();
			holder.imgBgView        = (ImageView) convertView.findViewById(R.id.ItemImageView);
			holder.tvFoodName       = (TextView)  convertView.findViewById(R.id.ItemTextView);
			holder.imgCheckView     = (ImageView) convertView.findViewById(R.id.checkedview);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position equal to the material count is the add cell, which never shows a check mark.
		if(mMaterialInfo.size() == position){
			holder.tvFoodName.setText(UtilsHelper.getString(R.string.food_add_to));
			holder.imgBgView.setImageResource(R.drawable.add_material_selector);
			holder.imgCheckView.setVisibility(View.INVISIBLE);
		}else{
			final MaterialInfo item = mMaterialInfo.get(position);
			if (item != null) {
				holder.tvFoodName.setText(item.foodName);
				/** 自定义图标 */
				FoodComm.setCustomFoodImg(holder.imgBgView, item);
			}
			// The check mark follows the AbsListView checked state, not the flags in
			// checkMemberMaps.
			if( mListView.isItemChecked(position) ){
				holder.imgCheckView.setVisibility(View.VISIBLE);
			}else{
				holder.imgCheckView.setVisibility(View.INVISIBLE);
			}
				
		}
		
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	/**
	 * Caches the three child views of a grid cell so reused cells skip findViewById.
	 */
	private class ViewHolder {
		private ImageView  imgBgView;
		private TextView   tvFoodName;
		private ImageView  imgCheckView;
	}

}
