/*
 * A fragment that only inflates the fragment_apptemp layout and keeps the view in a field.
 */
package com.zalmevik.ms.hiscontrol.fridge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.ms.control.R;

public class FragmentAppTemp extends Fragment {
	private View apptempView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflator,ViewGroup container,Bundle bundle){
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		apptempView = inflator.inflate(R.layout.fragment_apptemp, container, false);
		return apptempView;
	}	
}
