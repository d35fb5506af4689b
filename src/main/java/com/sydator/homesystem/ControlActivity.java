/*
 * Hosts the control screen for one LED device or a group, showing one of three control fragments
 * in a shared container. onCreate reads the device or group details from the starting intent and
 * titles the screen by the static GroupLedFragment.GroupControlFlag. At first it adds only the
 * mode fragment. Taps reach setTabSelection through onClick, which hides whichever fragments are
 * already added and then shows or first adds the chosen one, so each fragment keeps its state
 * while hidden.
 */
package com.sydator.homesystem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ControlActivity extends FragmentActivity implements View.OnClickListener 
{
	@SuppressWarnings("unused")
	private static final String TAG = ControlActivity.class.getSimpleName();
	private TextView tv_device_name;
	
	private String name;
	private String macAddress;
	private String gName;
	/**
	 * Group addresses from the "addressGroup" extra; null when the starting intent carries no such
	 * extra.
	 */
	private ArrayList<String> macAddressGroup;
	private ImageView img_back,img_mode,img_color;
	private RelativeLayout rl_tabBackground;
	public static LinearLayout control_ll;
	
	private FragmentManager fragmentmanager;
    private Button bt_bright,bt_color;
	private Fragment modeFragment,colorFragment,brightFragment;
	/**
	 * Reused for each change; a fresh transaction is begun before every use because a committed
	 * transaction can't be committed again.
	 */
	private FragmentTransaction transaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        
        Intent intentsingle = getIntent();
        name = intentsingle.getStringExtra("name");
		macAddress = intentsingle.getStringExtra("address");
		macAddressGroup = intentsingle.getStringArrayListExtra("addressGroup");
		gName = intentsingle.getStringExtra("groupname");
		
		rl_tabBackground = (RelativeLayout) findViewById(R.id.rl_tab_background_c);
		control_ll = (LinearLayout) findViewById(R.id.control_ll);
		img_back = (ImageView) findViewById(R.id.img_back_to_home_ac);
		tv_device_name = (TextView) findViewById(R.id.tv_name_ac);
        
        // GroupLedFragment sets this flag when a group row is tapped, so a group launch shows the
        // group name and any other launch the device name.
        if (GroupLedFragment.GroupControlFlag == false) {
			tv_device_name.setText(name);
		}else {
			tv_device_name.setText(gName);
		}

		// New instances are made on every create; on recreation they are replaced below by any the
		// fragment manager restored under the same tags.
		modeFragment = new ModeControlFragment(this);
		colorFragment = new ColorControlFragment(this);
		brightFragment = new BrightControlFragment(this);
		initViews();
		
		fragmentmanager = getSupportFragmentManager();
		// On a recreation the manager has restored the fragments already added: those are kept,
		// and nothing is added again.
		if (savedInstanceState != null) {
			if (getFragment("mode") != null) modeFragment = getFragment("mode");
			if (getFragment("color") != null) colorFragment = getFragment("color");
			if (getFragment("bright") != null) brightFragment = getFragment("bright");
			return;
		}
		// On a first start only the mode fragment is added, under "mode"; the color and brightness
		// fragments are added the first time their tab is chosen.
		transaction = fragmentmanager.beginTransaction();
		transaction.add(R.id.control_fragment_container, modeFragment,"mode");
		transaction.commit();
        
    }
    
	protected void onResume() 
	{
		super.onResume();
	}
	
	protected void onPause() 
	{
		
		super.onPause();
	}
	
	protected void onDestroy() 
	{
		super.onDestroy();
		System.out.println("ControlActivity Destory.....");
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		// Leaving only finishes this activity, so the one below it on the back stack comes
		// forward.
		case R.id.img_back_to_home_ac:
			enterHomeActivity();
			break;
		case R.id.img_mode_control:
			// Each tab first sets its own picture for the tab strip, then switches fragments; the
			// right button uses the same right-hand picture and color fragment as the color image.
			rl_tabBackground.setBackgroundResource(R.drawable.tab_background_l);
			setTabSelection(0);
			break;
		case R.id.img_color_control:
			rl_tabBackground.setBackgroundResource(R.drawable.tab_background_r);
        	setTabSelection(1);
			break;
		case R.id.bt_left_ac:
			rl_tabBackground.setBackgroundResource(R.drawable.tab_background);
        	setTabSelection(2);
			break;
		case R.id.bt_right_ac:
			rl_tabBackground.setBackgroundResource(R.drawable.tab_background_r);
        	setTabSelection(3);
			break;
		default:
			break;
		}
	}
	
	private void enterHomeActivity() 
	{
        finish();
	}
	
	private void initViews() 
	{
		img_mode = (ImageView) findViewById(R.id.img_mode_control);
		img_color = (ImageView) findViewById(R.id.img_color_control);
		bt_bright = (Button) findViewById(R.id.bt_left_ac);
		bt_color = (Button) findViewById(R.id.bt_right_ac);
		
		img_back.setOnClickListener(this);
		img_mode.setOnClickListener(this);
		img_color.setOnClickListener(this);
		bt_bright.setOnClickListener(this);
		bt_color.setOnClickListener(this);
	}
	
	/**
	 * Index 0 shows the mode fragment, 1 and 3 the color fragment and 2 the brightness fragment;
	 * other values do nothing. Each case hides the other two only if they are added, then shows
	 * its target or, on first use, adds it with the tag getFragment looks up after recreation. For
	 * example, the first press of the left button on a fresh start hides mode and adds brightness
	 * as "bright", leaving color not yet added.
	 */
	private void setTabSelection(int index)
	{
		switch (index) 
		{
		case 0:
			transaction = fragmentmanager.beginTransaction();
			if (modeFragment.isAdded()) 
			{
				if (colorFragment.isAdded()) 
				{
					transaction.hide(colorFragment);
				}
				if (brightFragment.isAdded()) 
				{
					transaction.hide(brightFragment);
				}
				transaction.show(modeFragment);
				transaction.commit();
			}
			else 
			{
				if (colorFragment.isAdded()) 
				{
					transaction.hide(colorFragment);
				}
				if (brightFragment.isAdded()) 
				{
					transaction.hide(brightFragment);
				}
				transaction.add(R.id.control_fragment_container, modeFragment,"mode");
				transaction.commit();
			}
			break;
		case 1:
			transaction = fragmentmanager.beginTransaction();
			if (colorFragment.isAdded()) 
			{
				if (modeFragment.isAdded()) 
				{
					transaction.hide(modeFragment);
				}
				if (brightFragment.isAdded()) 
				{
					transaction.hide(brightFragment);
				}
				transaction.show(colorFragment);
				transaction.commit();
			}
			else 
			{
				if (modeFragment.isAdded()) 
				{
					transaction.hide(modeFragment);
				}
				if (brightFragment.isAdded()) 
				{
					transaction.hide(brightFragment);
				}
				transaction.add(R.id.control_fragment_container, colorFragment,"color");
				transaction.commit();
			}
			break;
		case 2:
			transaction = fragmentmanager.beginTransaction();
			if (brightFragment.isAdded()) 
			{
				if (modeFragment.isAdded()) 
				{
					transaction.hide(modeFragment);
				}
				if (colorFragment.isAdded()) 
				{
					transaction.hide(colorFragment);
				}
				transaction.show(brightFragment);
				transaction.commit();
			}
			else 
			{
				if (modeFragment.isAdded()) 
				{
					transaction.hide(modeFragment);
				}
				if (colorFragment.isAdded()) 
				{
					transaction.hide(colorFragment);
				}
				transaction.add(R.id.control_fragment_container, brightFragment,"bright");
				transaction.commit();
			}
			break;
		case 3:
			transaction = fragmentmanager.beginTransaction();
			if (colorFragment.isAdded()) 
			{
				if (modeFragment.isAdded()) 
				{
					transaction.hide(modeFragment);
				}
				if (brightFragment.isAdded()) 
				{
					transaction.hide(brightFragment);
				}
				transaction.show(colorFragment);
				transaction.commit();
			}
			else 
			{
				if (modeFragment.isAdded()) 
				{
					transaction.hide(modeFragment);
				}
				if (brightFragment.isAdded()) 
				{
					transaction.hide(brightFragment);
				}
				transaction.add(R.id.control_fragment_container, colorFragment,"color");
				transaction.commit();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns the fragment held under "mode", "color" or "bright", or null if none;
	 * fragmentmanager must be set before this is called.
	 */
	public Fragment getFragment(String tag) {
		return fragmentmanager.findFragmentByTag(tag);
	}
	
}
