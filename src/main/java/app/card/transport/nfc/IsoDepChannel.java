/*
 * Implements the APDU channel over Android's IsoDep NFC technology. isReady checks that the tag
 * object exists and is connected, and connect opens it. transceive sends one command APDU and
 * splits the reply into response data and the trailing two-byte status word. transceive is
 * synchronized, so exchanges on one instance do not interleave. I/O problems come back as long
 * codes rather than exceptions.
 */
package app.card.transport.nfc;

import app.card.model.ApduResult;
import app.card.transport.ApduChannel;
import app.card.apdu.ByteUtil;
import app.card.cert.util.DebugLog;

import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Arrays;

/**
 * APDU通道
 */
public class IsoDepChannel extends ApduChannel {
	
	private IsoDep isoDep = null;
	
	static {
		IsoDepChannel.class.getName ();
	}
	
	/**
	 * 构造函数
	 * 
	 * @param handle IsoDep
	 */
	public IsoDepChannel(Object handle) {
		super (handle);
		// The cast makes a handle that is not an IsoDep fail with ClassCastException during
		// construction; null is accepted and reported later by isReady.
		isoDep = (IsoDep)handle;
	}
	
	/**
	 * 是否可用
	 * 
	 * @return 错误码
	 */
	@Override
	public final long isReady () {
		boolean bReady = (isoDep != null);
		if (!bReady) {
			return 3759472641L;
		}
		
		if (!isoDep.isConnected ()) {
			return 3759472642L;
		}
		
		return 0L;
	}
	
	/**
	 * 连接
	 * 
	 * @return 错误码 
	 */
	@Override
	public final long connect () {
		try {
			isoDep.connect ();
			return 0L;
		} catch (IOException e) {
			return 3759472643L;
		}
	}
	
	/**
	 * 发送&接收
	 * 
	 * @param command 发送APDU数据
	 * @param data 接收APDU数据
	 * @param statusSw 接收APDU状态字
	 * @return 错误码
	 */
	@Override
	public synchronized final long transceive (byte[] command, ApduResult data , ApduResult statusSw ) {
		// 判断数据是否为空、是否超过最大发送长度
		if (command == null) {
			return 3759472646L;
		} else if (isoDep.getMaxTransceiveLength () < command.length) {
			// Commands longer than the tag's maximum transceive length are rejected before
			// anything is sent.
			return 3759472644L;
		} else {
			// 当前发送的命令内容
			new StringBuilder ("sendApdu - cmd = \"").append (ByteUtil.toHex (command)).append ("\"");
			DebugLog.log ();
			
			long startTime = System.currentTimeMillis ();
			
			// 按照APDU格式发送指令
			byte[] result = null;
			
			try {
				result = isoDep.transceive (command);
				
				// 响应末尾2字节为状态字
				if (result.length >= 2) {
					if (result.length >= 2) {
						// For a 5-byte reply, the last 2 bytes become the status word and the
						// first 3 become data. A reply of exactly 2 bytes leaves data.data
						// unchanged.
						statusSw.data = new byte[] {result[result.length - 2],
								result[result.length - 1]};
					}
					if (2 < result.length) {
						data.data = Arrays.copyOf (result, result.length - 2);
					}
					
					if (statusSw.data != null) {
						new StringBuilder ("sendApdu - sw = ").append (ByteUtil.toHex (statusSw.data)).append ("\"");
						DebugLog.log ();
					}
					if (data.data != null) {
						new StringBuilder ("sendApdu - data = ").append (ByteUtil.toHex (data.data)).append ("\"");
						DebugLog.log ();
					}
					
					long endTime = System.currentTimeMillis ();
					float excTime = (float)(endTime - startTime) / 1000;
					new StringBuilder ("sendApdu - elapse = ").append (excTime + " 秒").append ("\n");
					DebugLog.log ();
					return 0L;
				} else {
					// A reply shorter than two bytes and an IOException from the tag both return
					// this same transmit code.
					return 3759472647L;
				}
			} catch (IOException e) {
				new StringBuilder ("sendApdu - transmit catch Exception : ").append (e.getMessage ());
				DebugLog.log ();
				return 3759472647L;
			}
		}
	}
}
