/*
 * Shows the mode screen for one light or a group of lights and sends the chosen mode to them over
 * Bluetooth LE through a bound BleService. onCreate reads the target from the launching intent and
 * starts the bind. Once the service connects, the connection callback finds the matching GattInfo
 * entries, and only after that can mode taps reach the lights. The static
 * GroupLedFragment.GroupControlFlag decides, both at connect time and at click time, whether the
 * single stored gatt and characteristic or the groupGattInfo list is used. The fragment also opens
 * MusicActivity and OclockActivity with the same target extras, and can store or load a DeviceInfo
 * in shared preferences as Base64 text of a serialized object.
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
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sydator.homesystem.domain.DeviceInfo;
import com.sydator.homesystem.domain.GattInfo;
import com.sydator.homesystem.music.MusicActivity;
import com.sydator.homesystem.service.BleService;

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
 * 单灯和群灯界面的控制模式片段
 */
public class ModeControlFragment extends Fragment implements View.OnClickListener{

	/**
	 * Check-mark images, one for each mode button; onClick keeps at most one of them visible.
	 */
	private ImageView img_mode1,img_mode2,img_mode3,img_mode4,img_mode5,img_mode6;
	
	private String gName;//群组名称
	
	private DeviceInfo deviceInfo;
	
	private ControlActivity activity;
	
	private DeviceInfo mDeviceInfo;
	/**
	 * name and macAddress identify the single light and come from the "name" and "address" extras.
	 */
	private String name;
	private String macAddress;
	/**
	 * MACs of the group's lights, from the "addressGroup" extra; null if that extra was not sent.
	 */
	private ArrayList<String> macAddressGroup;
	
	private String cuuid3 = "426f7567-685f-4c69-6768-74696e67fff3";
	private UUID UUID3 = UUID.fromString(cuuid3);
	/**
	 * Set in onServiceConnected, so it is null until the asynchronous bind completes.
	 */
	private BleService bleService;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattService FFF0;
	/**
	 * Characteristic that single-light mode bytes are written to, taken together with
	 * mBluetoothGatt from the service's GattInfo entry whose MAC equals macAddress.
	 */
	private BluetoothGattCharacteristic FFF3;
	/**
	 * Group targets: each service GattInfo whose MAC is in macAddressGroup. It is filled only when
	 * the group flag is set at connect time and stays empty before that.
	 */
	private ArrayList<GattInfo> groupGattInfo = new ArrayList<GattInfo>();
	
/**
 *  构造方法
 */
	public ModeControlFragment(ControlActivity controlActivity) {
		// Keeps the hosting ControlActivity; the no-argument constructor leaves activity null.
		activity = controlActivity;
	}

	/** For the system, which recreates the fragment with no arguments. */
	public ModeControlFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println(System.currentTimeMillis());
		// bindService returns before the service is ready, and bleService and the gatt fields are
		// filled later in sc.onServiceConnected, so taps made right after creation may find them
		// null.
		Intent intent = new Intent(getActivity(), BleService.class);
		getActivity().bindService(intent,sc,Context.BIND_AUTO_CREATE);
		
		// The single-light screen supplies name and address, and the group screen supplies
		// addressGroup and groupname; the getters return null for extras that were not sent.
		Intent intentsingle = getActivity().getIntent();
		name = intentsingle.getStringExtra("name");
		macAddress = intentsingle.getStringExtra("address");
		System.out.println("000000000000000macAddress"+macAddress);
		macAddressGroup = intentsingle.getStringArrayListExtra("addressGroup");
		gName = intentsingle.getStringExtra("groupname");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params from container are not applied; the
		// fragment manager attaches the returned view.
		View modeFragment = inflater.inflate(R.layout.mode_fragment, null);
		Button but_mode_1 = (Button)modeFragment.findViewById(R.id.bt_mode_01);
		Button but_mode_2 = (Button)modeFragment.findViewById(R.id.bt_mode_02);
		Button but_mode_3 = (Button)modeFragment.findViewById(R.id.bt_mode_03);
		Button but_mode_4 = (Button)modeFragment.findViewById(R.id.bt_mode_04);
		Button but_mode_5 = (Button)modeFragment.findViewById(R.id.bt_mode_05);
		Button but_mode_6 = (Button)modeFragment.findViewById(R.id.bt_mode_06);
		Button but_mode_oclock = (Button)modeFragment.findViewById(R.id.but_mode_oclock);
		Button but_mode_music = (Button)modeFragment.findViewById(R.id.but_mode_misic);
		
		but_mode_1.setOnClickListener(this);
		but_mode_2.setOnClickListener(this);
		but_mode_3.setOnClickListener(this);
		but_mode_4.setOnClickListener(this);
		but_mode_5.setOnClickListener(this);
		but_mode_6.setOnClickListener(this);
		but_mode_oclock.setOnClickListener(this);
		but_mode_music.setOnClickListener(this);
		
		// The marker ids do not follow button order (mode3 uses imageView4, mode4 uses
		// imageView3), but each field is still toggled by the button of the same number in
		// onClick.
		img_mode1 = (ImageView) modeFragment.findViewById(R.id.mode1_imageView1);
		img_mode2 = (ImageView) modeFragment.findViewById(R.id.mode2_imageView2);
		img_mode3 = (ImageView) modeFragment.findViewById(R.id.mode3_imageView4);
		img_mode4 = (ImageView) modeFragment.findViewById(R.id.mode4_imageView3);
		img_mode5 = (ImageView) modeFragment.findViewById(R.id.mode5_imageView5);
		img_mode6 = (ImageView) modeFragment.findViewById(R.id.mode6_imageView6);
		return modeFragment;
	}
	
	@Override
	public void onClick(View v) {
		// Each of the six mode buttons shows only its own marker and writes one mode byte. The
		// byte is not the button number: buttons 1 to 6 send 1, 3, 6, 4, 2, 5, so tapping button 2
		// sends 3 and tapping button 5 sends 2.
		switch (v.getId()) {
		case R.id.bt_mode_01:
			img_mode1.setVisibility(View.VISIBLE);
			img_mode2.setVisibility(View.INVISIBLE);
			img_mode3.setVisibility(View.INVISIBLE);
			img_mode4.setVisibility(View.INVISIBLE);
			img_mode5.setVisibility(View.INVISIBLE);
			img_mode6.setVisibility(View.INVISIBLE);
			
			// GroupControlFlag is a static flag read at click time; it chooses between the one
			// stored characteristic and every entry in groupGattInfo. Before the service has
			// bound, a single light's tap only moves the marker.
			if (!GroupLedFragment.GroupControlFlag && bleService != null) {
				System.out.println("bleService"+bleService);
				System.out.println("mBluetoothGatt"+mBluetoothGatt);
				System.out.println("FFF3"+FFF3);
				bleService.writeMode(mBluetoothGatt, FFF3,(byte)0x01);
			}
			// groupGattInfo stays empty until the service connects, so a group tap before then
			// only moves the marker; with N entries, N separate writes are made, one per entry.
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
			 		BluetoothGatt mGatt = Gattinfo.getmGatt();
			 		// This local FFF3 hides the field, so group writes never use the single-light
			 		// characteristic.
			 		BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
			 		bleService.writeMode(mGatt,FFF3, (byte)1);
			 		}
			}
			break;
		case R.id.bt_mode_02:
			img_mode1.setVisibility(View.INVISIBLE);
			img_mode2.setVisibility(View.VISIBLE);
			img_mode3.setVisibility(View.INVISIBLE);
			img_mode4.setVisibility(View.INVISIBLE);
			img_mode5.setVisibility(View.INVISIBLE);
			img_mode6.setVisibility(View.INVISIBLE);
			
			if (!GroupLedFragment.GroupControlFlag && bleService != null) {
				bleService.writeMode(mBluetoothGatt, FFF3,(byte)0x03);
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
			 		BluetoothGatt mGatt = Gattinfo.getmGatt();
			 		BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
			 		bleService.writeMode(mGatt,FFF3, (byte)3);
			 		}
			}
			break;
		case R.id.bt_mode_03:
			img_mode1.setVisibility(View.INVISIBLE);
			img_mode2.setVisibility(View.INVISIBLE);
			img_mode3.setVisibility(View.VISIBLE);
			img_mode4.setVisibility(View.INVISIBLE);
			img_mode5.setVisibility(View.INVISIBLE);
			img_mode6.setVisibility(View.INVISIBLE);
			
			if (!GroupLedFragment.GroupControlFlag && bleService != null) {
				bleService.writeMode(mBluetoothGatt,FFF3, (byte)0x06);
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
			 		BluetoothGatt mGatt = Gattinfo.getmGatt();
			 		 BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
			 		bleService.writeMode(mGatt,FFF3, (byte)6);
			 		}
			}
			break;
		case R.id.bt_mode_04:
			img_mode1.setVisibility(View.INVISIBLE);
			img_mode2.setVisibility(View.INVISIBLE);
			img_mode3.setVisibility(View.INVISIBLE);
			img_mode4.setVisibility(View.VISIBLE);
			img_mode5.setVisibility(View.INVISIBLE);
			img_mode6.setVisibility(View.INVISIBLE);
			if (!GroupLedFragment.GroupControlFlag && bleService != null) {
				bleService.writeMode(mBluetoothGatt, FFF3,(byte)0x04);
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
			 		BluetoothGatt mGatt = Gattinfo.getmGatt();
			 		 BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
			 		bleService.writeMode(mGatt,FFF3, (byte)4);
			 		}
			}
			break;
		case R.id.bt_mode_05:
			img_mode1.setVisibility(View.INVISIBLE);
			img_mode2.setVisibility(View.INVISIBLE);
			img_mode3.setVisibility(View.INVISIBLE);
			img_mode4.setVisibility(View.INVISIBLE);
			img_mode5.setVisibility(View.VISIBLE);
			img_mode6.setVisibility(View.INVISIBLE);
			if (!GroupLedFragment.GroupControlFlag && bleService != null) {
				 bleService.writeMode(mBluetoothGatt,FFF3, (byte)0x02);
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
			 		BluetoothGatt mGatt = Gattinfo.getmGatt();
			 		 BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
			 		bleService.writeMode(mGatt,FFF3, (byte)2);
			 		}
			}
			break;
		case R.id.bt_mode_06:
			img_mode1.setVisibility(View.INVISIBLE);
			img_mode2.setVisibility(View.INVISIBLE);
			img_mode3.setVisibility(View.INVISIBLE);
			img_mode4.setVisibility(View.INVISIBLE);
			img_mode5.setVisibility(View.INVISIBLE);
			img_mode6.setVisibility(View.VISIBLE);
			if (!GroupLedFragment.GroupControlFlag && bleService != null) {
				bleService.writeMode(mBluetoothGatt,FFF3, (byte)0x05);
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
			 		BluetoothGatt mGatt = Gattinfo.getmGatt();
			 		 BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
			 		bleService.writeMode(mGatt,FFF3, (byte)5);
			 		}
			}
			break;
		// Hides every mode marker and passes the same target extras, under the keys onCreate read,
		// to MusicActivity, so that screen addresses the same light or group.
		case R.id.but_mode_misic:
			img_mode1.setVisibility(View.INVISIBLE);
			img_mode2.setVisibility(View.INVISIBLE);
			img_mode3.setVisibility(View.INVISIBLE);
			img_mode4.setVisibility(View.INVISIBLE);
			img_mode5.setVisibility(View.INVISIBLE);
			img_mode6.setVisibility(View.INVISIBLE);
			
			Intent mIntent = new Intent(getActivity(),MusicActivity.class);
			if (!GroupLedFragment.GroupControlFlag) {
				mIntent.putExtra("name", name);
				mIntent.putExtra("address", macAddress);
			}
			if (GroupLedFragment.GroupControlFlag) {
				mIntent.putStringArrayListExtra("addressGroup", macAddressGroup);
				mIntent.putExtra("groupname", gName);
			}
			startActivity(mIntent);
			break;
		// Works like the music case, but opens OclockActivity.
		case R.id.but_mode_oclock:
			img_mode1.setVisibility(View.INVISIBLE);
			img_mode2.setVisibility(View.INVISIBLE);
			img_mode3.setVisibility(View.INVISIBLE);
			img_mode4.setVisibility(View.INVISIBLE);
			img_mode5.setVisibility(View.INVISIBLE);
			img_mode6.setVisibility(View.INVISIBLE);
			
			Intent intent = new Intent(getActivity(),OclockActivity.class);
			if (!GroupLedFragment.GroupControlFlag) {
				intent.putExtra("name", name);
				intent.putExtra("address", macAddress);
			}
			if (GroupLedFragment.GroupControlFlag) {
				intent.putStringArrayListExtra("addressGroup", macAddressGroup);
				intent.putExtra("groupname", gName);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Receives the BleService once it is bound and resolves this fragment's targets against the
	 * service's gattInfo list, so mode writes depend on that list already holding the connected
	 * lights.
	 */
	public ServiceConnection sc = new ServiceConnection() {
		
		// Nothing is cleared here, so bleService and the stored gatt references keep their last
		// values after a disconnect.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the binder to be a BleService.LocalBinder.
			bleService = ((BleService.LocalBinder)service).getService();
			if (bleService != null) {
				bleService.print();
				System.out.println(System.currentTimeMillis());
				if (GroupLedFragment.GroupControlFlag) {
					// For each group MAC, every service entry with an equal MAC is added. A MAC
					// with no connected entry adds nothing, and a MAC listed twice adds its entry
					// twice, so that light receives each write twice. The list is not cleared
					// first, so another connect callback appends to it again.
					for(int i = 0;i<macAddressGroup.size();i++){							
						String mac = macAddressGroup.get(i);
						for(int j = 0; j < bleService.gattInfo.size(); j++) {
							GattInfo sGatt = bleService.gattInfo.get(j);
							String service_mac = sGatt.getMacAddress();
							if (mac.equals(service_mac)) {
								groupGattInfo.add(sGatt);
							}
						}
					}
				}
				if (!GroupLedFragment.GroupControlFlag) {
					if (FFF0 == null || mBluetoothGatt==null) {
						ArrayList<GattInfo> gattInfo = bleService.gattInfo;
						// There is no break, so the last entry with a matching MAC wins; if
						// nothing matches, FFF3 and mBluetoothGatt stay null.
						for (GattInfo gattinfo : gattInfo) {
							if (gattinfo.getMacAddress().equals(macAddress)) {
								FFF3 = gattinfo.getFFF3();
								mBluetoothGatt = gattinfo.getmGatt();
							}
						}
					}
				}
			}
		}
	};
	
	@Override
    public void onDetach() {
            super.onDetach();
            // Pairs with the bindService in onCreate, which used the same activity context.
            if(sc!=null) {     
                    getActivity().unbindService(sc);
            }
    }
	
	
/**
 *  模式存储文件
 * @param deviceId 设备编号
 * @param deviceInfo 设备的所有属性信息
 */	
	
	public void saveDeviceInfo(String deviceId, DeviceInfo deviceInfo){
		// Stores the object under deviceId in the private "deviceInfo" preferences file as Base64
		// text of its Java serialization. DeviceInfo must be Serializable, or writeObject throws
		// and nothing is stored.
		SharedPreferences share = getActivity().getSharedPreferences( "deviceInfo", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			//把对象写到流里
			oos.writeObject(deviceInfo);
			String deviceInfo_Base64 = new String(Base64.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = share.edit();
			editor.putString(deviceId, deviceInfo_Base64);
			// commit writes synchronously on the calling thread, and its boolean result is
			// ignored.
			editor.commit();
		} catch (IOException e) {
		}
        // Logged after the try, so it appears even when the IOException branch stored nothing.
        Log.i("ok","存储成功");
	}
	
/**
 *  读取存储模式
 * @param deviceId 
 */
	public DeviceInfo readDeviceInfo(String deviceId){
		// Stays null unless decoding and deserializing both succeed, so callers must handle null.
		DeviceInfo obj = null;
		SharedPreferences share = getActivity().getSharedPreferences( "deviceInfo", Context.MODE_PRIVATE);
		
		// A missing key gives an empty string, which decodes to no bytes; the stream constructor
		// then fails, and null is returned.
		String deviceInfoBase64 =share.getString(deviceId,"");
		//读取字节
		byte[] base64 = Base64.decodeBase64(deviceInfoBase64.getBytes());

		//封装到字节流
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
	   try {
	             //再次封装
	             ObjectInputStream bis = new ObjectInputStream(bais);
	             // A stored object of another class would throw ClassCastException at the cast,
	             // which none of these handlers catch.
	             try {
	                       //读取对象
	                       obj = (DeviceInfo) bis.readObject();
	             } catch (ClassNotFoundException e) {
	            	 e.printStackTrace();
	             }
	            } catch (StreamCorruptedException e) {
	            e.printStackTrace();
	            } catch (IOException e) {
	            e.printStackTrace();
	            }
	   return obj;
	}
}
