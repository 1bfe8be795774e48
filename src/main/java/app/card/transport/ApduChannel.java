package app.card.transport;

import app.card.model.ApduResult;

/**
 * APDU通道抽象类
 */
public abstract class ApduChannel {
	
	/**
	 * APDU通道的句柄
	 */
	private Object handle = null;
	
	
	/**
	 * 构造函数
	 * 
	 * @param handle 句柄
	 */
	public ApduChannel (Object handle) {
		// The handle stays private here. Subclasses keep their own typed reference to it.
		this.handle = handle;
	}
	
	/**
	 * 是否可用
	 * 
	 * @return 错误码
	 */
	public abstract long isReady ();
	
	/**
	 * 连接
	 * 
	 * @return 错误码
	 */
	public abstract long connect ();
	
	/**
	 * 发送命令&接收响应
	 * 
	 * @param apdu APDU的命令内容
	 * @param data 响应内容
	 * @param statusSw 状态字
	 * @return 错误码
	 */
	public abstract long transceive (byte[] apdu, ApduResult data, ApduResult statusSw);
}
