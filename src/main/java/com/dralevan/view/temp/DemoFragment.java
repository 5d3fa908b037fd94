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
    
    /** Android recreates the fragment with this one; the title comes back with the arguments. */
    public DemoFragment() {
    }

    /**
     * The title goes into the arguments under KEY_TITLE, which onCreateView shows.
     */
    public DemoFragment(String title){
    	Bundle b = new Bundle();
    	b.putString(KEY_TITLE, title);
    	setArguments(b);
    }
   
    public DemoFragment newInstance(String title) {
    	DemoFragment f = new DemoFragment();       
        Bundle b = new Bundle();
        b.putString(KEY_TITLE, title);
        f.setArguments(b);
   
        return f;
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sample, container, false);
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(getArguments().getString(KEY_TITLE));
        return v;
    }
   
}
