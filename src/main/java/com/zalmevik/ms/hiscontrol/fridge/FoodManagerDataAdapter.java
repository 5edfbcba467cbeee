/*
 * Binds a FoodInfo list to rows inflated from a layout chosen by the caller, reusing rows through
 * a ViewHolder kept in each view's tag. Each row shows the material's icon via
 * FoodComm.setCustomFoodImg and its name, or blanks both when the material is missing. When built
 * with an AbsListView, checkbox state follows that view's choice mode, and the grid layout also
 * shows a badge for newly added food. setFoodList only swaps the backing list and does not notify
 * observers.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.ms.control.R;
import com.zalmevik.ms.hiscontrol.fridge.fooddata.FoodInfo;

import java.util.ArrayList;

public class FoodManagerDataAdapter extends BaseAdapter 
{
	private  String TAG = FoodManagerDataAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private ArrayList<FoodInfo> mFoodList;
	private Context mcontext = null;
	private int mLayoutId;
	private AbsListView mListView;
	
    
	/**
	 * Caches each row's child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder 
	{
	        private ImageView imageView;
	        private TextView name;
	        private CheckBox mCheckbox;
	        private ImageView mNewFoodImg;
	}

	public FoodManagerDataAdapter(Context context, AbsListView listview, ArrayList<FoodInfo> foodlist, int layoutId)
	{
		this.mcontext = context;
	    inflater = LayoutInflater.from(context);
	    this.mFoodList = foodlist;
	    this.mLayoutId = layoutId;
	    this.mListView = listview;
	}
	
	/**
	 * Leaves mListView null, so getView never touches checkbox visibility for this adapter.
	 */
	public FoodManagerDataAdapter(Context context, ArrayList<FoodInfo> foodlist, int layoutId)
	{
		this.mcontext = context;
	    inflater = LayoutInflater.from(context);
	    this.mFoodList = foodlist;
	    this.mLayoutId = layoutId;
	}

	public int getCount() 
	{
		if(mFoodList != null)
		{
			return mFoodList.size();
		}
		else
		{
			return 0;
		}
	}

	public Object getItem(int position)
	{
	    return mFoodList.get(position);
	}

	public long getItemId(int position)
	{
	    // The position doubles as the id, so ids shift when the list changes.
	    return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
	    if (convertView == null) 
	    {
	        convertView = inflater.inflate(mLayoutId, null);
	        holder = new ViewHolder();
	        holder.imageView = (ImageView) convertView.findViewById(R.id.ItemImageView);
	        holder.name = (TextView) convertView.findViewById(R.id.ItemTextView);
	        holder.mCheckbox = (CheckBox)convertView.findViewById(R.id.food_checkbox1);
	        // The new-food badge exists only in the grid layout. The badge code below uses the
	        // same check, so other layouts never touch this unset holder field.
	        if(mLayoutId == R.layout.foodmanagement_griditem){
	        	holder.mNewFoodImg = (ImageView) convertView.findViewById(R.id.new_food);
	        }
	        convertView.setTag(holder);
	    }
	    else
	    {
	        holder = (ViewHolder) convertView.getTag();	
	    }
	    FoodInfo item = mFoodList.get(position);
	    Log.d(TAG, "---------getView----item:" + item.toString());
	    Log.d(TAG, "---------getView----materialInfo:" + item.materialInfo);
	    if(item.materialInfo != null){
	    	FoodComm.setCustomFoodImg(holder.imageView, item.materialInfo);
	    	holder.name.setText(item.materialInfo.foodName);
		}else{
			Log.d(TAG, "---------getView----materialInfo:" + item.materialInfo);
			holder.imageView.setImageDrawable(null);
			holder.name.setText("");
		}
	    
	    if(mListView != null && mListView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE)
	    {
	    	// In multiple-choice mode the checkbox is shown only for checked rows. With no list
	    	// view, or a mode other than single or multiple, a recycled row keeps its previous
	    	// checkbox state.
	    	if(mListView.isItemChecked(position) == true)
		    {
	    	 	holder.mCheckbox.setChecked(true);
	    	 	holder.mCheckbox.setVisibility(View.VISIBLE);
		    }
	    	else
		    {
	    	 	holder.mCheckbox.setChecked(false);
	    	 	holder.mCheckbox.setVisibility(View.INVISIBLE);
		    }
	    }
	    else if(mListView != null && (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE))
	    {
        	holder.mCheckbox.setVisibility(View.INVISIBLE);
	    }
	    if(mLayoutId == R.layout.foodmanagement_griditem){
	        if(FoodComm.isNewAddFood(item)){
	        	holder.mNewFoodImg.setVisibility(View.VISIBLE);
	        }else{
	            holder.mNewFoodImg.setVisibility(View.GONE);
	        }
	    }
	    
	    return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public ArrayList<FoodInfo> getmFoodList() {
		return mFoodList;
	}

	public void setFoodList(ArrayList<FoodInfo> mFoodList) {
		this.mFoodList = mFoodList;
	}
}
