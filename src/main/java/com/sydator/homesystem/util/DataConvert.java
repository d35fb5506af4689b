/*
 * Helper methods for hex text used around Bluetooth data: XOR-ing two hex strings digit by digit,
 * converting hex text to bytes and back, reversing byte pairs into colon-separated form, rounding
 * to tens and packing two 4-bit values into one byte. dataAbtain splits a hex string of
 * length-prefixed records into type-plus-value strings, and dataAnalysis maps those strings to
 * named keys, so the first's output is the second's input. The class has no fields, so no state is
 * shared between calls.
 */
package com.sydator.homesystem.util;

import java.util.ArrayList;
import java.util.HashMap;

public class DataConvert {
    
    /**
     * 将MAC地址与配对码逐位（十六进制字符）异或，得到配对ID
     * @param mac MAC地址
     * @param pair 配对码
     * @return 异或结果
     */
    public  String calcPairID(String mac, String pair){
        // pair is read at the same indices as mac, so it must be at least as long as mac; extra
        // pair characters are ignored. Every character must be a hex digit, or parseInt throws
        // NumberFormatException, so a MAC written with ':' separators fails.
        final char[] array_1=mac.toCharArray();
        final char[] array_2=pair.toCharArray();
        String[] num_1 = new String[array_1.length];
        String[] num_2=new String[array_1.length];
        for(int i=0;i<array_1.length;i++)
        {
            num_1[i]=String.valueOf(array_1[i]);
            num_2[i]=String.valueOf(array_2[i]);
        }
        
        StringBuffer sb =new StringBuffer();
        for(int i=0;i<num_1.length;i++)
        {
            // Each digit XOR stays below 16, so toHexString adds exactly one lowercase character.
            // For example, "A3" with "5F" gives A^5=F and 3^F=C, so the result is "fc".
            int x = Integer.parseInt(num_1[i],16);
            int y= Integer.parseInt(num_2[i],16);
            int z=x^y;
            sb.append(Integer.toHexString(z));
        }
        String pID = sb.toString();
        return pID;
    }
    /**
     * 将一个十六进制字符串转成byte[]数组，
     * @param str 十六进制字符串
     * @return byte[]
     */
    public byte[] stringToByteArry(String str){
        String hexStr=str;
        // The input needs an even length of at least two characters. For even i, the index i-i/2
        // equals i/2, so for "0AFF" the pairs are {"0A","FF"} and the bytes are {10,-1}, because
        // the cast wraps values above 127.
        String[] str_process=new String[hexStr.length()/2];
        str_process[0]=hexStr.substring(0, 2);
        for(int i=2;i<hexStr.length();i++)
        {
            if(i%2==0)
            {
                str_process[i-i/2]=hexStr.substring(i, i+2);
            }
        }
        int[] int_process=new int[str_process.length];
        byte[] byte_process=new byte[str_process.length];
        for(int i=0;i<str_process.length;i++)
        {
            // Prints each pair to standard output as a side effect of the conversion.
            System.out.print(str_process[i]+" ");
            int_process[i]=Integer.parseInt(str_process[i],16);
            byte_process[i]= (byte) int_process[i];
        }
       
        
        return byte_process;
    }
    /**
     * byte数组转字符串
     * @param b byte数组
     * @return 十六进制大写字符串，数组为空时返回null
     */
    public String byteArrayToString(byte [] b)
    {
        
        // Null or empty input returns null, not "".
        String str = null;    
        if(b != null && b.length > 0){    
            StringBuffer stringBuffer = new StringBuffer(b.length);    
            for (byte byteChar : b) {    
                // %02X prints a negative byte in its unsigned form, so {10,-1} gives "0AFF", the
                // reverse of stringToByteArry.
                stringBuffer.append(String.format("%02X", byteChar));    
            }    
            str = stringBuffer.toString();    
        }    
        return str;
    }
    //将字符串按两个字符一组反序排列，以":"分隔
    public String reverseSort(String str)
    {
        StringBuffer sb=new StringBuffer();
        
        // Walks the pairs from last to first, so "A1B2C3" becomes "C3:B2:A1". With an odd length
        // the last character is dropped, and input shorter than two characters makes the substring
        // below throw.
        for(int i=(str.length()/2-1);i>-1;i--)
        {
            String str2=str.substring((i*2), (i*2)+2);
            sb.append(str2+":");
   
        }
        // Removes the trailing ':' appended after the final pair.
        String str2=sb.toString().substring(0, sb.toString().length()-1);
        return str2;
    }
    /**
     * 四舍五入到十位
     */
    public int aboutFF(int x)
    {
        // Halves round up. For example, 14 gives 10, 15 gives 20 and -64 gives -60. Inputs that
        // round to 0 return 0.
        float y = x/10f; 
        int z=Math.round(y);
        if (z != 0) {
            z=z*10;
        }
        return z;
    }
    
    //将两个4位数合成一个字节，high为高4位，low为低4位
    public  byte two4BitToByte(int low,int high){
        
        String str1 = Integer.toBinaryString(high);
        // Values below 16 are left-padded to four binary digits. A value of 16 or more keeps its
        // full binary string, and the cast below keeps only the low 8 bits.
        if(str1.length() < 4){
            if(str1.length() == 3){
                str1 = "0" + str1;
            }else if(str1.length() == 2){
                str1 = "00" + str1;
            }else if(str1.length() == 1){
                str1 = "000" + str1;
            }else{
                str1 = "0000";
            }
        }
        String str2 = Integer.toBinaryString(low);
        if(str2.length() < 4){
            if(str2.length() == 3){
                str2 = "0" + str2;
            }else if(str2.length() == 2){
                str2 = "00" + str2;
            }else if(str2.length() == 1){
                str2 = "000" + str2;
            }else{
                str2 = "0000";
            }
        }
        str1 += str2;
        // For example, low=3 and high=10 give "1010"+"0011" = 0xA3, which casts to byte -93.
        int result =  Integer.parseInt(str1, 2);
        byte b = (byte) result;
        return b;
    }
    public ArrayList<String> dataAbtain(String str)
    {
        StringBuffer sb =new StringBuffer(str);
        //例如0102806e01070a
        ArrayList<String> type_value_list=new ArrayList<String>();
        // Each record is a one-byte length (two hex characters) counting the type and value bytes,
        // then that many bytes. For example, "0201060409414243" yields "0106" and "09414243".
        while(sb.length()>0)
        {
            //sb的类型长度
            String sb_length=sb.substring(0, 2);
            //sb删除类型长度
            sb=sb.delete(0, 2);
            //将sb_length转化成数字长度
            int sb_len_sub=Integer.parseInt(sb_length, 16);
          //将剩余字符长度sb中截取类型+数据
          if(sb_len_sub!=0)
          {
              //type和value，例如01
              String type_value=sb.substring(0,sb_len_sub*2);    
              type_value_list.add(type_value);
              //sb删除类型和数值
              sb=sb.delete(0, sb_len_sub*2);              
              
          }
          else {
              // A zero length ends parsing and ignores anything after it. A length longer than the
              // remaining text makes substring throw.
              break;
          }
            
        }
        return type_value_list;
    }
    
    public  HashMap<String, String> dataAnalysis(ArrayList<String> data_list)
    {
        
        HashMap<String, String> result=new HashMap<String, String>();
        for(int i=0;i<data_list.size();i++)
        {
            String data=data_list.get(i);       
            String data_type=data.substring(0,2);
            // The match is case-sensitive, so "0a" does not match "0A". Unknown types are skipped,
            // and a repeated type overwrites the earlier value. Values stay as hex text, for
            // example "09414243" stores "414243" under LocalName.
            switch(data_type)
            {
                case "01":

                    String data_value_01=data.substring(2, data.length());
                    result.put("BluetoothbType", data_value_01);
                    break; 
                case "02":  

                    String data_value_02=data.substring(2, data.length());
                    result.put("BoughServiceUUID", data_value_02);
                    break;
                case "09": 

                    String data_value_09=data.substring(2, data.length());
                    result.put("LocalName", data_value_09);
                    break;
                case "0A":   

                    String data_value_0A=data.substring(2, data.length());
                    result.put("TxPowerLevel", data_value_0A);
                    break; 
                case "12":
                    
                    String data_value_12=data.substring(2, data.length());
                    result.put("ConnectInterval", data_value_12);
                    break;                  
                case "FF":
                    
                    String data_value_FF=data.substring(2, data.length());
                    result.put("ManufacturerData", data_value_FF);
                    break;
                  
            }
        }
        return result;
    }
    
}
