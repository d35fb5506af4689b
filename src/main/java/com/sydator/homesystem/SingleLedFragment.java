/*
 * Shows nearby LED lights in a pull-to-refresh list and takes them through discovery, pairing and
 * reconnection over Bluetooth LE, with a bound BleService doing the GATT work. The work runs as a
 * chain of timed scan rounds posted on mHandler. A two-second collecting round (scanLeDevice)
 * sorts the addresses it found into AutoPaired, for lights not yet in the "sp_address" store, and
 * AutoConnected, for saved ones. One-second pairing rounds (scanLeDevice2) then take AutoPaired
 * one light at a time, and reconnect rounds (scanLeDevice3) take keyList. Each round's scan
 * callback leaves the light it saw in pairDevice, and the round's runnable uses it, drives the
 * service, then posts the next round. Paired lights are saved as serialized DeviceInfo records in
 * the "deviceInfo" store, and gattInfo keeps each light's GATT handle and FFF3 characteristic so
 * that row switches can send on, off, colour and brightness writes.
 */
package com.sydator.homesystem;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.sydator.homesystem.domain.DeviceInfo;
import com.sydator.homesystem.domain.DevicePairingCodes;
import com.sydator.homesystem.domain.GattInfo;
import com.sydator.homesystem.domain.SingleLedInfo;
import com.sydator.homesystem.service.BleService;
import com.sydator.homesystem.ui.MyListView;
import com.sydator.homesystem.ui.MyListView.OnRefreshListener;
import com.sydator.homesystem.util.DataConvert;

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
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class SingleLedFragment extends Fragment {

	/**
	 * Public and static, so other classes read it; holds the FFF3 characteristic from the latest
	 * pairing or reconnect round and is overwritten by each one.
	 */
	public static BluetoothGattCharacteristic CharacteristicFFF3;
	/**
	 * Lights discovered this session, shown while adapterFlag is false; being static, the list
	 * outlives this fragment instance.
	 */
	public static ArrayList<SingleLedInfo> singleDevices = new ArrayList<SingleLedInfo>();
	/**
	 * Saved records deserialized in onActivityCreated, plus lights seen later; shown while
	 * adapterFlag is true.
	 */
	public static ArrayList<DeviceInfo> mDeviceInfos;
	/**
	 * Milliseconds each round scans before its posted runnable stops the scan: 2000 for the
	 * collecting round, 1000 for each pairing or reconnect round.
	 */
	private static final long SCAN_PERIOD = 2000;
	private static final long SCAN_PERIOD_2 = 1000;
	private static final long SCAN_PERIOD_3 = 1000;
	/**
	 * Set in onActivityCreated from whether any record was saved; the adapter, the scan callbacks
	 * and the pairing round all branch on it to pick mDeviceInfos or singleDevices.
	 */
	public static boolean adapterFlag = false;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGattCharacteristic CharacteristicFFF1;
	private BluetoothGattCharacteristic CharacteristicFFF2;
	private BluetoothGattCharacteristic CharacteristicFFF4;
	private BluetoothGattService bleServiceFFF0;
	private HomeActivity activity;
	private BleService bleService;
	private BluetoothManager mBluetoothManager;
	/**
	 * Distinct devices the collecting scan accepted; read when the collecting round ends.
	 */
	private ArrayList<BluetoothDevice> mBleDevices;
	/**
	 * Found addresses absent from "sp_address", waiting to be paired; each finished pairing
	 * attempt removes the address it handled.
	 */
	private ArrayList<String> AutoPaired;
	/**
	 * Found addresses already in "sp_address"; copied into keyList once no light is left to pair.
	 */
	private ArrayList<String> AutoConnected;
	/**
	 * Created on the main thread in onActivityCreated, so every posted round runs on the main
	 * looper.
	 */
	private Handler mHandler;
	private DataConvert dataConvert;
	private String scanInfo, ManufacturerData, menufacturerID, LedName;
	private HashMap<String, String> AdvertiseScan_data;
	/**
	 * The device the latest pairing or reconnect scan matched, with its scan record; null tells a
	 * round that nothing was seen.
	 */
	private DevicePairingCodes pairDevice;
	DevicePairingCodes LeDevice;
	public static LedListAdapter adapter;
	private ArrayList<DevicePairingCodes> deviceInfo = new ArrayList<DevicePairingCodes>();
	/**
	 * One entry per connected address holding its GATT handle and FFF3 characteristic; row
	 * switches look up their light here.
	 */
	private ArrayList<GattInfo> gattInfo = new ArrayList<GattInfo>();
	private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private MyListView singleLedList2;
	private ViewHolder viewHolder;
	private boolean ConnectFlag = false;
	private SharedPreferences.Editor sp_editor;
	/**
	 * Paired addresses, each stored with the address as both key and value; its key set is what
	 * the collecting round compares found devices against.
	 */
	private SharedPreferences sp_address;
	/**
	 * Addresses the reconnect rounds look for; a round removes an address once that light has
	 * reconnected.
	 */
	private ArrayList<String> keyList;
	/**
	 * Failed reconnect replies per address; the fourth failure makes the round forget the light.
	 */
	private HashMap<String, Integer> countFail = new HashMap<String, Integer>();
	private ArrayList<String> failKeys;

	/**
	 * Keeps the host activity in the activity field; the no-argument constructor below leaves that
	 * field null.
	 */
	public SingleLedFragment(HomeActivity homeActivity) {
		this.activity = homeActivity;
	}

	/** For the system, which recreates the fragment with no arguments. */
	public SingleLedFragment() {
	}

	/**
	 * Snapshot of the "sp_address" keys, rebuilt at the end of every collecting round.
	 */
	private ArrayList<String> currentKeyList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBluetoothManager = (BluetoothManager) getActivity()
		.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		// BIND_AUTO_CREATE starts BleService if needed; bleService is only assigned later in
		// sc.onServiceConnected, and the code that uses it runs inside delayed rounds.
		Intent intent = new Intent(getActivity(), BleService.class);
		getActivity().bindService(intent, sc,
				Context.BIND_AUTO_CREATE);
		sp_address = getActivity().getSharedPreferences("sp_address", Context.MODE_PRIVATE); // 获取私有的SharedPreferences
		sp_editor = sp_address.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LinearLayout ll = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(params);

		LinearLayout.LayoutParams headerParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams headerParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		singleLedList2 = new MyListView(getActivity());
		singleLedList2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears the group-control flag so that the control screen acts on this single
				// light.
				GroupLedFragment.GroupControlFlag = false;
				TextView tv_MacAddress = (TextView) view
						.findViewById(R.id.hflist_single_led_address);
				TextView tv_name = (TextView) view
						.findViewById(R.id.hflist_single_led_name);
				Switch mlswitch = (Switch) view
						.findViewById(R.id.hflist_single_led_switch);
				String MacAddress = (String) tv_MacAddress.getText();
				String name = (String) tv_name.getText();
				System.out.println(name + MacAddress);
				// Only rows whose switch is shown, which the rounds set after a successful pairing
				// or reconnect, open the control screen; other clicks do nothing.
				if (mlswitch.getVisibility() == View.VISIBLE) {
					Intent intent = new Intent(getActivity(),
							ControlActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("address", MacAddress);
					startActivity(intent);
					
				}

			}

		});
		ll.addView(singleLedList2);

		adapter = new LedListAdapter();
		singleLedList2.setAdapter(adapter);

		singleLedList2.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The refresh takes over from the scan rounds still to come, so that only one
				// chain of rounds runs.
				endScanRounds();

				new AsyncTask<Void, Void, Void>() {
					
					// Runs off the main thread, but scanLeDevice only posts its end step to
					// mHandler and starts the scan, so the round itself still ends on the main
					// thread; the lists are replaced first so the new round starts empty.
					protected Void doInBackground(Void... params) {
						try {
							AutoPaired = null;
							AutoConnected = null;
							keyList = null;
							mBleDevices = null;
							mBleDevices = new ArrayList<BluetoothDevice>();
							keyList = new ArrayList<String>();
							AutoPaired = new ArrayList<String>();
							AutoConnected = new ArrayList<String>();
							scanLeDevice(true);
							// The one-second sleep only delays onPostExecute, which ends the pull
							// animation while the two-second round is still scanning.
							Thread.sleep(1000);				
							
							} catch (Exception e) {
							e.printStackTrace();
							}
						return null;
						}
			
					@Override
					protected void onPostExecute(Void result) {
						
						adapter.notifyDataSetChanged();
						singleLedList2.onRefreshComplete();
						
						}
			
					}.execute();
			}
			
		});
		return ll;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mHandler = new Handler();

		dataConvert = new DataConvert();
		System.out.println(System.currentTimeMillis() + "开始扫描");

		// Keys of the "deviceInfo" store are the MAC addresses saveDeviceInfo was given, so
		// keyList starts holding every saved light.
		SharedPreferences sp_deviceInfo = getActivity()
				.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE); // 获取私有的SharedPreferences
		keyList = null;
		keyList = new ArrayList<String>();

		Map<String, ?> keys = sp_deviceInfo.getAll();
		Set<String> allKey = keys.keySet();
		Iterator<String> it = allKey.iterator();

		while (it.hasNext()) {
			String key = it.next();
			keyList.add(key);
		}

		mDeviceInfos = new ArrayList<DeviceInfo>();

		// With saved records the list switches to mDeviceInfos and a reconnect round starts
		// straight away, matching against keyList. Without any, the list shows singleDevices and a
		// collecting round starts with empty lists.
		if (keyList.size() != 0) {
			adapterFlag = true;
			for (int i = 0; i < keyList.size(); i++) {
				String mKey = keyList.get(i);
				DeviceInfo deviceInfo = readDeviceInfo(mKey);
				mDeviceInfos.add(deviceInfo);
			}
			System.out.println("mDeviceInfos.size:" + mDeviceInfos.size());
			adapter.notifyDataSetChanged();
			scanLeDevice3(true);
		} else {
			adapterFlag = false;
			AutoPaired = null;
			AutoConnected = null;
			mBleDevices = null;
			mBleDevices = new ArrayList<BluetoothDevice>();
			AutoPaired = new ArrayList<String>();
			AutoConnected = new ArrayList<String>();
			scanLeDevice(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws so that visibility flags changed by the rounds while the fragment was away are
		// shown.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Same redraw when the fragment is shown again after being hidden.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Ends the scan rounds still to come and unbinds the service that was bound in onCreate.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		endScanRounds();
		if (sc != null) {
			getActivity().unbindService(sc);
		}
	}

	/** Drops the scan steps still to come and stops the scans that run. */
	private void endScanRounds() {
		// A null token removes every pending runnable on mHandler, so no queued round end fires
		// after the scans are stopped.
		mHandler.removeCallbacksAndMessages(null);
		scanLeDevice(false);
		scanLeDevice2(false);
		scanLeDevice3(false);
	}

	private ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to BleService.LocalBinder, so the service must run in this
			// process.
			bleService = ((BleService.LocalBinder) service).getService();
			if (bleService != null) {
				bleService.print();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	};

	private LeScanCallback mLeScanCallback = new LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// All parsing and list changes are moved to the UI thread, where the adapter also
			// reads the lists.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LedName = device.getName();
					scanInfo = dataConvert.byteArrayToString(scanRecord);
					// DataConvert turns the raw scan record into a string and then into named
					// fields, from which the "ManufacturerData" entry is taken.
					AdvertiseScan_data = dataConvert.dataAnalysis(dataConvert
							.dataAbtain(scanInfo));
					if (scanInfo != null) {
						ManufacturerData = AdvertiseScan_data
								.get("ManufacturerData");
						// Only a device with the expected name sets menufacturerID, to the first
						// four characters of its manufacturer data.
						if ("Bough_LED".equals(LedName)) {
							menufacturerID = ManufacturerData.substring(0, 4);
						}
					}
					// A light is accepted only when both the manufacturer prefix and the device
					// name match.
					if ((menufacturerID != null)
							&& (menufacturerID.equals("4248"))) {
						if ((LedName != null) && (LedName.equals("Bough_LED"))) {
							if (adapterFlag) {
								DeviceInfo mDeviceInfo = new DeviceInfo();
								mDeviceInfo.setLedName(device.getName());
								mDeviceInfo.setMacAddress(device.getAddress());
								mDeviceInfo.setBrightness(100);
								mDeviceInfo.setBackgroung(Color.rgb(255, 255,
										255));
								// count tallies saved records with a different MAC; it equals the
								// list size only when none has this MAC. Example: records A and B
								// with device B give count 1 of 2, so nothing is added.
								int count = 0;
								for (int i = 0; i < mDeviceInfos.size(); i++) {
									if (!mDeviceInfos.get(i).getMacAddress()
											.equals(mDeviceInfo.getMacAddress())) {
										count++;
									}
								}
								if (count == mDeviceInfos.size()) {
									mDeviceInfos.add(mDeviceInfo);
								}
								adapter.notifyDataSetChanged();
							} else {
								addSingleLedInfo(device);
								adapter.notifyDataSetChanged();
							}
							// Every accepted light also goes into mBleDevices, which the
							// collecting round reads when it ends.
							addDevice(device);
						}
					}
				}

			});
		}

	};

	/**
	 * Reads the saved record for address and splits its background colour into red, green and blue
	 * bytes; a record must be saved for the address. Example: Color.rgb(255, 128, 0) gives the
	 * bytes -1, -128 and 0, since a cast to byte keeps only the low eight bits.
	 */
	public byte[] getColorData(String address) {
		byte[] mColorData = new byte[3];
		DeviceInfo mDeviceInfo = readDeviceInfo(address);
		int colorData = mDeviceInfo.getBackgroung();
		int rd = Color.red(colorData);
		int gn = Color.green(colorData);
		int bl = Color.blue(colorData);
		mColorData[0] = (byte) rd;
		mColorData[1] = (byte) gn;
		mColorData[2] = (byte) bl;
		System.out.println("红：" + rd + "，绿：" + gn + "，蓝：" + bl);
		return mColorData;
	}

	/**
	 * Same split as getColorData, but from an in-memory SingleLedInfo instead of the store.
	 */
	public byte[] getColorData2(SingleLedInfo slInfo) {
		byte[] mColorData = new byte[3];
		int colorData = slInfo.getBackground();
		int rd = Color.red(colorData);
		int gn = Color.green(colorData);
		int bl = Color.blue(colorData);
		mColorData[0] = (byte) rd;
		mColorData[1] = (byte) gn;
		mColorData[2] = (byte) bl;
		System.out.println("红：" + rd + "，绿：" + gn + "，蓝：" + bl);
		return mColorData;
	}

	/**
	 * Loop guards for the wait stages of a round: discovery, first write, first read, second
	 * write, second read. Each round's runnable sets all five to true before it starts.
	 */
	private boolean fw_flag = true, sw_flag = true, fr_flag = true,
			sr_flag = true, sdisc_flag = true;

	/**
	 * Matches only addresses in AutoPaired. For a match it shows that light's progress bar in both
	 * lists, keeps the device as pairDevice and stops the scan, so the round goes on with that
	 * light.
	 */
	private LeScanCallback mLeScanCallback2 = new LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			System.out.println("AutoPaired.size:" + AutoPaired.size());
			for (int i = 0; i < AutoPaired.size(); i++) {
				if (AutoPaired.get(i).equals(device.getAddress())) {
					for (SingleLedInfo slidevice : singleDevices) {
						if (slidevice.getMacAddress().equals(device.getAddress())) {
							slidevice.setPbVisible(true);
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}

							});
						}

					}
					if (adapterFlag) {
						for (DeviceInfo slidevice : mDeviceInfos) {
							if (slidevice.getMacAddress().equals(
									device.getAddress())) {
								slidevice.setPbVisible(true);
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}

								});
							}

						}

					}

					// DevicePairingCodes is built from the device and its raw scan record; the
					// pairing round reads its state code.
					pairDevice = new DevicePairingCodes(device, scanRecord);

					if (pairDevice == null) {
						pairDevice = new DevicePairingCodes(device, scanRecord);
					}
					System.out.println("第二次扫描到的device:" + device.getAddress());
					mBluetoothAdapter.stopLeScan(mLeScanCallback2);
				}

			}
		}

	};

	/**
	 * Works like mLeScanCallback2 but matches the saved addresses in keyList and updates only
	 * mDeviceInfos.
	 */
	private LeScanCallback mLeScanCallback3 = new LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			System.out.println("keyList.size:" + keyList.size());
			for (String key_macAddress : keyList) {
				System.out.println(" key_macAddress" + key_macAddress);
				if (key_macAddress.equals(device.getAddress())) {
					scanInfo = dataConvert.byteArrayToString(scanRecord);

					for (DeviceInfo slidevice : mDeviceInfos) {
						if (slidevice.getMacAddress().equals(
								device.getAddress())) {
							slidevice.setPbVisible(true);
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}

							});
						}

					}

					pairDevice = new DevicePairingCodes(device, scanRecord);

					if (pairDevice == null) {
						pairDevice = new DevicePairingCodes(device, scanRecord);
					}
					System.out.println("第二次扫描到的device:" + device.getAddress());
					mBluetoothAdapter.stopLeScan(mLeScanCallback3);
				}

			}
		}

	};

	/**
	 * Collecting round: starts mLeScanCallback and posts a runnable that stops it SCAN_PERIOD
	 * later and sorts what was found. With false it only stops the scan, and a runnable already
	 * posted stays queued.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					System.out.println(System.currentTimeMillis() + "结束扫描");
					System.out.println("第一次结束扫描mBleDevice.size:"
							+ mBleDevices.size());
					// Paired addresses are reread from "sp_address" at each round end, so pairings
					// made since the last round count.
					if (currentKeyList.size() != 0) {
						currentKeyList.clear();
					}
					Map<String, ?> currkeys = sp_address.getAll();
					Set<String> currKeys = currkeys.keySet();
					Iterator<String> it = currKeys.iterator();

					while (it.hasNext()) {
						String key = it.next();
						currentKeyList.add(key);
					}
					System.out.println("------数据库.size：" + currentKeyList.size());
					if (currentKeyList.size() != 0) {
						// count starts at 0 for each found device and counts the saved keys it differs from.
						for (int i = 0; i < mBleDevices.size(); i++) {
							int count = 0;
							String mBleMac = mBleDevices.get(i).getAddress();
							for (int j = 0; j < currentKeyList.size(); j++) {
								if ((!mBleMac.equals(currentKeyList.get(j)))) {
									count++;
								}
							}

							// A device whose MAC differs from every saved key has count equal to
							// the key count and is new. Example: found A and B with saved B and C,
							// A gives 2 of 2 and goes to AutoPaired, while B gives 1 of 2 and is
							// skipped.
							if (count == currentKeyList.size()) {
								AutoPaired.add(new String(mBleMac));
								count = 0;
							}
						}

						// Found devices whose MAC equals a saved key are queued for reconnection;
						// in the example above, B goes to AutoConnected.
						for (int a = 0; a < mBleDevices.size(); a++) {
							String mBleMac = mBleDevices.get(a).getAddress();
							for (int b = 0; b < currentKeyList.size(); b++) {
								if ((mBleMac.equals(currentKeyList.get(b)))) {
									AutoConnected.add(new String(mBleMac));
								}
							}
						}

						// Pairing comes first, and found saved lights are reconnected here only
						// when nothing new was found; otherwise the pairing rounds hand
						// AutoConnected to keyList once AutoPaired is empty.
						if (AutoPaired.size() != 0) {
							scanLeDevice2(true);
						} else if (AutoConnected.size() != 0) {
							for (int j = 0; j < AutoConnected.size(); j++) {
								String Mac = AutoConnected.get(j);
								// Appended to whatever keyList already held from
								// onActivityCreated.
								keyList.add(new String(Mac));
							}
							scanLeDevice3(true);
						}
					} else {
						// With nothing paired yet every found light is to be paired; if none was
						// found the collecting round is posted again, so scanning repeats every
						// two seconds until a light appears.
						for (int i = 0; i < mBleDevices.size(); i++) {
							String Mac = mBleDevices.get(i).getAddress();
							AutoPaired.add(new String(Mac));
						}

						if (AutoPaired.size() != 0) {
							scanLeDevice2(true);

						} else {
							scanLeDevice(true);
						}
					}

				}

			}, SCAN_PERIOD);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
				
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	/**
	 * Pairing round: scans SCAN_PERIOD_2 for one light in AutoPaired, then pairs it through a
	 * fixed write and read exchange with BleService. Each stage polls a success flag the service
	 * sets and gives up when disconnect_flag is set. A disconnect or a wrong first reply closes
	 * the link and posts a new round with AutoPaired unchanged, so the same light is tried again.
	 */
	private void scanLeDevice2(final boolean enable) {
		
		if (enable) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.out.println("mBleDevices.size:" + mBleDevices.size());
					fw_flag = true;
					sw_flag = true;
					fr_flag = true;
					sr_flag = true;
					sdisc_flag = true;
					mBluetoothAdapter.stopLeScan(mLeScanCallback2);
					System.out.println(System.currentTimeMillis() + "第二次结束扫描");

					// With no light seen this round, another round is posted at the end.
					if (pairDevice != null) {
						String stateCode = pairDevice.getStateCode();
						BluetoothDevice mBDevice = pairDevice.getDevice();
						String address = mBDevice.getAddress();
						String name = mBDevice.getName();
						System.out.println(("pairDevice:" + pairDevice)
								.toString());
						// Only state code "11" leads to pairing; any other code gives the row the
						// light icon and drops the address from AutoPaired.
						if (stateCode.equals("11")) {
							// connect's result is also kept in ConnectFlag; a refused connect just
							// posts another round.
							if (ConnectFlag = bleService.connect(address)) {
								// Polls every 800 ms for service discovery, until discovery, a
								// disconnect, or about ten seconds with no answer, which counts
								// as a failed connection.
								int waits = 0;
								while (sdisc_flag) {
									try {
										Thread.sleep(800L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (bleService.disconnect_flag == true) {
										bleService.disconnect();
										bleService.mBluetoothGatt.close();
										pairDevice = null;
										scanLeDevice2(true);
										sdisc_flag = false;
										bleService.SDiscSuccess = false;
										bleService.disconnect_flag = false;
										return;
									}
									if (bleService.SDiscSuccess == true) {
										bleServiceFFF0 = bleService.serviceFFF0;
										sdisc_flag = false;
										bleService.SDiscSuccess = false;
									} else if (++waits == 12) {
										bleServiceFFF0 = null;
										sdisc_flag = false;
									}
								}
								// bleServiceFFF0 is null after the time limit, which counts as a
								// failed connection and the same light is tried again.
								if (bleServiceFFF0 == null) {
									bleService.disconnect();
									bleService.mBluetoothGatt.close();
									pairDevice = null;
									scanLeDevice2(true);
									return;
								}
								// The four characteristics all come from the discovered FFF0
								// service.
								CharacteristicFFF3 = bleService
										.obtainCharacterFFF3(bleServiceFFF0);
								CharacteristicFFF1 = bleService
										.obtainCharacterFFF1(bleServiceFFF0);
								CharacteristicFFF2 = bleService
										.obtainCharacterFFF2(bleServiceFFF0);
								CharacteristicFFF4 = bleService
										.obtainCharacterFFF4(bleServiceFFF0);

								// First step: firstWriteFFF1 writes data taken from pairDevice to
								// FFF1; once the service reports that write done, FFF2 is read.
								bleService.firstWriteFFF1(pairDevice,
										CharacteristicFFF1);

								while (fw_flag) {
									try {
										Thread.sleep(400L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (bleService.disconnect_flag == true) {
										bleService.disconnect();
										bleService.mBluetoothGatt.close();
										pairDevice = null;
										scanLeDevice2(true);
										bleService.fWriteSuccess = false;
										fw_flag = false;
										bleService.disconnect_flag = false;
										return;
									}
									if (bleService.fWriteSuccess == true) {
										System.out.println("第一次开始读");
										bleService
												.readCharacteristic(CharacteristicFFF2);
										bleService.fWriteSuccess = false;
										fw_flag = false;
									}
								}
								while (fr_flag) {
									try {
										Thread.sleep(400L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (bleService.disconnect_flag == true) {
										bleService.disconnect();
										bleService.mBluetoothGatt.close();
										pairDevice = null;
										scanLeDevice2(true);
										bleService.fReadSuccess = false;
										fr_flag = false;
										bleService.disconnect_flag = false;
										return;
									}
									if (bleService.fReadSuccess == true) {
										System.out.println("第一次读完，开始第二次写");
										// The first reply must begin with "0A08" before the second
										// write is sent; any other reply ends this attempt.
										if (bleService.replyFFF2.substring(0, 4)
												.equals("0A08")) {
											bleService
													.writeCharacteristic2(CharacteristicFFF1);
											bleService.fReadSuccess = false;
											fr_flag = false;
										} else {
											bleService.disconnect();
											bleService.mBluetoothGatt.close();
											pairDevice = null;
											scanLeDevice2(true);
											bleService.fReadSuccess = false;
											fr_flag = false;
											return;
										}

									}

								}
								// After the second write is confirmed, FFF2 is read a second time
								// and that reply decides the pairing.
								while (sw_flag) {
									try {
										Thread.sleep(400L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (bleService.disconnect_flag == true) {
										bleService.disconnect();
										bleService.mBluetoothGatt.close();
										pairDevice = null;
										scanLeDevice2(true);
										bleService.SWriteSuccess = false;
										sw_flag = false;
										bleService.disconnect_flag = false;
										return;
									}
									if (bleService.SWriteSuccess == true) {
										bleService
												.readCharacteristic(CharacteristicFFF2);
										bleService.SWriteSuccess = false;
										sw_flag = false;
									}

								}
								while (sr_flag) {
									try {
										Thread.sleep(300L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (bleService.disconnect_flag == true) {
										bleService.disconnect();
										bleService.mBluetoothGatt.close();
										pairDevice = null;
										scanLeDevice2(true);
										sr_flag = false;
										bleService.SReadSuccess = false;
										bleService.disconnect_flag = false;
										return;
									}
									if (bleService.SReadSuccess == true) {
										// Exactly "0B0000" completes the pairing; any other reply
										// closes the link and drops the light from AutoPaired
										// without saving it.
										if (bleService.replyFFF2
												.equals("0B0000")) {
											System.out
													.println("~~~~~~~~PairedEnded~~~~~~~~");
											GattInfo gInfo = new GattInfo();
											gInfo.setMacAddress(address);
											gInfo.setFFF3(CharacteristicFFF3);
											gInfo.setmGatt(bleService.mBluetoothGatt);
											// An older entry for the same address is removed
											// before the new one is added, so a switch finds the
											// current GATT handle.
											if (gattInfo.size() > 0) {
												for (int i = 0; i < gattInfo
														.size(); i++) {
													if (gattInfo.get(i)
															.getMacAddress()
															.equals(address)) {
														gattInfo.remove(i);
													}
												}
											}
											gattInfo.add(gInfo);

											DeviceInfo mDeviceInfo = new DeviceInfo();
											mDeviceInfo.setLedName(name);
											mDeviceInfo.setMacAddress(address);
											mDeviceInfo
													.setConnectedCode(bleService.connectedCode);
											mDeviceInfo.setBrightness(100);
											mDeviceInfo.setBackgroung(Color
													.rgb(255, 255, 255));
											// The saved record carries the service's connection
											// code, which the reconnect round later sends;
											// brightness 100 and white are the row defaults.
											saveDeviceInfo(address,
													mDeviceInfo); // 保存该设备信息

											// With its address in "sp_address", the next
											// collecting round treats this light as saved rather
											// than new.
											sp_editor.putString(address, address);
											sp_editor.commit();
											// The row of this light, in whichever list is shown,
											// gets its switch and loses the progress bar and light
											// icon.
											if (adapterFlag) {
												for (int i = 0; i < mDeviceInfos
														.size(); i++) {
													String dAddress = mDeviceInfos
															.get(i)
															.getMacAddress();
													if (dAddress
															.equals(pairDevice
																	.getDevice()
																	.getAddress())) {
														mDeviceInfos.get(i)
																.setSwVisible(
																		true);
														mDeviceInfos
																.get(i)
																.setPbVisible(
																		false);
														mDeviceInfos
																.get(i)
																.setLightVisible(
																		false);
													}
												}
											} else {
												for (int i = 0; i < singleDevices
														.size(); i++) {
													String dAddress = singleDevices
															.get(i)
															.getMacAddress();
													if (dAddress
															.equals(pairDevice
																	.getDevice()
																	.getAddress())) {
														singleDevices
																.get(i)
																.setSwVisible(
																		true);
														singleDevices
																.get(i)
																.setPbVisible(
																		false);
														singleDevices
																.get(i)
																.setLightVisible(
																		false);
													}
												}
											}

											getActivity().runOnUiThread(
													new Runnable() {

														@Override
														public void run() {
															adapter.notifyDataSetChanged();

														}
													});

											// Finds the last position of the paired address in
											// AutoPaired; the size check keeps remove off an empty
											// list.
											int index = 0;
											for (int i = 0; i < AutoPaired
													.size(); i++) {
												String dAddress = AutoPaired
														.get(i);
												if (dAddress
														.equals(pairDevice
																.getDevice()
																.getAddress())) {
													index = i;
												}
											}

											if (AutoPaired.size() != 0) {
												AutoPaired.remove(index);
											}
											// The next round waits for a light of its own.
											pairDevice = null;

											System.out.println("对码成功mBleDevice.size:"
													+ mBleDevices.size());
											// More lights to pair post another pairing round;
											// otherwise, if saved lights were found, keyList is
											// rebuilt from AutoConnected and reconnect rounds
											// start. With neither, no round is posted.
											if (AutoPaired.size() > 0) {
												scanLeDevice2(true);
												sr_flag = false;
												bleService.SReadSuccess = false;
												return;
											} else {
												sr_flag = false;
												bleService.SReadSuccess = false;
												if ((AutoPaired.size() == 0)
														&& (AutoConnected
																.size() != 0)) {
													keyList = null;
													keyList = new ArrayList<String>();
													for (int j = 0; j < AutoConnected
															.size(); j++) {
														String Mac = AutoConnected
																.get(j);
														keyList.add(new String(
																Mac));
													}
													scanLeDevice3(true);
												}
											}
										} else {
											// The second reply was wrong: the link is closed and
											// the light leaves AutoPaired, then the round goes on
											// as after a success but saves nothing.
											bleService.disconnect();
											bleService.mBluetoothGatt.close();
											int index = 0;
											for (int i = 0; i < AutoPaired
													.size(); i++) {
												String dAddress = AutoPaired
														.get(i);
												if (dAddress
														.equals(pairDevice
																.getDevice()
																.getAddress())) {
													index = i;
												}
											}
											if (AutoPaired.size() != 0) {
												AutoPaired.remove(index);

											}
											pairDevice = null;
											if (AutoPaired.size() > 0) {
												scanLeDevice2(true);
												sr_flag = false;
												bleService.SReadSuccess = false;
												return;
											} else {
												sr_flag = false;
												bleService.SReadSuccess = false;
												if ((AutoPaired.size() == 0)
														&& (AutoConnected
																.size() != 0)) {
													keyList = null;
													keyList = new ArrayList<String>();
													for (int j = 0; j < AutoConnected
															.size(); j++) {
														String Mac = AutoConnected
																.get(j);
														keyList.add(new String(
																Mac));
													}
													scanLeDevice3(true);
												}
											}

										}
									}

								}
							} else {
								scanLeDevice2(true);
							}
						} else {
							// A light whose state code is not "11" is shown with the light icon
							// and no switch or progress bar.
							if (adapterFlag) {
								for (int i = 0; i < mDeviceInfos.size(); i++) {
									String dAddress = mDeviceInfos.get(i)
											.getMacAddress();
									if (dAddress.equals(pairDevice.getDevice()
											.getAddress())) {
										mDeviceInfos.get(i).setLightVisible(true);
										mDeviceInfos.get(i).setPbVisible(false);
										mDeviceInfos.get(i).setSwVisible(false);
									}
								}
							} else {
								for (int i = 0; i < singleDevices.size(); i++) {
									String dAddress = singleDevices.get(i)
											.getMacAddress();
									if (dAddress.equals(pairDevice.getDevice()
											.getAddress())) {
										singleDevices.get(i).setLightVisible(true);
										singleDevices.get(i).setPbVisible(false);
										singleDevices.get(i).setSwVisible(false);
									}
								}
							}

							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});

							// The light is dropped from AutoPaired and the chain goes on the same
							// way as after a finished pairing.
							int index = 0;
							for (int i = 0; i < AutoPaired.size(); i++) {
								String dAddress = AutoPaired.get(i);
								if (dAddress.equals(pairDevice.getDevice()
										.getAddress())) {
									index = i;
								}
							}
							if (AutoPaired.size() != 0) {
								AutoPaired.remove(index);
							}
							pairDevice = null;
							System.out.println("不在状态mBleDevice.size:"
									+ mBleDevices.size());
							if (AutoPaired.size() > 0) {
								scanLeDevice2(true);
							} else if ((AutoPaired.size() == 0)
									&& (AutoConnected.size() != 0)) {
								keyList = null;
								keyList = new ArrayList<String>();
								for (int j = 0; j < AutoConnected.size(); j++) {
									String Mac = AutoConnected.get(j);
									keyList.add(new String(Mac));
								}
								scanLeDevice3(true);
							}
						}
					} else {
						// No light seen this round: scan again.
						scanLeDevice2(true);
					}

				}
			}, SCAN_PERIOD_2);
			mBluetoothAdapter.startLeScan(mLeScanCallback2);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback2);
		}
	}

	/**
	 * BluetoothDevice.equals compares addresses, so each light is kept once however often it
	 * advertises.
	 */
	public void addDevice(BluetoothDevice device) {
		if (!mBleDevices.contains(device)) {
			mBleDevices.add(device);
		}
	}

	/**
	 * Same once-only add, into mDevices.
	 */
	public void addDevice2(BluetoothDevice device) {
		if (!mDevices.contains(device)) {
			mDevices.add(device);
		}
	}

	/**
	 * count tallies entries with another MAC; it equals the size only when no entry has this MAC.
	 * An empty list gives 0 equal to 0, so the first light is always added.
	 */
	public void addSingleLedInfo(BluetoothDevice device) {
		int count = 0;
		for (int i = 0; i < singleDevices.size(); i++) {
			if (!singleDevices.get(i).getMacAddress().equals(device.getAddress())) {
				count++;
			}
		}
		if (count == singleDevices.size()) {
			SingleLedInfo singleLedInfo = new SingleLedInfo();
			singleLedInfo.setDevice(device);
			singleLedInfo.setLedName(device.getName());
			singleLedInfo.setMacAddress(device.getAddress());
			singleLedInfo.setBrightness(100);
			singleLedInfo.setBackground(Color.rgb(255, 255, 255));
			singleDevices.add(singleLedInfo);
			System.out.println("singleLedInfo" + singleLedInfo);
		}

	}

	/**
	 * Prints each device's name; a null or empty list prints nothing.
	 */
	public void printDevide(ArrayList<BluetoothDevice> Devices) {
		if (Devices != null && Devices.size() > 0) {
			for (BluetoothDevice device : Devices) {
				System.out.println(device.getName());
			}
		}
	}

	/**
	 * Prints the given state text.
	 */
	public void ledDeviceState(String str) {
		System.out.println(str);
	}

	/**
	 * Caches a row's views in its tag so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView deviceName;
		TextView deviceAddress;
		TextView brightness;
		ImageView background;
		ImageView imgLighting;
		Switch mSwitch;
		ProgressBar mProgress;
	}

	/**
	 * Every call reads mDeviceInfos or singleDevices according to adapterFlag at that moment, so
	 * changes to either list must be followed by notifyDataSetChanged.
	 */
	public class LedListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (adapterFlag) {
				return mDeviceInfos.size();
			} else {
				return singleDevices.size();
			}

		}

		@Override
		public Object getItem(int i) {
			if (adapterFlag) {
				return mDeviceInfos.get(i);
			} else {
				return singleDevices.get(i);
			}
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the item id.
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.singleled_list, null);
				// The holder is stored in the fragment field viewHolder, which each getView call
				// overwrites.
				viewHolder = new ViewHolder();

				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.hflist_single_led_name);
				viewHolder.deviceAddress = (TextView) view
						.findViewById(R.id.hflist_single_led_address);

				viewHolder.brightness = (TextView) view
						.findViewById(R.id.hflist_bright_num);
				viewHolder.background = (ImageView) view
						.findViewById(R.id.hflist_single_led);

				viewHolder.mSwitch = (Switch) view
						.findViewById(R.id.hflist_single_led_switch);

				viewHolder.imgLighting = (ImageView) view
						.findViewById(R.id.hflist_single_led_imgLighting);
				viewHolder.mProgress = (ProgressBar) view
						.findViewById(R.id.hflist_single_led_progressBar);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			if (adapterFlag) {

				DeviceInfo singleLed = mDeviceInfos.get(i);
				final String devicename = singleLed.getLedName();
				final String deviceAddress = singleLed.getMacAddress();
				if (devicename != null && devicename.length() > 0) {
					if (devicename.equals("Bough_LED")) {
						// Lights with the default name get a position suffix, so the first row
						// shows "_1"; the suffix follows the row position, not the light.
						viewHolder.deviceName.setText(devicename + "_" + (i+1));
					} else {
						viewHolder.deviceName.setText(devicename);
					}

				}

				viewHolder.deviceAddress.setText(singleLed.getMacAddress());

				viewHolder.background.setBackgroundColor(singleLed
						.getBackgroung());
				viewHolder.brightness.setText(String.valueOf(singleLed
						.getBrightness()) + "%");

				// The three flags are applied in the order switch, light icon, progress bar, and a
				// later true flag hides what an earlier one showed. Example: switch and progress
				// both true leave only the progress bar; all three false leave none of the three
				// visible.
				if (singleLed.getSwVisible()) {
					viewHolder.mProgress.setVisibility(View.INVISIBLE);
					viewHolder.mSwitch.setVisibility(View.VISIBLE);
					viewHolder.imgLighting.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.mSwitch.setVisibility(View.INVISIBLE);
				}

				if (singleLed.getLightVisible()) {
					viewHolder.mProgress.setVisibility(View.INVISIBLE);
					viewHolder.imgLighting.setVisibility(View.VISIBLE);
					viewHolder.mSwitch.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.imgLighting.setVisibility(View.INVISIBLE);
				}
				if (singleLed.getPbVisible()) {
					viewHolder.mProgress.setVisibility(View.VISIBLE);
					viewHolder.mSwitch.setVisibility(View.INVISIBLE);
					viewHolder.imgLighting.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.mProgress.setVisibility(View.INVISIBLE);
				}

				// A new listener replaces the recycled row's old one, so deviceAddress refers to
				// this position's light.
				viewHolder.mSwitch
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							private BluetoothGattCharacteristic character;
							private BluetoothGatt bGatt;

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									notifyDataSetChanged();
									System.out
											.println("点击ON~~~~~~~~~~~~~~~~~~~");
									// The last gattInfo entry with this address supplies the GATT
									// handle and FFF3; with no entry both stay null when passed to
									// the service.
									for (GattInfo gaInfo : gattInfo) {
										if (gaInfo.getMacAddress().equals(
												deviceAddress)) {
											System.out.println(deviceAddress);
											bGatt = gaInfo.getmGatt();
											character = gaInfo.getFFF3();
											System.out.println(bGatt);
										}

									}
									System.out.println("gattInfo.size:"
											+ gattInfo.size());
									// Equal red, green and blue, any grey or white, send only the
									// saved brightness; other colours send the three bytes.
									// Example: the default white 255, 255, 255 sends brightness
									// 100.
									byte[] Data = getColorData(deviceAddress);
									if ((Data[0] == Data[1])
											&& (Data[1] == Data[2])) {
										DeviceInfo deInfo = readDeviceInfo(deviceAddress);
										int brightness = deInfo.getBrightness();
										bleService.writePercent(bGatt,
												character, (byte) brightness);
									} else {
										bleService.writeColor(bGatt, character,
												Data[0], Data[1], Data[2]);
									}

								} else {
									// Off sends writeOff to the GATT handle and FFF3 looked up the
									// same way.
									notifyDataSetChanged();
									System.out
											.println("点击OFF~~~~~~~~~~~~~~~~~~~");
									for (GattInfo gaInfo : gattInfo) {
										if (gaInfo.getMacAddress().equals(
												deviceAddress)) {																				
											bGatt = gaInfo.getmGatt();
											character = gaInfo.getFFF3();
											System.out.println(bGatt);
										}

									}
									System.out.println("gattInfo.size:"
											+ gattInfo.size());
									bleService.writeOff(bGatt, character);

								}
							}

						});
			} else {

				// For lights found this session the colour and brightness come from the in-memory
				// SingleLedInfo, not the store.
				SingleLedInfo singleLed = singleDevices.get(i);
				final String devicename = singleLed.getLedName();
				final String deviceAddress = singleLed.getMacAddress();
				if (devicename != null && devicename.length() > 0) {
					if (devicename.equals("Bough_LED")) {
						viewHolder.deviceName.setText(devicename + "_" + (i+1));
					} else {
						viewHolder.deviceName.setText(devicename);
					}

				}

				viewHolder.deviceAddress.setText(singleLed.getMacAddress());

				viewHolder.background.setBackgroundColor(singleLed
						.getBackground());
				viewHolder.brightness.setText(String.valueOf(singleLed
						.getBrightness()) + "%");

				if (singleLed.getSwVisible()) {
					viewHolder.mProgress.setVisibility(View.INVISIBLE);
					viewHolder.mSwitch.setVisibility(View.VISIBLE);
					viewHolder.imgLighting.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.mSwitch.setVisibility(View.INVISIBLE);
				}

				if (singleLed.getLightVisible()) {
					viewHolder.mProgress.setVisibility(View.INVISIBLE);
					viewHolder.imgLighting.setVisibility(View.VISIBLE);
					viewHolder.mSwitch.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.imgLighting.setVisibility(View.INVISIBLE);
				}
				if (singleLed.getPbVisible()) {
					viewHolder.mProgress.setVisibility(View.VISIBLE);
					viewHolder.mSwitch.setVisibility(View.INVISIBLE);
					viewHolder.imgLighting.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.mProgress.setVisibility(View.INVISIBLE);
				}

				viewHolder.mSwitch
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							private BluetoothGattCharacteristic character;
							private BluetoothGatt bGatt;

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									notifyDataSetChanged();
									System.out
											.println("点击ON~~~~~~~~~~~~~~~~~~~");
									for (GattInfo gaInfo : gattInfo) {
										if (gaInfo.getMacAddress().equals(
												deviceAddress)) {
											System.out.println(deviceAddress);
											bGatt = gaInfo.getmGatt();
											character = gaInfo.getFFF3();
											System.out.println(bGatt);
										}

									}
									System.out.println("gattInfo.size:"
											+ gattInfo.size());
									
									// getColorData2 needs no saved record, unlike getColorData in
									// the branch above.
									byte[] Data = getColorData2(singleLed);
									if ((Data[0] == Data[1])
											&& (Data[1] == Data[2])) {
										int brightness = singleLed.getBrightness();
										bleService.writePercent(bGatt,
												character, (byte) brightness);
									} else {
										bleService.writeColor(bGatt, character,
												Data[0], Data[1], Data[2]);
									}

								} else {
									notifyDataSetChanged();
									System.out
											.println("点击OFF~~~~~~~~~~~~~~~~~~~");
									for (GattInfo gaInfo : gattInfo) {
										if (gaInfo.getMacAddress().equals(
												deviceAddress)) {																				
											bGatt = gaInfo.getmGatt();
											character = gaInfo.getFFF3();
											System.out.println(bGatt);
										}

									}
									System.out.println("gattInfo.size:"
											+ gattInfo.size());
									bleService.writeOff(bGatt, character);

								}
							}

						});

			}

			return view;
		}

	}

	/**
	 * Reconnect round: scans SCAN_PERIOD_3 for a light in keyList, then runs the connection
	 * exchange with the saved connection code. When no light answered, the runnable posts no new
	 * round and the chain stops there.
	 */
	private void scanLeDevice3(final boolean enable) {

		if (enable) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					fw_flag = true;
					sw_flag = true;
					fr_flag = true;
					sr_flag = true;
					sdisc_flag = true;
					mBluetoothAdapter.stopLeScan(mLeScanCallback3);

					if (pairDevice != null) {
						BluetoothDevice mBDevice = pairDevice.getDevice();
						String address = mBDevice.getAddress();
						String name = mBDevice.getName();

                        // Polls the store every 100 ms for the light's record; after 5000 ms
                        // without one the round returns without posting another.
                        DeviceInfo mDeviceInfo1 = readDeviceInfo(address);
						System.out.println("address:" + address);
						long timebegin = System.currentTimeMillis();
						while (mDeviceInfo1 == null) {
							long timewhile = System.currentTimeMillis();
							System.out.println("呀呀呀呀呀：" + timewhile);
							if (timewhile - timebegin > 5000) {
								return;
							}

							try {
								Thread.sleep(100L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mDeviceInfo1 = readDeviceInfo(address);
						}
						System.out.println("mDeviceInfo1+++++++++++++++=:"
								+ mDeviceInfo1);
						String connected_Code = mDeviceInfo1.getConnectedCode();
						System.out.println("connected_Code:"
								+ connected_Code + "length:"
								+ connected_Code.length());
						System.out.println("开始连接时间：" + System.currentTimeMillis());
						// A refused connect posts another reconnect round.
						if (!(ConnectFlag = bleService.connect(address))) {
							scanLeDevice3(true);
						} else {
							// Discovery is awaited for about ten seconds at most, as in phase two.
							int waits = 0;
							while (sdisc_flag) {
								try {
									Thread.sleep(800L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (bleService.disconnect_flag == true) {
									bleService.disconnect();									
									scanLeDevice3(true);
									sdisc_flag = false;
									bleService.SDiscSuccess = false;
									bleService.disconnect_flag = false;
									return;
								}
								if (bleService.SDiscSuccess == true) {
									bleServiceFFF0 = bleService.serviceFFF0;
									sdisc_flag = false;
									bleService.SDiscSuccess = false;
								} else if (++waits == 12) {
									bleServiceFFF0 = null;
									sdisc_flag = false;
								}
							}
							if (bleServiceFFF0 == null) {
								bleService.disconnect();
								bleService.mBluetoothGatt.close();
								pairDevice = null;
								scanLeDevice3(true);
								return;
							}
							
							CharacteristicFFF3 = bleService
									.obtainCharacterFFF3(bleServiceFFF0);
							CharacteristicFFF1 = bleService
									.obtainCharacterFFF1(bleServiceFFF0);
							CharacteristicFFF2 = bleService
									.obtainCharacterFFF2(bleServiceFFF0);
							CharacteristicFFF4 = bleService
									.obtainCharacterFFF4(bleServiceFFF0);
							
							// ConnectedWriteFFF1 sends the saved connection code to FFF1 in place
							// of the pairing data.
							bleService.ConnectedWriteFFF1(pairDevice, connected_Code, CharacteristicFFF1);
							while (fw_flag) {
								try {
									Thread.sleep(400L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (bleService.disconnect_flag == true) {
									bleService.disconnect();
									scanLeDevice3(true);
									bleService.fWriteSuccess = false;
									fw_flag = false;
									bleService.disconnect_flag = false;
									return;
								}
								if (bleService.fWriteSuccess == true) {
									System.out.println("第一次开始读");
									bleService
											.readCharacteristic(CharacteristicFFF2);
									bleService.fWriteSuccess = false;
									fw_flag = false;
								}
							}
							while (fr_flag) {
							try {
								Thread.sleep(300L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (bleService.disconnect_flag == true) {
								bleService.disconnect();
								scanLeDevice3(true);
								bleService.fReadSuccess = false;
								fr_flag = false;
								bleService.disconnect_flag = false;
								return;
							}
							if (bleService.fReadSuccess == true) {

								// Success needs a reply that starts with "0A08" and is exactly 20
								// characters long.
								if (bleService.replyFFF2.startsWith("0A08")
										&& (bleService.replyFFF2.length() == 20)) {
									System.out
											.println("~~~~~ConnectedEnded~~~~~");
									GattInfo gInfo = new GattInfo();
									gInfo.setMacAddress(address);
									gInfo.setFFF3(CharacteristicFFF3);
									gInfo.setmGatt(bleService.mBluetoothGatt);
									// The connection is recorded twice, here for the switches and
									// in the service's own gattInfo together with the FFF0
									// service, each time replacing an older entry for the address.
									if (gattInfo.size() > 0) {
										for (int i = 0; i < gattInfo.size(); i++) {
											if (gattInfo.get(i)
													.getMacAddress()
													.equals(address)) {
												gattInfo.remove(i);
											}
										}
									}
									gattInfo.add(gInfo);
									if (bleService.gattInfo.size() > 0) {
										for (int i = 0; i < bleService.gattInfo
												.size(); i++) {
											if (bleService.gattInfo.get(i)
													.getMacAddress()
													.equals(address)) {
												bleService.gattInfo.remove(i);
											}
										}
									}
									GattInfo gattinfo = new GattInfo();
									gattinfo.setFFF0(bleService.serviceFFF0);
									gattinfo.setFFF3(CharacteristicFFF3);
									gattinfo.setMacAddress(address);
									gattinfo.setmGatt(bleService.mBluetoothGatt);
									bleService.gattInfo.add(gattinfo);
									// Only mDeviceInfos is updated, since reconnect rounds run for
									// saved records.
									for (int i = 0; i < mDeviceInfos.size(); i++) {
										if (mDeviceInfos.get(i)
												.getMacAddress()
												.equals(address)) {
											mDeviceInfos.get(i).setSwVisible(
													true);
											mDeviceInfos.get(i).setPbVisible(
													false);
											mDeviceInfos.get(i).setLightVisible(
													false);
										}

									}
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											adapter.notifyDataSetChanged();

										}
									});

									// The reconnected address leaves keyList; if others remain a
									// new round is posted, otherwise the loop ends and no round
									// follows.
									for (int i = 0; i < keyList.size(); i++) {
										if (keyList.get(i).equals(address)) {
											keyList.remove(i);
											pairDevice = null;
											if (keyList.size() > 0) {
												System.out.println("scan3继续连接");
												scanLeDevice3(true);
												bleService.fReadSuccess = false;
												fr_flag = false;
												return;
											}
										}
									}
									bleService.fReadSuccess = false;
									fr_flag = false;
								} else {
								
									// failKeys snapshots the addresses in countFail; sum counts
									// those that differ from this address, so sum equal to the
									// size means a first failure. Example: countFail holding only
									// X and address Y gives sum 1 of 1, and Y is stored with 1.
									Iterator<String> its = countFail
											.keySet().iterator();
									failKeys = new ArrayList<String>();
									while (its.hasNext()) {
										
										String key = its.next();
										failKeys.add(key);
									}
									int sum=0;
									for (int i = 0; i < failKeys.size(); i++) {
										if (!failKeys.get(i).equals(address)) {
											sum++;
										}
									}
									if (sum==failKeys.size()) {
										countFail.put(address, 1);
										bleService.disconnect();
										bleService.mBluetoothGatt.close();
										if (keyList.size()>0) {
											scanLeDevice3(true);
											bleService.fReadSuccess = false;
											fr_flag = false;
											return;
										}
									} else {
										for (int i=0; i<failKeys.size(); i++) {
											if (failKeys.get(i).equals(address)) {
												// Trace for one address: the second failure stores
												// 2, the third stores 3, the fourth finds 3 and
												// forgets the light. A retry round is posted only
												// while keyList is not empty.
												switch (countFail.get(failKeys.get(i))) {
												case 1:
													countFail.put(failKeys.get(i),2);
													bleService.disconnect();
													bleService.mBluetoothGatt.close();
													if (keyList.size()>0) {
														scanLeDevice3(true);
														bleService.fReadSuccess = false;
														fr_flag = false;
														return;
													}
													break;
												case 2:
													countFail.put(failKeys.get(i),3);
													bleService.disconnect();
													bleService.mBluetoothGatt.close();
													if (keyList.size()>0) {
														scanLeDevice3(true);
														bleService.fReadSuccess = false;
														fr_flag = false;
														return;
													}
													break;
												case 3:
													// Forgetting removes the record from "deviceInfo"
													// and the address from "sp_address" and keyList,
													// then restarts the collecting scan so the light can
													// be paired anew.
													SharedPreferences.Editor mEditor = getActivity()
													.getSharedPreferences(
															"deviceInfo",
															Context.MODE_PRIVATE)
													.edit();
													mEditor.remove(failKeys
															.get(i));
													mEditor.commit();
													sp_editor
															.remove(failKeys
																	.get(i));
													sp_editor.commit();
													for (int a = 0; a < keyList
															.size(); a++) {
														if (keyList
																.get(a)
																.equals(address)) {
															keyList.remove(a);
														}
													}
													// The collecting scan needs fresh lists, as a refresh gives it.
													mBleDevices = new ArrayList<BluetoothDevice>();
													AutoPaired = new ArrayList<String>();
													AutoConnected = new ArrayList<String>();
													scanLeDevice(true);
													break;

												default:
													break;
												}
												
											}
										}
									}
									
								bleService.fReadSuccess = false;
								fr_flag = false;
								}
							}
								
						}
					}
						}
					}
			}, SCAN_PERIOD_3);
				
			mBluetoothAdapter.startLeScan(mLeScanCallback3);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback3);
		}
	}

	/**
	 * Serializes the record with Java serialization, Base64-encodes the bytes and stores the text
	 * under key in "deviceInfo", so DeviceInfo must be Serializable. An IOException skips the
	 * store without notice, and the log line is written either way.
	 */
	public void saveDeviceInfo(String key, DeviceInfo deInfo) {
		SharedPreferences sp = getActivity().getSharedPreferences("deviceInfo",
				Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(deInfo);
			String deviceInfo_Base64 = new String(Base64.encodeBase64(baos
					.toByteArray()));

			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, deviceInfo_Base64);
			editor.commit();
		} catch (IOException e) {
		}
		Log.i("ok", "存储成功");
	}

	/**
	 * Reverses saveDeviceInfo. Returns null when the key holds no readable record, since every
	 * failure is caught and only printed; the reconnect round polls on that null.
	 */
	public DeviceInfo readDeviceInfo(String key) {
		DeviceInfo deInfo = null;
		SharedPreferences sp = getActivity().getSharedPreferences("deviceInfo",
				Context.MODE_PRIVATE);
		String productBase64 = sp.getString(key, "");
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			ObjectInputStream bis = new ObjectInputStream(bais);
			try {
				deInfo = (DeviceInfo) bis.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return deInfo;
	}	
	
}
