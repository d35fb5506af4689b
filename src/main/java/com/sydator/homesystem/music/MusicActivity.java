/*
 * Lists the device's songs, plays them through the bound NatureService binder, and turns the
 * playing audio into lighting commands sent through BleService, either to one lamp or to every
 * lamp of a group, depending on GroupLedFragment.GroupControlFlag. onCreate binds two services.
 * bleConnection resolves the BLE targets, and serviceConnection delivers natureBinder, which the
 * clicks, the seek bar and play() drive. setupVisualizerFx attaches a Visualizer to the player's
 * audio session, and each waveform capture becomes an average level posted to handler. handler
 * turns the change in level into a writeMusic call that uses one of six four-byte colour slots.
 * The settings dialog, a polling thread and mColorhandler together edit those slots, while
 * ProgressReceiver keeps the title, time and seek bar in step with broadcasts from the player.
 */
package com.sydator.homesystem.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydator.homesystem.GroupLedFragment;
import com.sydator.homesystem.R;
import com.sydator.homesystem.domain.GattInfo;
import com.sydator.homesystem.service.BleService;
import com.sydator.homesystem.ui.ColorPickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Expects the launching intent to carry "address" and "name" for single-lamp control, or
 * "addressGroup" and "groupname" for group control, plus the optional CURRENT_MUSIC,
 * CURRENT_POSITION and MUSIC_LENGTH extras. Which set is used is decided by the static
 * GroupControlFlag, not by which extras are present.
 */
public class MusicActivity extends Activity implements View.OnClickListener {
    /**
     * Extra keys read by initComponents: an index into musicList, a start position in milliseconds
     * and a track length in milliseconds. Each defaults to 0 when absent.
     */
    public static final String CURRENT_MUSIC = "com.example.nature.DetailActivity.CURRENT_MUSIC";
    public static final String CURRENT_POSITION = "com.example.nature.DetailActivity.CURRENT_POSITION";
    public static final String MUSIC_LENGTH = "com.example.nature.DetailActivity.MUSIC_LENGTH";

    /**
     * Filled once in onCreate from MusicLoader. currentMusic, the adapter and ProgressReceiver all
     * index into it.
     */
    private List<MusicLoader.MusicInfo> musicList;
    private TextView tvTitle;
    private TextView tvDuration;
    private TextView tvTimeElapsed;
    /**
     * Works in whole seconds: its max and progress are always the millisecond values divided by
     * 1000.
     */
    private SeekBar pbDuration;
    private MusicAdapter adapter;

    private ImageView iv_previous;
    private ImageView iv_play_stop;
    private ImageView iv_next;

    /**
     * Index of the current song in musicList, changed by list clicks and by UPDATE_CURRENT_MUSIC
     * broadcasts. currentPosition is in milliseconds, and play() resumes from it.
     */
    private int currentMusic;
    private int currentPosition;
    private Button bt_music_mode;
    private Button bt_light_mode;
    private Button bt_music_set;
    /**
     * Static, so it outlives this instance. It is assigned only when NatureService connects, which
     * happens after onCreate returns, because bindService delivers the binder asynchronously.
     */
    private static NatureService.NatureBinder natureBinder;

	private static final String TAG = "com.example.musplayer.MainActivity";
    
	/**
	 * Created by setupVisualizerFx. VisualizerFx_Flag is true exactly while one is live; play()
	 * and onDestroy release it and clear the flag, so the next setup binds a fresh one to the
	 * player's current session.
	 */
	public static Visualizer mVisualizer;
	private static boolean VisualizerFx_Flag = false; 
	/**
	 * Last average level from a waveform capture, equal to forty times the mean per-sample dB
	 * value.
	 */
	private static int ave;
	/**
	 * Raised outside this class's shown code. The polling thread started from the settings dialog
	 * clears it and posts COLOR_CHANGE to mColorhandler.
	 */
	public static boolean flagOfColorChange = false;
	/** True once the thread that polls flagOfColorChange runs. */
	private boolean colorPolling = false;
	/**
	 * The only message code mColorhandler handles. The level messages to handler use the literal 1
	 * instead.
	 */
	private static final int COLOR_CHANGE = 1;
	//已处理的数据数，达到6后不再发送
	public static int music_data_count = 0;
	/**
	 * Set true in onCreate and false as soon as the back button is pressed, before the exit dialog
	 * is answered.
	 */
	public static boolean entry_music_flag = false;

	private ImageView iv_setColor_one;
	private ImageView iv_setColor_two;
	private ImageView iv_setColor_three;
	private ImageView iv_setColor_four;
	private ImageView iv_setColor_five;
	private ImageView iv_setColor_six;
	
	private AlertDialog dialog;
	
	private String macAddress;
	private BluetoothGatt mBluetoothGatt;
	private String name;
    private String gName;
	private BluetoothGattService FFF0;
    private String cuuid3 = "426f7567-685f-4c69-6768-74696e67fff3";
	private UUID UUID3 = UUID.fromString(cuuid3);
	/**
	 * Single-lamp target, filled by bleConnection from the BleService entry whose MAC equals
	 * macAddress. Both stay null if no entry matches.
	 */
	private BluetoothGattCharacteristic FFF3;
	private BleService bleService;
    
//    范围伸缩为 0~255 ~ 0~100   
    private int RED, GREEN, BLUE;
    
    /**
     * Group MACs from the intent. groupGattInfo holds the matching BleService entries in the order
     * of this list, and is used only when GroupControlFlag is set.
     */
    private ArrayList<String> macAddressGroup;
    private ArrayList<GattInfo> groupGattInfo = new ArrayList<>();
    
    /**
     * start_stop_flag true means the last play-button press asked for a stop. startFlag records
     * whether playback has been started from this screen, and dataStartedFlag stays 0 until the
     * first level message seeds previousValue.
     */
    private boolean start_stop_flag = false;
	private boolean startFlag = false;
	private int dataStartedFlag = 0 ;

	/**
	 * musicModeFlag only drives the mode button's label. dataLoopFlag picks the colour slot (0 to
	 * 5) used by handler.
	 */
	private int musicModeFlag = 0;
	private int dataLoopFlag = 0;

	/**
	 * setColorFlag_one to setColorFlag_six form a one-hot choice of the slot that the colour
	 * picker edits; the slot click listeners set one and clear the rest. lightMode_Flag mirrors
	 * the light-mode button's current label.
	 */
	private boolean lightMode_Flag = false;
	private boolean setColorFlag_one = false;
	private boolean setColorFlag_two = false;
	private boolean setColorFlag_three = false;
	private boolean setColorFlag_four = false;
	private boolean setColorFlag_five = false;
	private boolean setColorFlag_six = false;
	//默认六组
	//标识   5：亮  6：柔和
    private byte[] musicData_defaultOne = {5,3,(byte)170,(byte)189};
    private byte[] musicData_defaultTwo = {5,(byte)187,(byte)191,6};
    private byte[] musicData_defaultThree = {5,(byte)187,12,113};
    private byte[] musicData_defaultFour = {5,3,(byte)196,115};
    private byte[] musicData_defaultFive = {5,(byte)175,12,(byte)191};
    private byte[] musicData_defaultSix = {5,(byte)188,89,6};
	private int previousValue;
	public boolean destroyFlag = false;

    /**
     * Resolves the BLE targets once BleService is bound. In single mode it scans
     * bleService.gattInfo without breaking, so the last entry with a matching MAC supplies FFF3
     * and mBluetoothGatt. In group mode it appends every entry whose MAC appears in
     * macAddressGroup, so a MAC with no connected entry simply adds nothing.
     */
    private ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();
            if(bleService != null){

                bleService.print();
                System.out.println(System.currentTimeMillis());
                if(!GroupLedFragment.GroupControlFlag && (FFF0 == null || mBluetoothGatt == null)){
                	ArrayList<GattInfo> gattInfo = bleService.gattInfo;
                    for (GattInfo gattinfo : gattInfo){
        				if(gattinfo.getMacAddress().equals(macAddress)){
                            FFF3 = gattinfo.getFFF3();
                            mBluetoothGatt = gattinfo.getmGatt();
                        }
                    }
                }
                
				// The outer loop runs over the group list and the inner loop over the service's
				// entries, so groupGattInfo follows group order. A MAC that matches two entries
				// contributes both.
				if(GroupLedFragment.GroupControlFlag){
					for(int i = 0;i<macAddressGroup.size();i++){
						String mac = macAddressGroup.get(i);
						for(int j=0;j<bleService.gattInfo.size();j++){
							GattInfo sGatt = bleService.gattInfo.get(j);
							String service_mac = sGatt.getMacAddress();
							if(mac.equals(service_mac)){
								groupGattInfo.add(sGatt);
							}
						}
					}
				}

            }
        }
    };
    

    /**
     * On connection it stores the binder and shows the pause icon if music is already playing. It
     * always labels the mode button "Sequence Play", whatever musicModeFlag holds.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            natureBinder = (NatureService.NatureBinder) service;
            if (natureBinder.isPlaying())
                ((ImageView) MusicActivity.this.findViewById(R.id.iv_play_stop)).setBackgroundResource(R.drawable.pause);

            ((Button) findViewById(R.id.bt_music_mode)).setText("Sequence Play");
        }
    };
    private ProgressReceiver progressReceiver;

    /**
     * With BIND_AUTO_CREATE the service is created if it is not running. The binder arrives later,
     * in serviceConnection.onServiceConnected.
     */
    private void connectToNatureService(){
        Intent intent = new Intent(this,NatureService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    


    /**
     * Resets the shared static counters before anything else, then binds BleService, reads the
     * target extras, binds NatureService and loads the songs. finish() only schedules the close,
     * so the code after it still runs on an empty list; initComponents guards its title lookup for
     * that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        entry_music_flag = true;
        music_data_count = 0;
        Intent intent = new Intent(this, BleService.class);
        bindService(intent, bleConnection, Context.BIND_AUTO_CREATE);

        Intent intentsingle = getIntent();
		macAddress = intentsingle.getStringExtra("address");
		name = intentsingle.getStringExtra("name");
        macAddressGroup = intentsingle.getStringArrayListExtra("addressGroup");
        gName = intentsingle.getStringExtra("groupname");
        
        connectToNatureService();
        MusicLoader musicLoader = MusicLoader.instance(getContentResolver());
        musicList = musicLoader.getMusicList();
        if (musicList.size() == 0) {
            Toast.makeText(this, "Scan no songs,please make sure your mobile has songs.", Toast.LENGTH_LONG).show();
            finish();
        }
        initComponents();  
        adapter = new MusicAdapter();
        ListView list = (ListView) findViewById(R.id.muslist);
        list.setAdapter(adapter);
        // Creates the Visualizer before starting playback so the level capture follows the chosen
        // song. The play/pause state and icon are updated only if the binder reports playing right
        // after startPlay.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startFlag = true;
                if(!VisualizerFx_Flag)
                	setupVisualizerFx();
                currentMusic = position;
                natureBinder.startPlay(currentMusic,0);
                if(natureBinder.isPlaying()){
                	start_stop_flag = false;
                	startFlag = true;

                    iv_play_stop.setBackgroundResource(R.drawable.pause);
                }

            }
        });


    }

    /**
     * Registers a new ProgressReceiver on every resume, paired with the unregister in onPause,
     * then redraws the play/pause icon from the binder's state.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "OnResume");
        super.onResume();
        initReceiver();
        if(natureBinder!=null){
            if (natureBinder.isPlaying() == true)
                iv_play_stop.setBackgroundResource(R.drawable.pause);
            else
                iv_play_stop.setBackgroundResource(R.drawable.play);
            natureBinder.notifyActivity();
        }

    }

    /**
     * Must stay paired with initReceiver in onResume: every registered receiver is unregistered
     * exactly once here.
     */
    @Override
    public void onPause() {
        Log.v(TAG, "OnPause unregister progress receiver");
        super.onPause();
        unregisterReceiver(progressReceiver);
    }

    @Override
    public void onStop() {
        Log.v(TAG, "OnStop");
        super.onStop();
    }

    /**
     * NatureService is unbound only if its binder ever arrived. bleConnection is set to null after
     * its unbind so that a second pass skips it.
     */
    @Override
    public void onDestroy() {
        Log.v(TAG, "Destroy");
        super.onDestroy();
        if(natureBinder!=null){
            unbindService(serviceConnection);
        }
        if(bleConnection!=null){
            unbindService(bleConnection);
            bleConnection = null;
        }
        // The Visualizer is disabled and released only when one was created; the next visit
        // creates its own.
        if(VisualizerFx_Flag) {
        	mVisualizer.setEnabled(false);
        	mVisualizer.release();
        	VisualizerFx_Flag = false;
        }
    }

    /**
     * Fills the header with the lamp name in single mode or the group name in group mode. It then
     * sets up the title, time labels and seek bar from the intent extras, and routes all six
     * buttons to onClick.
     */
    private void initComponents() {
		ImageView iv_back = (ImageView) findViewById(R.id.img_back_to_home_music);
		TextView tv_deviceName = (TextView)findViewById(R.id.tv_name_music);
		if(!GroupLedFragment.GroupControlFlag)
			tv_deviceName.setText(name);
		else
			tv_deviceName.setText(gName);
        iv_back.setOnClickListener(this);
        
        tvTitle = (TextView) findViewById(R.id.tv_title);
        currentMusic = getIntent().getIntExtra(CURRENT_MUSIC, 0);
        if (musicList.size() != 0)
            tvTitle.setText(musicList.get(currentMusic).getTitle());
        tvDuration = (TextView) findViewById(R.id.tv_Duration);
        int max = getIntent().getIntExtra(MUSIC_LENGTH, 0);
        tvDuration.setText(FormatHelper.formatDuration(max));
        pbDuration = (SeekBar) findViewById(R.id.seekBar);
        // The fromUser check means only drags seek the player. The setProgress calls made by
        // ProgressReceiver do not feed back into changeProgress.
        pbDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b)
                    natureBinder.changeProgress(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // For example, a MUSIC_LENGTH of 215000 ms gives a maximum of 215, and a CURRENT_POSITION
        // of 61000 ms puts the thumb at 61.
        pbDuration.setMax(max / 1000);
        currentPosition = getIntent().getIntExtra(CURRENT_POSITION, 0);
        pbDuration.setProgress(currentPosition / 1000);
        tvTimeElapsed = (TextView) findViewById(R.id.tv_TimeElapsed);
        tvTimeElapsed.setText(FormatHelper.formatDuration(currentPosition));
        iv_previous = (ImageView) findViewById(R.id.iv_previous);
        iv_play_stop = (ImageView) findViewById(R.id.iv_play_stop);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        bt_music_mode = (Button) findViewById(R.id.bt_music_mode);
        bt_light_mode = (Button) findViewById(R.id.bt_light_mode);
        bt_music_set = (Button) findViewById(R.id.bt_set);
       
        iv_previous.setOnClickListener(this);
        iv_play_stop.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        bt_music_mode.setOnClickListener(this);
        bt_light_mode.setOnClickListener(this);
        bt_music_set.setOnClickListener(this);
    }

    /**
     * Registers four actions, but ProgressReceiver acts only on the progress, duration and
     * current-music ones; UPDATE_MUSIC_AVE arrives and is ignored.
     */
    private void initReceiver() {
        progressReceiver = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.nature.UPDATE_PROGRESS");
        intentFilter.addAction("com.example.nature.UPDATE_DURATION");
        intentFilter.addAction("com.example.nature.UPDATE_CURRENT_MUSIC");
        intentFilter.addAction("com.example.nature.UPDATE_MUSIC_AVE");
        registerReceiver(progressReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the shared flags before asking for confirmation, so they stay cleared even if
            // the user cancels. On OK, if music is playing, it runs the same toggle as the play
            // button. With startFlag already true and start_stop_flag false, that toggle makes
            // play() stop playback and schedule the 50 percent write before the screen finishes.
            case R.id.img_back_to_home_music:
                entry_music_flag = false;
                music_data_count = 0;
                AlertDialog.Builder builder_finish = new AlertDialog.Builder(this);
                builder_finish.setMessage("Determine exit player ?");
                builder_finish.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (natureBinder.isPlaying()) {
                            if (!startFlag) {
                                play(currentMusic, R.id.iv_play_stop);
                                iv_play_stop.setBackgroundResource(R.drawable.pause);
                                startFlag = true;
                            } else {
                                if (!start_stop_flag) {
                                    start_stop_flag = true;
                                    iv_play_stop.setBackgroundResource(R.drawable.play);
                                } else {
                                    start_stop_flag = false;
                                    iv_play_stop.setBackgroundResource(R.drawable.pause);
                                }
                                play(currentMusic, R.id.iv_play_stop);
                            }
                        }
                        finish();
                    }
                });
                builder_finish.setNegativeButton("cencel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog_1 = builder_finish.create();
                dialog_1.show();
				break;
			// Switches byte 0 of all six slots between 5 and 6. The change only affects the later
			// writeMusic calls made by handler.
			case R.id.bt_light_mode:
					if(!lightMode_Flag){
						lightMode_Flag = true;
						bt_light_mode.setText("Smooth");
						musicData_defaultOne[0] = 6;
						musicData_defaultTwo[0] = 6;
						musicData_defaultThree[0] = 6;
						musicData_defaultFour[0] = 6;
						musicData_defaultFive[0] = 6;
						musicData_defaultSix[0] = 6;
					}else{
						lightMode_Flag = false;
						bt_light_mode.setText("Light");
						musicData_defaultOne[0] = 5;
						musicData_defaultTwo[0] = 5;
						musicData_defaultThree[0] = 5;
						musicData_defaultFour[0] = 5;
						musicData_defaultFive[0] = 5;
						musicData_defaultSix[0] = 5;
					}
				break;
			// Advances the service's mode with changeMode and the local label together. After the
			// first press the labels cycle Single Loop, List Loop, Random Play, Sequence Play;
			// state 0 is never returned to, and the service's mode is never read back.
			case R.id.bt_music_mode:
				natureBinder.changeMode();
				if(musicModeFlag == 0){
					musicModeFlag = 1;
					bt_music_mode.setText("Single Loop");
				}else if(musicModeFlag == 1){
					musicModeFlag = 2;
					bt_music_mode.setText("List Loop");
				}else if(musicModeFlag == 2){
					musicModeFlag = 3;
					bt_music_mode.setText("Random Play");
				}else if(musicModeFlag == 3){
					musicModeFlag = 4;
					bt_music_mode.setText("Sequence Play");
				}else if(musicModeFlag == 4){
					musicModeFlag = 1;
					bt_music_mode.setText("Single Loop");
				}
				
				break;
			// Inflates a new dialog view on every press and rebinds the six slot image fields to
			// it, so mColorhandler always paints the views of the most recent dialog.
			case R.id.bt_set:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View set_dialog = View.inflate(this, R.layout.set_music_dialog,null);
				Button bt_ok = (Button) set_dialog.findViewById(R.id.bt_ok);
				Button bt_cancel = (Button) set_dialog.findViewById(R.id.bt_cancel);
				
				iv_setColor_one = (ImageView) set_dialog.findViewById(R.id.set_color_one);
				iv_setColor_two = (ImageView) set_dialog.findViewById(R.id.set_color_two);
				iv_setColor_three = (ImageView) set_dialog.findViewById(R.id.set_color_three);
				iv_setColor_four = (ImageView) set_dialog.findViewById(R.id.set_color_four);
				iv_setColor_five = (ImageView) set_dialog.findViewById(R.id.set_color_five);
				iv_setColor_six = (ImageView) set_dialog.findViewById(R.id.set_color_six);
				// colorPolling is set on the main thread before the thread starts, so repeated
				// openings of the dialog never start a second poller.
				if (!colorPolling) {
					colorPolling = true;
					new Thread(new Runnable() {		
						@Override
						public void run() {
							// Until the screen is destroyed, every 100 ms it checks whether the picker
							// has flagged a colour change and hands the work to mColorhandler, so the
							// views and the BLE writes run on the main thread. One polling thread serves
							// every opening of the settings dialog.
							while(!isDestroyed()){
								if(flagOfColorChange){
									System.out.println("color change!!!");
									flagOfColorChange=false;
									mColorhandler.sendEmptyMessage(COLOR_CHANGE);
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
				// OK and Cancel both only clear the slot selection. The slot bytes edited while
				// the dialog was open are kept either way.
				bt_ok.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						setColorFlag_one = false;
						setColorFlag_two = false;
						setColorFlag_three = false;
						setColorFlag_four = false;
						setColorFlag_five = false;
						setColorFlag_six = false;
						dialog.dismiss();
					}
				});
				bt_cancel.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						setColorFlag_one = false;
						setColorFlag_two = false;
						setColorFlag_three = false;
						setColorFlag_four = false;
						setColorFlag_five = false;
						setColorFlag_six = false;
						dialog.dismiss();
					}
				});
				// Each slot listener selects its own slot and clears the other five, so at most
				// one flag is true when mColorhandler reads them.
				iv_setColor_one.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setColorFlag_one = true;
						setColorFlag_two = false;
						setColorFlag_three = false;
						setColorFlag_four = false;
						setColorFlag_five = false;
						setColorFlag_six = false;
						System.out.println("one_click");
					}
				});
				iv_setColor_two.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setColorFlag_one = false;
						setColorFlag_two = true;
						setColorFlag_three = false;
						setColorFlag_four = false;
						setColorFlag_five = false;
						setColorFlag_six = false;
					}
				});
				iv_setColor_three.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setColorFlag_one = false;
						setColorFlag_two = false;
						setColorFlag_three = true;
						setColorFlag_four = false;
						setColorFlag_five = false;
						setColorFlag_six = false;
					}
				});
				iv_setColor_four.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setColorFlag_one = false;
						setColorFlag_two = false;
						setColorFlag_three = false;
						setColorFlag_four = true;
						setColorFlag_five = false;
						setColorFlag_six = false;
					}
				});
				iv_setColor_five.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setColorFlag_one = false;
						setColorFlag_two = false;
						setColorFlag_three = false;
						setColorFlag_four = false;
						setColorFlag_five = true;
						setColorFlag_six = false;
					}
				});
				iv_setColor_six.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setColorFlag_one = false;
						setColorFlag_two = false;
						setColorFlag_three = false;
						setColorFlag_four = false;
						setColorFlag_five = false;
						setColorFlag_six = true;
					}
				});
				
				// Stored in the field so that the OK and Cancel listeners dismiss this dialog
				// instance.
				dialog = builder.create();
				dialog.setView(set_dialog, 0, 0 , 0, 0);
				dialog.show();
				break;
            // Sets up the Visualizer before switching tracks, if none is live, then assumes
            // playback continues, clearing start_stop_flag and showing the pause icon.
            case R.id.iv_previous:
            	if(!VisualizerFx_Flag)
                	setupVisualizerFx();
                natureBinder.toPrevious();

                start_stop_flag = false;
                iv_play_stop.setBackgroundResource(R.drawable.pause);
                break;
            // The first press starts playback through play() while start_stop_flag is still false.
            // Each later press flips start_stop_flag before calling play(), which reads it. For
            // example, the flag goes from false to true to stop, and from true to false to resume
            // at currentPosition.
            case R.id.iv_play_stop:
                if(!startFlag){
                    play(currentMusic,  R.id.iv_play_stop);
                    iv_play_stop.setBackgroundResource(R.drawable.pause);
                    startFlag = true;
                }
                else{
                    if (!start_stop_flag) {
                        start_stop_flag = true;
                        iv_play_stop.setBackgroundResource(R.drawable.play);
                    } else {
                        start_stop_flag = false;
                        iv_play_stop.setBackgroundResource(R.drawable.pause);
                    }
                    play(currentMusic, R.id.iv_play_stop);
                }
                break;
            case R.id.iv_next:
            	if(!VisualizerFx_Flag)
                	setupVisualizerFx();
                natureBinder.toNext();

                start_stop_flag = false;
                iv_play_stop.setBackgroundResource(R.drawable.pause);
                break;
            default:
                break;
        }

    }

    /**
     * Makes sure a Visualizer exists, then acts on start_stop_flag. On a stop it halts and
     * reinitialises the player, releases the Visualizer and clears its flag so the next start
     * captures the new session. After 1.5 s it writes 50 percent to the lamp or to every group
     * lamp. Otherwise it resumes currentMusic from the last broadcast position.
     */
    private void play(int currentMusic,  int resId) {
    	if(!VisualizerFx_Flag)
        	setupVisualizerFx();
        if (start_stop_flag) {
            natureBinder.stopPlay();
            natureBinder.toInitMediaPlayer();
            mVisualizer.release();
            VisualizerFx_Flag = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!GroupLedFragment.GroupControlFlag) {
						bleService.writePercent(mBluetoothGatt, FFF3, (byte) (50));
					}
					if (GroupLedFragment.GroupControlFlag) {
						for (int k = 0; k < groupGattInfo.size(); k++) {
							GattInfo Gattinfo = groupGattInfo.get(k);
							BluetoothGatt mGatt = Gattinfo.getmGatt();
							BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
							bleService.writePercent(mGatt, FFF3, (byte) (50));
						}
					}
				}
			},1500);
        } else
            natureBinder.startPlay(currentMusic, currentPosition);
    }
    

    
    // 为当前播放的音频会话创建可视化
    public void setupVisualizerFx(){
    	VisualizerFx_Flag = true;
		mVisualizer = new Visualizer(natureBinder.getMediaPlayer()
				.getAudioSessionId());
//		设置采样参数
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		//设置监听
		mVisualizer.setDataCaptureListener(
				new Visualizer.OnDataCaptureListener() {
					// Scales each sample from the ±128 byte range to ±32767, takes 20·log10 of its
					// magnitude, and averages. For example, a byte of 64 gives 64*32767/128 =
					// 16383, which is about 84 dB. If every sample were 84 dB, ave = (84·n·40)/n =
					// 3360.
					public void onWaveFormDataCapture(Visualizer visualizer,
							byte[] bytes, int samplingRate) {
//						分贝测量
				         int sum = 0;
				         for(int i = 0;i<bytes.length;i++){
				        	 // 测量数据的最大幅度 32767
				        	 // A zero sample counts as 0 dB.
				        	 int maxdB = (int)(20.0 * Math.log10(Math.max(1, Math.abs(bytes[i] * 32767/128))));
				        	 sum+=maxdB;
				         }
				         ave = (sum * 40)/bytes.length;
				         
				         // what = 1 is the case handler acts on. The check against six only limits
				         // posting; the count itself is raised by handler.
				         Message msg = new Message();
				         msg.what = 1;
				         msg.arg1 = ave;
				         if(music_data_count < 6){  
					          //转入数据常规判断当中 
					         handler.sendMessage(msg); 
				         }
					}
					public void onFftDataCapture(Visualizer visualizer,
							byte[] bytes, int samplingRate) {
						//bytes 傅里叶数据 可用于音频频谱分析
					}
				}, Visualizer.getMaxCaptureRate() / 2, true, false);
		mVisualizer.setEnabled(true);
    }

    
    /**
     * Turns ColorPickerView.ColorText into percentages; for example, 0xFFFF8040 gives 100, 50 and
     * 25. A ColorText of 0 is skipped entirely. Otherwise the selected slot, if any, is repainted
     * and its bytes 1 to 3 are replaced. The colour is then written to the lamp or to each group
     * lamp even when no slot is selected.
     */
    Handler mColorhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case COLOR_CHANGE:
//                范围伸缩为 0~255 ~ 0~100   
				RED = Color.red(ColorPickerView.ColorText) * 100 / 255;
				GREEN = Color.green(ColorPickerView.ColorText) * 100 / 255;
				BLUE = Color.blue(ColorPickerView.ColorText) * 100 / 255;
				if(ColorPickerView.ColorText!=0){
					if(setColorFlag_one){
						iv_setColor_one.setBackgroundColor(ColorPickerView.ColorText);
						musicData_defaultOne[1] = (byte)RED;
						musicData_defaultOne[2] = (byte)GREEN;
						musicData_defaultOne[3] = (byte)BLUE;
					}else if(setColorFlag_two){
						iv_setColor_two.setBackgroundColor(ColorPickerView.ColorText);
						musicData_defaultTwo[1] = (byte)RED;
						musicData_defaultTwo[2] = (byte)GREEN;
						musicData_defaultTwo[3] = (byte)BLUE;
					}else if(setColorFlag_three){
						iv_setColor_three.setBackgroundColor(ColorPickerView.ColorText);
						musicData_defaultThree[1] = (byte)RED;
						musicData_defaultThree[2] = (byte)GREEN;
						musicData_defaultThree[3] = (byte)BLUE;
					}else if(setColorFlag_four){
						iv_setColor_four.setBackgroundColor(ColorPickerView.ColorText);
						musicData_defaultFour[1] = (byte)RED;
						musicData_defaultFour[2] = (byte)GREEN;
						musicData_defaultFour[3] = (byte)BLUE;
					}else if(setColorFlag_five){
						iv_setColor_five.setBackgroundColor(ColorPickerView.ColorText);
						musicData_defaultFive[1] = (byte)RED;
						musicData_defaultFive[2] = (byte)GREEN;
						musicData_defaultFive[3] = (byte)BLUE;
					}else if(setColorFlag_six){
						iv_setColor_six.setBackgroundColor(ColorPickerView.ColorText);
						musicData_defaultSix[1] = (byte)RED;
						musicData_defaultSix[2] = (byte)GREEN;
						musicData_defaultSix[3] = (byte)BLUE;
					}
					if (!GroupLedFragment.GroupControlFlag) {
						bleService.writeColor(mBluetoothGatt, FFF3, (byte) RED,  (byte) GREEN, (byte) BLUE);
					}
					if (GroupLedFragment.GroupControlFlag) {
						for (int k = 0; k < groupGattInfo.size(); k++) {
							GattInfo Gattinfo = groupGattInfo.get(k);
							BluetoothGatt mGatt = Gattinfo.getmGatt();
							BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
							bleService.writeColor(mGatt, FFF3, (byte) RED,  (byte) GREEN, (byte) BLUE);
						}
					}
				}
				break;
			}
		}
	};
	
	
	/**
	 * Runs on the main thread, because it is created while the activity is constructed. Each
	 * message counts toward the limit of six. The first message seeds previousValue, so its change
	 * c is 0. c is the change in ave since the previous message. A fall (c < 0) first advances the
	 * slot, and a write from slot six resets dataLoopFlag to 0. Between messages dataLoopFlag
	 * therefore stays in 0 to 4, and an increment never passes 5.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1 :
				music_data_count++;
				System.out.println("-------------------------放鸡蛋:"+music_data_count);
				if(dataStartedFlag == 0){
					//第一个数据作为初始值
					previousValue = msg.arg1;
					dataStartedFlag = 1;
				}
				if(dataStartedFlag != 0){
					int temp = msg.arg1;
					int c = temp - previousValue;
					previousValue = temp;
					System.out.println("******差值："+c);
					// With no change, the current slot is sent with an intensity of 0.
					if(Math.abs(c) == 0){
						switch(dataLoopFlag){
						case 0:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultOne[0],musicData_defaultOne[1],musicData_defaultOne[2],musicData_defaultOne[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultOne[0],musicData_defaultOne[1],musicData_defaultOne[2],musicData_defaultOne[3],(byte)Math.abs(c));
								}
							}
							break;
						case 1:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultTwo[0],musicData_defaultTwo[1],musicData_defaultTwo[2],musicData_defaultTwo[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultTwo[0],musicData_defaultTwo[1],musicData_defaultTwo[2],musicData_defaultTwo[3],(byte)Math.abs(c));
								}
							}
							break;
						case 2:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultThree[0],musicData_defaultThree[1],musicData_defaultThree[2],musicData_defaultThree[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultThree[0],musicData_defaultThree[1],musicData_defaultThree[2],musicData_defaultThree[3],(byte)Math.abs(c));
								}
							}
							break;
						case 3:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultFour[0],musicData_defaultFour[1],musicData_defaultFour[2],musicData_defaultFour[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultFour[0],musicData_defaultFour[1],musicData_defaultFour[2],musicData_defaultFour[3],(byte)Math.abs(c));
								}
							}
							break;
						case 4:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultFive[0],musicData_defaultFive[1],musicData_defaultFive[2],musicData_defaultFive[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultFive[0],musicData_defaultFive[1],musicData_defaultFive[2],musicData_defaultFive[3],(byte)Math.abs(c));
								}
							}
							break;
						case 5:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultSix[0],musicData_defaultSix[1],musicData_defaultSix[2],musicData_defaultSix[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultSix[0],musicData_defaultSix[1],musicData_defaultSix[2],musicData_defaultSix[3],(byte)Math.abs(c));
								}
							}
							break;
						}
			
					}
					// Example: levels 3360, 3400, 3300 give c = 0 (slot one, intensity 0), then c
					// = 40 (slot one, intensity 40), then c = -100, which advances to slot two and
					// sends 100.
					if(Math.abs(c) > 0 && Math.abs(c) < 128){
						if(c<0)
							dataLoopFlag++;
						switch(dataLoopFlag){
						case 0:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultOne[0],musicData_defaultOne[1],musicData_defaultOne[2],musicData_defaultOne[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultOne[0],musicData_defaultOne[1],musicData_defaultOne[2],musicData_defaultOne[3],(byte)Math.abs(c));
								}
							}
							break;
						case 1:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultTwo[0],musicData_defaultTwo[1],musicData_defaultTwo[2],musicData_defaultTwo[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultTwo[0],musicData_defaultTwo[1],musicData_defaultTwo[2],musicData_defaultTwo[3],(byte)Math.abs(c));
								}
							}
							break;
						case 2:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultThree[0],musicData_defaultThree[1],musicData_defaultThree[2],musicData_defaultThree[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultThree[0],musicData_defaultThree[1],musicData_defaultThree[2],musicData_defaultThree[3],(byte)Math.abs(c));
								}
							}
							break;
						case 3:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultFour[0],musicData_defaultFour[1],musicData_defaultFour[2],musicData_defaultFour[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultFour[0],musicData_defaultFour[1],musicData_defaultFour[2],musicData_defaultFour[3],(byte)Math.abs(c));
								}
							}
							break;
						case 4:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultFive[0],musicData_defaultFive[1],musicData_defaultFive[2],musicData_defaultFive[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultFive[0],musicData_defaultFive[1],musicData_defaultFive[2],musicData_defaultFive[3],(byte)Math.abs(c));
								}
							}
							break;
						case 5:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultSix[0],musicData_defaultSix[1],musicData_defaultSix[2],musicData_defaultSix[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultSix[0],musicData_defaultSix[1],musicData_defaultSix[2],musicData_defaultSix[3],(byte)Math.abs(c));
								}
							}
							dataLoopFlag = 0;
							break;
						}
			
					}
					// Changes above 127 take the same path. The (byte) cast keeps only the low
					// eight bits, so for example c = 200 is sent as the byte value -56.
					if(Math.abs(c) > 127){
						if(c<0)
							dataLoopFlag++;
						switch(dataLoopFlag){
						case 0:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultOne[0],musicData_defaultOne[1],musicData_defaultOne[2],musicData_defaultOne[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultOne[0],musicData_defaultOne[1],musicData_defaultOne[2],musicData_defaultOne[3],(byte)Math.abs(c));
								}
							}
							break;
						case 1:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultTwo[0],musicData_defaultTwo[1],musicData_defaultTwo[2],musicData_defaultTwo[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultTwo[0],musicData_defaultTwo[1],musicData_defaultTwo[2],musicData_defaultTwo[3],(byte)Math.abs(c));
								}
							}
							break;
						case 2:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultThree[0],musicData_defaultThree[1],musicData_defaultThree[2],musicData_defaultThree[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultThree[0],musicData_defaultThree[1],musicData_defaultThree[2],musicData_defaultThree[3],(byte)Math.abs(c));
								}
							}
							break;
						case 3:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultFour[0],musicData_defaultFour[1],musicData_defaultFour[2],musicData_defaultFour[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultFour[0],musicData_defaultFour[1],musicData_defaultFour[2],musicData_defaultFour[3],(byte)Math.abs(c));
								}
							}
							break;
						case 4:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultFive[0],musicData_defaultFive[1],musicData_defaultFive[2],musicData_defaultFive[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultFive[0],musicData_defaultFive[1],musicData_defaultFive[2],musicData_defaultFive[3],(byte)Math.abs(c));
								}
							}
							break;
						case 5:
							if (!GroupLedFragment.GroupControlFlag) {
								bleService.writeMusic(mBluetoothGatt, FFF3, musicData_defaultSix[0],musicData_defaultSix[1],musicData_defaultSix[2],musicData_defaultSix[3],(byte)Math.abs(c));
								System.out.println("写入时间："+System.currentTimeMillis());
							}
							if(GroupLedFragment.GroupControlFlag){
								for(int k=0;k<groupGattInfo.size();k++){
									GattInfo Gattinfo = groupGattInfo.get(k);
									BluetoothGatt mGatt = Gattinfo.getmGatt();
									BluetoothGattCharacteristic FFF3 = Gattinfo.getFFF3();
									bleService.writeMusic(mGatt, FFF3, musicData_defaultSix[0],musicData_defaultSix[1],musicData_defaultSix[2],musicData_defaultSix[3],(byte)Math.abs(c));
								}
							}
							dataLoopFlag = 0;
							break;
						}
			
					}
	
				}
				break;
			}
		}
	};
	
	
	
	/**
	 * Caches a row's four child views in its tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView duration;
        TextView artist;

        public ViewHolder(ImageView pImageView, TextView pTitle, TextView pDuration, TextView pArtist) {
            imageView = pImageView;
            title = pTitle;
            duration = pDuration;
            artist = pArtist;
        }
    }


	/**
	 * Progress and duration arrive in milliseconds. A missing progress extra defaults to the
	 * current position, and any value of 0 or less is ignored, so the display never jumps back to
	 * zero. A missing current-music extra selects index 0.
	 */
	class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.nature.UPDATE_PROGRESS".equals(action)) {
				int progress = intent.getIntExtra(
						"com.example.nature.UPDATE_PROGRESS",
						MusicActivity.this.currentPosition);
				if (progress > 0) {
					MusicActivity.this.currentPosition = progress;
					MusicActivity.this.tvTimeElapsed
							.setText(FormatHelper.formatDuration(progress));
					MusicActivity.this.pbDuration.setProgress(progress / 1000);
				}
			} else if ("com.example.nature.UPDATE_CURRENT_MUSIC".equals(action)) {
				MusicActivity.this.currentMusic = intent.getIntExtra(
						"com.example.nature.UPDATE_CURRENT_MUSIC", 0);
                MusicActivity.this.tvTitle
				.setText(MusicActivity.this.musicList.get(
						MusicActivity.this.currentMusic).getTitle());
            } else if ("com.example.nature.UPDATE_DURATION".equals(action)) {
				int duration = intent.getIntExtra(
						"com.example.nature.UPDATE_DURATION", 0);
				MusicActivity.this.tvDuration.setText(FormatHelper
						.formatDuration(duration));
				MusicActivity.this.pbDuration.setMax(duration / 1000);
			}
		}

	}



    /**
     * Reads musicList directly, so positions and ids follow the loader's order, and each item id
     * comes from the song's own id. getView inflates a row only when convertView is null and
     * otherwise reuses the holder. Every row shows the same album drawable.
     */
    class MusicAdapter extends BaseAdapter {
        public int getCount() {
            return musicList.size();
        }

        public Object getItem(int position) {
            return musicList.get(position);
        }

        public long getItemId(int position) {
            return musicList.get(position).getId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MusicActivity.this).inflate(
                        R.layout.music_item, null);
                ImageView pImageView = (ImageView) convertView
                        .findViewById(R.id.albumPhoto);
                TextView pTitle = (TextView) convertView
                        .findViewById(R.id.title);
                TextView pDuration = (TextView) convertView
                        .findViewById(R.id.duration);
                TextView pArtist = (TextView) convertView
                        .findViewById(R.id.artist);
                viewHolder = new ViewHolder(pImageView, pTitle, pDuration,
                        pArtist);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.imageView.setImageResource(R.drawable.misic121);
            viewHolder.title.setText(musicList.get(position).getTitle());
            viewHolder.duration.setText(FormatHelper.formatDuration(musicList.get(position).getDuration()));
            viewHolder.artist.setText(musicList.get(position).getArtist());
            return convertView;
        }

    }

}
