/*
 * Keeps one TCP connection to the server inside a bound Android service, sending packed requests
 * and parsing framed replies. sendMsg runs each send on a new thread into the synchronized
 * startSend, which connects on demand through initSocket and starts a ReadThread that polls the
 * socket every 50 ms. The reader and checkDatasHead share the buffer fields to join frames split
 * across reads and to split reads holding several frames, passing each payload and its type byte
 * to SocketRespon. Connect and send failures are posted as NetErr events on EventBus,
 * destroySocket tears everything down, and a Handler loop sends a heartbeat every 10 seconds.
 */
package com.belmeza.blademap.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.belmeza.blademap.Constant;
import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.base.utils.Logger;
import com.belmeza.blademap.base.utils.VersionUtils;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.network.NetChangeBroadcastReceiver;
import com.belmeza.blademap.network.SocketRequest;
import com.belmeza.blademap.network.SocketRespon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class SocketService extends Service {

	private final IBinder localBinder = new LocalBinder();
	private IBinder mBinder;
	private Socket socket = null;
	private Thread sendMsgThread;
	int mStartMode;
	boolean mAllowRebind;

	/** 下面是关于接收byte数组操作的变量 **/
	private byte[] tail = null;
	/**
	 * Bytes of the current read, with any saved head and tail bytes prepended; checkDatasHead
	 * trims parsed frames off its front.
	 */
	private byte[] data;
	/**
	 * Payload length from bytes 3 and 4 of the last valid header; a whole frame is allLen + 10
	 * bytes, with the payload at offsets 5 to 5 + allLen.
	 */
	private int allLen;
	private int recevierLen = 0;
	/**
	 * Buffer of exactly allLen + 10 bytes for a frame spread over several reads; null when no
	 * frame is pending.
	 */
	private byte[] recevierbytes;
	private int type;
	/**
	 * True when the last read had fewer than 6 bytes and was set aside in recevierHeadBytes, so
	 * the reader skips frame assembly on that pass.
	 */
	private boolean isLittleSix = false;
	private byte[] recevierHeadBytes;
	/**
	 * Overflow past a completed frame; checkDatasHead puts recevierHeadBytes first, then these
	 * bytes, then the new read.
	 */
	private byte[] recevierTailBytes;
	/**
	 * 当前请求数据类型
	 */
	private int requestType;
	/**
	 * Together with requestType, this holds the last request so that initSocket can replay it once
	 * a new connection is up.
	 */
	private Bundle requestBundle;
	
	private ReadThread mReadThread;
	// 发送心跳包
	private static final long HEART_BEAT_RATE = 10 * 1000;

	/**
	 * Message 1 is the heartbeat: it drops any pending duplicate, sends CMD_HEART_BEAT through
	 * SocketRequest and schedules itself again, so one loop runs until destroySocket removes
	 * message 1.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				mHandler.removeMessages(1);
				SocketRequest.getInstance().sendMsg(Constant.CMD_HEART_BEAT, null);
				mHandler.sendEmptyMessageDelayed(1, HEART_BEAT_RATE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each call starts a new thread, and the request is stored for replay before the synchronized
	 * startSend, so concurrent sends queue on the service lock.
	 */
	public void sendMsg(final int requstType, final Bundle bundle) {

		sendMsgThread = new Thread(new Runnable() {
			@Override
			public void run() {
				requestBundle = bundle;
				requestType = requstType;
				startSend(requstType, bundle);
			}
		});
		sendMsgThread.start();
	}
	
	/**
	 * 发送心跳
	 */
	public void sendHeartBeat() {
		// Only schedules the first beat 10 seconds out; the Handler keeps it repeating.
		mHandler.sendEmptyMessageDelayed(1, HEART_BEAT_RATE);
	}

	/**
	 * Without a live socket this call only connects, and initSocket then replays the stored
	 * request on another thread that waits for this lock. With a live socket it first restarts a
	 * dead reader with cleared buffers, then writes the request.
	 */
	private synchronized void startSend(int requstType, Bundle bundle) {
		if (socket == null || !socket.isConnected() || socket.isClosed()) {
			Log.i("xxxSocket", "没连接重连socket");
			initSocket(System.getProperty("blademap.server", Constant.IPs), Constant.PORTs);
		}else {
			if (mReadThread ==null || !mReadThread.isAlive()) {
				Log.i("xxxSocket", "读线程没有开启,重启");
				clearData();
				mReadThread = new ReadThread(socket);
				mReadThread.start();
			}
			//打开输出流 
			try {
				if (socket.isConnected() && !socket.isClosed() && !socket.isOutputShutdown()) {
					ByteBuffer bf = SocketRequest.getInstance().getPackedRequestData(requstType, bundle);

					bf.flip();
					OutputStream outputStream = socket.getOutputStream();
					// The write sends the whole backing array of the buffer, so the length of that
					// array decides between writing and logging empty data.
					if (bf.array().length != 0) {
						outputStream.write(bf.array());
						outputStream.flush();
						
						Log.i("xxxSocket", " 发送数据成功outputStream.flush();");
					}else {
						Log.i("xxxSocket", " 写入空数据!!!!!!!!");
					}
				}
			} catch (SocketException e) {
				// 该端口可能是服务端断开链接了,
				Log.i("xxxSocket", " SocketException异常,管道崩溃,发送失败;");
				AutoConnect(2);
				
				e.printStackTrace();
			}catch (Exception e) {
				Log.i("xxxSocket", "Exception异常,发送失败;");
				// This path posts two NetErr events: the one from AutoConnect with code 3, and the
				// #004_3 one below.
				AutoConnect(3);
				
				
				EventBus.getDefault().post(new NetErr("连接服务器失败,请重试#004_3"));
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * 封包异常处理
	 * @param flag
	 */
	private void AutoConnect(int flag) {
		Log.i("xxxSocket", " 发送数据失败！SocketException--连接服务器失败,正在尝试重新连接#004_2;");
		// After this the socket is null, so the next send reconnects.
		destroySocket();
		
		String RunningActivityName = VersionUtils.getRunningActivityName(SocketService.this);
		Log.i("xxx", "RunningActivityName="+RunningActivityName);
		// On the welcome or login screen the user only sees a busy message; on any other screen
		// autoLogin also starts. Flag 2 or 3 is appended to the error code.
		if (RunningActivityName.contains("WelcomeActivity") || RunningActivityName.contains("LoginActivity")) {
			EventBus.getDefault().post(new NetErr("服务器繁忙,请重试#004_"+flag));
			
		}else {
			
			LoginActivity.autoLogin();
			EventBus.getDefault().post(new NetErr("连接服务器失败,正在尝试重新连接#004_"+flag));
		}
	}

	private void initSocket(String url, int port) {
		try {

			// The field is replaced before connect, so if connect throws it holds an unconnected
			// socket and the next startSend tries again.
			socket = new Socket();

			Log.i("xxxSocket", " 连接socket1");
			SocketAddress socketAddress = new InetSocketAddress(url, port);
			Log.i("xxxSocket", "连接socket2");
			// Connect waits up to 5 seconds; reads then time out after 10 seconds.
			socket.connect(socketAddress, 5 * 1000);
			Log.i("xxxSocket", " 连接socket3");
			socket.setSoTimeout(10000);
			if (socket == null || !socket.isConnected() || socket.isClosed()) {
				return;
			}else {
				Log.i("xxxSocket", "再次发送信息");
				// Replays the stored request on a new thread, which blocks until the calling
				// startSend releases the lock.
				sendMsg(requestType, requestBundle);
			}
		} catch (SocketException e) {

			Log.i("xxxSocket", " 连接服务器失败,请检查网络#001");
			// Each failure type posts its own code, and the request stays unsent.
			EventBus.getDefault().post(new NetErr("连接服务器失败,请检查网络#001"));
			e.printStackTrace();
		} catch (SocketTimeoutException e) {

			Log.i("xxxSocket", " 连接服务器失败,请检查网络#001");
			EventBus.getDefault().post(new NetErr("连接服务器失败,请检查网络,连网超时#005"));
			e.printStackTrace();
		} catch (UnknownHostException e) {

			Log.i("xxxSocket", "连接服务器失败,请检查网络#002");
			EventBus.getDefault().post(new NetErr("连接服务器失败,请检查网络#002"));
			e.printStackTrace();
		} catch (IOException e) {

			Log.i("xxxSocket", " 连接服务器失败,请检查网络#003");
			EventBus.getDefault().post(new NetErr("连接服务器失败,请检查网络#003"));
			e.printStackTrace();
		} catch (Exception e) {

			Log.i("xxxSocket", " 连接服务器失败,请检查网络#004");
			EventBus.getDefault().post(new NetErr("连接服务器失败,请检查网络#004_1"));
			e.printStackTrace();
		}

	}

	/**
	 * 数据包可能存在TCP断包，需要在这里补充
	 * 
	 * @throws InterruptedException
	 */
	private void checkTailData() throws InterruptedException {
		// Any failure becomes an InterruptedException, which ends the reader loop; finally clears
		// tail in every case.
		try {
			if (tail != null) {
				recevierTailBytes = Arrays.copyOf(tail, tail.length);
			} else {
				recevierTailBytes = null;
			}
		} catch (Exception e) {
			throw new InterruptedException();
		} finally {
			tail = null;
		}
	}

	/**
	 * 检查数据开头订包,并合并订包
	 * 
	 * @return 订包重置时true,未重置时false;
	 * @throws InterruptedException
	 */
	private boolean checkDatasHead() throws InterruptedException {

		// 检查recevierTailBytes是否为空
		try {
			// Overflow from the previous frame goes in front of the new bytes; with 7 tail bytes
			// and an empty read, data becomes those 7 bytes.
			if (recevierTailBytes != null && data != null) {
				int tailAdddataLen = recevierTailBytes.length + data.length;
				byte[] tailAdddata = new byte[tailAdddataLen];
				System.arraycopy(recevierTailBytes, 0, tailAdddata, 0, recevierTailBytes.length);
				System.arraycopy(data, 0, tailAdddata, recevierTailBytes.length, data.length);

				data = tailAdddata;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new InterruptedException();
		}

		// 检查headBytes是否为空
		try {
			if (recevierHeadBytes != null && data != null) {
				int headAdddataLen = recevierHeadBytes.length + data.length;
				byte[] headAdddata = new byte[headAdddataLen];
				System.arraycopy(recevierHeadBytes, 0, headAdddata, 0, recevierHeadBytes.length);
				System.arraycopy(data, 0, headAdddata, recevierHeadBytes.length, data.length);

				data = headAdddata;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new InterruptedException();
		}

		recevierTailBytes = null;
		recevierHeadBytes = null;
		// Reading type and length needs the five header bytes, so shorter data is saved whole for
		// the next read; a 4-byte read, for example, is held and prepended to it.
		if (data.length < 6) {
			recevierHeadBytes = new byte[data.length];
			for (int i = 0; i < data.length; i++) {
				recevierHeadBytes[i] = data[i];
			}
			isLittleSix = true;
			return false;
		} else {
			isLittleSix = false;
		}

		// 这里判断数据开头是否正确
		if (data[0] == Constant.HEAD1_TEMP && data[1] == Constant.HEAD2_TEMP) {
			// 这里数据拿到有效数据的长度与类型
			type = data[2];
			byte[] b1 = new byte[2];
			b1[0] = data[3];
			b1[1] = data[4];
			// Big-endian unsigned: bytes 0x01 0x2C give 300, so that frame spans 310 bytes.
			allLen = byte2Short(b1) & 0xFFFF;
			Log.i("xxx", "收到数据中有效数据长度allLen=" + allLen);
			if (data.length > allLen + 10) {// 取到的字节长度大于有效数据长度+10时,先解析第一包,再截去这一包
				byte[] byteTemp = Arrays.copyOfRange(data, 5, 5 + allLen);
				SocketRespon.getInstance().UnpackResponedData(type, byteTemp);
				data = Arrays.copyOfRange(data, allLen + 10, data.length);
				// True makes the reader call again on the rest. With allLen 20, a 65-byte read
				// holding two frames parses both and keeps the last 5 bytes as head bytes.
				return true;
			} else {
				// A new header starts here, so any half-built frame is dropped; the reader then
				// parses or buffers this one.
				recevierbytes = null;
				return false;
			}
		}
		// Bytes without the header marker leave type and allLen unchanged, so the reader treats
		// them as the next part of the pending frame.
		return false;

	}

	/**
	 * Resets all receive state except type.
	 */
	private void clearData() {
		isLittleSix = false;
		data = null;
		allLen = 0;
		recevierLen = 0;
		recevierbytes = null;
		tail = null;
		recevierTailBytes = null;
		recevierHeadBytes = null;

	}

	/**
	 * 类型转换
	 */
	public static short byte2Short(byte[] b) {

		// b[0] is the high byte; {0xFF, 0xFF} gives -1, which the caller masks with 0xFFFF to get
		// 65535.
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}

	public static int bytesToInt(byte[] src, int offset) {

		// Little-endian: {0x2C, 0x01, 0x00, 0x00} at offset 0 gives 300; offset + 3 must lie
		// inside src.
		return (src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8) | ((src[offset + 2] & 0xFF) << 16)
				| ((src[offset + 3] & 0xFF) << 24);

	}

	public static int toLittleEndian(int a) {
		// Reverses the byte order, so 0x12345678 becomes 0x78563412; masking each byte makes the
		// sign of a irrelevant.
		return ((a & 0xFF) << 24) | (((a >> 8) & 0xFF) << 16) | (((a >> 16) & 0xFF) << 8) | (((a >> 24) & 0xFF) << 0);
	}

	/**
	 * Lets a bound client in the same process call sendMsg and destroySocket directly on this
	 * instance.
	 */
	public class LocalBinder extends Binder {
		public SocketService getService() {
			return SocketService.this;
		}
	}

	public void destroySocket() {
		clearData();

		Log.i("xxx", "destroySocket()");
		mHandler.removeMessages(1);
		if (sendMsgThread != null) {
			sendMsgThread.interrupt();
		}
		try {
			if (mReadThread != null) {
				
				// The interrupt ends the reader at its next check or during its 50 ms sleep.
				mReadThread.interrupt();
			}
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The fields are nulled even if close throws, so the next startSend reconnects.
			sendMsgThread = null;
			socket = null;
			mReadThread = null;
		}
	}

	public class ReadThread extends Thread {
		
		/**
		 * The reader keeps the socket it was given, so it ends when that socket closes even if the
		 * field has been replaced.
		 */
		private Socket rSocket = null;
		
		public ReadThread(Socket socket) {
			this.rSocket = socket;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			super.run();

			int count;
			try {
				while (true) {

					if (interrupted() || rSocket == null || rSocket.isClosed() || rSocket.isInputShutdown()) {
						throw new InterruptedException();
					}

					InputStream is = rSocket.getInputStream();
					/*
					 * 接收信息
					 */
					count = is.available();
					// Bytes left over from a completed frame are parsed even when nothing new came.
					if (count > 0 || recevierTailBytes != null) {
						int receivedCount = 0;
						// Only bytes already available are read, so this does not block; a count
						// of 0 with a pending tail gives an empty array that checkDatasHead fills
						// from the tail.
						data = new byte[count];
						while (receivedCount < count) {
							receivedCount += is.read(data, receivedCount, count - receivedCount);
						}

						// 逐包解析完整的数据包
						while (checkDatasHead()) {
						}

						if (!isLittleSix) {
							// A frame is split across reads. The first fragment sizes a buffer of
							// allLen + 10. Later fragments, whatever their length, fill it, and any
							// bytes past the frame end go to tail. For example, with allLen = 20, a
							// read of 12 bytes and then one of 25 copies 18, completes the frame,
							// and keeps 7 bytes in tail.
							if (data.length < allLen + 10 || recevierbytes != null) {// 数据包不完整,缓存到recevierbytes

								if (recevierbytes == null) {
									recevierbytes = new byte[allLen + 10];
									for (int i = 0; i < data.length; i++) {
										recevierbytes[i] = data[i];
									}
									recevierLen = data.length;
								} else {
									int size;
									if (recevierLen + data.length > allLen + 10) {
										/* 超出本包长度的部分存入tail */
										size = allLen + 10 - recevierLen;
										tail = Arrays.copyOfRange(data, size, data.length);
									} else {
										tail = null;
										size = data.length;
									}

									for (int i = 0; i < size; i++) {
										recevierbytes[recevierLen + i] = data[i];
									}
									recevierLen = recevierLen + size;

									if (recevierLen == allLen + 10) {
										// The payload sits after the 5 header bytes; the bytes
										// after it are not passed on.
										byte[] byteTemp = Arrays.copyOfRange(recevierbytes, 5, 5 + allLen);
										recevierLen = 0;
										allLen = 0;
										recevierbytes = null;

										SocketRespon.getInstance().UnpackResponedData(type, byteTemp);

										// This moves the overflow into recevierTailBytes, which the
										// next pass parses at once, before any further read.
										checkTailData();
									}
								}
							} else if (data.length == allLen + 10) {
								// A read that holds exactly one whole frame is parsed at once,
								// without buffering.
								recevierbytes = null;
								byte[] byteTemp = Arrays.copyOfRange(data, 5, 5 + allLen);
								SocketRespon.getInstance().UnpackResponedData(type, byteTemp);
							}
						}
					}

					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
				// Reader errors are only logged; the next startSend restarts the reader if the
				// socket is still open.
				Log.i("xxxSocket", "数据解析线程打断#001" + e.toString());
			} catch (IOException e) {
				Log.i("xxxSocket", "数据解析线程出错#002" + e.toString());
			} catch (Exception e) {
				Log.i("xxxSocket", "数据解析线程出错#003" + e.toString());
				e.printStackTrace();
			}

		}

	}

	private NetChangeBroadcastReceiver mReceiver;

	@Override
	public void onCreate() {
		// 注册网络监听广播
		Logger.i("网络连接服务启动onCreate()");
		// Broadcasts for Wi-Fi state, network state and connectivity go to
		// NetChangeBroadcastReceiver for the life of the service.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		mReceiver = new NetChangeBroadcastReceiver();
		registerReceiver(mReceiver, filter);

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("xxxMyService", "SocketService:onStartCommand()");
		// Nothing in this class assigns mStartMode.
		return mStartMode;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// All clients have unbound with unbindService()
		Log.i("xxxMyService", "SocketService:onUnbind()");
		// When this is true, the system calls onRebind for later clients instead of onBind.
		return mAllowRebind;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A client is binding to the service with bindService()
		Log.i("xxxMyService", "SocketService:onBind()");
		return localBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		// A client is binding to the service with bindService()
		Log.i("xxxMyService", "SocketService:onRebind()");
	}

	@Override
	public void onDestroy() {
		// The service is no longer used and is being destroyed

		destroySocket();
		// The socket and threads are torn down before the receiver is removed.
		unregisterReceiver(mReceiver);
		Log.i("xxxMyService", "SocketService:onDestroy()");

	}
	
}
