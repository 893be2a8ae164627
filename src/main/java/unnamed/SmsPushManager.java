package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsPushManager implements MessageListener {
	
	// Variables
	public static String senderAddress;
	/**
	 * Used only by the three-argument constructor and sendSms.
	 */
	private String payload;
	/**
	 * Overwritten by each incoming message.
	 */
	private BinaryMessage lastMessage;
	private String host;
	private int port;

	/**
	 * Public and not final; sendSms returns STATE_LISTENING to report failure.
	 */
	public static byte STATE_IDLE = 0x00;
	public static byte STATE_LISTENING = 0x01;
	public static byte STATE_ERROR = 0x02;
	public static byte STATE_SENT = 0x03;

	/**
	 * Set to 1 under LOCK on every incoming message.
	 */
	private static int lockCounter = 0;
	/**
	 * Serialises incoming-message handling across all instances.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Static, so connections opened by one instance are closed by stopListening on any instance.
	 */
	private static final Vector openConns = new Vector();

	/**
	 * Takes no action, unlike the boolean constructor.
	 */
	public SmsPushManager() {
	}
	/**
	 * Starts or stops listening at once and discards the boolean result, so callers cannot tell
	 * whether it worked.
	 */
	public SmsPushManager(boolean initialize) {
		if (initialize) {
			startListening();
		}
		else {
			stopListening();
		}
	}
	/**
	 * Stores the target and text for a later sendSms; it does no I/O.
	 */
	public SmsPushManager(String host, int port, String payload) {
		this.host = host;
		this.port = port;
		this.payload = payload;
	}

	/**
	 * Returns 0 on success, or -13 for any exception, after logging it.
	 */
	private static byte registerPush(String port) {
		byte returnCode = 0;
		try {
			// Registers the port for the MIDlet class with the filter "*", which accepts any
			// sender.
			PushRegistry.registerConnection(port, "com.synolor.main.MIDApp", "*");
		}
		catch (Exception ex) {
			Logger.open(); Logger.write("注册到" + port + "通道的Push操作Exception，信息:" + ex, (byte) 2); Logger.close();
			returnCode = -13;
		}
		return returnCode;
	}
	/**
	 * Returns 0 or -13, like registerPush.
	 */
	private static byte unregisterPush(String port) {
		byte returnCode = 0;
		try {
			PushRegistry.unregisterConnection(port);
		}
		catch (Exception ex) {
			Logger.open(); Logger.write("撤消到" + port + "通道的Push操作Exception，信息:" + ex, (byte) 2); Logger.close();
			returnCode = -13;
		}
		return returnCode;
	}
	
	/**
	 * The per-port codes stay 0 when a port is already registered, so that port is still opened. A
	 * negative registration code skips opening that port and makes the result false.
	 */
	public final boolean startListening() {
		boolean isSuccess = true;
		int fromSmsPort = 0;
		int toSmsPort = 0;
		
		try {
			// false asks for every connection registered by this suite, not only those with input
			// waiting.
			String[] listPort = PushRegistry.listConnections(false);
			// A null or empty list means neither port is registered, so both are registered below.
			if (listPort != null && listPort.length > 0) {
				// register only the ports not yet registered
				if (MailUtils.indexOfString(listPort, "sms://:16000") == -1) {
					fromSmsPort = 0 + registerPush("sms://:16000");
				}
				if (MailUtils.indexOfString(listPort, "sms://:16001") == -1) {
					toSmsPort = 0 + registerPush("sms://:16001");
				}
			}
			else {
				fromSmsPort = 0 + registerPush("sms://:16000");
				toSmsPort = 0 + registerPush("sms://:16001");
			}
			// open connection if register ok
			if (fromSmsPort >= 0) {
				// Adds the open result to the registration code; any failure makes it negative.
				fromSmsPort += openAndListen(null, "sms://:16000");
			}
			if (toSmsPort >= 0) {
				toSmsPort += openAndListen(null, "sms://:16001");
			}
			if (fromSmsPort < 0 || toSmsPort < 0) {
				isSuccess = false;
			}
		}
		catch (Exception ex) {
			Logger.open(); Logger.write("开启短信监听Exception，信息:" + ex, (byte) 2); Logger.close();
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	/**
	 * The argument is overwritten at once; the connection is kept only in openConns. Codes: -3 for
	 * I/O, -12 for security, -1 for a bad argument, -13 for anything else. An error while setting
	 * the listener replaces any earlier code.
	 */
	private byte openAndListen(MessageConnection smsPushConn, String smsPort) {
		byte returnCode = 0;
		try {
			smsPushConn = (MessageConnection) Connector.open(smsPort);
			// Stored before the listener is set, so closeConnections also closes a connection
			// whose listener failed.
			openConns.addElement(smsPushConn);
		}
		catch (IOException ioex) {
			Logger.open(); Logger.write("打开到" + smsPort + "短信通道IOException，信息:" + ioex, (byte) 2); Logger.close();
			returnCode = -3;
		}
		catch (SecurityException secex) {
			Logger.open(); Logger.write("打开到" + smsPort + "短信通道SecurityException，信息:" + secex, (byte) 2); Logger.close();
			returnCode = -12;
		}
		catch (IllegalArgumentException iaex) {
			Logger.open(); Logger.write("打开到" + smsPort + "短信通道IllegalArgumentException，信息:" + iaex, (byte) 2); Logger.close();
			returnCode = -1;
		}
		catch (Exception ex) {
			Logger.open(); Logger.write("打开到" + smsPort + "短信通道Exception，信息:" + ex, (byte) 2); Logger.close();
			returnCode = -13;
		}
		// Connection Level
		try {
			// Makes this object receive notifyIncomingMessage for the connection.
			smsPushConn.setMessageListener(this);
		}
		catch (SecurityException secex) {
			Logger.open(); Logger.write("建立到" + smsPort + "通道监听SecurityException，信息:" + secex, (byte) 2); Logger.close();
			returnCode = -12;
		}
		catch (IOException ioex) {
			Logger.open(); Logger.write("建立到" + smsPort + "通道监听IOException，信息:" + ioex, (byte) 2); Logger.close();
			returnCode = -3;
		}
		catch (Exception ex) {
			Logger.open(); Logger.write("建立到" + smsPort + "通道监听Exception，信息:" + ex, (byte) 2); Logger.close();
			returnCode = -13;
		}
		return returnCode;
	}

	/**
	 * Closes each stored connection and ignores an IOException from any one of them, so the others
	 * are still closed.
	 */
	private void closeConnections() {
		for (int i = 0; i < openConns.size(); i++) {
			try {
				((MessageConnection) openConns.elementAt(i)).close();
			}
			catch (IOException ioex) {
			}
		}
		// Emptying the list keeps a later start from closing these connections a second time.
		openConns.removeAllElements();
	}

	/**
	 * Returns true when nothing was registered, since nothing then needs undoing.
	 */
	public final boolean stopListening() {
		boolean isSuccess = true;
		int fromSmsPort = 0;
		int toSmsPort = 0;
		
		try {
			// Connections are closed before the ports are unregistered.
			closeConnections();
			// Only ports that the list reports as registered are unregistered, which avoids errors
			// for absent ones.
			String[] listPort = PushRegistry.listConnections(false);
			if (listPort != null && listPort.length > 0) {
				// unregister only the ports currently registered
				if (MailUtils.indexOfString(listPort, "sms://:16000") != -1) {
					fromSmsPort = 0 + unregisterPush("sms://:16000");
				}
				if (MailUtils.indexOfString(listPort, "sms://:16001") != -1) {
					toSmsPort = 0 + unregisterPush("sms://:16001");
				}
			}
			if (fromSmsPort < 0 || toSmsPort < 0) {
				isSuccess = false;
			}
		}
		catch (Exception ex) {
			Logger.open(); Logger.write("暂停短信监听Exception，信息:" + ex, (byte) 2); Logger.close();
			isSuccess = false;
		}
		
		return isSuccess;
	}

	// Message Level
	public final byte sendSms() {
		String address = "sms://" + host + (port == 0 ? "" : (":" + String.valueOf(port)));
		
		// Send SMS
		MessageConnection clientConn = null;
		try {
			clientConn = (MessageConnection) Connector.open(address);
			
			// The message is sent as text, with payload as its body.
			TextMessage msg = (TextMessage) clientConn.newMessage(MessageConnection.TEXT_MESSAGE);
			((Message)msg).setAddress(address);
			msg.setPayloadText(payload);
			
			clientConn.send(msg);
		}
		catch (Exception ex) {
			// Any failure to open, build or send returns STATE_LISTENING (1); success returns 0.
			return STATE_LISTENING;
		}
		finally {
			if (clientConn != null) {
				try {
					clientConn.close();
				}
				catch (IOException ioex) {
					return STATE_LISTENING;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Runs on the messaging implementation's callback thread for each message that arrives on a
	 * listened connection.
	 */
	public final void notifyIncomingMessage(MessageConnection conn) {
		// The whole handler, including the sleep below, runs under the static lock, so messages
		// are handled one at a time.
		synchronized (LOCK) {
			// Moves pushState from 0 to 4; any other value is left as it is.
			if (MailConstants.pushState == 0) {
				MailConstants.pushState = 4;
			}
			lockCounter = 1;
			try {
				lastMessage = (BinaryMessage) conn.receive();
				// Waits half a second after receiving, while still holding the lock.
				MailUtils.sleepQuietly(500L);
				
				senderAddress = ((Message)lastMessage).getAddress();
				byte[] payloadBytes = lastMessage.getPayloadData();
				
				ByteArrayInputStream txtIS = new ByteArrayInputStream(payloadBytes);
				// The payload is parsed on its own thread, so this callback returns without
				// waiting for it.
				new Thread(new WapPushHandler(txtIS)).start();
			}
			catch (IOException ioex) {
				// a message that cannot be received is dropped
			}
		}
	}

}
