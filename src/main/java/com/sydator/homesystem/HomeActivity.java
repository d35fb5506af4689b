/*
 * Runs the home screen: it starts BleService, switches two LED fragments in one container, and
 * manages lists of saved devices and groups read from SharedPreferences. Each record is a
 * Java-serialized object encoded in Base64. Devices are keyed by MAC address and groups by their
 * getCurrentTime value, while separate key-only preference files list which records exist. Tapping
 * the group icon merges those records into SDAdapter or GDAdapter and toggles a selection panel.
 * Checkbox listeners in the adapters fill macAddressGroup and selectGroups, which the delete
 * buttons then use, and deletes and renames are copied into static lists and adapters of
 * SingleLedFragment and GroupLedFragment.
 */
package com.sydator.homesystem;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydator.homesystem.domain.DeviceInfo;
import com.sydator.homesystem.domain.GroupDeviceInfo;
import com.sydator.homesystem.domain.SingleLedInfo;
import com.sydator.homesystem.service.BleService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * Handles clicks on the top icons, tab images and list buttons itself, choosing the action by view
 * id in onClick.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	private SharedPreferences.Editor macEditor;				//蓝牙地址编辑器
	private SharedPreferences.Editor deviceInfoEditor;		//设备信息编辑器
	private SharedPreferences.Editor gKeyEditor;            //组键编辑器
    private SharedPreferences.Editor groupInfoEditor;       //组信息编辑器

	/**
	 * Snapshot of sp_address from getAll; only its keys, the saved MAC addresses, are used, each
	 * one to look up a record in the deviceInfo file.
	 */
	private Map<String, ?> allData = new HashMap<String, Object>();  //获取所有的地址
	private DeviceInfo deviceInfo;
	private ArrayList<DeviceInfo> mDeviceInfos = new ArrayList<DeviceInfo>(); //用于保存获取到的DeviceInfo

	/**
	 * Snapshot of groupInfo_keys; each key names a serialized group stored in the groupInfo file.
	 */
	private Map<String, ?> gallData = new HashMap<String, Object>();     //获取所有的组信息
	private GroupDeviceInfo groupDeviceInfo;         //组信息
	private ArrayList<GroupDeviceInfo> mGroupInfos = new ArrayList<GroupDeviceInfo>(); //用于保存获取到的组数据
	/**
	 * Being static, this list is shared by every instance and outlives the activity within the
	 * process. The device checkbox listener adds each address at most once, and the confirmed
	 * device delete empties it at the end.
	 */
	public static ArrayList<String> macAddressGroup = new ArrayList<String>();  //用于保存已选中的单设备地址
	/**
	 * Group keys (getCurrentTime values) of checked rows in the group list, filled by GDAdapter's
	 * checkbox listener and emptied after a group delete.
	 */
	private ArrayList<String> selectGroups = new ArrayList<String>();

	private static final String TAG = HomeActivity.class.getSimpleName();  //获取该类的类名
	private static final int REQUEST_ENABLE_BT = 1;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;

    private SDAdapter mAdapter;
    private GDAdapter mGAdapter;
    private ImageView  img_led_single;
    private ImageView  img_led_group;
    private Fragment  singleLedFragment;
    private Fragment  groupLedFragment;
    private FragmentManager fragmentmanager;
    private FragmentTransaction transaction;

    /**
     * Static, so it can be read outside this activity; within this class it is only ever set to
     * true, in the create-group confirmation.
     */
    public static boolean GroupFlag = false;                // 新建组后置为true

    private RelativeLayout rl_tabBackground;
    /**
     * Records which of the two images the group icon shows; it flips on each tap and is set back
     * to false when a new group is created.
     */
    private boolean img_group_flag = false;
    private ImageView img_version = null;
    private ImageView img_group = null;
    private Button bt_sgCreate;
    private Button bt_sgDelete;
    private Button bt_sgSelete;
    private Button bt_ghDelete;
    private Button bt_ghSelete;
    private LinearLayout ll_home = null;
    private LinearLayout ll_create = null;
    private LinearLayout ll_gdelete = null;
    
    /**
     * Holder of the row most recently bound by SDAdapter.getView; one field serves all rows, so it
     * refers to the current row only during a single getView call.
     */
    private SViewHolder sviewHolder;
    /**
     * True while the device selection panel ll_create is shown in place of ll_home.
     */
    private boolean svisible_Flag = false;

    private GViewHolder gviewHolder;
    /**
     * Same toggle for the group delete panel ll_gdelete.
     */
    private boolean gvisible_Flag = false;

    private ListView sg_list = null;
    private ListView gh_list = null;

    private boolean bt_sgSelect_flag = false;        // 单设备选择键是否按下
    private boolean bt_ghSelect_flag = false;        // 组设备选择键是否按下
	private AlertDialog gDialog;               //组名称修改对话框
	private AlertDialog sToHDialog;            //单设备名称修改对话框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The service is started before any views are set up, and onCreate neither waits for it
		// nor checks the result.
		Intent service = new Intent(this, BleService.class);
		startService(service);  //启动服务
		
		mAdapter = new SDAdapter();
        mGAdapter = new GDAdapter();
		
        img_version = (ImageView)findViewById(R.id.img_version);
        img_version.setOnClickListener(this);
        img_group = (ImageView)findViewById(R.id.img_group);
        img_group.setOnClickListener(this);
        ll_home=(LinearLayout)findViewById(R.id.ll_home);
        ll_create=(LinearLayout)findViewById(R.id.ll_create);
        ll_gdelete=(LinearLayout)findViewById(R.id.ll_gdelete);
        sg_list = (ListView)findViewById(R.id.sg_list);
        gh_list = (ListView)findViewById(R.id.gh_list);
        rl_tabBackground=(RelativeLayout)findViewById(R.id.rl_tab_background);
        bt_sgCreate=(Button)findViewById(R.id.bt_sgCreate);
        bt_sgDelete=(Button)findViewById(R.id.bt_sgDelete);
        bt_sgSelete = (Button)findViewById(R.id.bt_sgSelect);
        bt_ghDelete=(Button)findViewById(R.id.bt_ghDelete);
        bt_ghSelete = (Button)findViewById(R.id.bt_ghSelect);

        bt_sgCreate.setOnClickListener(this);
        bt_sgDelete.setOnClickListener(this);
        bt_sgSelete.setOnClickListener(this);
        bt_ghDelete.setOnClickListener(this);
        bt_ghSelete.setOnClickListener(this);
        
        // Both fragments receive this activity in their constructors. Only the single-LED one is
        // added here; the group one is added the first time setTabSelection(1) runs.
        singleLedFragment = new SingleLedFragment(this);
        groupLedFragment = new GroupLedFragment(this);
        initViews();
        fragmentmanager = getSupportFragmentManager();
        // On a recreation the manager has restored the fragments already added: those are kept,
        // and nothing is added again.
        if (savedInstanceState != null && fragmentmanager.findFragmentByTag("single") != null) {
        	singleLedFragment = fragmentmanager.findFragmentByTag("single");
        	if (fragmentmanager.findFragmentByTag("group") != null) groupLedFragment = fragmentmanager.findFragmentByTag("group");
        } else {
        	transaction = fragmentmanager.beginTransaction();
        	transaction.add(R.id.home_fragment_container, singleLedFragment, "single");
        	transaction.commit();
        }

		// The boolean result is not used here; a failure only appears in the log.
		initialize(); //蓝牙初始化

		// The editors are kept for the life of the activity and reused by the delete handlers,
		// where each remove is followed by commit, which writes synchronously.
		SharedPreferences sp_address = getSharedPreferences("sp_address",
				Context.MODE_PRIVATE);

		macEditor = sp_address.edit(); // 地址编辑器

        SharedPreferences sp_groupInfo_keys = getSharedPreferences("groupInfo_keys", Context.MODE_PRIVATE);
        gKeyEditor = sp_groupInfo_keys.edit();   //组id编辑器

		SharedPreferences sp_device = getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
		deviceInfoEditor = sp_device.edit();  // 设备信息编辑器
		
		SharedPreferences sp_group = getSharedPreferences("groupInfo", Context.MODE_PRIVATE);
		groupInfoEditor = sp_group.edit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		// Each case matches a listener registered in onCreate or initViews.
		switch (v.getId()){
			case R.id.img_version: //版本界面
				enterVersionActivity();
				break;
			case R.id.img_group:        //单灯界面时显示已保存的设备列表，组灯界面时显示组的列表
				// The icon image flips on every tap, whichever fragment is visible.
				if(!img_group_flag){
					img_group.setImageResource(R.drawable.group_true);
					img_group_flag = true;
				}else{
					img_group.setImageResource(R.drawable.group_false);
					img_group_flag = false;
				}
				// Both checks are plain ifs, so a tap refreshes the list of whichever fragment is
				// visible at that moment.
				if(singleLedFragment.isVisible()){
					
					SharedPreferences sp_address = getSharedPreferences("sp_address",
							Context.MODE_PRIVATE);
					allData=sp_address.getAll();
					
					// Merges stored devices into mDeviceInfos without duplicates, so repeated taps
					// do not grow the list. sum counts existing entries whose MAC differs from the
					// record's, and the record is added only when sum equals the size, meaning no
					// entry matched. Example: with three entries and one match, sum is 2, not 3,
					// so the record is skipped.
					for (String key : allData.keySet()) {    //遍历该集合
						deviceInfo = readDeviceInfo(key);

						if (mDeviceInfos.size() != 0) {
							int sum = 0;
							for (int i = 0; i < mDeviceInfos.size(); i++) {

								String address = mDeviceInfos.get(i).getMacAddress();
								if (!address.equals(deviceInfo.getMacAddress())) {
									sum++;
								}
							}
							if (sum == mDeviceInfos.size()) {
								mDeviceInfos.add(deviceInfo);
							}
						} else {
							mDeviceInfos.add(deviceInfo);
						}
					}
                    
                    // The adapter is set again on every tap and then notified, so the list shows
                    // the merged result.
                    sg_list.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    
                    // Successive taps alternate between showing the selection panel and restoring
                    // ll_home.
                    if(false == svisible_Flag){
                    	ll_home.setVisibility(View.INVISIBLE);
                    	ll_create.setVisibility(View.VISIBLE);
                    	svisible_Flag = true;
                    }else{
                    	ll_home.setVisibility(View.VISIBLE);
                    	ll_create.setVisibility(View.INVISIBLE);
                    	svisible_Flag = false;
                    }
				}if(groupLedFragment.isVisible()){
                    
                    // Group records are merged the same way, matched on getCurrentTime instead of
                    // MAC address.
                    SharedPreferences sp_groupInfo_keys = getSharedPreferences("groupInfo_keys", Context.MODE_PRIVATE);
					gallData = sp_groupInfo_keys.getAll();
					
					for (String key : gallData.keySet()) {
						groupDeviceInfo = readGroupInfo(key);
						
						if(mGroupInfos.size() != 0){
					    	int sum = 0;
							for (int i = 0; i < mGroupInfos.size(); i++) {
								String groupkey = mGroupInfos.get(i).getCurrentTime();
								if (!groupkey.equals(groupDeviceInfo.getCurrentTime())) {
									sum++;
								}
							}
							if (sum == mGroupInfos.size()) {
								mGroupInfos.add(groupDeviceInfo);
							}
					    }else{
					    	mGroupInfos.add(groupDeviceInfo);
					    }
					}
                    gh_list.setAdapter(mGAdapter);
                    mGAdapter.notifyDataSetChanged();
                    
                    // Same two-state toggle, for the group delete panel.
                    if(false == gvisible_Flag){
                    	ll_home.setVisibility(View.INVISIBLE);
                    	ll_gdelete.setVisibility(View.VISIBLE);
                    	gvisible_Flag = true;
                    }else{
                    	ll_home.setVisibility(View.VISIBLE);
                    	ll_gdelete.setVisibility(View.INVISIBLE);
                    	gvisible_Flag = false;
                    }
                }
				break;
			case R.id.bt_sgCreate: {             //新建组
				 // Counts devices whose checkable flag is set; when there are none, only a toast
				 // is shown.
				 int trueFlag = 0;
			     for(int i = 0; i < mDeviceInfos.size(); i ++){
			    	 if(mDeviceInfos.get(i).getCheckable())
			    		 trueFlag ++;
			     }
			     if(trueFlag != 0){
			    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	 builder.setMessage("Create a new light group?");
			    	 builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			    		 @Override
			    		 public void onClick(DialogInterface dialog, int which) {
			    			 // Sets the static flag and switches to the group tab. The device
			    			 // panel is then hidden and the group icon set back to its first
			    			 // image.
			    			 GroupFlag = true;
			    			 setTabSelection(1);
		                     ll_home.setVisibility(View.VISIBLE);
		                     ll_create.setVisibility(View.INVISIBLE);
		                     rl_tabBackground.setBackgroundResource(R.drawable.tab_background_r);//显示右边的组
		                     img_group.setImageResource(R.drawable.group_false);
		                     img_group_flag = false;
		                     dialog.dismiss();
			    		 }
			    	 });
			    	 
			    	 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    		 public void onClick(DialogInterface dialog, int which) {
			    			 dialog.dismiss();  //关闭dialog
			    		 }
					});
			    	 builder.create().show();
			     }else{
			    	 Toast.makeText(HomeActivity.this, "Please choose the device to added!", Toast.LENGTH_SHORT).show();
			     }
				break;
			}
			case R.id.bt_sgDelete: {
				 // The check counts records by their checkable flag, while the removal below walks
				 // macAddressGroup.
				 int trueflag = 0;
			     for(int i = 0; i < mDeviceInfos.size(); i ++){
			    	 if(mDeviceInfos.get(i).getCheckable())
			    		 trueflag ++;
			     }
			     if(trueflag != 0){
			    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	builder.setMessage("Confirm to delete this device ?\nIf you delete this device,you need Re power the device when you open the APP next time!");
			    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			    		@Override
			    		public void onClick(DialogInterface dialog, int which) {
			    			// For each selected MAC, the device is dropped from this list, from
			    			// both preference files and from whichever SingleLedFragment list is
			    			// in use. The adapters are refreshed once at the end.
			    			for(int i = 0; i < macAddressGroup.size(); i ++){
		    					String macKey = macAddressGroup.get(i);
			    				for(int x = 0; x < mDeviceInfos.size(); x ++){
			    					DeviceInfo deviceinfo = mDeviceInfos.get(x);
			    					if(deviceinfo.getMacAddress().equals(macKey)){
			    						mDeviceInfos.remove(deviceinfo);    //删除单设备界面LED地址
			    					}
			    				}
		    					// Removing the key from sp_address as well as deviceInfo stops the
		    					// next group-icon refresh from reading the device back.
		    					macEditor.remove(macKey);
		    					macEditor.commit();
			    				deviceInfoEditor.remove(macKey);
			    				deviceInfoEditor.commit();		//删除deviceInfo中该设备的信息
			    				// adapterFlag picks the static list SingleLedFragment is showing:
			    				// singleDevices when false, mDeviceInfos when true. Entries match
			    				// when their address ends with the selected MAC, not only on
			    				// equality.
			    				if(SingleLedFragment.adapterFlag != true){        //根据单灯界面当前使用的列表删除该设备
			    					for(int j = 0; j < SingleLedFragment.singleDevices.size(); j ++){
				    					SingleLedInfo singleInfo = SingleLedFragment.singleDevices.get(j);
				    					String okKey = singleInfo.getMacAddress();
				    					if(okKey.endsWith(macKey)){
				    						SingleLedFragment.singleDevices.remove(singleInfo);
				    					}
			    					}
			    					
			    				}else {
			    					for(int j = 0; j < SingleLedFragment.mDeviceInfos.size(); j ++){
				    					DeviceInfo deviceinfo = SingleLedFragment.mDeviceInfos.get(j);
				    					String okKey = deviceinfo.getMacAddress();
				    					if(okKey.endsWith(macKey)){
				    						SingleLedFragment.mDeviceInfos.remove(deviceinfo);
				    					}
			    					}
								}		    				
		    				}
			    			// Both lists are refreshed once after all removals;
			    			// SingleLedFragment.adapter is a static member accessed directly.
			    			mAdapter.notifyDataSetChanged();
			    			SingleLedFragment.adapter.notifyDataSetChanged();	
			    			// Cleared after the removals so the next delete starts with an empty
			    			// selection.
			    			macAddressGroup.clear();
			    		}
			    	});
			    	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
			    			dialog.dismiss();  //关闭dialog
			    		}
					});
			    	builder.create().show();
			     }else{
			    	 Toast.makeText(HomeActivity.this, "Please choose the device to delete !", Toast.LENGTH_SHORT).show();
			     }
				break;
			}
			case R.id.bt_sgSelect:
				// Sets every record's checkable flag together; when rows are rebound, getView
				// reads that flag into each checkbox.
				if(!bt_sgSelect_flag){
					bt_sgSelete.setBackgroundResource(R.drawable.bt_selected);
	    			for(int i = 0; i < mDeviceInfos.size(); i ++){
	    				mDeviceInfos.get(i).setCheckable(true);;
	    			}
	    			mAdapter.notifyDataSetChanged();
	    			bt_sgSelect_flag = true;
				}else {
					bt_sgSelete.setBackgroundResource(R.drawable.bt_select);
	    			for(int i = 0; i < mDeviceInfos.size(); i ++){
	    				mDeviceInfos.get(i).setCheckable(false);;
	    			}
	    			mAdapter.notifyDataSetChanged();
	    			bt_sgSelect_flag = false;
				}	
				break;
			case R.id.bt_ghDelete:
				 // Unlike the device delete, groups are removed at once, with no confirmation
				 // dialog.
				 int TrueFlag = 0;
			     for(int i = 0; i < mGroupInfos.size(); i ++){
			    	 if(mGroupInfos.get(i).getCheckable())
			    		 TrueFlag ++;
			     }
			     if(TrueFlag != 0){
			    	 System.out.println("selectGroups.size()"+selectGroups.size());
			    	 System.out.println("mGroupInfos.size()"+mGroupInfos.size());
			    	 // For each selected key, the group is removed from this list, from
			    	 // groupInfo_keys and groupInfo, and from GroupLedFragment.GroupInfo.
			    	 for(int i = 0; i < selectGroups.size(); i ++){
		    				String currKey = selectGroups.get(i);
		    				for(int x = 0; x < mGroupInfos.size(); x ++){
		    					GroupDeviceInfo groupDeviceInfo = mGroupInfos.get(x);
		    					if(groupDeviceInfo.getCurrentTime().equals(currKey)){
		    						mGroupInfos.remove(groupDeviceInfo);    //删除组列表中的该组
		    					}
		    				}
		    				gKeyEditor.remove(currKey);
		    				gKeyEditor.commit();
		    				groupInfoEditor.remove(currKey);
		    				groupInfoEditor.commit();		//删除groupInfo中该组的信息
		    				for(int j = 0; j < GroupLedFragment.GroupInfo.size(); j ++){
		    					GroupDeviceInfo groupdeviceinfo = GroupLedFragment.GroupInfo.get(j);
		    					String okKey = groupdeviceinfo.getCurrentTime();
		    					if(okKey.equals(currKey)){
		    						GroupLedFragment.GroupInfo.remove(groupdeviceinfo);
		    					}
		    				}		    				
		    			}
			    	 	// The adapters are notified only after every selected key has been
			    	 	// handled.
			    	 	mGAdapter.notifyDataSetChanged();
		    		 	GroupLedFragment.mAdapter.notifyDataSetChanged();	
			    		// Cleared so a later delete acts only on groups checked after this one.
			    		selectGroups.clear();
			     }else{
			    	 Toast.makeText(HomeActivity.this, "Please choose the group to delete!", Toast.LENGTH_SHORT).show();
			     }
				break;
			case R.id.bt_ghSelect:
				// Same toggle as the device Select button, applied to the group list.
				if(!bt_ghSelect_flag){
	    			bt_ghSelete.setBackgroundResource(R.drawable.bt_selected);
	    			for(int i = 0; i < mGroupInfos.size(); i ++){
	    				mGroupInfos.get(i).setCheckable(true);;
	    			}
	    			mGAdapter.notifyDataSetChanged();
	    			bt_ghSelect_flag = true;
				}else {
					bt_ghSelete.setBackgroundResource(R.drawable.bt_select);
	    			for(int i = 0; i < mGroupInfos.size(); i ++){
	    				mGroupInfos.get(i).setCheckable(false);;
	    			}
	    			mGAdapter.notifyDataSetChanged();
	    			bt_ghSelect_flag = false;
				}	
				break;
			// Returning to the single tab also marks the device panel as closed, so the next
			// group-icon tap opens it.
			case R.id.img_led_single:                  //切换到单灯界面
				rl_tabBackground.setBackgroundResource(R.drawable.tab_background_l);
				setTabSelection(0);
				svisible_Flag = false;
				break;
			// Switching to the group tab leaves the panel flags as they are.
			case R.id.img_led_group:                   //切换到组灯界面
				rl_tabBackground.setBackgroundResource(R.drawable.tab_background_r);
    			setTabSelection(1);
			    break;
			}
	}

	/**
	 * 进入版本界面
	 */
	private void enterVersionActivity() {
		Intent intent = new Intent(this, VersionActivity.class);
		startActivity(intent);
	}


	/**
	 * Looks up the system BluetoothManager once and caches it, but fetches the adapter again on
	 * every call. Returns false after logging if either one is unavailable, and true otherwise.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();

		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}
	
	/**
	 * Wires the two tab images to onClick; it runs before the fragment setup in onCreate.
	 */
	private void initViews() {
    	img_led_single=(ImageView)findViewById(R.id.img_led_single);
    	img_led_group=(ImageView)findViewById(R.id.img_led_group);
    	img_led_single.setOnClickListener(this);
    	img_led_group.setOnClickListener(this);
    }
	
	/**
	 * Shows one fragment and hides the other in one transaction. A fragment that is not yet added
	 * is added with its tag, so onCreate can find it after recreation. Indexes other than 0 and 1
	 * do nothing.
	 */
	private void setTabSelection(int index) {
    	switch(index) {
    		case 0: //选中单灯
    			transaction = fragmentmanager.beginTransaction();	
    			if(singleLedFragment.isAdded()){
    				transaction.hide(groupLedFragment).show(singleLedFragment).commit();
    			}else{
    				transaction.hide(groupLedFragment).add(R.id.home_fragment_container, singleLedFragment, "single").commit();
    			}
				break;
    		case 1: //选中组灯
    			transaction = fragmentmanager.beginTransaction();
				if(groupLedFragment.isAdded()){
					transaction.hide(singleLedFragment).show(groupLedFragment).commit();
				}else{
					transaction.hide(singleLedFragment).add(R.id.home_fragment_container, groupLedFragment, "group").commit();
				}
			    break;       
                
    	}
    }
	
	/**
	 * Reads a device record written by saveDeviceInfo: the string stored under the MAC key is
	 * Base64-decoded and then deserialized. Any stream or class error is printed, and null is
	 * returned.
	 */
	public DeviceInfo readDeviceInfo(String macAddress) {
		DeviceInfo deviceInfo = null;
		SharedPreferences preference = getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
		String deviceInfoBase64 = preference.getString(macAddress, "");
		byte[] base64 = Base64.decodeBase64(deviceInfoBase64.getBytes());
		
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		
		try {
			ObjectInputStream bis = new ObjectInputStream(bais);
			try {
				deviceInfo=(DeviceInfo) bis.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}
	
	/**
	 * The reverse of readDeviceInfo: it serializes the object, Base64-encodes it and commits it
	 * under the MAC key in deviceInfo. An IOException is swallowed, and the log line is written in
	 * both cases.
	 */
	public void saveDeviceInfo(String macAddress,DeviceInfo deviceInfo){
		SharedPreferences preference = getSharedPreferences("deviceInfo",Context.MODE_PRIVATE);

		ByteArrayOutputStream baos  =  new  ByteArrayOutputStream(); 
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(deviceInfo);

			// Base64 output is plain ASCII, so turning it into a String here and back with
			// getBytes in the reader returns the same bytes.
			String deviceInfo_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));		
			SharedPreferences.Editor editor = preference.edit();        
			editor.putString(macAddress, deviceInfo_Base64);   
			editor.commit();
		} catch (IOException e) {
		}	
		Log.i("ok", "存储成功");
	}
	/**
	 * Same decoding as readDeviceInfo, against the groupInfo file; the parameter is the group key
	 * that saveGroupInfo stored the record under.
	 */
	public GroupDeviceInfo readGroupInfo(String macAddress) {
		GroupDeviceInfo groupDeviceInfo = null;
		SharedPreferences preference = getSharedPreferences("groupInfo", Context.MODE_PRIVATE);
		String deviceInfoBase64 = preference.getString(macAddress, "");
		byte[] base64 = Base64.decodeBase64(deviceInfoBase64.getBytes());
		
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		
		try {
			ObjectInputStream bis = new ObjectInputStream(bais);
			try {
				groupDeviceInfo=(GroupDeviceInfo) bis.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return groupDeviceInfo;
	}
	/**
	 * Serializes a group under the given key in groupInfo. It does not write groupInfo_keys, and
	 * the group-icon refresh lists groups from that file.
	 */
	public void saveGroupInfo(String key,GroupDeviceInfo groupDeviceInfo){
		SharedPreferences preference = getSharedPreferences("groupInfo",Context.MODE_PRIVATE);

		ByteArrayOutputStream baos  =  new  ByteArrayOutputStream(); 
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(groupDeviceInfo);

			String groupDeviceInfo_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));		
			SharedPreferences.Editor editor = preference.edit();        
			editor.putString(key, groupDeviceInfo_Base64);   
			editor.commit();
		} catch (IOException e) {
		}	
		Log.i("ok", "存储成功");
	}
	
	/****************************设备适配器***************************************/
	public class SDAdapter extends BaseAdapter{
		/**
		 * The row count follows mDeviceInfos directly, so each change to that list needs a
		 * notifyDataSetChanged before the list redraws.
		 */
		@Override
		public int getCount() {
			return mDeviceInfos.size();
		}
	
		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; getView reads mDeviceInfos by position
			// instead.
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then recycled; the holder kept in the tag spares later
			// findViewById calls.
			if (convertView == null) {			
				convertView = getLayoutInflater().inflate(R.layout.singletohome_list, null);
				sviewHolder = new SViewHolder();
				sviewHolder.background = (ImageView) convertView.findViewById(R.id.sglist_single_led);
				sviewHolder.deviceName = (TextView) convertView.findViewById(R.id.sglist_single_led_name);
				sviewHolder.bright = (TextView) convertView.findViewById(R.id.sglist_bright_num);
				sviewHolder.select = (CheckBox) convertView.findViewById(R.id.sglist_single_led_check);
				convertView.setTag(sviewHolder);
			} else {   // 复用缓存的视图
				sviewHolder = (SViewHolder) convertView.getTag();
			}
			// 绑定数据，以及事件触发
			final DeviceInfo singleLed = mDeviceInfos.get(position);
			
			// Example: a device still named Bough_LED at position 0 shows as Bough_LED_1, while
			// its stored name stays unchanged.
			if(singleLed.getLedName().equals("Bough_LED")){      //设备名称与位置关联
				sviewHolder.deviceName.setText(singleLed.getLedName()+"_"+(position +1));
			}else{
				sviewHolder.deviceName.setText(singleLed.getLedName());
			}
			
			// A new click listener is attached on every bind, replacing the one the recycled row
			// had for its previous item.
			sviewHolder.deviceName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					View setDialog = View.inflate(HomeActivity.this, R.layout.singletohomedialog, null);
		            final EditText et_newName = (EditText)setDialog.findViewById(R.id.et_newname);
		            et_newName.setHint(singleLed.getLedName());
					
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
		                    // The trimmed text becomes the new name, which is saved under the
		                    // device's MAC address and copied to the matching entry in
		                    // SingleLedFragment's current list.
		                    String newName = et_newName.getText().toString().trim();
							singleLed.setLedName(newName);
							saveDeviceInfo(singleLed.getMacAddress(), singleLed);   //存储
							mAdapter.notifyDataSetChanged();
							
							if(SingleLedFragment.adapterFlag){
								for (int i = 0; i < SingleLedFragment.mDeviceInfos.size(); i++) {
									if(singleLed.getMacAddress().equals(SingleLedFragment.mDeviceInfos.get(i).getMacAddress())){
										SingleLedFragment.mDeviceInfos.get(i).setLedName(newName);
									}
								}
							}else{
								for (int i = 0; i < SingleLedFragment.singleDevices.size(); i++) {
									if(singleLed.getMacAddress().equals(SingleLedFragment.singleDevices.get(i).getMacAddress())){
										SingleLedFragment.singleDevices.get(i).setLedName(newName);
									}
								}
							}
							SingleLedFragment.adapter.notifyDataSetChanged();
							sToHDialog.dismiss();
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sToHDialog.dismiss();
						}
					});
					// The dialog is kept in a field so the button handlers, which are built before
					// the dialog exists, can dismiss it.
					sToHDialog= builder.create();
					sToHDialog.setView(setDialog, 0, 0, 0, 0);
					sToHDialog.show();
				}
			});
			// Keeps macAddressGroup in step with the checkbox. Checking sets the record's flag and
			// adds the MAC once, using the same mismatch count as the merge in onClick; unchecking
			// clears the flag and removes one occurrence of the MAC.
			sviewHolder.select.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String address = singleLed.getMacAddress();
				 	if (isChecked) {
		    			singleLed.setCheckable(true);
		    			int macflag = 0;
		    			if(macAddressGroup.size() != 0){
		    				for(int i = 0; i < macAddressGroup.size(); i ++){
			    				if(!macAddressGroup.get(i).equals(address)){
			    					macflag ++;
			    				}
			    			}
			    			if(macflag == macAddressGroup.size()){
			    				macAddressGroup.add(address);
			    			}
		    			}else{
		    				macAddressGroup.add(address);
		    			}
		    			System.out.println("add:"+ address);
		    			System.out.println("add:"+ macAddressGroup.size());
	    			} else {
	    				singleLed.setCheckable(false);
	    				macAddressGroup.remove(address);
		    			System.out.println("remove:"+ address);
	    				System.out.println("剩余:"+ macAddressGroup.size());
	    			}
				}
			});
			// The box is set from the record each time, since a recycled row may still show the
			// previous item's state. It is set after this item's listener is in place, so the
			// change reaches this item and not the row's previous one.
			sviewHolder.select.setChecked( singleLed.getCheckable());
			return convertView;
		}    
	}
	
     /**
      * Static nested class, so a holder keeps no reference to the activity.
      */
     static class SViewHolder {  // 单设备界面
        ImageView background;
        TextView deviceName;
        TextView bright;
        CheckBox select;	
	}

     /*****************组设备适配器*****************************/
     public class GDAdapter extends BaseAdapter{
		/**
		 * Mirrors SDAdapter for mGroupInfos, with rows keyed by getCurrentTime values instead of
		 * MAC addresses.
		 */
		@Override
		public int getCount() {
			return mGroupInfos.size();
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.grouptohome_list, null);
				gviewHolder = new GViewHolder();
				gviewHolder.background = (ImageView) convertView.findViewById(R.id.ghlist_group_led);
				gviewHolder.groupName = (TextView) convertView.findViewById(R.id.ghlist_group_led_name);
				gviewHolder.bright = (TextView) convertView.findViewById(R.id.ghlist_bright_num);
				gviewHolder.select = (CheckBox) convertView.findViewById(R.id.ghlist_group_led_check);
				convertView.setTag(gviewHolder);
			} else {  // 复用缓存的视图
				gviewHolder = (GViewHolder) convertView.getTag();
			}
			// 绑定数据，以及事件触发
			final GroupDeviceInfo GDInfo = mGroupInfos.get(position);
			// Example: a group named LED_Group at position 2 shows as LED_Group_3.
			if(GDInfo.getGroupName().equals("LED_Group")){      //组名称与位置关联
				gviewHolder.groupName.setText(GDInfo.getGroupName()+"_"+(position +1));
			}else{
				gviewHolder.groupName.setText(GDInfo.getGroupName());
			}
			
			gviewHolder.groupName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					View setDialog = View.inflate(HomeActivity.this, R.layout.grouptohomedialog, null);
		            final EditText et_gNewName = (EditText)setDialog.findViewById(R.id.et_newname);
		            et_gNewName.setHint(GDInfo.getGroupName());
					
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
		                    // The new name is saved under the group key and then copied into every
		                    // GroupLedFragment.GroupInfo entry that has the same key.
		                    String gNewName = et_gNewName.getText().toString().trim();
							GDInfo.setGroupName(gNewName);
							mGAdapter.notifyDataSetChanged();
							saveGroupInfo(GDInfo.getCurrentTime(), GDInfo);
							for (int i = 0; i < GroupLedFragment.GroupInfo.size(); i++) {
								if(GDInfo.getCurrentTime().equals(GroupLedFragment.GroupInfo.get(i).getCurrentTime())){
									GroupLedFragment.GroupInfo.get(i).setGroupName(gNewName);
								}
							}
							GroupLedFragment.mAdapter.notifyDataSetChanged();
							gDialog.dismiss();
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gDialog.dismiss();
						}
					});
					gDialog= builder.create();
					gDialog.setView(setDialog, 0, 0, 0, 0);
					gDialog.show();
				}
			});
            // Keeps selectGroups up to date in the same way as the device listener keeps
            // macAddressGroup.
            gviewHolder.select.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String currentKey = GDInfo.getCurrentTime();
					if (isChecked) {
		    			GDInfo.setCheckable(true);
		    			int currkeyflag = 0;
		    			if(selectGroups.size() != 0){
		    				for(int i = 0; i < selectGroups.size(); i ++){
			    				if(!selectGroups.get(i).equals(currentKey)){
			    					currkeyflag ++;
			    				}
			    			}
			    			if(currkeyflag == selectGroups.size()){
			    				selectGroups.add(currentKey);
			    			}
		    			}else{
		    				selectGroups.add(currentKey);
		    			}
		    			System.out.println("add:"+ currentKey);
		    			System.out.println("add:"+ selectGroups.size());
	    			} else {
	    				GDInfo.setCheckable(false);
	    				selectGroups.remove(currentKey);
		    			System.out.println("remove:"+ currentKey);
	    				System.out.println("剩余:"+ selectGroups.size());
	    			}
				}
			});
            // Set after this group's listener is in place, as in the device list.
            gviewHolder.select.setChecked(GDInfo.getCheckable());
			return convertView;
		}    
	}
	
    /**
     * Static holder for the views of one group row.
     */
    static class GViewHolder {  // 组设备界面
        ImageView background;
        TextView groupName;
        TextView bright;
        CheckBox select;	
	}
}
