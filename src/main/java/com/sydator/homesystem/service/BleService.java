/*
 * A bound Android service that keeps one current BLE GATT connection to a lighting device and
 * hands itself to in-process clients through LocalBinder. connect() starts the connection; the
 * callback then pauses, runs service discovery and stores the FFF0 service, after which callers
 * fetch characteristics with the obtainCharacterFFFx methods. Pairing alternates writes of a
 * "0e08"-prefixed hex ID with reads whose hex reply onCharacteristicRead sorts by length into
 * connectedCode, success flags and, on acceptance, a new gattInfo entry. Results reach callers
 * only through public fields and flags set on the callback thread, which callers poll and reset
 * themselves. The write* helpers send fixed-layout command frames on whichever GATT they are
 * given.
 */
package com.sydator.homesystem.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.sydator.homesystem.SingleLedFragment;
import com.sydator.homesystem.domain.DevicePairingCodes;
import com.sydator.homesystem.domain.GattInfo;
import com.sydator.homesystem.music.MusicActivity;
import com.sydator.homesystem.util.DataConvert;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Holds a single current connection in mBluetoothGatt; MacAddress and the flags describe only that
 * connection, while gattInfo records every device whose pairing was accepted.
 */
@SuppressLint("NewApi") public class BleService extends Service{
	private final static String TAG = BleService.class.getSimpleName();
	/**
	 * Set by initialize() from onCreate; the guarded read and write methods return early while it
	 * is null.
	 */
	public BluetoothAdapter mBluetoothAdapter;
	/**
	 * The current connection: each connect() replaces it and close() nulls it; the frame helpers
	 * further down take their GATT as a parameter instead.
	 */
	public BluetoothGatt mBluetoothGatt;
	/**
	 * Filled in onCharacteristicRead when the device replies 0B0000; before an entry is added,
	 * entries with the same MAC address are removed.
	 */
	public ArrayList<GattInfo> gattInfo = new ArrayList<GattInfo>();
	private BluetoothManager mBluetoothManager;
	/**
	 * The 20-digit read reply minus its first 4 hex digits, leaving 16; writeCharacteristic2 sends
	 * it back behind the "0e08" prefix.
	 */
	public String connectedCode;
	/**
	 * Address last passed to connect(); it keys gattInfo entries and appears in the disconnect
	 * log.
	 */
	private String MacAddress;
	BluetoothDevice device;
	private DataConvert dataConvert = new DataConvert();
	
	/**
	 * Last successful read as uppercase hex, or null when the value was empty.
	 */
	public String replyFFF2;
	/**
	 * Set on successful discovery; it is null if the device does not offer the service, even
	 * though SDiscSuccess is still set.
	 */
	public BluetoothGattService serviceFFF0;


	private BluetoothGattCharacteristic FFF3;
	private byte[] bytedatas;
	/**
	 * These flags are set to true in the callbacks; only connect() clears disconnect_flag, so
	 * callers must clear the others before each new operation.
	 */
	public boolean fWriteSuccess =false;	// set when a no-response write has completed
	public boolean SWriteSuccess=false;		// set when a default (acknowledged) write has completed
	public boolean fReadSuccess =false;
	public boolean SReadSuccess =false;
	public boolean SDiscSuccess = false;
	// UUID
	private String uuid0 = "426f7567-685f-4c69-6768-74696e67fff0";
	/**
	 * The service and its four characteristics share one base UUID and differ only in the last
	 * four hex digits.
	 */
	private UUID UUID0 = UUID.fromString(uuid0);
	private String cuuid1 = "426f7567-685f-4c69-6768-74696e67fff1";
	private UUID UUID1 = UUID.fromString(cuuid1);
	private String cuuid2 = "426f7567-685f-4c69-6768-74696e67fff2";
	private UUID UUID2 = UUID.fromString(cuuid2);
	private String cuuid3 = "426f7567-685f-4c69-6768-74696e67fff3";
	private UUID UUID3 = UUID.fromString(cuuid3);
	private String cuuid4 = "426f7567-685f-4c69-6768-74696e67fff4";
	private UUID UUID4 = UUID.fromString(cuuid4);
	private String cuuid4_config = "00002902-0000-1000-8000-00805f9b34fb";
	private UUID UUID4_CONFIG = UUID.fromString(cuuid4_config);
	
	public boolean initFlag = false;
	public boolean connectFlag = true;
	public boolean disconnect_flag=false;		// set when the GATT connection is lost
	
    
    
    /**
     * Returns the service instance itself, so bound clients call its methods and read its public
     * fields directly.
     */
    public class LocalBinder extends Binder {
    	public BleService getService(){
            return BleService.this;
        }

    }
    
    /**
     * Android runs these callbacks on a Bluetooth binder thread, not the caller's thread, so the
     * sleep below blocks only that thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

	
	    @Override
	    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) { 
	    	if (newState == BluetoothProfile.STATE_CONNECTED) { 
	            System.out.println("\u56de\u8c03\uff1aCONNECTED~~~~\u8fde\u63a5\u6210\u529f\uff01"); 
	            System.out.println("\u5f00\u59cb\u53d1\u73b0\u670d\u52a1\u65f6\u95f4\uff1a"+System.currentTimeMillis());
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}// short delay before starting service discovery
				// Discovery runs on the connection that reported, even if connect() has since
				// replaced or close() has cleared mBluetoothGatt.
				gatt.discoverServices();
				
	        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { 
	        	System.out.println("disconnect"+MacAddress);
	            System.out.println("\u56de\u8c03\uff1aDISCONNECTED~~~~~~~~~~~~"); 
	            Log.i(TAG, "Disconnected from GATT server."); 
	            // The GATT object is not closed here, so close() is still needed to release it
	            // after a drop.
	            disconnect_flag = true;
	        } 
	    } 
		
		@Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) { 
            if (status == BluetoothGatt.GATT_SUCCESS) { 
                System.out.println("\u56de\u8c03onServicesDiscovered()\u2026\u2026\u2026\u2026\u2026\u2026"); 
                // getService returns null when the device lacks the service, so callers must check
                // serviceFFF0 as well as SDiscSuccess.
                serviceFFF0 = gatt.getService(UUID0);
                SDiscSuccess=true;
                System.out.println("\u7ed3\u675f\u53d1\u73b0\u670d\u52a1\u65f6\u95f4\uff1a"+System.currentTimeMillis());
                System.out.println("discoverServiceFFF0:" + serviceFFF0);	
            } else 
                Log.w(TAG, "onServicesDiscovered received: " + status); 
        } 

      	
		@Override
        public void onCharacteristicRead(BluetoothGatt gatt, 
												BluetoothGattCharacteristic characteristic, 
												int status) 
        { 
            if (status == BluetoothGatt.GATT_SUCCESS) { 
            	replyFFF2 = getReply(characteristic);
            	System.out.println("bleService\u91ccreplyFFF2"+replyFFF2);

	           	if(replyFFF2!=null && replyFFF2!="")
            	{
            		// The length is in hex digits, twice the byte count: a 10-byte value gives 20
            		// digits, a 3-byte value 6. Other lengths set no flag.
            		switch (replyFFF2.length())
            		{
            			case 20:
            	            // For example, a reply ABCD0123456789ABCDEF gives connectedCode
            	            // 0123456789ABCDEF.
            	            connectedCode = replyFFF2.substring(4);
            				System.out.println("connectedCode:"+connectedCode);
            				fReadSuccess = true;
            				break;
            				
            			case 6:
            				// Any other 6-digit reply still sets SReadSuccess below, so callers
            				// compare replyFFF2 to tell acceptance from refusal.
            				if(replyFFF2.equals("0B0000"))// pairing accepted
            				{

            					if(gattInfo.size()>0)
            					{
            						for(int i=0;i<gattInfo.size();i++)
            						{
            							if( ((gattInfo.get(i)).getMacAddress()).equals(MacAddress))
            							{
            								gattInfo.remove(i);
            							}
            						}
            					}
								GattInfo gattinfo= new GattInfo();
								gattinfo.setFFF0(serviceFFF0);
								// FFF3 comes from the static field in SingleLedFragment, so that
								// field must be set before the pairing reply arrives; mGatt is the
								// current connection.
								gattinfo.setFFF3(SingleLedFragment.CharacteristicFFF3);
								gattinfo.setMacAddress(MacAddress);
								gattinfo.setmGatt(mBluetoothGatt);
								gattInfo.add(gattinfo);
	            				System.out.println("######\u5bf9\u7801\u6210\u529f######");
            				}
            				System.out.println("\u7b2c\u4e8c\u6b21\u8bfbbleService\u91ccreplyFFF2"+replyFFF2);
            				SReadSuccess = true;
            				break;								
            		}

            	}
                System.out.println("read\u6210\u529f\uff01\uff01\uff01\uff01\uff01");  	
            }
            else
            	System.out.println("read\u5931\u8d25\uff01\uff01\uff01\uff01\uff01");
        }
        

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, 
										  BluetoothGattCharacteristic characteristic, 
										  int status) {  
 
        	if (status == BluetoothGatt.GATT_SUCCESS) { 
            	int type = characteristic.getWriteType();
            	// WRITE_TYPE_NO_RESPONSE is set by writeCharacteristic1 and WRITE_TYPE_DEFAULT by
            	// writeCharacteristic2. Other types set no flag.
            	switch(type){
                	case BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE:
            			fWriteSuccess = true;
                		break;
                	case BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT:
                		SWriteSuccess = true;
                		break;
            	}

				
				// Each successful write of any type counts one down from MusicActivity's pending
				// total while the music screen is active, never below zero.
				if(MusicActivity.entry_music_flag && MusicActivity.music_data_count>0)
				{
					MusicActivity.music_data_count--;
				}
            }
  
        } 
        

	    @Override
	    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) { 
	        
	    } 
    };

	@Override
	public IBinder onBind(Intent intent) {
    	Log.i("TAG", "onBind~~~~~~~~~~~~");
    	System.out.println("onBind~~~~~~~~~~~~");
        // Every bind receives the same binder instance.
        return mBinder;
	}

	public boolean onUnbind(Intent intent)
    {
    	// Android calls onUnbind once every client has unbound, so the GATT is released at that
    	// point.
    	close();
    	Log.i("TAG", "onUnBind~~~~~~~~~~~~");
    	System.out.println("onUnBind~~~~~~~~~~~~");
        return super.onUnbind(intent);
    }

    public void onCreate()
    {
    	Log.i("TAG", "onCreate~~~~~~~~~~~~");
    	System.out.println("onCreate~~~~~~~~~~~~");
    	// initFlag records whether both the manager and the adapter were obtained.
    	initFlag = initialize();
        super.onCreate();
    }
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	Log.i("TAG", "onStartCommand~~~~~~~~~~~~");
    	System.out.println("onStartCommand~~~~~~~~~~~~");
    	return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy()
    {
        System.out.println("onDestory~~~~~~~~~~~~");
    	Log.i("TAG", "onDestory~~~~~~~~~~~~");
    	super.onDestroy();
    }

   
    /**
     * The manager is fetched once and reused on later calls; the adapter is fetched again each
     * time. Returns false when either is unavailable.
     */
    public boolean initialize() { 
        if (mBluetoothManager == null) { 
            mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE); 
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
	 * Returns true as soon as the attempt starts, not when the link is up; with autoConnect false
	 * it is a direct attempt, and success shows later as SDiscSuccess.
	 */
	public boolean connect(final String address) { 
        MacAddress=address;
        // A drop reported for an earlier connection must not end this one.
        disconnect_flag = false;
        device = mBluetoothAdapter.getRemoteDevice(address); 
        if (device == null) { 
            Log.w(TAG, "Device not found.  Unable to connect."); 
            return false; 
        } 
         
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback); 
        return true; 
    }
    
	/**
	 * Asynchronous: completion appears as disconnect_flag from the callback, and the object
	 * remains until close().
	 */
	public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) { 
            Log.w(TAG, "BluetoothAdapter not initialized"); 
            return; 
        } 
        mBluetoothGatt.disconnect(); 
    } 
	/**
	 * Nulling the field makes the guarded read and write methods return early until the next
	 * connect().
	 */
	public void close() { 
        if (mBluetoothGatt != null) { 
            mBluetoothGatt.close(); 
            mBluetoothGatt = null; 
        } 
    } 
	
	/**
	 * The value arrives later in onCharacteristicRead; the 200 ms sleep blocks the calling thread,
	 * not the callback thread.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) { 
        if (mBluetoothAdapter == null || mBluetoothGatt == null) { 
            Log.w(TAG, "BluetoothAdapter not initialized"); 
            return; 
        } 
        mBluetoothGatt.readCharacteristic(characteristic); 

        
        try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}// give the stack time before the next operation
    } 


    
	/**
	 * PairID must be a hex string; for example "1234" becomes "0e081234" and is written as the
	 * bytes 0E 08 12 34. Completion sets fWriteSuccess.
	 */
	public void writeCharacteristic1(BluetoothGattCharacteristic characteristic,String PairID) { 
        if (mBluetoothAdapter == null || mBluetoothGatt== null) { 
            Log.w(TAG, "BluetoothAdapter not initialized"); 
            return; 
        } 
		String prefix = "0e08";
		PairID=prefix+PairID;
		
		characteristic.setValue(dataConvert.stringToByteArry(PairID));// hex string to bytes
    	characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        
        mBluetoothGatt.writeCharacteristic(characteristic);

        try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}// give the stack time before the next operation
    } 	
 
	/**
	 * Sends connectedCode, so a 20-digit read must come first; as an acknowledged write, its
	 * completion sets SWriteSuccess.
	 */
	public void writeCharacteristic2(BluetoothGattCharacteristic characteristic) { 
        if (mBluetoothAdapter == null || mBluetoothGatt== null) { 
            Log.w(TAG, "BluetoothAdapter not initialized"); 
            return; 
        } 
		String prefix = "0e08",PairID;
		PairID = prefix+connectedCode;

		characteristic.setValue(dataConvert.stringToByteArry(PairID));// hex string to bytes
    	characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        
        mBluetoothGatt.writeCharacteristic(characteristic);
        
        try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}// give the stack time before the next operation
    } 
	
	/**
	 * Writes 01 00 00 00 64 00 00 00, using whatever write type the characteristic last had.
	 */
	public void writeOn(BluetoothGatt Gatt,BluetoothGattCharacteristic characteristic) 
	{	
		byte[] data = new byte[8];
		data[0] = 1;
		data[4] = 100;
		characteristic.setValue(data);
		Gatt.writeCharacteristic(characteristic);
		
		System.out.println("writeOn++++++++++++++++++++++++");	
	}
	
	/**
	 * Same frame as writeOn except byte 0 stays zero: 00 00 00 00 64 00 00 00.
	 */
	public void writeOff(BluetoothGatt Gatt,BluetoothGattCharacteristic characteristic) 
	{
		byte[] data = new byte[8];
		data[4] = 100;
		characteristic.setValue(data);
		Gatt.writeCharacteristic(characteristic);
		System.out.println("writeOff++++++++++++++++++++++++");
		
	}
	
	/**
	 * Byte 0 is 1 and x goes in byte 6; byte 4, which writeOn sets to 100, stays zero here.
	 */
	public void writeMode(BluetoothGatt Gatt,BluetoothGattCharacteristic characteristic,byte x) 
	{
		byte[] data = new byte[8];
		data[0] = 1;
		data[6] = x;
		characteristic.setValue(data);
		Gatt.writeCharacteristic(characteristic);
		System.out.println("writeMode++++++++++++++++++++++++");
		
	}
	
	/**
	 * x goes in byte 4, where writeOn puts 100; so x = 100 gives the same frame as writeOn.
	 */
	public void writePercent(BluetoothGatt Gatt,BluetoothGattCharacteristic characteristic,byte x) 
	{
		byte[] data = new byte[8];
		data[0] = 1;
		data[4] = x;
		characteristic.setValue(data);
		Gatt.writeCharacteristic(characteristic);
		System.out.println("writePercent++++++++++++++++++++++++");

	}
	
	/**
	 * R, G and blue fill bytes 1 to 3 behind a leading 1; byte 4 stays zero.
	 */
	public void writeColor(BluetoothGatt Gatt,BluetoothGattCharacteristic characteristic,byte R,byte G,byte blue) 
	{
		byte[] data = new byte[8];
		data[0] = 1;
		data[1] = R;
		data[2] = G;
		data[3] = blue;
			
		characteristic.setValue(data);
		Gatt.writeCharacteristic(characteristic);
		
		System.out.println("writeColor++++++++++++++++++++++++");
	}
	
	/**
	 * Builds a 20-byte frame: 0x0C, the eighteen values in order, then 0xFF.
	 */
	public void writeDisco(BluetoothGatt Gatt,BluetoothGattCharacteristic characteristic,byte value1,byte value2,byte value3,byte value4,byte value5,byte value6,byte value7,byte value8,byte value9,byte value10,byte value11,byte value12,byte value13,byte value14,byte value15,byte value16,byte value17,byte value18) 
	{		
		byte data[] = { 0x0C,value1,value2,value3,value4,value5,value6,value7,value8,value9,value10,value11,value12,value13,value14,value15,value16,value17,value18,(byte)0xff };
		characteristic.setValue(data);
		Gatt.writeCharacteristic(characteristic);
		System.out.println("writeDisco++++++++++++++++++++++++");
	}
    /**
     * Builds 13 bytes: first, second, then data[0] to data[10]; data must hold at least 11 bytes
     * or indexing throws, and bytes past index 10 are ignored.
     */
    public void writeOclock(BluetoothGatt Gatt,BluetoothGattCharacteristic characteristic,byte first,byte second,byte data[])    
    {
    	byte values[] = {first,second,data[0],data[1],data[2],data[3],data[4],data[5],data[6],data[7],data[8],data[9],data[10]};
		characteristic.setValue(values);
		Gatt.writeCharacteristic(characteristic);
		System.out.println("writeOclock++++++++++++++++++++++++"); 
    }

	
	/**
	 * mode goes in byte 0, the colour in bytes 1 to 3 and level in byte 7; each completed write
	 * lowers MusicActivity's pending count in onCharacteristicWrite.
	 */
	public void writeMusic(BluetoothGatt Gatt,BluetoothGattCharacteristic characteristic,byte mode,byte r,byte g,byte b,byte level) 
	{
		byte[] data = new byte[8];
		data[0] = mode;
		data[1] = r;
		data[2] = g;
		data[3] = b;
		data[7] = level;
			
		characteristic.setValue(data);
		Gatt.writeCharacteristic(characteristic);
		
	}
	
	/**
	 * Each obtain method returns null when the service has no characteristic with that UUID.
	 */
	public BluetoothGattCharacteristic obtainCharacterFFF1(BluetoothGattService gattService) {
		BluetoothGattCharacteristic CharacteristicFFF1 = gattService.getCharacteristic(UUID1);
		System.out.println("2CharacteristicFFF1:"+CharacteristicFFF1);
		return CharacteristicFFF1;
	}
	public BluetoothGattCharacteristic obtainCharacterFFF2(BluetoothGattService gattService) {
		BluetoothGattCharacteristic CharacteristicFFF2 = gattService.getCharacteristic(UUID2);
		System.out.println("2CharacteristicFFF2:"+CharacteristicFFF2);
		return CharacteristicFFF2;
	}
	public BluetoothGattCharacteristic obtainCharacterFFF3(BluetoothGattService gattService) {
		BluetoothGattCharacteristic CharacteristicFFF3 = gattService.getCharacteristic(UUID3);
		System.out.println("2CharacteristicFFF3:"+CharacteristicFFF3);
		return CharacteristicFFF3;
	}

	public BluetoothGattCharacteristic obtainCharacterFFF4(BluetoothGattService gattService) {
		BluetoothGattCharacteristic CharacteristicFFF4 = gattService.getCharacteristic(UUID4);
		System.out.println("2CharacteristicFFF4:"+CharacteristicFFF4);
		return CharacteristicFFF4;
	}


	/**
	 * Returns null at once without a connection; otherwise it always sleeps one second after the
	 * lookup, and still returns the lookup result if that sleep is interrupted.
	 */
	public BluetoothGattService getSupportedGattServiceFFF0(){
		BluetoothGattService GattService = null;
		if (mBluetoothGatt == null) {return null;
		}
		GattService = mBluetoothGatt.getService(UUID0);
		try {
			Thread.sleep(1000);
			if(GattService != null)
			{
				System.out.println("1getSupportedGattServiceFFF0"+GattService);
				return GattService;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("0getSupportedGattServiceFFF0"+GattService);
			
		return GattService;
	}
	
	/**
	 * Two digits per byte, negatives included: {0x0B, 0x00, 0x00} gives "0B0000" and (byte) -1
	 * gives "FF".
	 */
	public String getReply(BluetoothGattCharacteristic characteristic)// converts the characteristic value to an uppercase hex string
    {
        byte[] info = characteristic.getValue();
        String stringBase = null;
        if (info != null && info.length > 0) {
            final StringBuffer stringBuffer = new StringBuffer(info.length);
            for (byte byteChar : info) {
                stringBuffer.append(String.format("%02X", byteChar));
            }
            stringBase=stringBuffer.toString();

        }
        return stringBase;
    }

    public void print(){
		System.out.println("\u5df2\u7ecf\u83b7\u5f97\u670d\u52a1\u7684\u65b9\u6cd5~~~~~~~~~~~");
	}
    
    /**
     * Derives the pair ID from the device's stored address and pairing code via calcPairID and
     * sends it as a no-response write.
     */
    public void firstWriteFFF1(DevicePairingCodes LeDevice,BluetoothGattCharacteristic CharacteristicFFF1) {

		String menuAddress = LeDevice.getMenufactAddress();
		String pairingCode = LeDevice.getPairingCode();
		String pairID = dataConvert.calcPairID(menuAddress, pairingCode);

		writeCharacteristic1(CharacteristicFFF1,pairID);
    }

	/**
	 * Like firstWriteFFF1, but the pair ID is computed from the code passed in, such as
	 * connectedCode from an earlier read, instead of the stored pairing code.
	 */
	public void ConnectedWriteFFF1(DevicePairingCodes LeDevice,String connect_Code,BluetoothGattCharacteristic CharacteristicFFF1) {

		String menuAddress = LeDevice.getMenufactAddress();
		System.out.println(" menuAddress:"+menuAddress);
		String pairingCode = connect_Code;
		String pairID = dataConvert.calcPairID(menuAddress, pairingCode);

		writeCharacteristic1(CharacteristicFFF1,pairID);
	}
	

    /**
     * An odd final digit is ignored: "0b00" gives {0x0B, 0x00}, and "abc" gives the single byte
     * 0xAB.
     */
    public static byte [] toByteArray(String hexString) {
        String s = hexString.toLowerCase();
        final byte[] byteArray = new byte[s.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {// two hex digits per byte
            byte high = (byte) (Character.digit(s.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(s.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }
    
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,boolean enabled) {  
    	// Acts only on the FFF4 characteristic. Notification must be on locally and the 0x2902
    	// descriptor must be written for the device to send updates. A missing descriptor throws.
    	if(UUID4.equals(characteristic.getUuid())){
    		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID4_CONFIG); 
    		System.out.println("descriptor"+descriptor); 
    		descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
    				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    		mBluetoothGatt.writeDescriptor(descriptor);  	
   		
    	}
    }
    
    /**
     * Created once with the service and returned from every onBind.
     */
    private final IBinder mBinder = new LocalBinder();
    
    
}
