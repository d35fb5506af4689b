/*
 * Keeps seven wake-up entries, one per day starting today, in a SharedPreferences file named after
 * the light's MAC address. Each entry is stored as a Base64 Java-serialized OclockItem under its
 * "yyyy-MM-dd EE" date string. onCreate builds the defaults, stores any missing dates, drops stale
 * keys and binds BleService, whose connection callback picks one GATT link or, in group mode, a
 * list of links. The list adapter reads every row back from preferences, and the row dialogs edit
 * time, colour, brightness and timing bytes and save the entry. The row switch computes a
 * countdown, saves it and sends the entry's payload to the light or lights.
 */
package com.sydator.homesystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.sydator.homesystem.domain.GattInfo;
import com.sydator.homesystem.domain.OclockItem;
import com.sydator.homesystem.service.BleService;
import com.sydator.homesystem.ui.ColorPickerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

/*
* 闹钟界面
*/
public class OclockActivity extends Activity implements OnClickListener {

	private ImageView img_back_to_home_oc;
	private TextView tv_name_oc;
	private ListView oclock_list;
	/**
	 * Rows take their count from oclockItems but their shown content from preferences, so
	 * notifyDataSetChanged after a save is enough to refresh a row.
	 */
	private OclockListAdapter adapter; // 闹钟列表适配器
	/**
	 * Read only in group mode, by the service callback, to pick the matching GATT links.
	 */
	private ArrayList<String> macAddressGroup; // 群组中的蓝牙mac地址
	/**
	 * Also names the preferences file for every save and read, in group mode too.
	 */
	private String macAddress; // 单个LED蓝牙的mac地址
	private String name; // 单个LED蓝牙的名称
	private String gName; // 群组名称
	private BleService bleService;
	private android.app.AlertDialog dialog; // 闹钟设置时间的dialog
	private android.app.AlertDialog cDialog; // 闹钟设置信息dialog
	private Button but_ok, but_cancel;
	private TimePicker mTimerPicker; // 模拟时钟
	private String mhourOfDay, mminute; // 闹钟时间
	private Button cbut_ok, cbut_cancel, cbut_white; // 闹钟数据设置button
	private ImageView iv_oclock_color, iv_on_off_1, iv_on_off_5, iv_on_off_15,
			iv_during_on, iv_during_90, iv_during_30; // 颜色，开关时间，执行时长图片
	private TextView tv_on_off_1, tv_on_off_5, tv_on_off_15, tv_during_on,
			tv_during_90, tv_during_30, tv_oclock_percent; // 开关时间，执行时长
	private ColorPickerView oclock_color_picker;
	private RelativeLayout oclock_bright;
	private SeekBar oclock_color_sb;

	/**
	 * Index of the entry whose colour dialog was opened last. It is set by message 2 on
	 * mColorhandler and read by the colour handler and by the colour dialog's OK button.
	 */
	private int position;
	/**
	 * 1 for Monday up to 7 for Sunday; sent with every alarm write. Because it is a field, it
	 * keeps the last row's value between switch changes.
	 */
	private byte weekday; // 闹钟对应的星期
	private String cuuid3 = "426f7567-685f-4c69-6768-74696e67fff3";
	private BluetoothGattService FFF0;
	private BluetoothGattCharacteristic FFF3;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Eleven-byte alarm payload, in the layout the handlers here use. Bytes 0 to 2 take the
	 * countdown hours, minutes and seconds. Bytes 3 and 10 are set by the on/off choice, bytes 4
	 * to 6 by the colour percentages, byte 7 by the white brightness, and byte 9 by the duration
	 * choice.
	 */
	private byte[] oclock_data_default = { 0, 0, 0, 0x05, 0, 0x64, 0, 0, 0, 0x5a, 0x05 };
	private ArrayList<GattInfo> groupGattInfo = new ArrayList<GattInfo>();
	private UUID UUID3 = UUID.fromString(cuuid3);
	/**
	 * In-memory entries, whose order gives the row index. Only their date keys are sure to match
	 * storage, because several paths save a freshly read copy instead of these objects.
	 */
	private ArrayList<OclockItem> oclockItems = new ArrayList<OclockItem>();
	/**
	 * Set to "HH:mm" by the time picker and null until the picker is moved, which is how the OK
	 * button tells whether a time was chosen.
	 */
	private String oclock_time;
	/**
	 * oclock_time plus a space plus the row's date key, in the form the OK button parses.
	 */
	private String mTime;
	/**
	 * Shared by the time dialog and the row switch; each overwrites it before use.
	 */
	private long mSetTime;
	/**
	 * True while the dialog is in white mode. The OK button then stores Color.WHITE as the
	 * entry's colour.
	 */
	private boolean cbut_white_flag = false; // 控色界面背景转换flag，FALSE代表正常
	/**
	 * Chooses which branch of the seek-bar listener installed by the colour handler runs: true for
	 * white brightness, false for scaling the picked colour. The white button toggles it together
	 * with cbut_white_flag.
	 */
	private boolean oclock_color_sb_flag = false; // 控色界面background切换，false代表彩色
	private static final int COLOR_CHANGE = 1;
	/**
	 * Polled every 100 ms by the thread started from a colour click. Each true it sees is reset
	 * and turned into one COLOR_CHANGE message, so several sets within one poll become a single
	 * update.
	 */
	public static boolean flagOfColorChange = false;
	/** True once the thread that polls flagOfColorChange runs. */
	private boolean colorPolling = false;
	/**
	 * RED, GREEN and BLUE hold the picked colour as percentages from 0 to 100. Red, Green and Blue
	 * hold those percentages scaled by the brightness bar.
	 */
	private int RED, GREEN, BLUE; // 闹钟颜色设置
	private int Red, Green, Blue;

	// color change的handler
	Handler mColorhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COLOR_CHANGE:
				// Maps each 0–255 channel to 0–100 with integer division: 255 gives 100, 128 gives
				// 12800/255 = 50, and 0 gives 0.
				RED = Color.red(ColorPickerView.ColorText) * 100 / 255;
				GREEN = Color.green(ColorPickerView.ColorText) * 100 / 255;
				BLUE = Color.blue(ColorPickerView.ColorText) * 100 / 255;
				// A ColorText of 0 (fully transparent black) skips the whole update. The
				// percentages above are still overwritten.
				if (ColorPickerView.ColorText != 0) {
					iv_oclock_color.setBackgroundColor(ColorPickerView.ColorText);
					// 非组控状态
					if (!GroupLedFragment.GroupControlFlag) {
						bleService.writeColor(mBluetoothGatt, FFF3,
								(byte) RED, (byte) GREEN, (byte) BLUE);
					}
					// 组控状态
					if (GroupLedFragment.GroupControlFlag) {
						for (int k = 0; k < groupGattInfo.size(); k++) {
							GattInfo Gattinfo = groupGattInfo.get(k);
							BluetoothGatt mGatt = Gattinfo.getmGatt();
							BluetoothGattCharacteristic FFF3 = Gattinfo
									.getFFF3();
							bleService.writeColor(mGatt, FFF3, (byte) RED,
									(byte) GREEN, (byte) BLUE);
						}
					}
					// 闹钟数据改变
					for (int i = 0; i < oclockItems.size(); i++) {
						if (i == position) {
							OclockItem oclockItem = oclockItems.get(i);
							oclockItem.setOclock_color(ColorPickerView.ColorText);
							byte[] oclock_data = oclockItem.getOclock_data();
							oclock_data[4] = (byte) RED;
							oclock_data[5] = (byte) GREEN;
							oclock_data[6] = (byte) BLUE;
							oclock_data[7] = 0;
							String Sys_time_key = oclockItems.get(i)
									.getSys_time();
							saveOclockItem(macAddress, Sys_time_key, oclockItem);
						}
					}
					// The bar is set to full before the new listener is attached, so whichever
					// listener was installed earlier handles this change.
					oclock_color_sb.setProgress(100);
					// Replaces the dialog's own listener, which only sends percentages, with one
					// that also scales the colour or saves white brightness. Every later colour
					// change installs it again.
					oclock_color_sb
							.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onProgressChanged(
										SeekBar seekBar,
										int progress,
										boolean fromUser) {
									//彩色模式状态下SeekBar改变时
									if (!oclock_color_sb_flag) {
										// Scales the stored percentages by the bar value. For
										// example, RED 100 at progress 40 gives 40, and RED 50 at
										// progress 40 gives 20. Progress 0 and 1 send nothing.
										if(progress > 1){
											Red = RED * progress / 100;
											Green = GREEN * progress / 100;
											Blue = BLUE * progress / 100;
											Color.rgb(Red, Green, Blue);
											// 非组控状态
											if (!GroupLedFragment.GroupControlFlag) {
												bleService.writeColor(mBluetoothGatt,
														FFF3, (byte) Red,
														(byte) Green,
														(byte) Blue);
											}
											// 组控状态
											if (GroupLedFragment.GroupControlFlag) {
												for (int k = 0; k < groupGattInfo
														.size(); k++) {
													GattInfo Gattinfo = groupGattInfo
															.get(k);
													BluetoothGatt mGatt = Gattinfo
															.getmGatt();
													BluetoothGattCharacteristic FFF3 = Gattinfo
															.getFFF3();
													bleService.writeColor(mGatt,
															FFF3, (byte) Red,
															(byte) Green,
															(byte) Blue);
												}
											}
										}
									}else{
										//白色模式状态下SeekBar改变时
										byte x = (byte) progress;
										//非组控状态
										if (!GroupLedFragment.GroupControlFlag) {
											bleService.writePercent(
													mBluetoothGatt, FFF3, x);
										}
										//组控状态
										if (GroupLedFragment.GroupControlFlag) {
											for (int k = 0; k < groupGattInfo
													.size(); k++) {
												GattInfo Gattinfo = groupGattInfo
														.get(k);
												BluetoothGatt mGatt = Gattinfo.getmGatt();
												BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
												bleService.writePercent(
														mGatt, FFF3, x);
											}
										}
										tv_oclock_percent.setText(String.valueOf(progress));
										//写入数据改变
										for (int i = 0; i < oclockItems.size(); i++) {
											if (i == position) {
												OclockItem oclockItem = oclockItems
														.get(i);
												oclockItem.setOclock_color(ColorPickerView.ColorText);
												byte[] oclock_data = oclockItem
														.getOclock_data();
												oclock_data[7] = x;
												oclock_data[4] = 0;
												oclock_data[5] = 0;
												oclock_data[6] = 0;
												String Sys_time_key = oclockItems
														.get(i).getSys_time();
												saveOclockItem(macAddress,
														Sys_time_key,
														oclockItem);
											}
										}
									}
								}
							});
				}

				break;
			// Message 2 carries the clicked row index in arg2. It is handled after the click
			// handler returns, so position is updated before any dialog button can be pressed.
			case 2:
				// 获取list_item的position作为唯一标示
				position = msg.arg2;
				System.out.println("%%%%%%%%%%%位置：" + position);
				break;
			}
		}
	};

	// 绑定service后获取对应的Gatt信息
	private ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// From here on bleService is non-null. Every write call in this class depends on that.
			bleService = ((BleService.LocalBinder) service).getService();
			if (bleService != null) {
				bleService.print();
				System.out.println(System.currentTimeMillis());
				// 非组控状态
				if (!GroupLedFragment.GroupControlFlag
						&& (FFF0 == null || mBluetoothGatt == null)) {
					ArrayList<GattInfo> gattInfo = bleService.gattInfo;
					for (GattInfo gattinfo : gattInfo) {
						if (gattinfo.getMacAddress().equals(macAddress)) {
							FFF3 = gattinfo.getFFF3();
							mBluetoothGatt = gattinfo.getmGatt();
						}
					}
				}
				// 组控状态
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
				}
			}
		}
	};

	/**
	 * Builds the seven default entries, reconciles them with the stored file, wires the title and
	 * list, and opens the time dialog on row tap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oclock);
		// 默认的闹钟数据
		OclockItem oclockItem = new OclockItem();
		// The date and the calendar both start at the current moment, so the first entry is today
		// and the loop below adds the next six days.
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		// "EE" formats the weekday name in the default locale, so the stored keys, and the weekday
		// labels matched later, depend on the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd EE");
		String currentDate = sdf.format(date);
		oclockItem.setSys_time(currentDate);
		oclockItem.setOn_off_time("5");
		oclockItem.setDuring_time("90");
		oclockItem.setOclock_color(Color.parseColor("#00ff00"));
		oclockItem.setOclock_time("09:10");
		// Each entry gets its own copy of the default payload.
		oclockItem.setOclock_data(oclock_data_default.clone());
		oclockItem.setSwitch_state(false);
		oclockItems.add(oclockItem);

		System.out.println(sdf.format(date));
		// Each pass moves the calendar one day ahead. That gives seven distinct consecutive keys,
		// today plus six, which is the whole of oclockItems.
		for (int i = 1; i < 7; i++) {
			OclockItem oclockItem1 = new OclockItem();
			calendar.add(Calendar.DATE, 1); // 日期向后推一天
			Date date2 = calendar.getTime();
			String currentDate1 = sdf.format(date2);
			oclockItem1.setSys_time(currentDate1);
			oclockItem1.setOn_off_time("5");
			oclockItem1.setDuring_time("90");
			oclockItem1.setOclock_color(Color.parseColor("#00ff00"));
			oclockItem1.setOclock_time("09:10");
			oclockItem1.setOclock_data(oclock_data_default.clone());
			oclockItem1.setSwitch_state(false);
			oclockItems.add(oclockItem1);
		}
		// 获取参数
		Intent intentsingle = getIntent();
		macAddressGroup = intentsingle.getStringArrayListExtra("addressGroup");
		macAddress = intentsingle.getStringExtra("address");
		name = intentsingle.getStringExtra("name");
		gName = intentsingle.getStringExtra("groupname");

		// The bind returns at once; sc.onServiceConnected fills bleService and the links later.
		Intent intent = new Intent(this, BleService.class);
		bindService(intent, sc, BIND_AUTO_CREATE);
		// 新建SharedPreferences获取相关文件
		SharedPreferences preferences = getSharedPreferences(macAddress,
				MODE_PRIVATE);
		// 当文件没有内容时，说明文件为初次生成，需要将化数据也存入文件，当不为0是，说明曾经存储过，分情况讨论
		if (preferences.getAll().size() == 0) {
			for (int i = 0; i < oclockItems.size(); i++) {
				OclockItem oItem = oclockItems.get(i);
				String itemDate = oclockItems.get(i).getSys_time();
				saveOclockItem(macAddress, itemDate, oItem);
			}
		} else {
			// 当不为0是，说明曾经存储过
			for (int i = 0; i < oclockItems.size(); i++) {
				OclockItem oItem = oclockItems.get(i);
				String itemDate = oclockItems.get(i).getSys_time();
				if (!preferences.contains(itemDate)) {
					// 当对应的key的内容不存在时，存入数据
					saveOclockItem(macAddress, itemDate, oItem);
				}
			}
		}

		// 获取原先所有key集合以及初始化定义的key集合，遍历allkey集合，将相同的key去除，剩下的key是原先文件中多余的key值，删除它们。
		// 用来存储所有原先key值的集合
		ArrayList<String> keyList = new ArrayList<String>();
		Iterator<String> it = preferences.getAll().keySet().iterator();
		// 遍历所有key
		while (it.hasNext()) {
			String str = it.next();
			// 添加至ArrayList
			keyList.add(str);
		}
		// 在初始化定义的闹钟中遍历与ArrayList中相同的key值
		for (int i = 0; i < oclockItems.size(); i++) {
			String itemDate = oclockItems.get(i).getSys_time();
			for (int j = 0; j < keyList.size(); j++) {
				if (keyList.get(j).equals(itemDate)) {
					// 当相同为key值时，去除
					keyList.remove(j);
				}
			}
		}
		// 剩下的key值在文件中被删除
		System.out.println("剩下的key：" + keyList);
		// 获取文件Editor，删除这些key值对应的内容
		SharedPreferences.Editor editor = getSharedPreferences(macAddress,
				MODE_PRIVATE).edit();
		// Each removal is committed on its own. An empty list leaves the file untouched.
		if(keyList.size() != 0){
			for (int i = 0; i < keyList.size(); i++) {
				String key = keyList.get(i);
				editor.remove(key);
				editor.commit();
			}
		}

		// 初始化list_item
		img_back_to_home_oc = (ImageView) findViewById(R.id.img_back_to_home_oc);
		img_back_to_home_oc.setOnClickListener(this);
		tv_name_oc = (TextView) findViewById(R.id.tv_name_oc);
		// Group mode shows the group name and single mode the light's name, both taken from the
		// launching intent.
		if (!GroupLedFragment.GroupControlFlag) {
			tv_name_oc.setText(name);
		} else {
			tv_name_oc.setText(gName);
		}
		oclock_list = (ListView) findViewById(R.id.oclock_list);
		adapter = new OclockListAdapter();
		oclock_list.setAdapter(adapter);
		// A row tap opens a new time-picker dialog. The dialog, its buttons and picker are
		// reassigned to the fields on every tap.
		oclock_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				// 定时设置的dialog
				final int mPosition = position;
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						OclockActivity.this);
				// 直接设置dialog布局样式
				View mDialog = View.inflate(OclockActivity.this,
						R.layout.oclock_timepicker_dialog, null);
				but_ok = (Button) mDialog.findViewById(R.id.but_ok);
				but_cancel = (Button) mDialog.findViewById(R.id.but_cancel);
				mTimerPicker = (TimePicker) mDialog
						.findViewById(R.id.timePicker);
				// 24小时制
				mTimerPicker.setIs24HourView(true);
				// ok
				but_ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 用oclock_time判断时间是否设定，若没有设定时间，不做任何操作
						if (oclock_time != null && !oclock_time.equals("")) {
							// The pattern matches how mTime is built: the "kk:mm" time, a space,
							// then the date key. mSetTime then holds the alarm moment in epoch
							// milliseconds; the switch works the countdown out the same way from
							// the row's stored time.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"kk:mm yyyy-MM-dd EE");
							// A failed parse leaves mSetTime at its earlier value. Nothing here
							// reads mSetTime afterwards; the switch recomputes it.
							try {
								Date date = sdf.parse(mTime);
								mSetTime = date.getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Saves the in-memory object, so every stored field of this entry is
							// replaced by the in-memory values, not only the time.
							OclockItem oclockItem = oclockItems.get(mPosition);
							oclockItem.setOclock_time(oclock_time);
							String Sys_time_key = oclockItems.get(mPosition)
									.getSys_time();
							saveOclockItem(macAddress, Sys_time_key,
									oclockItem);
							adapter.notifyDataSetChanged();
							dialog.dismiss();
							// 重置时间
							oclock_time = null;
							mTime = null;
						} else {
							Toast.makeText(OclockActivity.this, "WakeUp时间未设置...",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				// cancel
				but_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				mTimerPicker.setOnTimeChangedListener(new OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						// 将Picker中时间个位数字补‘0’
						if (hourOfDay < 10) {
							mhourOfDay = "0" + hourOfDay;
						} else {
							mhourOfDay = hourOfDay + "";
						}
						if (minute < 10) {
							mminute = "0" + minute;
						} else {
							mminute = minute + "";
						}
						// 设定时间
						oclock_time = mhourOfDay + ":" + mminute;
						// 获取日期，拼接成mTime
						String sys_time = oclockItems.get(mPosition)
								.getSys_time();
						// For instance "07:05" followed by a space and the row's date key, the
						// same string the switch later rebuilds from the stored time.
						mTime = oclock_time + " " + sys_time;
					}
				});
				dialog = builder.create();
				dialog.setView(mDialog, 0, 0, 0, 0);
				dialog.show();
			}
		});

	}

	/**
	 * Handles only the back icon, which closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_to_home_oc:
			finish();
			break;
		}
	}

	// 退出activity，解绑service
	@Override
	protected void onDestroy() {
		// sc is nulled after unbinding so a second call cannot unbind twice. isDestroyed() turns
		// true here, which ends the colour polling thread.
		super.onDestroy();
		if (sc != null) {
			unbindService(sc);
			sc = null;
		}
	}
	/**
	 * @ClassName OclockListAdapter
	 * @Description listView适配器
	 */
	public class OclockListAdapter extends BaseAdapter {

		/**
		 * Always seven rows, since oclockItems is filled only in onCreate.
		 */
		@Override
		public int getCount() {
			return oclockItems.size();
		}

		@Override
		public Object getItem(int i) {
			return oclockItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			final int itemIndex = i;
			ViewHolder holder = null;
			// Reuses the recycled row view and its ViewHolder when given one, so only new views
			// are inflated and looked up.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.oclock_list, null);
				holder = new ViewHolder();
				holder.tv_on_off_time = (TextView) view
						.findViewById(R.id.tv_on_off_time);
				holder.tv_during_time = (TextView) view
						.findViewById(R.id.tv_during_time);
				holder.iv_color_oclock = (ImageView) view
						.findViewById(R.id.iv_color_oclock);
				holder.oclock_switch = (Switch) view
						.findViewById(R.id.oclock_switch);
				holder.tv_oclock_time = (TextView) view
						.findViewById(R.id.tv_oclock_time);
				holder.tv_oclock_date = (TextView) view
						.findViewById(R.id.tv_oclock_date);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			OclockItem oclockItem;
			// Content is read from preferences by date key. readOclockItem returns null for a
			// missing key, so this relies on onCreate having stored all seven dates.
			String currentDate = oclockItems.get(i).getSys_time();
			oclockItem = readOclockItem(macAddress, currentDate);
			holder.tv_oclock_date.setText(oclockItem.getSys_time());
			holder.tv_on_off_time.setText(oclockItem.getOn_off_time());
			holder.tv_during_time.setText(oclockItem.getDuring_time());
			holder.iv_color_oclock.setBackgroundColor(oclockItem
					.getOclock_color());
			holder.tv_oclock_time.setText(oclockItem.getOclock_time());
			// The previous row's listener is removed first, so showing this row's state
			// sends and saves nothing.
			holder.oclock_switch.setOnCheckedChangeListener(null);
			// The checked state comes from the stored switch_state, which the switch handler saves
			// on each toggle.
			holder.oclock_switch.setChecked(oclockItem.getSwitch_state());
			// 控色界面
			holder.iv_color_oclock.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {/* 初始化控色界面dialog */
					System.out.println("^^^^^^^^^^^^位置：" + itemIndex);
					// The row index travels in arg2, and message 2 copies it into position.
					Message msg = new Message();
					msg.what = 2;
					msg.arg2 = itemIndex;
					mColorhandler.sendMessage(msg);

					// color change 线程
					// One polling thread serves the colour dialogs of this screen, until it is destroyed.
					if (!colorPolling) {
						colorPolling = true;
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (!isDestroyed()) {
									if (flagOfColorChange) {
										System.out.println("color change!!!");
										flagOfColorChange = false;
										mColorhandler
												.sendEmptyMessage(COLOR_CHANGE);
									}
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

							}
						}).start();
					}

					// A new dialog and view set is built on every click, and the dialog-control
					// fields are pointed at it. Listeners from an older dialog refer to these
					// fields, so they act on the newest one.
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							OclockActivity.this);
					View mcDialog = View.inflate(OclockActivity.this,
							R.layout.oclock_control_dialog, null);
					cbut_ok = (Button) mcDialog.findViewById(R.id.but_ok);
					cbut_cancel = (Button) mcDialog
							.findViewById(R.id.but_cancel);
					iv_oclock_color = (ImageView) mcDialog
							.findViewById(R.id.iv_oclock_color);
					cbut_white = (Button) mcDialog.findViewById(R.id.but_white);
					oclock_color_picker = (ColorPickerView) mcDialog
							.findViewById(R.id.img_color);
					oclock_bright = (RelativeLayout) mcDialog.findViewById(R.id.oclock_bright);
					oclock_color_sb = (SeekBar) mcDialog.findViewById(R.id.oclock_color_sb);
					
					iv_on_off_1 = (ImageView) mcDialog
							.findViewById(R.id.iv_on_off_1);
					iv_on_off_5 = (ImageView) mcDialog
							.findViewById(R.id.iv_on_off_5);
					iv_on_off_15 = (ImageView) mcDialog
							.findViewById(R.id.iv_on_off_15);
					tv_on_off_1 = (TextView) mcDialog
							.findViewById(R.id.tv_on_off_1);
					tv_on_off_5 = (TextView) mcDialog
							.findViewById(R.id.tv_on_off_5);
					tv_on_off_15 = (TextView) mcDialog
							.findViewById(R.id.tv_on_off_15);
					iv_during_on = (ImageView) mcDialog
							.findViewById(R.id.iv_during_on);
					iv_during_90 = (ImageView) mcDialog
							.findViewById(R.id.iv_during_90);
					iv_during_30 = (ImageView) mcDialog
							.findViewById(R.id.iv_during_30);
					tv_during_on = (TextView) mcDialog
							.findViewById(R.id.tv_during_on);
					tv_during_90 = (TextView) mcDialog
							.findViewById(R.id.tv_during_90);
					tv_during_30 = (TextView) mcDialog
							.findViewById(R.id.tv_during_30);
					tv_oclock_percent = (TextView) mcDialog.findViewById(R.id.tv_oclock_percent);
					// 根据数据设置状态
					for (int i = 0; i < oclockItems.size(); i++) {
						if (i == itemIndex) {
							String Sys_time_key = oclockItems.get(i)
									.getSys_time();
							OclockItem oItem = readOclockItem(macAddress,
									Sys_time_key);
							String on_off = oItem.getOn_off_time();
							switch (on_off) {
							case "1":
								tv_on_off_1.setVisibility(View.INVISIBLE);
								tv_on_off_5.setVisibility(View.VISIBLE);
								tv_on_off_15.setVisibility(View.VISIBLE);
								iv_on_off_1.setVisibility(View.VISIBLE);
								iv_on_off_5.setVisibility(View.INVISIBLE);
								iv_on_off_15.setVisibility(View.INVISIBLE);
								break;
							case "5":
								tv_on_off_1.setVisibility(View.VISIBLE);
								tv_on_off_5.setVisibility(View.INVISIBLE);
								tv_on_off_15.setVisibility(View.VISIBLE);
								iv_on_off_1.setVisibility(View.INVISIBLE);
								iv_on_off_5.setVisibility(View.VISIBLE);
								iv_on_off_15.setVisibility(View.INVISIBLE);
								break;
							case "15":
								tv_on_off_1.setVisibility(View.VISIBLE);
								tv_on_off_5.setVisibility(View.VISIBLE);
								tv_on_off_15.setVisibility(View.INVISIBLE);
								iv_on_off_1.setVisibility(View.INVISIBLE);
								iv_on_off_5.setVisibility(View.INVISIBLE);
								iv_on_off_15.setVisibility(View.VISIBLE);
								break;
							default:
								break;
							}
							String during = oItem.getDuring_time();
							switch (during) {
							case "30":
								tv_during_on.setVisibility(View.VISIBLE);
								tv_during_90.setVisibility(View.VISIBLE);
								tv_during_30.setVisibility(View.INVISIBLE);
								iv_during_on.setVisibility(View.INVISIBLE);
								iv_during_90.setVisibility(View.INVISIBLE);
								iv_during_30.setVisibility(View.VISIBLE);
								break;
							case "90":
								tv_during_on.setVisibility(View.VISIBLE);
								tv_during_90.setVisibility(View.INVISIBLE);
								tv_during_30.setVisibility(View.VISIBLE);
								iv_during_on.setVisibility(View.INVISIBLE);
								iv_during_90.setVisibility(View.VISIBLE);
								iv_during_30.setVisibility(View.INVISIBLE);
								break;
							case "on":
								tv_during_on.setVisibility(View.INVISIBLE);
								tv_during_90.setVisibility(View.VISIBLE);
								tv_during_30.setVisibility(View.VISIBLE);
								iv_during_on.setVisibility(View.VISIBLE);
								iv_during_90.setVisibility(View.INVISIBLE);
								iv_during_30.setVisibility(View.INVISIBLE);
								break;
							default:
								break;
							}
							// Shows the stored colour; for a white entry that is Color.WHITE.
							int color = oItem.getOclock_color();
							iv_oclock_color.setBackgroundColor(color);
						}
					}
					// 闹钟信息回调
					cbut_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							cDialog.dismiss();
							// cbut_white_flag is not reset when a dialog opens, so white mode
							// carries over from the previous dialog on this screen.
							if (cbut_white_flag) {
								// 写入sharedPreferences,white
								for (int i = 0; i < oclockItems.size(); i++) {
									if (i == position) {
										OclockItem oclockItem = oclockItems
												.get(i);
										oclockItem.setOclock_color(Color.WHITE);
										String Sys_time_key = oclockItems.get(
												i).getSys_time();
										saveOclockItem(macAddress,
												Sys_time_key, oclockItem);
									}
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
					// cancel
					cbut_cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							cDialog.dismiss();
						}
					});
					// 白色按钮的监听器
					cbut_white.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 切换到非彩色模式
							if (!cbut_white_flag) {
								//设置亮度模块
								oclock_color_sb.setProgress(50);
								oclock_color_sb_flag = true;
								iv_oclock_color.setVisibility(View.INVISIBLE);
								oclock_color_picker.setVisibility(View.INVISIBLE);
								oclock_bright.setVisibility(View.VISIBLE);
								cbut_white
										.setBackgroundResource(R.drawable.oclock_b_to_c);
								cbut_white_flag = true;
							} else {
								oclock_color_sb_flag = false;
								iv_oclock_color.setVisibility(View.VISIBLE);
								oclock_color_picker.setVisibility(View.VISIBLE);
								oclock_bright.setVisibility(View.INVISIBLE);
								cbut_white
										.setBackgroundResource(R.drawable.oclock_white);
								cbut_white_flag = false;
							}

						}
					});
					//seekbar控制 亮度改变的监听器  OnSeekBarChangeListener接口
					//监听的主要方法则是三个，拖动停止，拖动开始改变，正在拖动ing...
					oclock_color_sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Sends the final value once more when the drag ends, after
							// onProgressChanged has already sent each step.
							int progress = seekBar.getProgress();
							byte x = (byte) progress;
							// 非组控状态
							if (!GroupLedFragment.GroupControlFlag) {
								//调用数据调节方法
								bleService.writePercent(
										mBluetoothGatt, FFF3, x);
							}
							// 组控状态
							if (GroupLedFragment.GroupControlFlag) {
								for (int k = 0; k < groupGattInfo
										.size(); k++) {
									GattInfo Gattinfo = groupGattInfo
											.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writePercent(
											mGatt, FFF3, x);
								}
							}
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							byte x = (byte) progress;
							// 非组控状态
							if (!GroupLedFragment.GroupControlFlag) {
								//调用数据调节方法
								bleService.writePercent(
										mBluetoothGatt, FFF3, x);
							}
							// 组控状态
							if (GroupLedFragment.GroupControlFlag) {
								for (int k = 0; k < groupGattInfo
										.size(); k++) {
									GattInfo Gattinfo = groupGattInfo
											.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writePercent(
											mGatt, FFF3, x);
								}
							}
							tv_oclock_percent.setText(String.valueOf(progress));
						}
					});
					
					// 开关时间/小时监听器
					tv_on_off_1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_on_off_1.setVisibility(View.INVISIBLE);
							tv_on_off_5.setVisibility(View.VISIBLE);
							tv_on_off_15.setVisibility(View.VISIBLE);
							iv_on_off_1.setVisibility(View.VISIBLE);
							iv_on_off_5.setVisibility(View.INVISIBLE);
							iv_on_off_15.setVisibility(View.INVISIBLE);
							for (int i = 0; i < oclockItems.size(); i++) {
								if (i == itemIndex) {
									OclockItem oclockItem = oclockItems.get(i);
									oclockItem.setOn_off_time("1");
									byte[] oclock_data = oclockItem
											.getOclock_data();
									// Assigning both bytes keeps them equal for every choice made
									// here.
									oclock_data[3] = 6;
									oclock_data[10] = 6;
									oclockItem.setOclock_data(oclock_data);
									String Sys_time_key = oclockItems.get(i)
											.getSys_time();
									saveOclockItem(macAddress, Sys_time_key,
											oclockItem);
								}
							}
						}
					});
					tv_on_off_5.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_on_off_1.setVisibility(View.VISIBLE);
							tv_on_off_5.setVisibility(View.INVISIBLE);
							tv_on_off_15.setVisibility(View.VISIBLE);
							iv_on_off_1.setVisibility(View.INVISIBLE);
							iv_on_off_5.setVisibility(View.VISIBLE);
							iv_on_off_15.setVisibility(View.INVISIBLE);
							for (int i = 0; i < oclockItems.size(); i++) {
								if (i == itemIndex) {
									OclockItem oclockItem = oclockItems.get(i);
									oclockItem.setOn_off_time("5");
									byte[] oclock_data = oclockItem
											.getOclock_data();
									oclock_data[3] = 30;
									oclock_data[10] = 30;
									oclockItem.setOclock_data(oclock_data);
									String Sys_time_key = oclockItems.get(i)
											.getSys_time();
									saveOclockItem(macAddress, Sys_time_key,
											oclockItem);
								}
							}
						}
					});
					tv_on_off_15.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_on_off_1.setVisibility(View.VISIBLE);
							tv_on_off_5.setVisibility(View.VISIBLE);
							tv_on_off_15.setVisibility(View.INVISIBLE);
							iv_on_off_1.setVisibility(View.INVISIBLE);
							iv_on_off_5.setVisibility(View.INVISIBLE);
							iv_on_off_15.setVisibility(View.VISIBLE);
							for (int i = 0; i < oclockItems.size(); i++) {
								if (i == itemIndex) {
									OclockItem oclockItem = oclockItems.get(i);
									oclockItem.setOn_off_time("15");
									byte[] oclock_data = oclockItem
											.getOclock_data();
									oclock_data[3] = 90;
									oclock_data[10] = 90;
									oclockItem.setOclock_data(oclock_data);
									String Sys_time_key = oclockItems.get(i)
											.getSys_time();
									saveOclockItem(macAddress, Sys_time_key,
											oclockItem);
								}
							}
						}
					});
					// 执行时长监听器
					tv_during_on.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_during_on.setVisibility(View.INVISIBLE);
							tv_during_90.setVisibility(View.VISIBLE);
							tv_during_30.setVisibility(View.VISIBLE);
							iv_during_on.setVisibility(View.VISIBLE);
							iv_during_90.setVisibility(View.INVISIBLE);
							iv_during_30.setVisibility(View.INVISIBLE);
							for (int i = 0; i < oclockItems.size(); i++) {
								if (i == itemIndex) {
									OclockItem oclockItem = oclockItems.get(i);
									oclockItem.setDuring_time("on");
									byte[] oclock_data = oclockItem
											.getOclock_data();
									oclock_data[9] = -1;
									oclockItem.setOclock_data(oclock_data);
									String Sys_time_key = oclockItems.get(i)
											.getSys_time();
									saveOclockItem(macAddress, Sys_time_key,
											oclockItem);
								}
							}
						}
					});
					tv_during_90.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_during_on.setVisibility(View.VISIBLE);
							tv_during_90.setVisibility(View.INVISIBLE);
							tv_during_30.setVisibility(View.VISIBLE);
							iv_during_on.setVisibility(View.INVISIBLE);
							iv_during_90.setVisibility(View.VISIBLE);
							iv_during_30.setVisibility(View.INVISIBLE);
							for (int i = 0; i < oclockItems.size(); i++) {
								if (i == itemIndex) {
									OclockItem oclockItem = oclockItems.get(i);
									oclockItem.setDuring_time("90");
									byte[] oclock_data = oclockItem
											.getOclock_data();
									oclock_data[9] = 90;
									oclockItem.setOclock_data(oclock_data);
									String Sys_time_key = oclockItems.get(i)
											.getSys_time();
									saveOclockItem(macAddress, Sys_time_key,
											oclockItem);
								}
							}
						}
					});
					tv_during_30.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_during_on.setVisibility(View.VISIBLE);
							tv_during_90.setVisibility(View.VISIBLE);
							tv_during_30.setVisibility(View.INVISIBLE);
							iv_during_on.setVisibility(View.INVISIBLE);
							iv_during_90.setVisibility(View.INVISIBLE);
							iv_during_30.setVisibility(View.VISIBLE);
							for (int i = 0; i < oclockItems.size(); i++) {
								if (i == itemIndex) {
									OclockItem oclockItem = oclockItems.get(i);
									oclockItem.setDuring_time("30");
									byte[] oclock_data = oclockItem
											.getOclock_data();
									oclock_data[9] = 30;
									oclockItem.setOclock_data(oclock_data);
									String Sys_time_key = oclockItems.get(i)
											.getSys_time();
									saveOclockItem(macAddress, Sys_time_key,
											oclockItem);
								}
							}
						}
					});
					// Kept in cDialog so the OK and cancel buttons can dismiss it.
					cDialog = builder.create();
					cDialog.setView(mcDialog, 0, 0, 0, 0);
					cDialog.show();
				}
			});
			// A final copy of the holder, so the switch callback can uncheck this row's switch.
			final ViewHolder finalHolder = holder;
			holder.oclock_switch
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						private BluetoothGatt bGatt;
						private BluetoothGattCharacteristic character;
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// 获取当前时间戳
							if (isChecked) {
								System.out.println("点击ON~~~" + itemIndex);
								long mCurTime = System.currentTimeMillis();
								// Milliseconds from now until this row's stored time on its date.
								String rowKey = oclockItems.get(itemIndex).getSys_time();
								// Cleared first, so a failed parse leaves 0, which gives a
								// negative difference and takes the past-time branch.
								mSetTime = 0;
								try {
									mSetTime = new SimpleDateFormat("kk:mm yyyy-MM-dd EE").parse(
											readOclockItem(macAddress, rowKey).getOclock_time() + " " + rowKey).getTime();
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// For example, a stored 09:10 on tomorrow's key checked at 08:00
								// today gives 25 h 10 min, or 90,600,000 ms.
								long timeDiff = mSetTime - mCurTime;
								System.out.println("时间差毫秒：" + timeDiff);
								// A past time unchecks the switch, shows a toast and sends no alarm.
								if(timeDiff <= 0){
									Toast.makeText(OclockActivity.this,
											"Timeout！Please Reset Time。", Toast.LENGTH_LONG).show();
									finalHolder.oclock_switch.setChecked(false);
									adapter.notifyDataSetChanged();
									return;
								}
								// Saves the countdown into bytes 0 to 2 first, so the stored copy
								// read below already carries it.
								millsToSecond(timeDiff, itemIndex);
								// Replaced below by the stored payload of this row.
								byte[] oclock_data = new byte[11];
								for (int i = 0; i < oclockItems.size(); i++) {
									if (i == itemIndex) {
										String Sys_time_key = oclockItems.get(i)
												.getSys_time();
										// The day number comes from the key's date, in any language;
										// index 11 skips "yyyy-MM-dd " for the name the labels match.
										weekday = weekdayOf(Sys_time_key);
										String systime = Sys_time_key.substring(11);
										switch (systime) {
										case "周一":
											weekday = 1;
											break;
										case "周二":
											weekday = 2;
											break;
										case "周三":
											weekday = 3;
											break;
										case "周四":
											weekday = 4;
											break;
										case "周五":
											weekday = 5;
											break;
										case "周六":
											weekday = 6;
											break;
										case "周日":
											weekday = 7;
											break;
										default:
											break;
										}
										// 写入数据
										OclockItem oclockItem = readOclockItem(
												macAddress, Sys_time_key);
										oclock_data = oclockItem.getOclock_data();
										oclockItem.setSwitch_state(true);
										saveOclockItem(macAddress, Sys_time_key,
												oclockItem);
									}
								}
								// 非组控状态
								if (!GroupLedFragment.GroupControlFlag) {
									//设定闹钟数据
									bleService.writeOclock(mBluetoothGatt,
											FFF3, (byte) 0xd, weekday,
											oclock_data);
								}
								// 组控状态
								if (GroupLedFragment.GroupControlFlag) {
									for (int k = 0; k < groupGattInfo
											.size(); k++) {
										GattInfo Gattinfo = groupGattInfo
												.get(k);
										BluetoothGatt mGatt = Gattinfo.getmGatt();
										BluetoothGattCharacteristic FFF3 = Gattinfo
												.getFFF3();
										bleService.writeOclock(mGatt, FFF3,
												(byte) 0xd, weekday, oclock_data);
									}
								}
							} else {
								// Switching off saves switch_state false and sends command 0x1d
								// for the row's weekday.
								System.out.println("点击OFF~~~");
								// Stays a zero-filled 11-byte array, which is what the off command
								// carries.
								byte[] oclock_data = new byte[11];
								for (int i = 0; i < oclockItems.size(); i++) {
									if (i == itemIndex) {
										OclockItem oclockItem = oclockItems.get(i);
										String Sys_time_key = oclockItems.get(i)
												.getSys_time();
										weekday = weekdayOf(Sys_time_key);
										String systime = Sys_time_key.substring(11);
										switch (systime) {
										case "周一":
											weekday = 1;
											break;
										case "周二":
											weekday = 2;
											break;
										case "周三":
											weekday = 3;
											break;
										case "周四":
											weekday = 4;
											break;
										case "周五":
											weekday = 5;
											break;
										case "周六":
											weekday = 6;
											break;
										case "周日":
											weekday = 7;
											break;
										default:
											break;
										}
										oclockItem.setSwitch_state(false);
										saveOclockItem(macAddress, Sys_time_key,
												oclockItem);
									}
								}
								// 非组控模式
								if (!GroupLedFragment.GroupControlFlag) {
									bleService.writeOclock(mBluetoothGatt, FFF3, 
											(byte)0x1d, weekday, oclock_data);
								}
								// 组控模式
								if (GroupLedFragment.GroupControlFlag) {
										for (int k = 0; k < groupGattInfo
												.size(); k++) {
											GattInfo Gattinfo = groupGattInfo
													.get(k);
											BluetoothGatt mGatt = Gattinfo.getmGatt();
											BluetoothGattCharacteristic FFF3 = Gattinfo
													.getFFF3();
											bleService.writeOclock(mGatt, FFF3,
													(byte) 0x1d,weekday, oclock_data);
									}
								}
							}
						}
					});
			return view;
		}

	}
	// 列表项中的开关，颜色，时间，日期控件
	static class ViewHolder {
		TextView tv_on_off_time;
		TextView tv_during_time;
		ImageView iv_color_oclock;
		Switch oclock_switch;
		TextView tv_oclock_time;
		TextView tv_oclock_date;
	}

	/** 1 for Monday up to 7 for Sunday, from the "yyyy-MM-dd" date that starts a date key. */
	private byte weekdayOf(String dateKey) {
		// If parsing fails, the calendar keeps the current moment, and today's weekday is
		// returned.
		Calendar day = Calendar.getInstance();
		try {
			day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dateKey.substring(0, 10)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Monday gives (2+5)%7+1 = 1, Saturday
		// gives (7+5)%7+1 = 6, and Sunday gives (1+5)%7+1 = 7.
		return (byte) ((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
	}

	/**
	 * 毫秒转换成时分秒存入的byte数组中，并存入List列表中
	 * 
	 * @param during
	 * @param position
	 */
	public void millsToSecond(long during, int position) {
		long time_during = during;
		// Splits the milliseconds with truncating division. For example, 3,723,500 ms gives hour
		// 1, min 2, sec 3, and the half second is dropped.
		long hour = (time_during / 1000) / 60 / 60;
		long min = ((time_during - 1000 * hour * 60 * 60) / 1000) / 60;
		long sec = ((time_during - 1000 * hour * 60 * 60) - 1000 * min * 60) / 1000;
		System.out.println(sec);
		for (int i = 0; i < oclockItems.size(); i++) {
			if (i == position) {
				OclockItem oclockItem = oclockItems.get(i);
				String Sys_time_key = oclockItem.getSys_time();
				byte[] oclock_data = oclockItem.getOclock_data();
				// The byte casts keep only the low eight bits, so an hour count above 127 is
				// stored as a negative signed byte.
				oclock_data[0] = (byte) hour;
				oclock_data[1] = (byte) min;
				oclock_data[2] = (byte) sec;
				oclockItem.setOclock_data(oclock_data);
				// Saves the in-memory entry, so the stored copy also takes every other field from
				// it.
				saveOclockItem(macAddress, Sys_time_key, oclockItem);
				for(int index = 0 ;index < oclock_data.length;index++){
					System.out.println("数据："+oclock_data[index]);
				}
			}
		}
	}

	/**
	 * 将闹钟写入sharedPreferences
	 */
	public void saveOclockItem(String macAddress, String mdate,
			OclockItem oclockItem) { // 写入
		// One file per light, named by MAC address, with one string per date key. Writing the same
		// key again replaces the entry.
		SharedPreferences preferences = getSharedPreferences(macAddress,
				MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			// OclockItem must be Serializable for this to work; otherwise writeObject throws, and
			// the catch below drops the save.
			oos.writeObject(oclockItem);
			// 利用Apache的commons codec库进行Base64编码
			String oclockItem_Base64 = new String(Base64.encodeBase64(baos
					.toByteArray()));
			// The Base64 text keeps the serialized bytes intact inside a string preference.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(mdate, oclockItem_Base64);
			// commit writes synchronously, so a readOclockItem right after sees the new value.
			editor.commit();
		} catch (IOException e) {
		}
		// This log line runs even when serialization failed, because the catch above is empty.
		Log.i("ok", "存储成功");
	}
	/**
	 * 从sharedPreferences读取OclockItem
	 */
	public OclockItem readOclockItem(String macAddress, String mdate) { // 读取
		// Stays null when the key is missing or the stored data cannot be read back.
		OclockItem oclockItem = null;
		SharedPreferences preferences = getSharedPreferences(macAddress,
				MODE_PRIVATE);
		// A missing key yields "", which decodes to no bytes. The ObjectInputStream constructor
		// then hits end of stream, throws an IOException, and null is returned.
		String productBase64 = preferences.getString(mdate, "");
		// 读取byte
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
		// 封装
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			// 读取对象
			ObjectInputStream bis;
			bis = new ObjectInputStream(bais);
			try {
				// 返回OclockItem对象
				oclockItem = (OclockItem) bis.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each call returns a new object, so changes to it affect oclockItems only if they are
		// saved and read again.
		return oclockItem;

	}
}
