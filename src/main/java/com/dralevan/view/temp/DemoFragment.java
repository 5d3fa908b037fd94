package com.dralevan.view.temp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetix.como.library.R;

public class DemoFragment  extends Fragment{
   
    private static String KEY_TITLE = "title";
    
    /**
     * KEY_TITLE is static, so every construction overwrites it for all instances; onCreateView
     * shows its current value rather than the arguments bundle.
     */
    public DemoFragment(String title){
    	this.KEY_TITLE=title;
    }
   
    public DemoFragment newInstance(String title) {
    	// The new instance's constructor sets KEY_TITLE, which is then also used as the bundle
    	// key.
    	DemoFragment f = new DemoFragment("myInfoView");       
        Bundle b = new Bundle();
        b.putString(KEY_TITLE, title);
        f.setArguments(b);
   
        return f;
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sample, container, false);
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(KEY_TITLE);
        return v;
    }
   
}
