/*
 * Shows the saved LED groups as a list and switches each whole group on or off over Bluetooth LE.
 * Each group is a GroupDeviceInfo kept in two preference files: its time key is listed in
 * "groupInfo_keys", and the serialized, Base64 object is stored under that key in "groupInfo".
 * onCreate reloads every group and adds a new one from HomeActivity.macAddressGroup when
 * HomeActivity.GroupFlag is raised; onHiddenChanged does the same once the fragment exists. Row
 * taps open ControlActivity for the group, and each row's switch sends color, brightness or off to
 * the group's connected devices through the bound BleService.
 */
package com.sydator.homesystem;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sydator.homesystem.domain.DeviceInfo;
import com.sydator.homesystem.domain.GattInfo;
import com.sydator.homesystem.domain.GroupDeviceInfo;
import com.sydator.homesystem.service.BleService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GroupLedFragment extends Fragment
{
	/**
	 * Static and read by ControlActivity to choose its title; set true here whenever a group row
	 * is tapped.
	 */
	public static boolean GroupControlFlag = false;
	
	public ArrayList<String> MacGroup;
	public static GroupLedAdapter mAdapter;
	/**
	 * Static list of all groups, rebuilt in onCreate; adapter rows map to its positions one to
	 * one.
	 */
	public static ArrayList<GroupDeviceInfo> GroupInfo;
	/**
	 * Stays true only when no group keys were stored at creation; the switch handler then takes
	 * colors from the in-memory group instead of the saved copy.
	 */
	private boolean first_flag = true;
	
	private Map<String,?> gallKeys = new HashMap<String,Object>();
	private  SharedPreferences.Editor groupKeyEditor;
	
	/**
	 * One holder field serves the whole adapter and is reassigned on each getView, so it refers
	 * only to the row being bound.
	 */
	private ViewHolder viewHolder;
	static class ViewHolder
	{
		ImageView background;
		TextView groupName,bright;
		Switch mSwitch;
	}
	
	private HomeActivity activity;
	public GroupLedFragment(HomeActivity homeActivity) {
		activity = homeActivity;
	}

	/** For the system, which recreates the fragment with no arguments. */
	public GroupLedFragment() {
	}
	
	private BleService bleService;
	/**
	 * bleService stays null until the system calls onServiceConnected after the bind in onCreate;
	 * the switch handler relies on it being set.
	 */
	private ServiceConnection sc = new ServiceConnection() 
	{
		
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			bleService = ((BleService.LocalBinder)service).getService();
			if (bleService != null)
			{
				bleService.print();
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getActivity() ,BleService.class);
		// BIND_AUTO_CREATE creates the service if it isn't running; the binding is released in
		// onDetach.
		getActivity().bindService(intent, sc, Context.BIND_AUTO_CREATE);
		SharedPreferences sp_groupInfo_keys = getActivity().getSharedPreferences("groupInfo_keys", getActivity().MODE_PRIVATE);
		groupKeyEditor = sp_groupInfo_keys.edit();
		
		GroupInfo = new ArrayList<GroupDeviceInfo>();
		// Every stored key is reloaded through readGroupInfo in the map's iteration order, so list
		// order need not match creation order.
		gallKeys = sp_groupInfo_keys.getAll();
		
		if (gallKeys.size() != 0) {
			first_flag = false;
			
			Iterator<String>  keySet = gallKeys.keySet().iterator();
			while (keySet.hasNext()) {
				String key = keySet.next();
				GroupDeviceInfo groupdeviceinfo = readGroupInfo(key);
				GroupInfo.add(groupdeviceinfo);
			}
		}
		
		// The flag is cleared first so a pending group is added once. At most six groups are kept:
		// with five stored a sixth is added, with six only a toast appears.
		if (HomeActivity.GroupFlag == true) 
		{
			HomeActivity.GroupFlag = false;
			if (GroupInfo.size()<6) {
				MacGroup = HomeActivity.macAddressGroup;
				// Copying gives the stored group its own list, so later changes to
				// HomeActivity.macAddressGroup don't reach it.
				ArrayList<String> macAddGroup = new ArrayList<String>();
				for (int i = 0; i < MacGroup.size(); i++) 
				{
					macAddGroup.add(MacGroup.get(i));
				}
				
				String groupInfo_key = String.valueOf(System.currentTimeMillis());  //组名称的时间key
				
				GroupDeviceInfo groupDeviceInfo = new GroupDeviceInfo();
				groupDeviceInfo.setMacGroup(macAddGroup);
				groupDeviceInfo.setCurrentTime(groupInfo_key);
				// New groups start with the placeholder name "LED_Group", white color, brightness
				// 100 and the switch state off.
				groupDeviceInfo.setGroupName("LED_Group");
				groupDeviceInfo.setBrightness(100);
				groupDeviceInfo.setBackgroung(Color.rgb(255, 255, 255));
				groupDeviceInfo.setSwState(false);
				groupDeviceInfo.setCheckable(false);
				
				GroupInfo.add(groupDeviceInfo);
				System.out.println("GroupInfo.size()" +GroupInfo.size());
				
				saveGroupInfo(groupInfo_key, groupDeviceInfo);
				// The key is listed only after the object is saved under it, so each listed key
				// has a stored object when both writes succeed.
				groupKeyEditor.putString(groupInfo_key, groupInfo_key);
				groupKeyEditor.commit();
			}else {
				Toast.makeText(getActivity(), "最多添加6组……", Toast.LENGTH_SHORT).show();
			}
		
			System.out.println("GroupInfo.size:"+GroupInfo.size());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View  GroupLED = inflater.inflate(R.layout.groupled_fragment, null);
		
		ListView group_list = (ListView) GroupLED.findViewById(R.id.list_group_led);
		group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private String groupName;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				GroupControlFlag = true;   //判断点击的是单个设备还是组
				
				ArrayList<String> macGroup = new ArrayList<String>();
				
				GroupDeviceInfo gdInfo = GroupInfo.get(position);
				macGroup = gdInfo.getMacGroup();
				
				String groupCTimeKey = gdInfo.getCurrentTime();
				// A placeholder name is sent as "LED_Group_" plus the one-based row, e.g.
				// "LED_Group_3" for position 2, so the title depends on where the group sits in
				// the list.
				if (gdInfo.getGroupName().equals("LED_Group")) {
					groupName = gdInfo.getGroupName()+"_"+(position+1);
				}else {
					groupName = gdInfo.getGroupName();
				}
				
				// Only group extras are set, so ControlActivity reads its "name" and "address"
				// extras as null.
				Intent intent = new Intent(getActivity() ,ControlActivity.class);
		        intent.putStringArrayListExtra("addressGroup", macGroup);
		        intent.putExtra("groupname", groupName);
		        intent.putExtra("groupCTimeKey", groupCTimeKey);
		        startActivity(intent);
			}
		});
		
		mAdapter = new GroupLedAdapter();
		group_list.setAdapter(mAdapter);
		
		return GroupLED;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		System.out.println("Groupfragment Hidden Chanfed!!!!");
		// Runs on both hiding and showing; the adding path matches onCreate except that the
		// adapter already exists and is refreshed before saving.
		if (HomeActivity.GroupFlag == true) 
		{
			HomeActivity.GroupFlag = false;
			if (GroupInfo.size()<6) {
				MacGroup = HomeActivity.macAddressGroup;
				ArrayList<String> macAddGroup = new ArrayList<String>();
				for (int i = 0; i < MacGroup.size(); i++) 
				{
					macAddGroup.add(MacGroup.get(i));
				}
				String groupInfo_key = String.valueOf(System.currentTimeMillis());  //组名称的时间key
				GroupDeviceInfo groupDeviceInfo = new GroupDeviceInfo();
				groupDeviceInfo.setMacGroup(macAddGroup);
				groupDeviceInfo.setCurrentTime(groupInfo_key);
				groupDeviceInfo.setGroupName("LED_Group");
				groupDeviceInfo.setBrightness(100);
				groupDeviceInfo.setBackgroung(Color.rgb(255, 255, 255));
				groupDeviceInfo.setSwState(false);
				groupDeviceInfo.setCheckable(false);
				
				GroupInfo.add(groupDeviceInfo);
				System.out.println("GroupInfo.size()" +GroupInfo.size());
				mAdapter.notifyDataSetChanged();
				
				saveGroupInfo(groupInfo_key, groupDeviceInfo);
				groupKeyEditor.putString(groupInfo_key, groupInfo_key);
				groupKeyEditor.commit();
			}else {
				Toast.makeText(getActivity(), "最多添加6组……", Toast.LENGTH_SHORT).show();
			}
		
			System.out.println("GroupInfo.size:"+GroupInfo.size());
		}
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
		if (sc != null) {
			getActivity().unbindService(sc);
		}
	}
	
	
	/**
	 * Binds rows straight from the static GroupInfo; getItem and getItemId return null and 0, so
	 * the item click works from the position alone.
	 */
	public class GroupLedAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return GroupInfo.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A row is inflated only when no recycled view is given; recycled rows carry their
			// holder as the tag.
			if (convertView == null) 
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.groupled_list, null);
				viewHolder = new ViewHolder();
				
				viewHolder.background = (ImageView) convertView.findViewById(R.id.hflist_group_led);
				viewHolder.groupName = (TextView) convertView.findViewById(R.id.hflist_group_led_name);
				viewHolder.bright = (TextView) convertView.findViewById(R.id.hflist_group_led_bright);
				viewHolder.mSwitch = (Switch) convertView.findViewById(R.id.hflist_group_led_switch);
				
				convertView.setTag(viewHolder);
			}
			else 
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final GroupDeviceInfo gDInfo = GroupInfo.get(position);
			final String key = gDInfo.getCurrentTime();
			
			if (gDInfo.getGroupName().equals("LED_Group") )
			{
				viewHolder.groupName.setText(gDInfo.getGroupName()+"_"+(position+1));
			}else 
			{
				viewHolder.groupName.setText(gDInfo.getGroupName());
			}
			
			viewHolder.background.setBackgroundColor(gDInfo.getBackgroung());
			viewHolder.bright.setText(String.valueOf(gDInfo.getBrightness())+"%");
			
			// The listener is replaced on every bind, so a recycled row's switch acts on the group
			// now at this position.
			viewHolder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
				{
					ArrayList<GattInfo> groupGattInfo = new ArrayList<GattInfo>();
					ArrayList<String> macGroup = new ArrayList<String>();
					
					macGroup = gDInfo.getMacGroup();
					
					// Each group address is matched against every connection the service holds;
					// addresses with no current connection contribute nothing.
					for (int i = 0; i < macGroup.size(); i++) 
					{
						String mac = macGroup.get(i);
						for (int j = 0; j <bleService.gattInfo.size(); j++)
						{
							GattInfo sGatt = bleService.gattInfo.get(j);
							String service_mac = sGatt.getMacAddress();
							
							if (mac.equals(service_mac)) {
								groupGattInfo.add(sGatt);
							}
						}
					}
					
					if (isChecked == true) 
					{
						for (int k = 0 ;k < groupGattInfo.size();k++)
						{
							GattInfo Gattinfo = groupGattInfo.get(k);
							BluetoothGatt mGatt = Gattinfo.getmGatt();
							BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
							
							// Equal red, green and blue bytes are sent as a brightness percentage,
							// any other color as three bytes. For the default white, (255,255,255)
							// gives three equal bytes, so brightness 100 is written.
							if (first_flag == true) {
								byte[] data = getColorData2(gDInfo);
								if (data[0] == data[1]  && data[1] == data[2])
								{
									int brightness = gDInfo.getBrightness();
									bleService.writePercent(mGatt,FFF3, (byte) brightness);
									
								}else 
								{
									bleService.writeColor(mGatt,FFF3, data[0], data[1], data[2]);
								}
							}else {
								// Once groups were loaded from storage, color and brightness come
								// from the saved copy, read by key on each write, not from gDInfo.
								byte[] data = getColorData(key);
								
								if (data[0] == data[1]  && data[1] == data[2]) 
								{
									GroupDeviceInfo mGroupDeviceInfo = readGroupInfo(key);
									int brightness = mGroupDeviceInfo.getBrightness();
									bleService.writePercent(mGatt,FFF3, (byte) brightness);
									
								}else 
								{
									bleService.writeColor(mGatt,FFF3, data[0], data[1], data[2]);
								}
							}
						}
					}
					if (isChecked == false) 
					{
						for(int k = 0; k < groupGattInfo.size(); k++)
						{
							GattInfo Gattinfo = groupGattInfo.get(k);
							BluetoothGatt mGatt = Gattinfo.getmGatt();
							BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
							
							bleService.writeOff(mGatt,FFF3);
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Splits the saved color into 8-bit channels cast to signed bytes, so 255 becomes -1; the
	 * equality test on the bytes still holds.
	 */
	public byte[] getColorData(String key)
	{
		byte[] mColorData = new byte[3];
		
		GroupDeviceInfo mGroupDeviceInfo = readGroupInfo(key);
		int colorData = mGroupDeviceInfo.getBackgroung();
		
		int red = Color.red(colorData);
		int green = Color.green(colorData);
		int blue = Color.blue(colorData);
		
		mColorData[0] = (byte) red;
		mColorData[1] = (byte) green;
		mColorData[2] = (byte) blue;
		
		System.out.println("红："+red+"，绿："+green+"，蓝："+blue);
		return mColorData;
	}
	
	public byte[] getColorData2(GroupDeviceInfo gDInfo)
	{
		byte[] mColorData = new byte[3];
		
		int colorData = gDInfo.getBackgroung();
		
		int red = Color.red(colorData);
		int green = Color.green(colorData);
		int blue = Color.blue(colorData);
		
		mColorData[0] = (byte) red;
		mColorData[1] = (byte) green;
		mColorData[2] = (byte) blue;
		
		System.out.println("红："+red+"，绿："+green+"，蓝："+blue);
		return mColorData;
	}
	
	/**
	 * Reads a DeviceInfo from the "deviceInfo" file in the same Base64 serialized format; a
	 * missing key gives an empty stream, whose EOFException is caught, so null is returned.
	 */
	public DeviceInfo readDeviceInfo(String key)
	{
		DeviceInfo deviceInfo = null;
		
		SharedPreferences preferences = getActivity().getSharedPreferences("deviceInfo", getActivity().MODE_PRIVATE);
		String deviceInfoBase64 = preferences.getString(key, "");
		
		byte[] base64 = org.apache.commons.codec.binary.Base64.decodeBase64(deviceInfoBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		
		try 
		{
			ObjectInputStream bis = new ObjectInputStream(bais);
			try 
			{
				deviceInfo = (DeviceInfo) bis.readObject();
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
	 * Serializes the group, Base64-encodes it and commits it under key in "groupInfo"; an
	 * IOException is swallowed, leaving nothing stored, and the log line still runs.
	 */
	@SuppressWarnings("deprecation")
	public void saveGroupInfo(String key, GroupDeviceInfo groupDeviceInfo)
	{
		SharedPreferences preferences = getActivity().getSharedPreferences("groupInfo", getActivity().MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(groupDeviceInfo);
			
			String groupDeviceInfo_Base64 = new String(org.apache.commons.codec.binary.Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, groupDeviceInfo_Base64);
			editor.commit();
		} catch (IOException e) {
			
		}
		
		Log.i("ok", "存储成功");
	}
	
	/**
	 * Reverses saveGroupInfo; returns null when the key is absent or the data can't be
	 * deserialized, since those failures are caught and printed.
	 */
	public GroupDeviceInfo readGroupInfo(String key)
	{
		GroupDeviceInfo groupDeviceInfo = null;
		
		SharedPreferences preferences = getActivity().getSharedPreferences("groupInfo", getActivity().MODE_PRIVATE);
		String deviceInfoBase64 = preferences.getString(key, "");
		
		byte[] base64 = org.apache.commons.codec.binary.Base64.decodeBase64(deviceInfoBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		
		try 
		{
			ObjectInputStream bis = new ObjectInputStream(bais);
			try {
				groupDeviceInfo = (GroupDeviceInfo) bis.readObject();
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
}
