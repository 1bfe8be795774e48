/*
 * Gathers device and SIM details. Numbers, subscriber ID and carrier come from TelephonyManager,
 * CPU and memory from /proc files, the core count from /sys, and model and release from Build. The
 * constructor fetches the telephony service once, and getNativePhoneNumber and getProvidersName
 * share it, while getPhoneInfo fetches its own. getProvidersName also keeps the last subscriber ID
 * it read in IMSI. The file-reading methods catch I/O errors and return blank or zero values
 * instead of throwing.
 */
package com.cyrezo.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;

public class PhoneInfo {
	private Context cxt;
	private TelephonyManager telephonyManager;
	private String IMSI;

	public PhoneInfo(Context context) {
		super();
		cxt = context;
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 本机号码
	 * 
	 * @return
	 */
	public String getNativePhoneNumber() {

		String NativePhoneNumber = null;
		NativePhoneNumber = telephonyManager.getLine1Number();
		return NativePhoneNumber;
	}

	/**
	 * 移动运营商名称
	 * 
	 * @return
	 */
	public String getProvidersName() {
		// Any exception, including one from a null subscriber ID, leaves the result as "N/A". An
		// ID that matches none of the prefixes also gives "N/A". The prefixes map onto three
		// carrier names.
		String ProvidersName = "N/A";
		try {
			IMSI = telephonyManager.getSubscriberId();
			System.out.println(IMSI);
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ProvidersName;
	}

	/**
	 * 获取CPU相关信息
	 * 
	 * @return
	 */
	public String[] getCpuInfo() {
		// Takes the first line of /proc/cpuinfo and joins its fields from the third on, each
		// followed by a space, as the model. From the second line only the third field is kept.
		// Example: "Processor : ARMv7 rev 2" gives "ARMv7 rev 2 ". On an IOException, whatever was
		// filled so far is returned.
		String line = "";
		String[] cpuInfo = { "", "" }; // 1-cpu型号 //2-cpu频率
		String[] fields;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();
			fields = line.split("\\s+");
			for (int i = 2; i < fields.length; i++) {
				cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
			}
			line = reader.readLine();
			fields = line.split("\\s+");
			cpuInfo[1] += fields[2];
			reader.close();
		} catch (IOException e) {
		}
		return cpuInfo;
	}

	/**
	 * 获取总内存
	 * 
	 * @return
	 */
	public String getTotalMemory() {
		String line;
		String[] fields;
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");// /系统内存信息文件
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			line = reader.readLine();// 读取meminfo第一行，系统总内存大小
			fields = line.split("\\s+");
			for (String num : fields) {
				Log.i(line, num + "\t");
			}
			// Example: "MemTotal: 1984516 kB" splits into "MemTotal:", "1984516" and "kB", so
			// fields[1] is the kB figure. It is parsed as an int and then scaled to bytes.
			initial_memory = Integer.valueOf(fields[1]).longValue() * 1024;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			reader.close();
		} catch (IOException e) {
		}
		// If the file cannot be read, initial_memory stays 0 and a formatted zero size is
		// returned.
		return Formatter.formatFileSize(cxt, initial_memory);// Byte转换为KB或者MB，内存大小规格化
	}

	/**
	 * 获取手机相关信息
	 * 
	 * @return
	 */
	public String getPhoneInfo() {
		TelephonyManager tm = (TelephonyManager) cxt.getSystemService(
				Context.TELEPHONY_SERVICE); // 打电话的单例管理者

		// Each label starts with a newline, so the result is one "label = value" line per item,
		// with a leading line break.
		StringBuilder sb = new StringBuilder();
		String DeviceId = "\nDeviceId(IMEI) = " + tm.getDeviceId();
		String DeviceSoftwareVersion = "\nDeviceSoftwareVersion = "
				+ tm.getDeviceSoftwareVersion();
		String Line1Number = "\nLine1Number = " + tm.getLine1Number();
		String NetworkCountryIso = "\nNetworkCountryIso = "
				+ tm.getNetworkCountryIso();
		String NetworkOperator = "\nNetworkOperator = " + tm.getNetworkOperator();
		String NetworkOperatorName = "\nNetworkOperatorName = "
				+ tm.getNetworkOperatorName();
		String NetworkType = "\nNetworkType = " + tm.getNetworkType();
		String PhoneType = "\nPhoneType = " + tm.getPhoneType();
		String SimCountryIso = "\nSimCountryIso = " + tm.getSimCountryIso();
		String SimOperator = "\nSimOperator = " + tm.getSimOperator();
		String SimOperatorName = "\nSimOperatorName = " + tm.getSimOperatorName();
		String SimSerialNumber = "\nSimSerialNumber = " + tm.getSimSerialNumber();
		String SimState = "\nSimState = " + tm.getSimState();
		String SubscriberId = "\nSubscriberId(IMSI) = " + tm.getSubscriberId();
		String VoiceMailNumber = "\nVoiceMailNumber = " + tm.getVoiceMailNumber();

		sb.append(DeviceId);
		sb.append(DeviceSoftwareVersion);
		sb.append(Line1Number);
		sb.append(NetworkCountryIso);
		sb.append(NetworkOperator);
		sb.append(NetworkOperatorName);
		sb.append(NetworkType);
		sb.append(PhoneType);
		sb.append(SimCountryIso);
		sb.append(SimOperator);
		sb.append(SimOperatorName);
		sb.append(SimSerialNumber);
		sb.append(SimState);
		sb.append(SubscriberId);
		sb.append(VoiceMailNumber);
		return sb.toString();
	}
	/**
	 * @param num 1:设备型号 2:系统版本号 其他:设备型号
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public String getDeviceInfo(int num){
        StringBuffer sb = new StringBuffer();
        sb.append("主板："+ Build.BOARD);
        sb.append("安卓系统："+ Build.VERSION.RELEASE);
        sb.append("系统启动程序版本号："+Build.BOOTLOADER);
        sb.append("系统定制商："+Build.BRAND);
        sb.append("cpu指令集："+Build.CPU_ABI);
        sb.append("cpu指令集2"+Build.CPU_ABI2);
        sb.append("设置参数："+Build.DEVICE);
        sb.append("显示屏参数："+Build.DISPLAY);
        sb.append("无线电固件版本："+Build.getRadioVersion());
        sb.append("硬件识别码："+Build.FINGERPRINT);
        sb.append("硬件名称："+Build.HARDWARE);
        sb.append("HOST: "+Build.HOST);
        sb.append("修订版本列表："+Build.ID);
        sb.append("硬件制造商："+Build.MANUFACTURER);
        sb.append("手机型号："+Build.MODEL);
        sb.append("硬件序列号："+Build.SERIAL);
        sb.append("手机制造商："+Build.PRODUCT);
        sb.append("描述Build的标签："+Build.TAGS);
        sb.append("TIME:"+Build.TIME);
        sb.append("builder类型："+Build.TYPE);
        sb.append("USER:"+Build.USER);
        // Only num decides the result: 2 returns the OS release, and every other value returns the
        // model.
        if(num==1){
        	return Build.MODEL;
        }else if(num==2){
        	return Build.VERSION.RELEASE;
        }else{
        	return Build.MODEL;
        }
	}
	 /**
	  * Devices at or below API 10 report 1 without looking. On later versions the method counts
	  * the entries under /sys/devices/system/cpu that CPU_FILTER accepts. If the directory cannot
	  * be listed, either because listFiles returns null (caught as a NullPointerException) or
	  * because access is denied, the result is 0.
	  */
	 public int getNumberOfCPUCores() {
	        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
	            return 1;
	        }
	        int cores = 0;
	        try {
	            cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
	        } catch (SecurityException e) {

	        } catch (NullPointerException e) {

	        }
	        return cores;
	    }
	 
	    // 只接受 cpu 后跟数字的目录名，如 cpu0、cpu1
	    private final FileFilter CPU_FILTER = new FileFilter() {
	        @Override
	        public boolean accept(File pathname) {
	            // Names are checked from the fourth character on. "cpu12" passes, "cpufreq" fails
	            // at 'f', and a bare "cpu" passes because the loop never runs.
	            String path = pathname.getName();
	        	boolean result = false;
	            if (path.startsWith("cpu")) {
	                for (int i = 3; i < path.length(); i++) {
	                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
	                        return false;
	                    }
	                }
	                result = true;
	            }
	            return result;
	        }
	    };
	
}
