package com.obdeLor;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.jmrtd.ApduRelay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Reads an ID card over NFC, an external Bluetooth reader or an external USB-OTG reader through
 * TwoGeneralCardReader, and hands out the fields of the card last read.
 * Results: 90 read, 41 read failed (no card answer), 2 timeout, 42 network error, 43 server busy.
 * The external readers pass APDUs between the phone and the card: each frame, both ways, is a 2-byte
 * big-endian length followed by the APDU or the card's answer; an empty frame asks whether the reader
 * is there.
 */
public class OTGReadCardAPI {

	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** Vendor and product id of the USB reader. */
	private static final int READER_VID = 1306;
	private static final int READER_PID = 20763;
	private static final int TIMEOUT_MS = 3000;

	private final TwoGeneralCardReader reader;
	private final UsbManager usbManager;
	private UsbDeviceConnection usbConnection = null;
	private UsbInterface usbInterface = null;
	private UsbEndpoint usbIn = null;
	private UsbEndpoint usbOut = null;
	private BluetoothSocket btSocket = null;
	private String mac = "";
	private boolean timedOut = false;

	private final ApduRelay btRelay = new ApduRelay() {
		public byte[] RequestCmd(Object handle, byte[] apdu) {
			return btExchange(apdu);
		}
	};

	private final ApduRelay usbRelay = new ApduRelay() {
		public byte[] RequestCmd(Object handle, byte[] apdu) {
			return usbExchange(apdu);
		}
	};

	public OTGReadCardAPI(Context context, ActiveCallBack callBack) {
		reader = new TwoGeneralCardReader(context, callBack);
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// the screens read over USB once this permission is answered
		UsbDevice device = findUsbReader();
		if (device != null)
			usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0));
	}

	public void setServerInfo(ArrayList<Serverinfo> twoCardServers, ArrayList<Serverinfo> otherServers) {
		reader.cardReader.setServerInfo(twoCardServers);
	}

	/** Whether a contactless reader other than the phone's NFC is open. */
	public boolean isPiccOpenFlag() {
		return false;
	}

	public int NfcReadCard(String userId, Intent intent) {
		if (intent == null)
			return 41;
		return read(userId, intent, null);
	}

	public void setmac(String mac) {
		this.mac = mac;
	}

	public int BtReadCard(String userId, BluetoothAdapter adapter) {
		if (adapter == null || !adapter.isEnabled() || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac))
			return 41;
		if (btSocket == null) {
			try {
				btSocket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
				btSocket.connect();
			} catch (IOException e) {
				closeBt();
				return 2;
			}
		}
		return read(userId, null, btRelay);
	}

	/** 0 no USB reader (or no permission), 2 the reader does not answer, 1 connected. */
	public int ConnectStatus() {
		if (usbConnection == null && !openUsb())
			return 0;
		timedOut = false;
		return usbExchange(new byte[0]) == null ? 2 : 1;
	}

	public int OTGReadCard(String userId) {
		if (usbConnection == null && !openUsb())
			return 41;
		return read(userId, null, usbRelay);
	}

	private int read(String userId, Intent intent, ApduRelay relay) {
		timedOut = false;
		reader.passportChannel = relay != null;
		int ret = reader.readCardWithType(userId, intent, relay, null, eCardType.eUnKwon);
		if (ret == 90)
			return 90;
		if (timedOut)
			return 2;
		int error = reader.cardReader.getErrorCode();
		return error != 0 ? error : ret;
	}

	public String Name() {
		return reader.twoCardInfo.szTwoIdName;
	}

	public String SexL() {
		return reader.twoCardInfo.szTwoIdSex;
	}

	public String NationL() {
		return reader.twoCardInfo.szTwoIdNation;
	}

	public String Born() {
		return reader.twoCardInfo.szTwoIdBirthday;
	}

	public String Address() {
		return reader.twoCardInfo.szTwoIdAddress;
	}

	public String CardNo() {
		return reader.twoCardInfo.szTwoIdNo;
	}

	public String Police() {
		return reader.twoCardInfo.szTwoIdSignedDepartment;
	}

	/** Validity: begin and end joined by "-", e.g. "20150101-20350101" or "20150101-长期". */
	public String Activity() {
		return reader.twoCardInfo.szTwoIdValidityPeriodBegin + "-" + reader.twoCardInfo.szTwoIdValidityPeriodEnd;
	}

	public String GetSNID() {
		return reader.twoCardInfo.szSNID;
	}

	public String GetDNID() {
		return reader.twoCardInfo.szDNID;
	}

	/** The decoded photo (BMP); empty when the card has none. */
	public byte[] GetImage() {
		byte[] photo = reader.twoCardInfo.arrTwoIdPhoto;
		return photo == null ? new byte[0] : photo;
	}

	/** Drops the card read and closes the external reader links. */
	public void release() {
		reader.twoCardInfo.Zero();
		closeBt();
		closeUsb();
	}

	private UsbDevice findUsbReader() {
		if (usbManager == null)
			return null;
		for (UsbDevice device : usbManager.getDeviceList().values())
			if (device.getVendorId() == READER_VID && device.getProductId() == READER_PID)
				return device;
		return null;
	}

	private boolean openUsb() {
		UsbDevice device = findUsbReader();
		if (device == null || !usbManager.hasPermission(device) || device.getInterfaceCount() == 0)
			return false;
		usbInterface = device.getInterface(0);
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
				continue;
			if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
				usbIn = endpoint;
			else
				usbOut = endpoint;
		}
		usbConnection = usbManager.openDevice(device);
		if (usbConnection == null || usbIn == null || usbOut == null || !usbConnection.claimInterface(usbInterface, true)) {
			closeUsb();
			return false;
		}
		return true;
	}

	private void closeUsb() {
		if (usbConnection != null) {
			usbConnection.releaseInterface(usbInterface);
			usbConnection.close();
		}
		usbConnection = null;
		usbIn = null;
		usbOut = null;
	}

	private void closeBt() {
		if (btSocket != null) {
			try {
				btSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		btSocket = null;
	}

	private static byte[] frame(byte[] payload) {
		byte[] frame = new byte[2 + payload.length];
		frame[0] = (byte) (payload.length >> 8);
		frame[1] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 2, payload.length);
		return frame;
	}

	/** One frame to the USB reader in 64-byte packets and its answer back; null on a timeout. */
	private byte[] usbExchange(byte[] apdu) {
		if (usbConnection == null)
			return null;
		byte[] frame = frame(apdu);
		for (int off = 0; off < frame.length; off += 64) {
			int n = Math.min(64, frame.length - off);
			if (usbConnection.bulkTransfer(usbOut, Arrays.copyOfRange(frame, off, off + n), n, TIMEOUT_MS) != n) {
				timedOut = true;
				return null;
			}
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] packet = new byte[64];
		while (answer.size() < 2 || answer.size() < 2 + length(answer.toByteArray())) {
			int n = usbConnection.bulkTransfer(usbIn, packet, packet.length, TIMEOUT_MS);
			if (n <= 0) {
				timedOut = true;
				return null;
			}
			answer.write(packet, 0, n);
		}
		byte[] a = answer.toByteArray();
		return Arrays.copyOfRange(a, 2, 2 + length(a));
	}

	/** One frame to the Bluetooth reader and its answer back; null on a timeout or a broken link. */
	private byte[] btExchange(byte[] apdu) {
		if (btSocket == null)
			return null;
		try {
			OutputStream out = btSocket.getOutputStream();
			out.write(frame(apdu));
			out.flush();
			InputStream in = btSocket.getInputStream();
			long deadline = System.currentTimeMillis() + TIMEOUT_MS;
			byte[] head = readFully(in, 2, deadline);
			byte[] body = head == null ? null : readFully(in, length(head), deadline);
			if (body == null)
				timedOut = true;
			return body;
		} catch (IOException e) {
			closeBt();
			timedOut = true;
			return null;
		}
	}

	private static int length(byte[] frame) {
		return ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF);
	}

	private static byte[] readFully(InputStream in, int n, long deadline) throws IOException {
		byte[] b = new byte[n];
		int got = 0;
		while (got < n) {
			if (in.available() <= 0) {
				if (System.currentTimeMillis() > deadline)
					return null;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return null;
				}
				continue;
			}
			int r = in.read(b, got, n - got);
			if (r < 0)
				return null;
			got += r;
		}
		return b;
	}
}
