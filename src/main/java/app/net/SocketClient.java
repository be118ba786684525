/*
 * Runs a length-prefixed packet connection on a background thread. connect stores host and port
 * and starts run, which opens the socket, registers the client in GameCanvas.updaters and loops
 * reading packets into the pending queue. dispatchPending then hands each queued packet to the
 * NetReply registered under its first byte. The send methods stamp every outgoing packet in
 * latency, and each received packet drops the oldest stamp, so replies pair with sends in order.
 * Read, connect and handler failures go to the InfoConnect listener, and read and connect failures
 * end in close.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import game.GameCanvas;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import netPack.InfoConnect;
import netPack.NetReply;

// 套接字客户端类
public class SocketClient implements Runnable {

	public Hashtable handlers;
	public LatencyMeter latency;
	public Vector pending;
	public InfoConnect listener;
	public String host;
	public String port;
	public PrefixedDataInput reader;
	public PrefixedDataOutput writer;
	public SocketConnection socket;
	public boolean running;

	public SocketClient(InfoConnect s) {
		this.listener = s;
		this.handlers = new Hashtable();
		this.pending = new Vector();
		this.latency = new LatencyMeter();
	}

	/**
	 * 处理待处理的消息队列
	 */
	public final void dispatchPending() {
		while (this.pending.size() > 0) {
			ByteArrayInputStream stream = (ByteArrayInputStream) this.pending.firstElement();
			// The first byte, read as an unsigned value 0 to 255 and turned into decimal text, is
			// the handler key; an empty packet yields "-1". The rest of the stream is left for
			// readData.
			String command = String.valueOf(stream.read());

			try {
				GameCanvas.log("收到服务器指令  编号:" + command + " 长度:" + stream.available());
				NetReply reply = (NetReply) this.handlers.get(command);
				// An unknown key gives a null handler, so this call throws and the listener gets
				// replyException; finally dequeues the packet either way, so one bad packet does
				// not block the ones behind it.
				reply.readData(stream);
			} catch (Exception e) {
				this.listener.replyException(e, command);
			} finally {
				this.pending.removeElement(stream);
			}
		}
	}

	// 连接到服务器
	public void connect(String host, String port) {
		this.host = host;
		this.port = port;
		// 启动线程
		new Thread(this).start();
	}

	// 运行方法，连接到服务器并开始接收数据
	public void run() {
		try {
			// 连接到服务器
			String address = "socket://" + host + ":" + port;
			socket = (SocketConnection) Connector.open(address);

			// 设置套接字选项
			socket.setSocketOption((byte) 0, 0);
			socket.setSocketOption((byte) 1, 5);
			socket.setSocketOption((byte) 2, 0);
			socket.setSocketOption((byte) 3, 4096);
			socket.setSocketOption((byte) 4, 4096);

			// 获取输入输出流
			this.reader = new PrefixedDataInput(socket.openInputStream());
			this.writer = new PrefixedDataOutput(socket.openOutputStream());
			// 将当前对象添加到更新器列表中
			GameCanvas.updaters.addElement(this);

			this.running = true;

			// 循环接收数据
			while (this.running) {
				try {
					// 读取长度
					final int length = this.reader.readShort() & '\uFFFF';
					// 创建字节数组
					byte[] buffer = new byte[length];

					// 读取数据
					for (int i = 0; i < length; i++) {
						buffer[i] = this.reader.readByte();
					}

					// 将数据添加到待处理列表中
					this.pending.addElement(new ByteArrayInputStream(buffer));
					// 收到回复，移除最早的发送时间戳
					this.latency.dropOldest();
				} catch (EOFException e) {
					this.listener.eofexception(e);
					// close clears running, which ends the loop after a read failure.
					this.close();
				} catch (Exception e) {
					this.listener.unbeknown(e);
					this.close();
				}
			}
		} catch (Exception e) {
			this.listener.connectFail(e);
			this.close();
		}
	}

	/**
	 * 发送数据包到服务器
	 * 
	 * @param command 命令字节
	 * @param data 数据字节数组
	 * @throws IOException 如果发送过程中发生IO错误
	 */
	public synchronized void sendPacket(byte command, byte[] data) throws IOException {
		// Synchronized with the other send methods so the bytes of packets sent from different
		// threads cannot interleave on the writer.
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		byteOutputStream.write(command);
		byteOutputStream.write(data);
		// 写入数据
		this.writer.writeBytes(byteOutputStream.toByteArray());
		// 刷新写入器
		this.writer.flush();
		// 标记延迟
		this.latency.mark();
	}

	// 发送消息
	public synchronized void sendByteValue(byte type, byte id) throws IOException {
		byte[] data = new byte[1];
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		byteOutputStream.write(type);
		data[0] = id;
		byteOutputStream.write(data);
		this.writer.writeBytes(byteOutputStream.toByteArray());
		this.writer.flush();
		this.latency.mark();
	}

	// 发送命令
	public synchronized void sendCommand(byte command) throws IOException {
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		byteOutputStream.write(command);
		this.writer.writeBytes(byteOutputStream.toByteArray());
		this.writer.flush();
		this.latency.mark();
	}

	// 注册回复
	public void registerReply(NetReply reply) {
		// A later reply with the same key replaces the earlier one.
		this.handlers.put(reply.getKey(), reply);
	}

	// 关闭连接
	public final void close() {
		GameCanvas.updaters.removeElement(this);

		try {
			this.running = false;
			if (this.reader != null) {
				this.reader.close();
			}
			if (this.writer != null) {
				this.writer.close();
			}
			this.socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
