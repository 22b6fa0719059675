/*
 * Sends two files to the device, a base image and then a picture image, as 20-byte pieces through
 * TestSendBytesQueue. excute stores both payloads and calls writeOTADataInCharUUIDToTag, which
 * queues a header with the file flag, frame count, length and CRC and then sends the first frame.
 * Each later checkOta call sends the next 256-byte frame through SendFrameByteOut and broadcasts
 * progress. After the base file's last frame, the picture file starts the same way. The singleton
 * shares sendBytes, the frame counters and SendOutByte across these calls, so only one upgrade can
 * run at a time.
 */
package com.cymetro.wankasportwristlet.bluetooth.ota;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.util.OtherUtils;

import java.util.Arrays;

/**
 * 请求/更新数据工具
 */
public class BlueTeethChatUtils {
	private static final String TAG = "BlueTeethChatUtils";
	private static BlueTeethChatUtils blueTeethChatUtils;
	private byte[] sendBytes;
	private byte[] sendBytes2;
	byte OtaTagByte_bass = (byte) 0xFE;
	byte OtaTagByte_pic = (byte) 0XFD;
	private boolean isCurrentInterfaceIsOTAUpgrade;// 是否是OTA升级界面
	private byte transferDir;
	private int dev_kind = 1;

	public void setIsCurrentInterfaceIsOTAUpgrade(boolean isCurrentInterfaceIsOTAUpgrade) {
		this.isCurrentInterfaceIsOTAUpgrade = isCurrentInterfaceIsOTAUpgrade;
	}

	public void setDevKind(int dev_kind) {
		this.dev_kind = dev_kind;
		TestSendBytesQueue.getInstance().setDevKind(dev_kind);
	}

	public int getDevKind() {
		return this.dev_kind;
	}

	private BlueTeethChatUtils() {
		willRecvPacketLen = 0;
		recvedLen = 0;
	}

	public static synchronized BlueTeethChatUtils getInstance() {
		if (blueTeethChatUtils == null) {
			blueTeethChatUtils = new BlueTeethChatUtils();
		}
		return blueTeethChatUtils;
	}

	/**
	 * 更新ota版本
	 * 
	 * @param duPath
	 * @param picPath
	 * @throws Exception
	 */
	public void updateOTA(final String duPath, final String picPath) throws Exception {
		byte[] updateBytes1 = OtherUtils.readFile(duPath);
		byte[] updateBytes2 = OtherUtils.readFile(picPath);
		Log.d("ota", "ota升级code文件长度：" + updateBytes1.length + " pic文件长度：" + updateBytes2.length);
		final BleEntity bleEntity = new BleEntity(null, updateBytes1, updateBytes2);
		bleEntity.setPriority(System.currentTimeMillis());
		excute(bleEntity);
	}

	public void updateOTA(final BleEntity bleEntity) {
		try {
			bleEntity.setPriority(System.currentTimeMillis());
			excute(bleEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void excute(final BleEntity bleEntity) {
		System.out.println("我执行了");
		Log.d("ota", "执行命令isUpatingOTA = " + BleDeviceProxy.getInstance(dev_kind).isUpatingOTA());
		// Only an app-to-device entity with no command starts an upgrade; both payloads must be
		// non-null or the length reads below throw.
		if (!bleEntity.isDevSendToApp() && bleEntity.getCmdBytes() == null) {
			curOtaByte = OtaTagByte_bass;
			sendBytes = bleEntity.getSendBytes();
			sendBytes2 = bleEntity.getSendBytes2();
			// Total frames across both files, used for progress; e.g. 600 and 300 bytes give 3 + 2
			// = 5.
			otaAllL = ((int) Math.ceil(sendBytes.length / 256.0)) + ((int) Math.ceil(sendBytes2.length / 256.0));
			writeOTADataInCharUUIDToTag(curOtaByte, true);
		}
	}

	int FrameP = 0;
	int FrameCnt = 0;
	int DataP = 0;
	private byte[] SendOutByte = new byte[280];
	private static byte[] mPackeData = new byte[260];// 用于存放数据
	private static int willRecvPacketLen;
	private static int recvedLen;
	private int PackageHeadLen = 5;
	private int excuteCount = 0;
	private int sendCount = 0;

	/**
	 * 清空mPackeData
	 */
	public void clearSendOutByte() {
		Arrays.fill(mPackeData, (byte) 0);
	}

	/**
	 * 清除发完后的数据记录
	 */
	public void clearRecvedData() {
		willRecvPacketLen = 0;
		recvedLen = 0;
	}

	public int getWillRecvPacketLen() {
		return willRecvPacketLen;
	}

	public void setWillRecvPacketLen(int Len) {
		willRecvPacketLen = Len;
	}

	public int getRecvedLen() {
		return recvedLen;
	}

	public void setRecvedLen(int Len) {
		recvedLen = Len;
	}

	public byte[] getmPackeData() {
		return mPackeData;
	}

	public void setmPackeData(byte[] mPackeData) {
		BlueTeethChatUtils.mPackeData = mPackeData;
	}

	byte curOtaByte;
	private int otaAllL;

	public void checkOta(byte[] otaResult) {
		Log.i("bleDataDebug", "回复: FRAMEP  " + FrameP + "  FrameCnt   " + FrameCnt);
		Log.d("cymetro_rd62_Ota", " ota升级发送完256个字节回调 ");
		// While frames of the current file remain, each call sends exactly one more; FrameP has
		// already advanced when the progress string, e.g. "3-1-5", is broadcast.
		if (FrameP < FrameCnt) {
			SendFrameByteOut();
			Intent intent1 = new Intent("ACTION_INTENT_UPDATE_APP");
			intent1.putExtra("result", FrameCnt + "-" + FrameP + "-" + otaAllL);
			App.getInstance().sendBroadcast(intent1);
			// If that was the last frame, the picture file starts at once after the base file;
			// after the picture file the data type returns to 120, which also zeroes the receive
			// buffer.
			if (FrameP == FrameCnt) {
				if (curOtaByte == OtaTagByte_bass) {
					curOtaByte = OtaTagByte_pic;
					sendBytes = sendBytes2;
					Log.d("bleDataDebug", "回复:一个文件发送完成");
					writeOTADataInCharUUIDToTag(curOtaByte, false);
				} else {
					TestSendBytesQueue.getInstance().setDataType((byte) 120);
				}
			}
		} else if (FrameP == FrameCnt && curOtaByte == OtaTagByte_bass) {
			curOtaByte = OtaTagByte_pic;
			sendBytes = sendBytes2;
			Log.d("bleDataDebug", "回复:一个文件发送完成");
			writeOTADataInCharUUIDToTag(curOtaByte, false);
		}
	}

	/**
	 * 这个是设置ota升级包（设置时的特征是通过characteristic传数据的）
	 * 
	 * @param otaFlag
	 */
	public void writeOTADataInCharUUIDToTag(byte otaFlag, boolean isFirstUpdate) {
		Log.e("ota", "开始写OTA数据");
		BleDeviceProxy.getInstance(dev_kind).setUpatingOTA(true);
		BleDeviceProxy.getInstance(dev_kind).curWriteCharasIndex = 1;
		byte[] oTAFileBytes = sendBytes;
		int checkSumResult = com.cymetro.wankasportwristlet.util.CRC16.crc16(oTAFileBytes);
		DataP = 0;
		FrameP = 0;

		// Frames are 256 bytes, so a 600-byte file gives 3; the header carries the count's low
		// byte and the length's low 16 bits big-endian.
		FrameCnt = (int) Math.ceil(oTAFileBytes.length / 256.0);
		SendOutByte[0] = otaFlag;
		SendOutByte[1] = (byte) ((FrameCnt) & 0xFF);
		SendOutByte[2] = (byte) (((oTAFileBytes.length) >> 8) & 0xFF);
		SendOutByte[3] = (byte) ((oTAFileBytes.length) & 0xFF);
		SendOutByte[4] = (byte) ((checkSumResult >> 8) & 0xFF);
		SendOutByte[5] = (byte) ((checkSumResult) & 0xFF);

		byte[] willSendBytes = new byte[20];
		System.arraycopy(SendOutByte, 0, willSendBytes, 0, 20);
		TestSendBytesQueue.getInstance().put(willSendBytes, true);
		if (isFirstUpdate) {
			// The base file's first frame waits 5000 ms after its header. new Handler() uses the
			// calling thread's Looper, so that thread must have one. The picture file's frame
			// follows its header at once.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					SendFrameByteOut();
				}
			}, 5000);
		} else {
			SendFrameByteOut();
		}
	}

	/**
	 * 发送一帧 数据
	 */
	private void SendFrameByteOut() {
		byte[] oTAFileBytes = sendBytes;
		BleDeviceProxy.getInstance(dev_kind).curWriteCharasIndex = 1;
		int sendDataCnt;
		if ((oTAFileBytes.length - DataP) >= 256) {
			sendDataCnt = 256;
		} else {
			sendDataCnt = oTAFileBytes.length - DataP;
		}
		System.arraycopy(oTAFileBytes, DataP, SendOutByte, PackageHeadLen, sendDataCnt);
		DataP += sendDataCnt;
		Log.d("ota", "SendFrameByteOut = " + DataP);
		int checksumresult = 0;
		// Unsigned sum of the data bytes; at most 256 × 255 = 65280, so it fits the two checksum
		// bytes.
		for (int checksumcnt = 0; checksumcnt < sendDataCnt; checksumcnt += 1) {
			checksumresult += SendOutByte[PackageHeadLen + checksumcnt] & (0xFF);
		}

		// Frame layout: byte 0 is zero, then data length and checksum, each two bytes big-endian,
		// then the data from offset 5.
		SendOutByte[0] = 0x00;
		SendOutByte[1] = (byte) ((sendDataCnt >> 8) & 0xFF);
		SendOutByte[2] = (byte) ((sendDataCnt) & 0xFF);
		SendOutByte[3] = (byte) ((checksumresult >> 8) & 0xFF);
		SendOutByte[4] = (byte) ((checksumresult) & 0xFF);

		// Pads to a multiple of 20: 5 + 256 = 261 becomes 280, exactly SendOutByte's size, and 5 +
		// 88 = 93 becomes 100.
		int temp = 0;
		if (((PackageHeadLen + sendDataCnt) % 20) > 0) {
			temp = 20 - ((PackageHeadLen + sendDataCnt) % 20);
		}

		// The first piece is queued as a head piece and the rest as plain data, e.g. 13 more for a
		// full frame; reusing willSendBytes works because each queue entry copies it.
		byte[] willSendBytes = new byte[20];
		System.arraycopy(SendOutByte, 0, willSendBytes, 0, 20);
		TestSendBytesQueue.getInstance().put(willSendBytes, true);
		for (int j = 1; j < (PackageHeadLen + sendDataCnt + temp) / 20; j++) {
			System.arraycopy(SendOutByte, j * 20, willSendBytes, 0, 20);
			TestSendBytesQueue.getInstance().put(willSendBytes);
		}
		FrameP++;

	}

}
