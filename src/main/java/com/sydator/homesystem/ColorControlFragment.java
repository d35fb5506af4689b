/*
 * Runs the colour page for one Bluetooth LE light or a group of lights, sending every choice
 * through BleService writes. onCreate reads the target from the activity's intent and binds
 * BleService. The fields that the writes use are set only when the ServiceConnection reports the
 * service: bleService, the GATT handle and characteristic (or a list of them for a group), and the
 * info objects. GroupLedFragment.GroupControlFlag decides at each write whether the single handle
 * is used or every entry of groupGattInfo is written in a loop. Changes to
 * ColorPickerView.ColorText reach the UI when a background thread, polling the static
 * flagOfColorChange every 100 ms, posts message 1 to mColorhandler, while buttons, seek bars and
 * the disco panel act directly in onClick and listeners. onDetach stops the poll loop, unbinds,
 * and serializes the edited DeviceInfo or GroupDeviceInfo to SharedPreferences as Base64.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydator.homesystem.domain.DeviceInfo;
import com.sydator.homesystem.domain.GattInfo;
import com.sydator.homesystem.domain.GroupDeviceInfo;
import com.sydator.homesystem.domain.SingleLedInfo;
import com.sydator.homesystem.music.MusicActivity;
import com.sydator.homesystem.service.BleService;
import com.sydator.homesystem.ui.ColorPickerView;
import com.sydator.homesystem.util.DataConvert;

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
 * The fragment is its own View.OnClickListener, so the single onClick below serves every clickable
 * view wired in onCreateView and tells them apart by view id.
 */
public class ColorControlFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Same value as the message code that the polling thread sends and that the handler's case 1
	 * matches; both of those places use the literal.
	 */
	private static final int COLOR_CHANGE = 1;
	private ControlActivity activity;
	private BleService bleService;
	private RelativeLayout color_rl;
	/**
	 * The normal panel and the disco panel are swapped together, one set VISIBLE and the other
	 * INVISIBLE, by the handler and by the paths that leave disco mode.
	 */
	public RelativeLayout color_rl_normal;
	public LinearLayout color_ll_disco;
	private ImageView img_modea, img_modeb, img_modec, img_moded; // 提示所选模式的图片
	/**
	 * Last colour sent from a seek bar, already scaled by brightness; each listener recomputes
	 * these before writing.
	 */
	private int Red, Green, Blue; // 颜色进度条最终调整出的RGB 分量
	/**
	 * Percentages from 0 to 100 taken from the most recent picker colour; the picker's seek-bar
	 * listener scales these rather than 0–255 values.
	 */
	private int RED, GREEN, BLUE; // 正常颜色配置的RGB分量
	/**
	 * Single-light connection, found by MAC in onServiceConnected; the group path uses
	 * groupGattInfo instead.
	 */
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattService FFF0;
	private BluetoothGattCharacteristic FFF3;

	/**
	 * Intent extras read in onCreate; they are passed on unchanged to the clock and music
	 * activities.
	 */
	private String name;
	private String macAddress;
	private String gName;
	/**
	 * Identifies the group twice: it is matched against getCurrentTime in
	 * GroupLedFragment.GroupInfo, and it is the key in the groupInfo preferences.
	 */
	private String groupCTimeKey;
	private ArrayList<String> macAddressGroup;

	private DataConvert dataConvert = new DataConvert();

	private String cuuid3 = "426f7567-685f-4c69-6768-74696e67fff3";
	private UUID UUID3 = UUID.fromString(cuuid3);

	/**
	 * Keeps the polling thread alive; volatile so that the false written by onDetach on the UI
	 * thread is seen by that thread.
	 */
	private volatile boolean start = true;
	public boolean disco_a_flag = false; // 第一个频闪模式被选中，置为true
	public boolean disco_b_flag = false; // 第二个频闪模式被选中，置为true
	/**
	 * Set by the handler when it opens the disco panel and cleared by a color_rl tap, which sends
	 * the disco pattern only while this is set.
	 */
	public boolean color_rl_flag = false; // 手动选色被选中，频闪模式被选中
	private SeekBar sb_color;

	/**
	 * Disco slot selection for the colour boxes iv_a to iv_f; the clicks on those boxes set one
	 * flag and clear the other five.
	 */
	public boolean a_flag = false;
	public boolean b_flag = false;
	public boolean c_flag = false;
	public boolean d_flag = false;
	public boolean e_flag = false;
	public boolean f_flag = false;

	/**
	 * Disco colour levels for the current pick, recomputed on every colour message before any slot
	 * is written.
	 */
	private int redLevel, greenLevel, blueLevel;

	private ImageView iv_a, iv_b, iv_c, iv_d, iv_e, iv_f; // 频闪的六个颜色框

	private ImageView iv_fast, iv_midl, iv_slow, iv_long, iv_midt, iv_short; // 频闪的两个时间段，左侧为二进制数的前四位，右侧为二进制数的后四位
	private ImageView iv_light_time, iv_time_during;
	/**
	 * Flash timing halves, set to 5, 3 or 1 by the timing labels; the default of 3 matches the
	 * timing bytes in discoData's initial values.
	 */
	private int on_time = 3;
	private int off_time = 3;

	/**
	 * Six three-byte disco slots. The handler overwrites the colour bytes at 1–2, 4–5, 7–8, 10–11,
	 * 13–14 and 16–17. The timing bytes at 0, 3, 6, 9, 12 and 15 stay at their initial values,
	 * because every send rebuilds them from on_time and off_time.
	 */
	private byte[] discoData = {
			// 每三个字节一组：亮灭时间，红绿分量，蓝分量
			dataConvert.two4BitToByte(3, 3), dataConvert.two4BitToByte(0, 10),
			dataConvert.two4BitToByte(0, 3), dataConvert.two4BitToByte(3, 3),
			dataConvert.two4BitToByte(10, 0), dataConvert.two4BitToByte(0, 3),
			dataConvert.two4BitToByte(3, 3), dataConvert.two4BitToByte(0, 0),
			dataConvert.two4BitToByte(10, 3), dataConvert.two4BitToByte(3, 3),
			dataConvert.two4BitToByte(10, 10), dataConvert.two4BitToByte(0, 3),
			dataConvert.two4BitToByte(3, 3), dataConvert.two4BitToByte(10, 0),
			dataConvert.two4BitToByte(10, 3), dataConvert.two4BitToByte(3, 3),
			dataConvert.two4BitToByte(0, 10), dataConvert.two4BitToByte(10, 3) };

	private TextView tv_long, tv_midt, tv_short;
	private TextView tv_fast, tv_midl, tv_slow;

	/*
	 * 组控数据
	 */
	private static SingleLedInfo mSingleLedInfo;// 单灯临时对象
	/**
	 * Static, so every instance of this fragment shares the same objects. mDeviceInfo,
	 * mSingleLedInfo and mGroupDeviceInfo are entries taken from the SingleLedFragment or
	 * GroupLedFragment lists; deviceInfo and groupDeviceInfo are the copies read from and saved to
	 * preferences.
	 */
	private static DeviceInfo mDeviceInfo;
	private static DeviceInfo deviceInfo;
	private static GroupDeviceInfo mGroupDeviceInfo;
	private static GroupDeviceInfo groupDeviceInfo;

	/**
	 * Connections for the group's lights, appended to in onServiceConnected and walked by every
	 * group-mode write.
	 */
	private ArrayList<GattInfo> groupGattInfo = new ArrayList<GattInfo>();

	/**
	 * Keeps a reference to the hosting ControlActivity; the no-argument constructor leaves it
	 * null.
	 */
	public ColorControlFragment(ControlActivity controlActivity) {
		this.activity = controlActivity;
	}

	/** For the system, which recreates the fragment with no arguments. */
	public ColorControlFragment() {
	}

	// 变色模式二进制值刷新
	Handler mColorhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only code 1 does any work; every other code falls through to default.
			int index = msg.what;
			switch (index) {
			case 1:
				// Entering disco mode: once bt_disco_a or bt_disco_b has set its flag, the next
				// colour message gives ControlActivity.control_ll weight 100 (the paths back to
				// the normal panel use 1). It then shows the disco panel and sets color_rl_flag,
				// so that a later color_rl tap sends the edited pattern and swaps back.
				if (disco_a_flag || disco_b_flag) {
					ControlActivity.control_ll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 100));
					color_rl_normal.setVisibility(View.INVISIBLE);
					color_ll_disco.setVisibility(View.VISIBLE);
					color_rl_flag = true;
				}

				// Each channel becomes a percentage by integer division, e.g. a green of 128 gives
				// 128 * 100 / 255 = 50, and 255 gives 100. These 0–100 values, not 0–255, are what
				// writeColor receives below and what the info objects store as background.
				RED = Color.red(ColorPickerView.ColorText) * 100 / 255;
				GREEN = Color.green(ColorPickerView.ColorText) * 100 / 255;
				BLUE = Color.blue(ColorPickerView.ColorText) * 100 / 255;
				// The disco levels pass each percentage through dataConvert.aboutFF and then
				// divide by 10 with truncation; the results fill the colour bytes of whichever
				// slot flag is set.
				redLevel = dataConvert.aboutFF(RED) / 10;
				greenLevel = dataConvert.aboutFF(GREEN) / 10;
				blueLevel = dataConvert.aboutFF(BLUE) / 10;

				// Slot a owns discoData[1] and [2]. The first packs the red and green levels; the
				// second packs the blue level with a fixed 3 as its second half. Slots b to f keep
				// the same layout at offsets 4, 7, 10, 13 and 16, so a pick edits only the
				// selected slot and repaints its box.
				if (a_flag && ColorPickerView.ColorText != 0) {
					iv_a.setBackgroundColor(ColorPickerView.ColorText);
					int r1 = redLevel;
					int g1 = greenLevel;
					int b1 = blueLevel;
					// rgb1 only feeds the log line; the packed bytes are built from r1, g1 and b1
					// directly.
					int[] rgb1 = { r1, g1, b1 };
					System.out.println("r1:" + rgb1[0] + "g1:" + rgb1[1] + "b1:"
							+ rgb1[2]);
					discoData[1] = dataConvert.two4BitToByte(r1, g1);
					discoData[2] = dataConvert.two4BitToByte(b1, 3);
				}

				if (b_flag && ColorPickerView.ColorText != 0) {
					iv_b.setBackgroundColor(ColorPickerView.ColorText);
					int r2 = redLevel;
					int g2 = greenLevel;
					int b2 = blueLevel;
					int[] rgb2 = { r2, g2, b2 };
					System.out.println("r2:" + rgb2[0] + "g2:" + rgb2[1] + "b2:"
							+ rgb2[2]);
					discoData[4] = dataConvert.two4BitToByte(r2, g2);
					discoData[5] = dataConvert.two4BitToByte(b2, 3);
				}

				if (c_flag && ColorPickerView.ColorText != 0) {
					iv_c.setBackgroundColor(ColorPickerView.ColorText);
					int r3 = redLevel;
					int g3 = greenLevel;
					int b3 = blueLevel;
					int[] rgb3 = { r3, g3, b3 };
					System.out.println("r3:" + rgb3[0] + "g3:" + rgb3[1] + "b3:"
							+ rgb3[2]);
					discoData[7] = dataConvert.two4BitToByte(r3, g3);
					discoData[8] = dataConvert.two4BitToByte(b3, 3);
				}

				if (d_flag && ColorPickerView.ColorText != 0) {
					iv_d.setBackgroundColor(ColorPickerView.ColorText);
					int r4 = redLevel;
					int g4 = greenLevel;
					int b4 = blueLevel;
					int[] rgb4 = { r4, g4, b4 };
					System.out.println("r4:" + rgb4[0] + "g4:" + rgb4[1] + "b4:"
							+ rgb4[2]);
					discoData[10] = dataConvert.two4BitToByte(r4, g4);
					discoData[11] = dataConvert.two4BitToByte(b4, 3);
				}

				if (e_flag && ColorPickerView.ColorText != 0) {
					iv_e.setBackgroundColor(ColorPickerView.ColorText);
					int r5 = redLevel;
					int g5 = greenLevel;
					int b5 = blueLevel;
					int[] rgb5 = { r5, g5, b5 };
					System.out.println("r5:" + rgb5[0] + "g5:" + rgb5[1] + "b5:"
							+ rgb5[2]);
					discoData[13] = dataConvert.two4BitToByte(r5, g5);
					discoData[14] = dataConvert.two4BitToByte(b5, 3);
				}

				if (f_flag && ColorPickerView.ColorText != 0) {
					iv_f.setBackgroundColor(ColorPickerView.ColorText);
					int r6 = redLevel;
					int g6 = greenLevel;
					int b6 = blueLevel;
					int[] rgb6 = { r6, g6, b6 };
					System.out.println("r6:" + rgb6[0] + "g6:" + rgb6[1] + "b6:"
							+ rgb6[2]);
					discoData[16] = dataConvert.two4BitToByte(r6, g6);
					discoData[17] = dataConvert.two4BitToByte(b6, 3);
				}

				// A ColorText of 0 skips the device writes, the info updates and the seek-bar
				// reset below, just as it skipped the slot updates above.
				if (ColorPickerView.ColorText != 0) {

					// Group path: the same percentage colour goes to every characteristic
					// collected in onServiceConnected. An empty groupGattInfo sends nothing, but
					// the background is still recorded.
					if (GroupLedFragment.GroupControlFlag) {
						for (int k = 0; k < groupGattInfo.size(); k++) {
							GattInfo Gattinfo = groupGattInfo.get(k);
							BluetoothGatt mGatt = Gattinfo.getmGatt();
							BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
							bleService.writeColor(mGatt, FFF3, (byte) RED,
									(byte) GREEN, (byte) BLUE);

						}
						// The group list entry and the persisted copy both get the background,
						// e.g. a full red pick is stored as Color.rgb(100, 0, 0).
						mGroupDeviceInfo.setBackgroung(Color.rgb(RED, GREEN, BLUE));
						groupDeviceInfo.setBackgroung(Color.rgb(RED, GREEN, BLUE));
					}
					if (!GroupLedFragment.GroupControlFlag) {
						System.out.println("^^^mBluetoothGatt:" + mBluetoothGatt
								+ "," + "FFF3:" + FFF3);
						// Uses the handle and characteristic that onServiceConnected found by MAC
						// for the single light.
						bleService.writeColor(mBluetoothGatt, FFF3, (byte) RED,
								(byte) GREEN, (byte) BLUE);
						// adapterFlag decides whether the on-screen entry is the DeviceInfo from
						// SingleLedFragment.mDeviceInfos or the SingleLedInfo from singleDevices.
						// Only the entry located in onServiceConnected is updated, while
						// deviceInfo, the persisted copy, is updated in both cases.
						if (SingleLedFragment.adapterFlag) {
							mDeviceInfo.setBackgroung(Color.rgb(RED, GREEN, BLUE));
						} else {
							mSingleLedInfo.setBackground(Color.rgb(RED, GREEN, BLUE));
						}

						deviceInfo.setBackgroung(Color.rgb(RED, GREEN, BLUE));
					}

					// Each colour message installs a fresh listener, replacing the previous one,
					// including the writePercent listener from onCreateView. It reads RED, GREEN
					// and BLUE when each event fires, so it always scales the latest pick.
					sb_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						// When the finger lifts, the scaled colour is sent once more. Unlike
						// onProgressChanged, this also records brightness and background in the
						// list entry and in the persisted copy.
						public void onStopTrackingTouch(SeekBar seekBar) {
							final int progress = seekBar.getProgress();
							// Progress 0 and 1 are ignored, so dragging to the bottom leaves the
							// last colour sent on the lamp. Otherwise each percentage is scaled by
							// progress, e.g. RED 100 at progress 40 gives Red = 40.
							if (progress > 1) {
								Red = RED * progress / 100;
								Green = GREEN * progress / 100;
								Blue = BLUE * progress / 100;
								if (!GroupLedFragment.GroupControlFlag) {
									bleService.writeColor(mBluetoothGatt, FFF3,
											(byte) Red, (byte) Green, (byte) Blue);
									if (SingleLedFragment.adapterFlag) {
										mDeviceInfo.setBrightness(progress);
										mDeviceInfo.setBackgroung(Color.rgb(Red, Green,
												Blue));
									} else {
										mSingleLedInfo.setBrightness(progress);
										mSingleLedInfo.setBackground(Color.rgb(Red,
												Green, Blue));
									}

									deviceInfo.setBrightness(progress);
									deviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
								}
								if (GroupLedFragment.GroupControlFlag) {
									for (int k = 0; k < groupGattInfo.size(); k++) {
										GattInfo Gattinfo = groupGattInfo.get(k);
										BluetoothGatt mGatt = Gattinfo.getmGatt();
										BluetoothGattCharacteristic FFF3 = Gattinfo
												.getFFF3();
										bleService.writeColor(mGatt, FFF3, (byte) Red,
												(byte) Green, (byte) Blue);

									}
									mGroupDeviceInfo.setBackgroung(Color.rgb(Red, Green,
											Blue));
									groupDeviceInfo.setBackgroung(Color.rgb(Red, Green,
											Blue));
									mGroupDeviceInfo.setBrightness(progress);
									groupDeviceInfo.setBrightness(progress);
								}
							}
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						// While dragging, only the lamps are written; the info objects are updated
						// once, in onStopTrackingTouch.
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
							if (progress > 1) {
								Red = RED * progress / 100;
								Green = GREEN * progress / 100;
								Blue = BLUE * progress / 100;
								if (!GroupLedFragment.GroupControlFlag) {
									bleService.writeColor(mBluetoothGatt, FFF3,
											(byte) Red, (byte) Green, (byte) Blue);
								}
								if (GroupLedFragment.GroupControlFlag) {
									for (int k = 0; k < groupGattInfo.size(); k++) {
										GattInfo Gattinfo = groupGattInfo.get(k);
										BluetoothGatt mGatt = Gattinfo.getmGatt();
										BluetoothGattCharacteristic FFF3 = Gattinfo
												.getFFF3();
										bleService.writeColor(mGatt, FFF3, (byte) Red,
												(byte) Green, (byte) Blue);

									}
								}
							}
						}
					});
					// Resets the bar to full after every pick. If the bar was below 100, the
					// listener just installed fires and resends the unscaled colour. Brightness
					// 100 is then recorded directly below, because this listener's
					// onProgressChanged stores nothing.
					sb_color.setProgress(100);
					if (!GroupLedFragment.GroupControlFlag) {
						if (SingleLedFragment.adapterFlag) {
							mDeviceInfo.setBrightness(100);
						} else {
							mSingleLedInfo.setBrightness(100);
						}
						deviceInfo.setBrightness(100);
					}
					if (GroupLedFragment.GroupControlFlag) {
						mGroupDeviceInfo.setBrightness(100);
						groupDeviceInfo.setBrightness(100);
					}

				}
				break;
			default:
				break;

			}
		};
	};

	/*
	 * 接收Activity传来的数据
	 */
	public void onCreate(Bundle savedInstanceState) {
		// The target comes from the hosting activity's intent: single mode uses address and name,
		// group mode uses addressGroup, groupname and groupCTimeKey. A key absent from the intent
		// leaves its field null.
		Intent intentsingle = getActivity().getIntent();
		macAddress = intentsingle.getStringExtra("address");
		name = intentsingle.getStringExtra("name");
		macAddressGroup = intentsingle.getStringArrayListExtra("addressGroup");
		gName = intentsingle.getStringExtra("groupname");
		groupCTimeKey = intentsingle.getStringExtra("groupCTimeKey");

		super.onCreate(savedInstanceState);
		System.out.println(System.currentTimeMillis());
		// Binding is asynchronous, so bleService, the GATT objects and the info objects stay unset
		// until sc.onServiceConnected runs. BIND_AUTO_CREATE starts the service if it is not
		// already running.
		Intent intent = new Intent(getActivity(), BleService.class);
		getActivity().bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}

	/*
	 * 变色模式界面，一系列颜色控制点击事件
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View colorFragment = inflater.inflate(R.layout.color_fragment, null);
		color_rl = (RelativeLayout) colorFragment.findViewById(R.id.color_rl);
		color_rl_normal = (RelativeLayout) colorFragment
				.findViewById(R.id.color_rl_normal);
		color_ll_disco = (LinearLayout) colorFragment
				.findViewById(R.id.color_ll_disco);
		// a,b,c,d四个动态模式按钮
		Button bt_color_mode_a = (Button) colorFragment
				.findViewById(R.id.color_mode_a);
		Button bt_color_mode_b = (Button) colorFragment
				.findViewById(R.id.color_mode_b);
		Button bt_color_mode_c = (Button) colorFragment
				.findViewById(R.id.color_mode_c);
		Button bt_color_mode_d = (Button) colorFragment
				.findViewById(R.id.color_mode_d);
		sb_color = (SeekBar) colorFragment.findViewById(R.id.color_sb);
		img_modea = (ImageView) colorFragment.findViewById(R.id.modea_imageView2);
		img_modeb = (ImageView) colorFragment.findViewById(R.id.modeb_imageView1);
		img_modec = (ImageView) colorFragment.findViewById(R.id.modec_imageView3);
		img_moded = (ImageView) colorFragment.findViewById(R.id.moded_imageView4);
		// Until a preset or a picker message replaces it, the bar sends raw brightness: progress
		// is cast to a byte and passed to writePercent, for the single lamp or for each group
		// member.
		sb_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (!GroupLedFragment.GroupControlFlag) {
					bleService
							.writePercent(mBluetoothGatt, FFF3, (byte) progress);
				}
				if (GroupLedFragment.GroupControlFlag) {
					for (int k = 0; k < groupGattInfo.size(); k++) {
						GattInfo Gattinfo = groupGattInfo.get(k);
						BluetoothGatt mGatt = Gattinfo.getmGatt();
						BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
						bleService.writePercent(mGatt, FFF3, (byte) progress);
					}

				}

			}
		});

		Button bt_oclock = (Button) colorFragment
				.findViewById(R.id.bt_color_oclock);
		Button bt_music = (Button) colorFragment
				.findViewById(R.id.bt_color_music);
		Button bt_disco_a = (Button) colorFragment.findViewById(R.id.bt_disco_a);
		Button bt_disco_b = (Button) colorFragment.findViewById(R.id.bt_disco_b);

		iv_a = (ImageView) colorFragment.findViewById(R.id.iv_a);
		iv_b = (ImageView) colorFragment.findViewById(R.id.iv_b);
		iv_c = (ImageView) colorFragment.findViewById(R.id.iv_c);
		iv_d = (ImageView) colorFragment.findViewById(R.id.iv_d);
		iv_e = (ImageView) colorFragment.findViewById(R.id.iv_e);
		iv_f = (ImageView) colorFragment.findViewById(R.id.iv_f);

		iv_light_time = (ImageView) colorFragment.findViewById(R.id.iv_light_time); // 时间管理按钮
		iv_fast = (ImageView) colorFragment.findViewById(R.id.iv_fast);
		iv_midl = (ImageView) colorFragment.findViewById(R.id.iv_midl);
		iv_slow = (ImageView) colorFragment.findViewById(R.id.iv_slow);
		tv_fast = (TextView) colorFragment.findViewById(R.id.tv_fast);
		tv_midl = (TextView) colorFragment.findViewById(R.id.tv_midl);
		tv_slow = (TextView) colorFragment.findViewById(R.id.tv_slow);
		iv_time_during = (ImageView) colorFragment
				.findViewById(R.id.iv_time_during);
		iv_long = (ImageView) colorFragment.findViewById(R.id.iv_long);
		iv_midt = (ImageView) colorFragment.findViewById(R.id.iv_midt);
		iv_short = (ImageView) colorFragment.findViewById(R.id.iv_short);
		tv_long = (TextView) colorFragment.findViewById(R.id.tv_long);
		tv_midt = (TextView) colorFragment.findViewById(R.id.tv_midt);
		tv_short = (TextView) colorFragment.findViewById(R.id.tv_short);

		// Every button, colour box and timing control shares this fragment as its listener, so
		// adding a view here also needs a case in onClick.
		bt_color_mode_a.setOnClickListener(this);
		bt_color_mode_b.setOnClickListener(this);
		bt_color_mode_c.setOnClickListener(this);
		bt_color_mode_d.setOnClickListener(this);
		bt_disco_a.setOnClickListener(this);
		bt_disco_b.setOnClickListener(this);
		bt_oclock.setOnClickListener(this);
		bt_music.setOnClickListener(this);

		color_rl.setOnClickListener(this);

		iv_a.setOnClickListener(this);
		iv_b.setOnClickListener(this);
		iv_c.setOnClickListener(this);
		iv_d.setOnClickListener(this);
		iv_e.setOnClickListener(this);
		iv_f.setOnClickListener(this);

		iv_light_time.setOnClickListener(this);
		iv_fast.setOnClickListener(this);
		iv_midl.setOnClickListener(this);
		iv_slow.setOnClickListener(this);
		tv_fast.setOnClickListener(this);
		tv_midl.setOnClickListener(this);
		tv_slow.setOnClickListener(this);

		iv_time_during.setOnClickListener(this);
		iv_long.setOnClickListener(this);
		iv_midt.setOnClickListener(this);
		iv_short.setOnClickListener(this);
		tv_long.setOnClickListener(this);
		tv_midt.setOnClickListener(this);
		tv_short.setOnClickListener(this);

		// Polling thread: every 100 ms it checks flagOfColorChange and, when the flag is set,
		// clears it and posts message 1. Because the flag is cleared before posting, several sets
		// between two polls produce one message. The loop ends within one sleep period after
		// onDetach sets start to false.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (start) {
					if (flagOfColorChange) {
						flagOfColorChange = false;
						mColorhandler.sendEmptyMessage(1);
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		return colorFragment;
	}

	/**
	 * Static, so it is shared by every instance and can be set from anywhere without a reference
	 * to this fragment; unlike start, it is not volatile.
	 */
	public static boolean flagOfColorChange = false;

	/**
	 * Ends the poll loop, unbinds from the service, and saves: in single mode the light's
	 * DeviceInfo under its MAC, in group mode groupDeviceInfo under groupCTimeKey.
	 */
	public void onDetach() {
		super.onDetach();
		start = false;
		if (sc != null)
			getActivity().unbindService(sc);
		if (!GroupLedFragment.GroupControlFlag) {
			// Only this light's saved info is saved again; a light with none keeps none.
			if (deviceInfo != null && macAddress.equals(deviceInfo.getMacAddress()))
				saveDeviceInfo(macAddress, deviceInfo);
		} else {
			saveGroupInfo(groupCTimeKey, groupDeviceInfo);
		}

	}

	/**
	 * Preset colours, disco buttons, slot boxes and timing controls change state and write to
	 * lamps. The clock and music buttons instead open other activities with the single or group
	 * extras this fragment received.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 打开或关闭色条
		case R.id.color_rl:
			// 根据色条显示情况，提示图标也进行相应变化
			img_modea.setVisibility(View.INVISIBLE);
			img_modeb.setVisibility(View.INVISIBLE);
			img_modec.setVisibility(View.INVISIBLE);
			img_moded.setVisibility(View.INVISIBLE);

			if (color_rl_flag) {
				disco_a_flag = false;
				disco_b_flag = false;
				ControlActivity.control_ll.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				color_rl_normal.setVisibility(View.VISIBLE);
				color_ll_disco.setVisibility(View.INVISIBLE);

				// 设备选择闪光灯时，需要写频闪二进制进行控制
				if (!GroupLedFragment.GroupControlFlag) {
					// The disco packet is six groups of three bytes. Each timing byte is rebuilt
					// from the current on_time and off_time, so discoData's own timing bytes are
					// not sent from here; the colour bytes come from discoData as edited by the
					// handler.
					bleService.writeDisco(mBluetoothGatt, FFF3, dataConvert
							.two4BitToByte(on_time, off_time), discoData[1],
							discoData[2], dataConvert
									.two4BitToByte(on_time, off_time), discoData[4],
							discoData[5], dataConvert
									.two4BitToByte(on_time, off_time), discoData[7],
							discoData[8], dataConvert
									.two4BitToByte(on_time, off_time), discoData[10],
							discoData[11], dataConvert.two4BitToByte(on_time,
									off_time), discoData[13], discoData[14],
							dataConvert.two4BitToByte(on_time, off_time),
							discoData[16], discoData[17]);
				}
				if (GroupLedFragment.GroupControlFlag) {
					for (int k = 0; k < groupGattInfo.size(); k++) {
						GattInfo Gattinfo = groupGattInfo.get(k);
						BluetoothGatt mGatt = Gattinfo.getmGatt();
						BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
						bleService.writeDisco(mGatt, FFF3, dataConvert
								.two4BitToByte(on_time, off_time), discoData[1],
								discoData[2], dataConvert.two4BitToByte(
										on_time, off_time), discoData[4], discoData[5],
								dataConvert.two4BitToByte(on_time, off_time),
								discoData[7], discoData[8], dataConvert
										.two4BitToByte(on_time, off_time),
								discoData[10], discoData[11], dataConvert
										.two4BitToByte(on_time, off_time),
								discoData[13], discoData[14], dataConvert
										.two4BitToByte(on_time, off_time),
								discoData[16], discoData[17]);
					}
				}
				// Clearing the slot flags stops later picks from overwriting a disco slot after
				// the panel closes. Clearing color_rl_flag makes the next tap only hide the
				// markers.
				a_flag = false;
				b_flag = false;
				c_flag = false;
				d_flag = false;
				e_flag = false;
				f_flag = false;
				color_rl_flag = false;
			}
			break;

		// Preset A shows its marker, leaves disco mode, sends full green, and records it as the
		// background of the list entry and of the persisted copy.
		case R.id.color_mode_a:
			img_modea.setVisibility(View.VISIBLE);
			img_modeb.setVisibility(View.INVISIBLE);
			img_modec.setVisibility(View.INVISIBLE);
			img_moded.setVisibility(View.INVISIBLE);

			disco_a_flag = false;
			disco_b_flag = false;
			ControlActivity.control_ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			color_rl_normal.setVisibility(View.VISIBLE);
			color_ll_disco.setVisibility(View.INVISIBLE);

			if (!GroupLedFragment.GroupControlFlag) {
				// (byte) 255 is -1, whose bit pattern is 0xFF. Presets send full 0–255 channel
				// values, unlike the 0–100 percentages sent by the picker path.
				bleService.writeColor(mBluetoothGatt, FFF3, (byte) 0, (byte) 255,
						(byte) 0);
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBackgroung(Color.rgb(0, 255, 0));
				} else {
					mSingleLedInfo.setBackground(Color.rgb(0, 255, 0));
				}

				deviceInfo.setBackgroung(Color.rgb(0, 255, 0));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService
							.writeColor(mGatt, FFF3, (byte) 0, (byte) 255, (byte) 0);
				}
				mGroupDeviceInfo.setBackgroung(Color.rgb(0, 255, 0));
				groupDeviceInfo.setBackgroung(Color.rgb(0, 255, 0));
			}

			// This preset listener scales the fixed colour by progress with no lower cutoff, e.g.
			// progress 40 gives Green = 40 * 255 / 100 = 102, and progress 0 sends black. Unlike
			// the picker's listener, it records brightness and background on every change.
			sb_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					Red = progress * 0 / 100;
					Green = progress * 255 / 100;
					Blue = progress * 0 / 100;
					if (!GroupLedFragment.GroupControlFlag) {
						bleService.writeColor(mBluetoothGatt, FFF3, (byte) Red,
								(byte) Green, (byte) Blue);

						if (SingleLedFragment.adapterFlag) {
							mDeviceInfo.setBrightness(progress);
							mDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						} else {
							mSingleLedInfo.setBrightness(progress);
							mSingleLedInfo.setBackground(Color.rgb(Red, Green, Blue));
						}

						deviceInfo.setBrightness(progress);
						deviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
					}
					if (GroupLedFragment.GroupControlFlag) {
						for (int k = 0; k < groupGattInfo.size(); k++) {
							GattInfo Gattinfo = groupGattInfo.get(k);
							BluetoothGatt mGatt = Gattinfo.getmGatt();
							BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
							bleService.writeColor(mGatt, FFF3, (byte) Red, (byte) Green,
									(byte) Blue);
						}
						mGroupDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						groupDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						mGroupDeviceInfo.setBrightness(progress);
						groupDeviceInfo.setBrightness(progress);
					}
				}
			});
			// Jumps to full brightness. If the bar was elsewhere, this fires the new listener,
			// which resends the colour at 100 and records it. Brightness 100 is also set directly,
			// for the case where the bar was already at 100.
			sb_color.setProgress(100);
			if (!GroupLedFragment.GroupControlFlag) {
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBrightness(100);
				} else {
					mSingleLedInfo.setBrightness(100);
				}

				deviceInfo.setBrightness(100);
			}
			if (GroupLedFragment.GroupControlFlag) {
				mGroupDeviceInfo.setBrightness(100);
				groupDeviceInfo.setBrightness(100);
			}
			break;
		// 是黄色，只有r,g，没有b
		case R.id.color_mode_c:
			// Preset C has red and green at 255 and blue at 0, so dimming scales both, e.g.
			// progress 50 gives 127 each.
			img_modea.setVisibility(View.INVISIBLE);
			img_modeb.setVisibility(View.INVISIBLE);
			img_modec.setVisibility(View.VISIBLE);
			img_moded.setVisibility(View.INVISIBLE);

			disco_a_flag = false;
			disco_b_flag = false;
			ControlActivity.control_ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			color_rl_normal.setVisibility(View.VISIBLE);
			color_ll_disco.setVisibility(View.INVISIBLE);

			if (!GroupLedFragment.GroupControlFlag) {
				bleService.writeColor(mBluetoothGatt, FFF3, (byte) 255, (byte) 255,
						(byte) 0);
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBackgroung(Color.rgb(255, 255, 0));
				} else {
					mSingleLedInfo.setBackground(Color.rgb(255, 255, 0));
				}

				deviceInfo.setBackgroung(Color.rgb(255, 255, 0));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService.writeColor(mGatt, FFF3, (byte) 255, (byte) 255,
							(byte) 0);
				}
				mGroupDeviceInfo.setBackgroung(Color.rgb(255, 255, 0));
				groupDeviceInfo.setBackgroung(Color.rgb(255, 255, 0));
			}

			sb_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					Red = progress * 255 / 100;
					Green = progress * 255 / 100;
					Blue = progress * 0 / 100;
					if (!GroupLedFragment.GroupControlFlag) {
						bleService.writeColor(mBluetoothGatt, FFF3, (byte) Red,
								(byte) Green, (byte) Blue);

						if (SingleLedFragment.adapterFlag) {
							mDeviceInfo.setBrightness(progress);
							mDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						} else {
							mSingleLedInfo.setBrightness(progress);
							mSingleLedInfo.setBackground(Color.rgb(Red, Green, Blue));
						}

						deviceInfo.setBrightness(progress);
						deviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
					}
					if (GroupLedFragment.GroupControlFlag) {
						for (int k = 0; k < groupGattInfo.size(); k++) {
							GattInfo Gattinfo = groupGattInfo.get(k);
							BluetoothGatt mGatt = Gattinfo.getmGatt();
							BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
							bleService.writeColor(mGatt, FFF3, (byte) Red, (byte) Green,
									(byte) Blue);
						}
						mGroupDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						groupDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						mGroupDeviceInfo.setBrightness(progress);
						groupDeviceInfo.setBrightness(progress);
					}
				}
			});
			sb_color.setProgress(100);
			if (!GroupLedFragment.GroupControlFlag) {
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBrightness(100);
				} else {
					mSingleLedInfo.setBrightness(100);
				}

				deviceInfo.setBrightness(100);
			}
			if (GroupLedFragment.GroupControlFlag) {
				mGroupDeviceInfo.setBrightness(100);
				groupDeviceInfo.setBrightness(100);
			}
			break;
		// 只有蓝色
		case R.id.color_mode_b:
			// Preset B has blue only, so the seek bar scales just the blue channel.
			img_modea.setVisibility(View.INVISIBLE);
			img_modeb.setVisibility(View.VISIBLE);
			img_modec.setVisibility(View.INVISIBLE);
			img_moded.setVisibility(View.INVISIBLE);

			disco_a_flag = false;
			disco_b_flag = false;
			ControlActivity.control_ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			color_rl_normal.setVisibility(View.VISIBLE);
			color_ll_disco.setVisibility(View.INVISIBLE);

			if (!GroupLedFragment.GroupControlFlag) {
				bleService.writeColor(mBluetoothGatt, FFF3, (byte) 0, (byte) 0,
						(byte) 255);
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBackgroung(Color.rgb(0, 0, 255));
				} else {
					mSingleLedInfo.setBackground(Color.rgb(0, 0, 255));
				}

				deviceInfo.setBackgroung(Color.rgb(0, 0, 255));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService.writeColor(mGatt, FFF3, (byte) 0, (byte) 0, (byte) 255);
				}
				mGroupDeviceInfo.setBackgroung(Color.rgb(0, 0, 255));
				groupDeviceInfo.setBackgroung(Color.rgb(0, 0, 255));
			}

			sb_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					Red = progress * 0 / 100;
					Green = progress * 0 / 100;
					Blue = progress * 255 / 100;
					if (!GroupLedFragment.GroupControlFlag) {
						bleService.writeColor(mBluetoothGatt, FFF3, (byte) Red,
								(byte) Green, (byte) Blue);

						if (SingleLedFragment.adapterFlag) {
							mDeviceInfo.setBrightness(progress);
							mDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						} else {
							mSingleLedInfo.setBrightness(progress);
							mSingleLedInfo.setBackground(Color.rgb(Red, Green, Blue));
						}

						deviceInfo.setBrightness(progress);
						deviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
					}
					if (GroupLedFragment.GroupControlFlag) {
						for (int k = 0; k < groupGattInfo.size(); k++) {
							GattInfo Gattinfo = groupGattInfo.get(k);
							BluetoothGatt mGatt = Gattinfo.getmGatt();
							BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
							bleService.writeColor(mGatt, FFF3, (byte) Red, (byte) Green,
									(byte) Blue);
						}
						mGroupDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						groupDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						mGroupDeviceInfo.setBrightness(progress);
						groupDeviceInfo.setBrightness(progress);
					}
				}
			});
			sb_color.setProgress(100);
			if (!GroupLedFragment.GroupControlFlag) {
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBrightness(100);
				} else {
					mSingleLedInfo.setBrightness(100);
				}

				deviceInfo.setBrightness(100);
			}
			if (GroupLedFragment.GroupControlFlag) {
				mGroupDeviceInfo.setBrightness(100);
				groupDeviceInfo.setBrightness(100);
			}
			break;
		case R.id.color_mode_d:
			// Preset D has red and blue at 255 and green off, so dimming scales red and blue
			// together.
			img_modea.setVisibility(View.INVISIBLE);
			img_modeb.setVisibility(View.INVISIBLE);
			img_modec.setVisibility(View.INVISIBLE);
			img_moded.setVisibility(View.VISIBLE);

			disco_a_flag = false;
			disco_b_flag = false;
			ControlActivity.control_ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			color_rl_normal.setVisibility(View.VISIBLE);
			color_ll_disco.setVisibility(View.INVISIBLE);

			if (!GroupLedFragment.GroupControlFlag) {
				bleService.writeColor(mBluetoothGatt, FFF3, (byte) 255, (byte) 0,
						(byte) 255);
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBackgroung(Color.rgb(255, 0, 255));
				} else {
					mSingleLedInfo.setBackground(Color.rgb(255, 0, 255));
				}

				deviceInfo.setBackgroung(Color.rgb(255, 0, 255));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService.writeColor(mGatt, FFF3, (byte) 255, (byte) 0, (byte) 255);
				}
				mGroupDeviceInfo.setBackgroung(Color.rgb(255, 0, 255));
				groupDeviceInfo.setBackgroung(Color.rgb(255, 0, 255));
			}

			sb_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					Red = progress * 255 / 100;
					Green = progress * 0 / 100;
					Blue = progress * 255 / 100;
					if (!GroupLedFragment.GroupControlFlag) {
						bleService.writeColor(mBluetoothGatt, FFF3, (byte) Red,
								(byte) Green, (byte) Blue);

						if (SingleLedFragment.adapterFlag) {
							mDeviceInfo.setBrightness(progress);
							mDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						} else {
							mSingleLedInfo.setBrightness(progress);
							mSingleLedInfo.setBackground(Color.rgb(Red, Green, Blue));
						}

						deviceInfo.setBrightness(progress);
						deviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
					}
					if (GroupLedFragment.GroupControlFlag) {
						for (int k = 0; k < groupGattInfo.size(); k++) {
							GattInfo Gattinfo = groupGattInfo.get(k);
							BluetoothGatt mGatt = Gattinfo.getmGatt();
							BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
							bleService.writeColor(mGatt, FFF3, (byte) Red, (byte) Green,
									(byte) Blue);
						}
						mGroupDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						groupDeviceInfo.setBackgroung(Color.rgb(Red, Green, Blue));
						mGroupDeviceInfo.setBrightness(progress);
						groupDeviceInfo.setBrightness(progress);
					}
				}
			});
			sb_color.setProgress(100);
			if (!GroupLedFragment.GroupControlFlag) {
				if (SingleLedFragment.adapterFlag) {
					mDeviceInfo.setBrightness(100);
				} else {
					mSingleLedInfo.setBrightness(100);
				}

				deviceInfo.setBrightness(100);
			}
			if (GroupLedFragment.GroupControlFlag) {
				mGroupDeviceInfo.setBrightness(100);
				groupDeviceInfo.setBrightness(100);
			}
			break;
		// "频闪灯1"打开页面
		case R.id.bt_disco_a:
			// Disco button 1 sends a fixed pattern whose eighteen bytes equal discoData's initial
			// contents, not its edited bytes, and sets disco_a_flag. The panel swap waits for the
			// next colour message, when mColorhandler sees the flag.
			img_modea.setVisibility(View.INVISIBLE);
			img_modeb.setVisibility(View.INVISIBLE);
			img_modec.setVisibility(View.INVISIBLE);
			img_moded.setVisibility(View.INVISIBLE);

			disco_a_flag = true;
			System.out.println("bt_disco_a被点击");

			if (!GroupLedFragment.GroupControlFlag) {
				bleService
						.writeDisco(mBluetoothGatt, FFF3, dataConvert
								.two4BitToByte(3, 3), dataConvert.two4BitToByte(
								0, 10), dataConvert.two4BitToByte(0, 3),
								dataConvert.two4BitToByte(3, 3), dataConvert
										.two4BitToByte(10, 0), dataConvert
										.two4BitToByte(0, 3), dataConvert
										.two4BitToByte(3, 3), dataConvert
										.two4BitToByte(0, 0), dataConvert
										.two4BitToByte(10, 3), dataConvert
										.two4BitToByte(3, 3), dataConvert
										.two4BitToByte(10, 10), dataConvert
										.two4BitToByte(0, 3), dataConvert
										.two4BitToByte(3, 3), dataConvert
										.two4BitToByte(10, 0), dataConvert
										.two4BitToByte(10, 3), dataConvert
										.two4BitToByte(3, 3), dataConvert
										.two4BitToByte(0, 10), dataConvert
										.two4BitToByte(10, 3));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService
							.writeDisco(mGatt, FFF3, dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(0, 10), dataConvert
									.two4BitToByte(0, 3), dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(10, 0), dataConvert
									.two4BitToByte(0, 3), dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(0, 0), dataConvert
									.two4BitToByte(10, 3), dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(10, 10), dataConvert
									.two4BitToByte(0, 3), dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(10, 0), dataConvert
									.two4BitToByte(10, 3), dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(0, 10), dataConvert
									.two4BitToByte(10, 3));
				}
			}
			break;
		// "频闪灯2" 页面打开
		case R.id.bt_disco_b:
			// Disco button 2 sends the same fixed bytes as disco button 1 and differs only in the
			// flag it sets; either flag makes the handler open the disco panel.
			img_modea.setVisibility(View.INVISIBLE);
			img_modeb.setVisibility(View.INVISIBLE);
			img_modec.setVisibility(View.INVISIBLE);
			img_moded.setVisibility(View.INVISIBLE);

			disco_b_flag = true;
			System.out.println("bt_disco_b被点击");
			if (!GroupLedFragment.GroupControlFlag) {
				bleService
						.writeDisco(mBluetoothGatt, FFF3, dataConvert
								.two4BitToByte(3, 3), dataConvert.two4BitToByte(
								0, 10), dataConvert.two4BitToByte(0, 3),
								dataConvert.two4BitToByte(3, 3), dataConvert
										.two4BitToByte(10, 0), dataConvert
										.two4BitToByte(0, 3), dataConvert
										.two4BitToByte(3, 3), dataConvert
										.two4BitToByte(0, 0), dataConvert
										.two4BitToByte(10, 3), dataConvert
										.two4BitToByte(3, 3), dataConvert
										.two4BitToByte(10, 10), dataConvert
										.two4BitToByte(0, 3), dataConvert
										.two4BitToByte(3, 3), dataConvert
										.two4BitToByte(10, 0), dataConvert
										.two4BitToByte(10, 3), dataConvert
										.two4BitToByte(3, 3), dataConvert
										.two4BitToByte(0, 10), dataConvert
										.two4BitToByte(10, 3));
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService
							.writeDisco(mGatt, FFF3, dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(0, 10), dataConvert
									.two4BitToByte(0, 3), dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(10, 0), dataConvert
									.two4BitToByte(0, 3), dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(0, 0), dataConvert
									.two4BitToByte(10, 3), dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(10, 10), dataConvert
									.two4BitToByte(0, 3), dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(10, 0), dataConvert
									.two4BitToByte(10, 3), dataConvert
									.two4BitToByte(3, 3), dataConvert
									.two4BitToByte(0, 10), dataConvert
									.two4BitToByte(10, 3));
				}
			}
			break;
		case R.id.bt_color_oclock:
			// Opens OclockActivity for the current target, passing name and address for a single
			// light or addressGroup and groupname for a group; groupCTimeKey is not passed.
			img_modea.setVisibility(View.INVISIBLE);
			img_modeb.setVisibility(View.INVISIBLE);
			img_modec.setVisibility(View.INVISIBLE);
			img_moded.setVisibility(View.INVISIBLE);

			Intent intent = new Intent(getActivity(), OclockActivity.class);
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
		case R.id.bt_color_music:
			// Passes the same extras as the clock button, but to MusicActivity.
			img_modea.setVisibility(View.INVISIBLE);
			img_modeb.setVisibility(View.INVISIBLE);
			img_modec.setVisibility(View.INVISIBLE);
			img_moded.setVisibility(View.INVISIBLE);

			Intent mIntent = new Intent(getActivity(), MusicActivity.class);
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
		// 以下为频闪色指示块切换色块进行赋值
		case R.id.iv_a:
			// Chooses which disco slot the next colour pick fills: the handler copies the pick
			// into the slot whose flag is true and paints that box. Each of these six cases sets
			// one flag and clears the other five.
			a_flag = true;
			b_flag = false;
			c_flag = false;
			d_flag = false;
			e_flag = false;
			f_flag = false;
			break;
		case R.id.iv_b:
			a_flag = false;
			b_flag = true;
			c_flag = false;
			d_flag = false;
			e_flag = false;
			f_flag = false;
			break;
		case R.id.iv_c:
			a_flag = false;
			b_flag = false;
			c_flag = true;
			d_flag = false;
			e_flag = false;
			f_flag = false;
			break;
		case R.id.iv_d:
			a_flag = false;
			b_flag = false;
			c_flag = false;
			d_flag = true;
			e_flag = false;
			f_flag = false;
			break;
		case R.id.iv_e:
			a_flag = false;
			b_flag = false;
			c_flag = false;
			d_flag = false;
			e_flag = true;
			f_flag = false;
			break;
		case R.id.iv_f:
			a_flag = false;
			b_flag = false;
			c_flag = false;
			d_flag = false;
			e_flag = false;
			f_flag = true;
			break;
		// 点击发送频闪二进制数据
		case R.id.iv_light_time:
			// Sends the edited disco pattern with the chosen timings and returns to the normal
			// panel, as a color_rl tap does. Unlike that tap, it runs whether or not the disco
			// panel is showing, and it leaves color_rl_flag as it was, so a later color_rl tap
			// still resends.
			disco_a_flag = false;
			disco_b_flag = false;
			ControlActivity.control_ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			color_rl_normal.setVisibility(View.VISIBLE);
			color_ll_disco.setVisibility(View.INVISIBLE);

			if (!GroupLedFragment.GroupControlFlag) {
				bleService.writeDisco(mBluetoothGatt, FFF3, dataConvert
						.two4BitToByte(on_time, off_time), discoData[1],
						discoData[2], dataConvert.two4BitToByte(on_time, off_time),
						discoData[4], discoData[5], dataConvert.two4BitToByte(
								on_time, off_time), discoData[7], discoData[8],
						dataConvert.two4BitToByte(on_time, off_time), discoData[10],
						discoData[11], dataConvert.two4BitToByte(on_time, off_time),
						discoData[13], discoData[14], dataConvert.two4BitToByte(
								on_time, off_time), discoData[16], discoData[17]);
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService.writeDisco(mGatt, FFF3, dataConvert.two4BitToByte(
							on_time, off_time), discoData[1], discoData[2],
							dataConvert.two4BitToByte(on_time, off_time),
							discoData[4], discoData[5], dataConvert
									.two4BitToByte(on_time, off_time), discoData[7],
							discoData[8], dataConvert.two4BitToByte(on_time,
									off_time), discoData[10], discoData[11],
							dataConvert.two4BitToByte(on_time, off_time),
							discoData[13], discoData[14], dataConvert
									.two4BitToByte(on_time, off_time), discoData[16],
							discoData[17]);
				}
			}
			a_flag = false;
			b_flag = false;
			c_flag = false;
			d_flag = false;
			e_flag = false;
			f_flag = false;
			break;
		// 指示色块切换
		case R.id.tv_slow:
			// First-half timing: slow, middle and fast set on_time to 5, 3 and 1, showing the
			// chosen marker and hiding its label. Nothing is sent until iv_light_time,
			// iv_time_during or color_rl sends the pattern, e.g. slow then short gives
			// two4BitToByte(5, 1) in every timing byte.
			iv_fast.setVisibility(View.INVISIBLE);
			iv_midl.setVisibility(View.INVISIBLE);
			iv_slow.setVisibility(View.VISIBLE);
			tv_fast.setVisibility(View.VISIBLE);
			tv_midl.setVisibility(View.VISIBLE);
			tv_slow.setVisibility(View.INVISIBLE);
			on_time = 5;

			break;
		case R.id.tv_midl:
			iv_fast.setVisibility(View.INVISIBLE);
			iv_midl.setVisibility(View.VISIBLE);
			iv_slow.setVisibility(View.INVISIBLE);
			tv_fast.setVisibility(View.VISIBLE);
			tv_midl.setVisibility(View.INVISIBLE);
			tv_slow.setVisibility(View.VISIBLE);
			on_time = 3;

			break;
		case R.id.tv_fast:
			iv_fast.setVisibility(View.VISIBLE);
			iv_midl.setVisibility(View.INVISIBLE);
			iv_slow.setVisibility(View.INVISIBLE);
			tv_fast.setVisibility(View.INVISIBLE);
			tv_midl.setVisibility(View.VISIBLE);
			tv_slow.setVisibility(View.VISIBLE);
			on_time = 1;
			break;
		// 点击发送频闪二进制数据
		case R.id.iv_time_during:
			// Works like iv_light_time: it sends the pattern with the current on_time and off_time
			// to the single light or each group member, returns to the normal panel and clears the
			// slot selection.
			disco_a_flag = false;
			disco_b_flag = false;
			ControlActivity.control_ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			color_rl_normal.setVisibility(View.VISIBLE);
			color_ll_disco.setVisibility(View.INVISIBLE);

			if (!GroupLedFragment.GroupControlFlag) {
				bleService.writeDisco(mBluetoothGatt, FFF3, dataConvert
						.two4BitToByte(on_time, off_time), discoData[1],
						discoData[2], dataConvert.two4BitToByte(on_time, off_time),
						discoData[4], discoData[5], dataConvert.two4BitToByte(
								on_time, off_time), discoData[7], discoData[8],
						dataConvert.two4BitToByte(on_time, off_time), discoData[10],
						discoData[11], dataConvert.two4BitToByte(on_time, off_time),
						discoData[13], discoData[14], dataConvert.two4BitToByte(
								on_time, off_time), discoData[16], discoData[17]);
			}
			if (GroupLedFragment.GroupControlFlag) {
				for (int k = 0; k < groupGattInfo.size(); k++) {
					GattInfo Gattinfo = groupGattInfo.get(k);
					BluetoothGatt mGatt = Gattinfo.getmGatt();
					BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
					bleService.writeDisco(mGatt, FFF3, dataConvert.two4BitToByte(
							on_time, off_time), discoData[1], discoData[2],
							dataConvert.two4BitToByte(on_time, off_time),
							discoData[4], discoData[5], dataConvert
									.two4BitToByte(on_time, off_time), discoData[7],
							discoData[8], dataConvert.two4BitToByte(on_time,
									off_time), discoData[10], discoData[11],
							dataConvert.two4BitToByte(on_time, off_time),
							discoData[13], discoData[14], dataConvert
									.two4BitToByte(on_time, off_time), discoData[16],
							discoData[17]);
				}
			}
			a_flag = false;
			b_flag = false;
			c_flag = false;
			d_flag = false;
			e_flag = false;
			f_flag = false;
			break;
		// Second-half timing: long, short and middle set off_time to 5, 1 and 3, the value passed
		// second to two4BitToByte(on_time, off_time).
		case R.id.tv_long:
			iv_long.setVisibility(View.VISIBLE);
			iv_midt.setVisibility(View.INVISIBLE);
			iv_short.setVisibility(View.INVISIBLE);
			tv_long.setVisibility(View.INVISIBLE);
			tv_midt.setVisibility(View.VISIBLE);
			tv_short.setVisibility(View.VISIBLE);
			off_time = 5;
			break;
		case R.id.tv_short:
			iv_long.setVisibility(View.INVISIBLE);
			iv_midt.setVisibility(View.INVISIBLE);
			iv_short.setVisibility(View.VISIBLE);
			tv_long.setVisibility(View.VISIBLE);
			tv_midt.setVisibility(View.VISIBLE);
			tv_short.setVisibility(View.INVISIBLE);
			off_time = 1;
			break;

		case R.id.tv_midt:
			iv_long.setVisibility(View.INVISIBLE);
			iv_midt.setVisibility(View.VISIBLE);
			iv_short.setVisibility(View.INVISIBLE);
			tv_long.setVisibility(View.VISIBLE);
			tv_midt.setVisibility(View.INVISIBLE);
			tv_short.setVisibility(View.VISIBLE);
			off_time = 3;
			break;
		}
	}

	/*
	 * 执行onDetach()方法时，将数据保存到SharedPreferences
	 */
	public void saveDeviceInfo(String macAddress, DeviceInfo deviceInfo) {
		// Persists one DeviceInfo under its MAC in the deviceInfo preferences file by Java
		// serialization to bytes, then Base64 to text. DeviceInfo must be Serializable for
		// writeObject to succeed, and an IOException leaves the stored entry as it was.
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"deviceInfo", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(deviceInfo);
			String deviceInfo_Base64 = new String(Base64.encodeBase64(baos
					.toByteArray()));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(macAddress, deviceInfo_Base64);
			// commit writes synchronously on the calling thread, which during onDetach is the UI
			// thread.
			editor.commit();
		} catch (IOException e) {
		}

		Log.i("ok", "存储成功");
	}

	/**
	 * 服务连接时，从SharedPreferences取出
	 */
	public DeviceInfo readDeviceInfo(String macAddress) {
		// Reverses saveDeviceInfo by Base64-decoding and deserializing the string stored under the
		// MAC. Any IOException, including a corrupted stream, or a ClassNotFoundException is
		// printed and leaves the result null, which onServiceConnected replaces with a new
		// DeviceInfo.
		DeviceInfo deviceInfo = null;

		SharedPreferences preferences = getActivity().getSharedPreferences(
				"deviceInfo", Context.MODE_PRIVATE);
		String deviceInfoBase64 = preferences.getString(macAddress, "");
		byte[] base64 = Base64.decodeBase64(deviceInfoBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			ObjectInputStream bis = new ObjectInputStream(bais);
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
	 * Group counterpart of saveDeviceInfo, writing to the groupInfo file under the group's time
	 * key; readGroupInfo finds the entry only when it is given the same key.
	 */
	public void saveGroupInfo(String key, GroupDeviceInfo groupDeviceInfo) {
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"groupInfo", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(groupDeviceInfo);
			String groupDeviceInfo_Base64 = new String(Base64
					.encodeBase64(baos.toByteArray()));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, groupDeviceInfo_Base64);
			editor.commit();
		} catch (IOException e) {
		}

		Log.i("ok", "存储成功");
	}

	/**
	 * 服务连接时，从SharedPreferences取出
	 */
	public GroupDeviceInfo readGroupInfo(String key) {
		// Group counterpart of readDeviceInfo; a null result makes onServiceConnected fall back to
		// the GroupLedFragment list entry.
		GroupDeviceInfo groupDeviceInfo = null;

		SharedPreferences preferences = getActivity().getSharedPreferences(
				"groupInfo", Context.MODE_PRIVATE);
		String deviceInfoBase64 = preferences.getString(key, "");
		byte[] base64 = Base64.decodeBase64(deviceInfoBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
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

	/**
	 * Completes setup once the bound service is available. onServiceDisconnected is empty, so
	 * every field keeps the value set here.
	 */
	public ServiceConnection sc = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to BleService.LocalBinder, so the service must be BleService
			// running in this process.
			bleService = ((BleService.LocalBinder) service).getService();
			if (bleService != null) {
				bleService.print();
				System.out.println(System.currentTimeMillis());

				if (GroupLedFragment.GroupControlFlag) {
					// For each address in addressGroup, every entry in bleService.gattInfo with
					// that MAC is collected; an address with no entry adds nothing. groupGattInfo
					// is appended to, not cleared, on each connection.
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
					// Finds the group list entry by its creation-time key; if several match, the
					// last one wins.
					for (int x = 0; x < GroupLedFragment.GroupInfo.size(); x++) {
						GroupDeviceInfo gDInfo = GroupLedFragment.GroupInfo.get(x);
						if (gDInfo.getCurrentTime().equals(groupCTimeKey)) {
							mGroupDeviceInfo = gDInfo;
						}
					}
					// The copy read back from preferences, and the object onDetach saves again. If
					// nothing was saved yet, the listed group stands in for it.
					groupDeviceInfo = readGroupInfo(groupCTimeKey);
					if (groupDeviceInfo == null)
						groupDeviceInfo = mGroupDeviceInfo;
				}
				if (!GroupLedFragment.GroupControlFlag) {
					// Looks up the single light's handle and characteristic by MAC. The last
					// matching entry wins, and with no match both keep their earlier values.
					if (FFF0 == null || mBluetoothGatt == null) {// 为空则重新获得服务
						ArrayList<GattInfo> gattInfo = bleService.gattInfo;
						for (GattInfo gattinfo : gattInfo) {
							if (gattinfo.getMacAddress().equals(macAddress)) {
								FFF3 = gattinfo.getFFF3();
								mBluetoothGatt = gattinfo.getmGatt();
								System.out.println("绑定服务：：：：：mBluetoothGatt:"
										+ mBluetoothGatt + "FFF3:" + FFF3);
							}
						}
					}

					// Locates this MAC's on-screen entry in whichever SingleLedFragment list
					// adapterFlag selects; the static field for the other list keeps its earlier
					// value.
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

					// Loads the persisted copy that the handlers and listeners update and that
					// onDetach saves again.
					deviceInfo = readDeviceInfo(macAddress);
					// With no saved info, changes go to a copy that onDetach does not save.
					if (deviceInfo == null)
						deviceInfo = new DeviceInfo();
				}
			}

		}
	};
}
