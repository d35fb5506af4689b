/*
 * Lets the user set the brightness of one Bluetooth LE light, or of every light in a group, from a
 * seek bar and six preset controls, sending the level as one byte through BleService.writePercent.
 * onCreate binds BleService and reads the target from the host intent. Only after
 * onServiceConnected runs are bleService, the GATT handles and the info objects set, and the
 * handlers rely on them. GroupLedFragment.GroupControlFlag picks group or single mode in the
 * handlers, onServiceConnected and onDetach. In single mode SingleLedFragment.adapterFlag picks
 * which shared list holds the light's entry. Each change updates that list entry and a copy read
 * from SharedPreferences, and onDetach writes the copy back as Base64 of a serialized object.
 */
package com.sydator.homesystem;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.sydator.homesystem.domain.DeviceInfo;
import com.sydator.homesystem.domain.GattInfo;
import com.sydator.homesystem.domain.GroupDeviceInfo;
import com.sydator.homesystem.domain.SingleLedInfo;
import com.sydator.homesystem.service.BleService;
import com.sydator.homesystem.service.BleService.LocalBinder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

/**
 * Handles clicks on the six preset controls and the background layout itself, and uses an
 * anonymous listener for the seek bar.
 */
public class BrightControlFragment extends Fragment implements OnClickListener {
	private TextView tv_bright_percent;
	private SeekBar sb_bright;
	private RelativeLayout rl_bright;
	private ControlActivity activity;
	private TextView tv_20;
	private TextView tv_40;
	private TextView tv_80;
	/**
	 * At most one of these is true; that preset's text field copies the seek bar value as it
	 * moves.
	 */
	private boolean flag20;
	private boolean flag40;
	private boolean flag80;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Brightness characteristic of the single light, found by MAC address in onServiceConnected.
	 */
	private BluetoothGattCharacteristic FFF3;
	private String cuuid3 = "426f7567-685f-4c69-6768-74696e67fff3";
	private UUID UUID3 = UUID.fromString(cuuid3);
	private BleService bleService;
	private String macAddress;
	private BluetoothGattService FFF0;
	/**
	 * GATT connection and characteristic of each group member; onServiceConnected fills it and the
	 * group loops write to every entry.
	 */
	private ArrayList<GattInfo> groupGattInfo = new ArrayList<GattInfo>();
	/**
	 * Static, so the values are shared by every instance. The m-prefixed fields point at entries
	 * of the other fragments' shared lists. deviceInfo and groupDeviceInfo hold the copies that
	 * are read from and saved to SharedPreferences.
	 */
	private static DeviceInfo mDeviceInfo;
	private static DeviceInfo deviceInfo;
	private static SingleLedInfo mSingleLedInfo;
	private static GroupDeviceInfo mGroupDeviceInfo;
	private static GroupDeviceInfo groupDeviceInfo;
	/**
	 * The group's member addresses and its key. The key is compared with
	 * GroupDeviceInfo.getCurrentTime and also names the saved preference entry.
	 */
	private ArrayList<String> macAddressGroup;
	private String groupCTimeKey;

	/**
	 * Keeps the given host; the no-argument constructor leaves activity null.
	 */
	public BrightControlFragment(ControlActivity activity) {
		this.activity = activity;
	}

	/** For the system, which recreates the fragment with no arguments. */
	public BrightControlFragment() {
	}

	/**
	 * Binding is asynchronous, so bleService and the connection fields stay null until
	 * sc.onServiceConnected runs. The intent gives "address" for single mode, and "addressGroup"
	 * and "groupCTimeKey" for group mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Together with the print in onServiceConnected, the two timestamps show how long binding
		// took.
		System.out.println(System.currentTimeMillis());
		Intent intent = new Intent(getActivity(), BleService.class);
		getActivity().bindService(intent, sc, Context.BIND_AUTO_CREATE);
		Intent intentsingle = getActivity().getIntent();
		macAddress = intentsingle.getStringExtra("address");
		macAddressGroup = intentsingle.getStringArrayListExtra("addressGroup");
		groupCTimeKey = intentsingle.getStringExtra("groupCTimeKey");

	}

	/**
	 * Builds the view and wires the controls. Fixed buttons send 30, 60 and 90. The 20, 40 and 80
	 * fields send whatever number their text holds, and that text can be changed by the seek bar.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout root does not take layout parameters from the
		// container.
		View brightFragment = inflater.inflate(R.layout.bright_fragment, null);
		tv_bright_percent = (TextView) brightFragment
				.findViewById(R.id.tv_bright_percent);
		sb_bright = (SeekBar) brightFragment.findViewById(R.id.bright_sb);
		rl_bright = (RelativeLayout) brightFragment.findViewById(R.id.rl_bright);
		Button bt_30 = (Button) brightFragment
				.findViewById(R.id.bt_bright_30);
		Button bt_60 = (Button) brightFragment
				.findViewById(R.id.bt_bright_60);
		Button bt_90 = (Button) brightFragment
				.findViewById(R.id.bt_bright_90);

		tv_20 = (TextView) brightFragment.findViewById(R.id.bt_bright_20);
		tv_40 = (TextView) brightFragment.findViewById(R.id.bt_bright_40);
		tv_80 = (TextView) brightFragment.findViewById(R.id.bt_bright_80);

		bt_30.setOnClickListener(this);
		bt_60.setOnClickListener(this);
		bt_90.setOnClickListener(this);
		tv_20.setOnClickListener(this);
		tv_40.setOnClickListener(this);
		tv_80.setOnClickListener(this);
		// Tapping the surrounding layout clears all three preset flags; see onClick.
		rl_bright.setOnClickListener(this);

		sb_bright.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			// Runs when a drag ends. It sends the final value once more and records it, with a
			// white background, in the shared list entry and in the stored copy.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (!GroupLedFragment.GroupControlFlag) {
					int progress = seekBar.getProgress();
					// The narrowing cast keeps the low eight bits, so 90 is sent as 0x5A. Values
					// from 128 to 255 come out negative as Java bytes but keep the same bit
					// pattern.
					byte x = (byte) progress;
					bleService.writePercent(mBluetoothGatt, FFF3, x);
					// adapterFlag chooses which list the entry came from: DeviceInfo items in
					// mDeviceInfos, or SingleLedInfo items in singleDevices.
					if (SingleLedFragment.adapterFlag) {
						mDeviceInfo.setBrightness(progress);
						mDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
					} else {
						mSingleLedInfo.setBrightness(progress);
						mSingleLedInfo.setBackground(getResources().getColor(android.R.color.white));
					}
					// deviceInfo is the copy that onDetach may save, so it is updated in either
					// case.
					deviceInfo.setBrightness(progress);
					deviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				}
				if (GroupLedFragment.GroupControlFlag) {
					// Every member gets the same byte, one write per GattInfo entry.
					for (int k = 0; k < groupGattInfo.size(); k++) {
						GattInfo Gattinfo = groupGattInfo.get(k);
						BluetoothGatt mGatt = Gattinfo.getmGatt();
						BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
						int progress = seekBar.getProgress();
						byte x = (byte) progress;
						bleService.writePercent(mGatt, FFF3, x);
					}
					// The group's list entry and its stored copy both take the level.
					int progress = seekBar.getProgress();
					mGroupDeviceInfo.setBrightness(progress);
					groupDeviceInfo.setBrightness(progress);

					mGroupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
					groupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Sends a write on every step, whether from a drag or from setProgress in onClick. A
			// preset tap whose value differs from the bar therefore writes once here and again in
			// onClick.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
				if (!GroupLedFragment.GroupControlFlag) {
					byte x = (byte) progress;
					bleService.writePercent(mBluetoothGatt, FFF3, x);
				}
				if (GroupLedFragment.GroupControlFlag) {
					for (int k = 0; k < groupGattInfo.size(); k++) {
						GattInfo Gattinfo = groupGattInfo.get(k);
						BluetoothGatt mGatt = Gattinfo.getmGatt();
						BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
						byte x = (byte) progress;
						bleService.writePercent(mGatt, FFF3, x);
					}
				}

				// The percent label always follows the bar. If the 20 preset was tapped last,
				// dragging to 55 rewrites that field to "55", so its next tap sends 55.
				tv_bright_percent.setText(String.valueOf(progress));
				if (flag20) {
					tv_20.setText(String.valueOf(progress));
				}if (flag40) {
					tv_40.setText(String.valueOf(progress));
				}if (flag80) {
					tv_80.setText(String.valueOf(progress));
				}
			}
		});
		return brightFragment;
	}

	/**
	 * Unbinds the service taken in onCreate, then saves the stored copy for the current mode.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (sc != null)
			getActivity().unbindService(sc);
		if (!GroupLedFragment.GroupControlFlag) {
			// Only this light's saved info is saved again; a light with none keeps none.
			if (deviceInfo != null && macAddress.equals(deviceInfo.getMacAddress()))
				saveDeviceInfo(macAddress, deviceInfo);
		}
		if (GroupLedFragment.GroupControlFlag) {
			// Group mode saves groupDeviceInfo under the group key, which onServiceConnected set
			// from storage or from the listed group.
			saveGroupInfo(groupCTimeKey, groupDeviceInfo);
		}
	}

	/**
	 * Each case sets the preset flags, moves the bar, sends the level to the light or to every
	 * member, sets the label, and records the level with a white background.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bright:
			// Clearing every flag stops all editable presets from following the bar.
			flag20 = false;
			flag40 = false;
			flag80 = false;
			break;
		// The flag is set before setProgress, so onProgressChanged writes the same text back into
		// tv_20. Integer.parseInt throws if the field does not hold a decimal integer.
		case R.id.bt_bright_20:
			flag20 = true;
			flag40 = false;
			flag80 = false;
			String tv_bright_20 = tv_20.getText().toString().trim();
			sb_bright.setProgress(Integer.parseInt(tv_bright_20));
			// makeString gives the same byte as a cast for 0 to 255; for example "20" becomes hex
			// "14", which is 0x14.
			byte b2 = makeString(tv_bright_20);
			if (!GroupLedFragment.GroupControlFlag) {
				bleService.writePercent(mBluetoothGatt, FFF3, b2);
				tv_bright_percent.setText(tv_bright_20);
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBrightness(Integer.parseInt(tv_bright_20));
					mDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				} else {
					mSingleLedInfo.setBrightness(Integer.parseInt(tv_bright_20));
					mSingleLedInfo.setBackground(getResources().getColor(android.R.color.white));
				}
				deviceInfo.setBrightness(Integer.parseInt(tv_bright_20));
				deviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService.writePercent(mGatt, FFF3, b2);
				}
				tv_bright_percent.setText(tv_bright_20);
				mGroupDeviceInfo.setBrightness(Integer.parseInt(tv_bright_20));
				groupDeviceInfo.setBrightness(Integer.parseInt(tv_bright_20));
				mGroupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				groupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			break;
		// Fixed presets clear all three flags, so none of the editable fields follows the bar
		// afterwards.
		case R.id.bt_bright_30:
			flag20 = false;
			flag40 = false;
			flag80 = false;
			// This moves the bar, and if the value changes onProgressChanged also sends it before
			// the explicit write below.
			sb_bright.setProgress(30);
			if (!GroupLedFragment.GroupControlFlag) {
				bleService.writePercent(mBluetoothGatt, FFF3, (byte) 30);
				tv_bright_percent.setText("30");
				System.out.println("mDeviceInfo:"+mDeviceInfo);
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBrightness(30);
					mDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				} else {
					mSingleLedInfo.setBrightness(30);
					mSingleLedInfo.setBackground(getResources().getColor(android.R.color.white));
				}
				deviceInfo.setBrightness(30);
				deviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService.writePercent(mGatt, FFF3, (byte) 30);
				}
				tv_bright_percent.setText("30");
				mGroupDeviceInfo.setBrightness(30);
				groupDeviceInfo.setBrightness(30);
				mGroupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				groupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			break;
		// Same steps as the 20 preset, using tv_40 and flag40.
		case R.id.bt_bright_40:
			flag40 = true;
			flag20 = false;
			flag80 = false;
			String tv_bright_40 = tv_40.getText().toString().trim();
			sb_bright.setProgress(Integer.parseInt(tv_bright_40));
			byte b4 = makeString(tv_bright_40);
			if (!GroupLedFragment.GroupControlFlag) {
				bleService.writePercent(mBluetoothGatt, FFF3, b4);
				tv_bright_percent.setText(tv_bright_40);
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBrightness(Integer.parseInt(tv_bright_40));
					mDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				} else {
					mSingleLedInfo.setBrightness(Integer.parseInt(tv_bright_40));
					mSingleLedInfo.setBackground(getResources().getColor(android.R.color.white));
				}
				deviceInfo.setBrightness(Integer.parseInt(tv_bright_40));
				deviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService.writePercent(mGatt, FFF3, b4);
				}
				tv_bright_percent.setText(tv_bright_40);
				mGroupDeviceInfo.setBrightness(Integer.parseInt(tv_bright_40));
				groupDeviceInfo.setBrightness(Integer.parseInt(tv_bright_40));
				mGroupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				groupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			break;
		case R.id.bt_bright_60:
			flag20 = false;
			flag40 = false;
			flag80 = false;
			sb_bright.setProgress(60);
			if (!GroupLedFragment.GroupControlFlag) {
				bleService.writePercent(mBluetoothGatt, FFF3, (byte) 60);
				tv_bright_percent.setText("60");
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBrightness(60);
					mDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				} else {
					mSingleLedInfo.setBrightness(60);
					mSingleLedInfo.setBackground(getResources().getColor(android.R.color.white));
				}
				deviceInfo.setBrightness(60);
				deviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService.writePercent(mGatt, FFF3, (byte) 60);
				}
				tv_bright_percent.setText("60");
				mGroupDeviceInfo.setBrightness(60);
				groupDeviceInfo.setBrightness(60);
				mGroupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				groupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			break;
		// Same steps as the 20 preset, using tv_80 and flag80.
		case R.id.bt_bright_80:
			flag80 = true;
			flag20 = false;
			flag40 = false;
			String tv_bright_80 = tv_80.getText().toString().trim();
			sb_bright.setProgress(Integer.parseInt(tv_bright_80));
			byte b8 = makeString(tv_bright_80);
			if (!GroupLedFragment.GroupControlFlag) {
				bleService.writePercent(mBluetoothGatt, FFF3, b8);
				tv_bright_percent.setText(tv_bright_80);
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBrightness(Integer.parseInt(tv_bright_80));
					mDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				} else {
					mSingleLedInfo.setBrightness(Integer.parseInt(tv_bright_80));
					mSingleLedInfo.setBackground(getResources().getColor(android.R.color.white));
				}
				deviceInfo.setBrightness(Integer.parseInt(tv_bright_80));
				deviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService.writePercent(mGatt, FFF3, b8);
				}
				tv_bright_percent.setText(tv_bright_80);
				mGroupDeviceInfo.setBrightness(Integer.parseInt(tv_bright_80));
				groupDeviceInfo.setBrightness(Integer.parseInt(tv_bright_80));
				mGroupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				groupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			break;
		case R.id.bt_bright_90:
			flag20 = false;
			flag40 = false;
			flag80 = false;
			sb_bright.setProgress(90);
			if (!GroupLedFragment.GroupControlFlag) {
				bleService.writePercent(mBluetoothGatt, FFF3, (byte) 90);
				tv_bright_percent.setText("90");
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBrightness(90);
					mDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				} else {
					mSingleLedInfo.setBrightness(90);
					mSingleLedInfo.setBackground(getResources().getColor(android.R.color.white));
				}
				deviceInfo.setBrightness(90);
				deviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService.writePercent(mGatt, FFF3, (byte) 90);
				}
				tv_bright_percent.setText("90");
				mGroupDeviceInfo.setBrightness(90);
				groupDeviceInfo.setBrightness(90);
				mGroupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
				groupDeviceInfo.setBackgroung(getResources().getColor(android.R.color.white));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Parses a decimal string, turns it into hex, pads one-digit results to two digits, and
	 * returns the first byte of the decoded array. For example, "5" becomes "5", then "05", then
	 * byte 5. "200" becomes "c8", then byte 0xC8. Throws NumberFormatException on non-numeric
	 * text.
	 */
	public byte makeString(String tvDecString) {
		byte[] byteStr = null;
		int dec = Integer.parseInt(tvDecString);

		String hax_str = Integer.toHexString(dec);

		if (hax_str.length() == 1) {
			String mStr = "0" + hax_str;
			byteStr = toByteArray(mStr);
		} else {
			byteStr = toByteArray(hax_str);
		}
		return byteStr[0];
	}

	/**
	 * Reads the string two hex digits at a time, high digit first, so "c8" gives {(byte)0xC8}. An
	 * odd trailing digit is left out, because the length is halved with integer division.
	 */
	public byte[] toByteArray(String hexString) {

		String s = hexString.toLowerCase();
		byte[] byteArray = new byte[s.length() / 2];
		int k = 0;
		for (int i = 0; i < byteArray.length; i++) {
			byte high = (byte) (Character.digit(s.charAt(k), 16) & 0xff);
			byte low = (byte) (Character.digit(s.charAt(k + 1), 16) & 0xff);

			// The high digit is shifted into the upper four bits and ORed with the low digit: 12
			// << 4 | 8 is 200, stored as 0xC8.
			byteArray[i] = (byte) (high << 4 | low);
			k += 2;
		}

		return byteArray;
	}

	/**
	 * Sets up the fragment's connection state once BleService is bound. Disconnection does
	 * nothing, so bleService keeps its last value.
	 */
	public ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bleService = ((LocalBinder) service).getService();
			if (bleService != null) {
				bleService.print();
				System.out.println(System.currentTimeMillis());
				// Adds every service connection whose MAC address is in macAddressGroup. The outer
				// loop keeps the member order of the group list.
				if (GroupLedFragment.GroupControlFlag) {
					for (int i = 0; i < macAddressGroup.size(); i++) {
						String mac = macAddressGroup.get(i);
						for (int j = 0; j < bleService.gattInfo.size(); j++) {
							GattInfo sGatt = bleService.gattInfo.get(j);
							String service_mac = sGatt.getMacAddress();
							if (mac.equals(service_mac)) {
								groupGattInfo.add(sGatt);
							}
						}
					}
					// Finds the listed group whose getCurrentTime equals the key; if several
					// match, the last one wins.
					for (int x = 0; x < GroupLedFragment.GroupInfo.size(); x++) {
						GroupDeviceInfo gDInfo = GroupLedFragment.GroupInfo.get(x);
						if (gDInfo.getCurrentTime().equals(groupCTimeKey)) {
							mGroupDeviceInfo = gDInfo;
						}
					}
					groupDeviceInfo = readGroupInfo(groupCTimeKey);
					// If nothing was saved yet, the listed group stands in for the stored copy.
					if (groupDeviceInfo == null)
						groupDeviceInfo = mGroupDeviceInfo;
				}
				if (!GroupLedFragment.GroupControlFlag) {
					// Scans the service's connections for this light's address. If several match
					// the last one wins, and if none match, FFF3 and mBluetoothGatt stay null.
					if (FFF0 == null || mBluetoothGatt == null) {
						ArrayList<GattInfo> gattInfo = bleService.gattInfo;
						for (GattInfo gattinfo : gattInfo) {
							if (gattinfo.getMacAddress().equals(macAddress)) {
								FFF3 = gattinfo.getFFF3();
								mBluetoothGatt = gattinfo.getmGatt();
							}
						}
					}
					// Points mDeviceInfo or mSingleLedInfo at this light's entry in the list that
					// adapterFlag selects; the last match wins.
					if (SingleLedFragment.adapterFlag) {
						for (int i = 0; i < SingleLedFragment.mDeviceInfos.size(); i++) {
							DeviceInfo mdeviceinfo = SingleLedFragment.mDeviceInfos.get(i);
							if (mdeviceinfo.getMacAddress().equals(macAddress)) {
								mDeviceInfo = mdeviceinfo;
							}
						}
					} else {
						for (int i = 0; i < SingleLedFragment.singleDevices.size(); i++) {
							SingleLedInfo msingleledinfo = SingleLedFragment.singleDevices.get(i);
							if (msingleledinfo.getMacAddress().equals(macAddress)) {
								mSingleLedInfo = msingleledinfo;
							}
						}
					}
					deviceInfo = readDeviceInfo(macAddress);
					// With no saved info, changes go to a copy that onDetach does not save.
					if (deviceInfo == null)
						deviceInfo = new DeviceInfo();
				}
			}
		}
	};

	/**
	 * Serializes the object with Java serialization, Base64-encodes it, and stores it in the
	 * "deviceInfo" preferences under the MAC address. commit writes synchronously. An IOException
	 * skips the write and leaves any earlier value.
	 */
	public void saveDeviceInfo(String macAddress, DeviceInfo deviceInfo) {
		SharedPreferences deviceInfos = getActivity().getSharedPreferences(
				"deviceInfo", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(deviceInfo);
			String deviceInfo_Base64 = new String(Base64.encodeBase64(baos
					.toByteArray()));
			Editor editor = deviceInfos.edit();
			editor.putString(macAddress, deviceInfo_Base64);
			editor.commit();
		} catch (IOException e) {
		}
		Log.i("ok", "存储成功");
	}

	/**
	 * Reverses saveDeviceInfo. With no entry the default "" decodes to an empty array. The
	 * ObjectInputStream constructor then fails reading the stream header, the exception is caught,
	 * and null is returned; onServiceConnected handles that case.
	 */
	public DeviceInfo readDeviceInfo(String macAddress) {
		DeviceInfo deviceInfo = null;
		SharedPreferences deviceInfos = getActivity().getSharedPreferences(
				"deviceInfo", Context.MODE_PRIVATE);
		String deviceInfoBase64 = deviceInfos.getString(macAddress, "");
		byte[] base64 = Base64.decodeBase64(deviceInfoBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream bis;
		try {
			bis = new ObjectInputStream(bais);
			try {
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
	 * Same encoding as saveDeviceInfo, stored in the "groupInfo" preferences under the group key.
	 */
	public void saveGroupInfo(String key, GroupDeviceInfo groupDeviceInfo) {
		SharedPreferences groupInfos = getActivity().getSharedPreferences(
				"groupInfo", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(groupDeviceInfo);
			String groupDeviceInfo_Base64 = new String(Base64.encodeBase64(baos
					.toByteArray()));
			Editor editor = groupInfos.edit();
			editor.putString(key, groupDeviceInfo_Base64);
			editor.commit();
		} catch (IOException e) {
		}
		Log.i("ok", "存储成功");
	}

	/**
	 * Same decoding as readDeviceInfo; a missing key or unreadable data yields null, which
	 * onServiceConnected replaces with the listed group.
	 */
	public GroupDeviceInfo readGroupInfo(String key) {
		GroupDeviceInfo groupDeviceInfo = null;
		SharedPreferences groupInfos = getActivity().getSharedPreferences(
				"groupInfo", Context.MODE_PRIVATE);
		String deviceInfoBase64 = groupInfos.getString(key, "");
		byte[] base64 = Base64.decodeBase64(deviceInfoBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream bis;
		try {
			bis = new ObjectInputStream(bais);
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
