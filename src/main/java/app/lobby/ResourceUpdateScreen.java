/*
 * Runs the startup resource update as a state machine that onPaint steps once per frame. The
 * constructor registers reply handlers and starts a thread that copies bundled files listed in
 * config.txt into private storage, then sets state -2 to await the connection. The flow then runs
 * version check (0, reply sets 99), ZIP list request (5, then 1 merges it into the manifest), one
 * file request per pass (2, FileChunkReply returning to 2 after each save), extraction (3,
 * UnzipThread sets 4) and hand-off to StartupScene (4). state is written by the paint thread,
 * network handlers and worker threads; -1 means waiting for one of them.
 */
package app.lobby;

import android.content.Context;
import android.os.NetworkOnMainThreadException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import netPack.NetReply;

import ysj.main.GameActivity;
import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.update.UpdateDialog;
import app.graphics.BitmapGraphics;
import ui.scene.GearScreen;
import ui.scene.RotatingRing;
import ui.status.StatusPanel;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;
import game.ui.UiHelper;
import loader.ChunkedData;
import loader.DataCache;
import session.GameSession;
import session.ZipListReply;
import store.CachedFile;
import store.FileConfigStore;
import ui.frame.ShapeWidget;
import ui.frame.Widget;

public class ResourceUpdateScreen extends Screen2 {
	public MainScene canvas;
	public GameSession connection;
	public GearScreen background;
	public StatusPanel overlay;

	public ProgressBar layer;
	public StatusLabel status;

	public AlphaSprite fade;
	public RotatingRing panel;

	public ZipListReply updateList;
	public VersionReply versionReply;
	public FileConfigStore manifest;

	// ==================待下载的UPDATE文件名称列表
	public Vector pendingZips = new Vector();
	// ==================当前状态
	// 0:检查更新版本
	// 1:准备更新ZIP分片资源
	// 2:准备下载资源文件
	// 3:开始解压资源文件
	// 4:进入启动场景
	// 5:请求ZIP列表
	// -1:待机中
	// -2:等待连接
	// 99:已收到版本信息
	public byte state = -1;

	public ResourceUpdateScreen(final MainScene canvas, final RotatingRing rotatingSprite,
			final GearScreen backgroundSprite, final StatusPanel overlayImage, final AlphaSprite fades,
			final GameSession connection) {

		this.canvas = canvas;
		panel = rotatingSprite;
		background = backgroundSprite;
		overlay = overlayImage;
		fade = fades;
		this.connection = connection;

		layer = new ProgressBar();
		status = new StatusLabel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - layer.barHeight - 16, 33);

		// 注册 网络通讯 协议

		updateList = new ZipListReply();
		versionReply = new VersionReply();
		// Handlers are found by getKey: version replies under 14, file sizes under 13, file chunks
		// under 8.
		connection.net.registerReply(updateList);
		NetReply chunkReply = new FileChunkReply();
		connection.net.handlers.put(chunkReply.getKey(), chunkReply);
		NetReply sizeReply = new FileSizeReply();
		connection.net.handlers.put(sizeReply.getKey(), sizeReply);
		connection.net.registerReply(versionReply);

		// 生成初始化配置文件
		new Thread(new Runnable() {
			@Override
			public void run() {
				status.text = "正在检测本地资源信息，请稍后…";

				// 生成配置文件
				Vector items = new Vector();
				InputStream fis = null;
				try {
					// A private _config.txt takes precedence; only when it cannot be opened is the
					// bundled config.txt copied to _config.txt and read instead.
					fis = GameActivity.instance.openFileInput("_config.txt");
				} catch (Exception e) {
					System.out.println("未找到本地配置文件<_config.txt>");
					fis = null;

					try {
						fis = GameMain.openAssetStream("/res/source/" + "config.txt");
						byte[] buf = new byte[fis.available()];
						fis.read(buf);

						FileOutputStream fos = GameActivity.instance.openFileOutput("_config.txt",
								Context.MODE_PRIVATE);
						fos.write(buf);
						fos.flush();
						fos.close();
						fis.reset();
					} catch (Exception ex) {
						System.out.println("未找到apk中配置文件<config.txt>");
					}
				}

				if (fis != null) {
					try {
						BufferedReader br = new BufferedReader(new InputStreamReader(fis));

						String line = null;
						while ((line = br.readLine()) != null) {
							// Each line contributes the trimmed text before its first '=', e.g.
							// "a.png = 3" gives "a.png"; a line without '=' makes substring throw,
							// which ends parsing of the remaining lines.
							String fileName = line.substring(0, line.indexOf('=')).trim();
							items.addElement(fileName);
						}
						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 根据配置文件生成资源缓存文件
				for (int i = 0; i < items.size(); i++) {
					String uri = (String) items.elementAt(i);

					FileInputStream fi = null;

					try {
						fi = GameActivity.instance.openFileInput(uri);
					} catch (Exception e) {
						System.out.println("未找到本地文件<" + uri + ">");
						fi = null;
					}

					if (fi == null) {
						InputStream is = null;
						try {
							is = GameMain.openAssetStream("/res/source/" + uri);
						} catch (Exception e) {
							System.out.println("未找到apk中的文件<" + uri + ">");
							is = null;
						}

						if (is != null) {
							try {

								byte[] buf = new byte[is.available()];
								is.read(buf);

								FileOutputStream os = GameActivity.instance.openFileOutput(uri,
										Context.MODE_PRIVATE);
								os.write(buf);
								os.flush();
								os.close();
								is.close();

								System.out.println("文件<" + uri + ">写入完成！");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						System.out.println("已有本地文件<" + uri + ">");
						try {
							fi.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
				status.text = "正在连接网关服务器，请稍后…";
				state = -2;
			}

		}).start();
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		background.paint(g);
		// 底部进度条
		layer.paint(g);
		overlay.paint(g);
		// 阴影层
		if (fade != null) {
			// The fade is hidden from its own paint and drawn here through drawWithAlpha, which
			// ignores visible.
			fade.visible = false;
			fade.drawWithAlpha(g);
		}
		// 提示信息
		status.paint(g);

		// 阴影层透明度渐变
		if (fade != null) {
			// Fades out by 6 per frame, clamped at 0: from 255 it takes 43 frames (255 - 42*6 = 3,
			// then -3 clamps).
			if ((fade.alpha -= 6) < 0) {
				fade.alpha = 0;
			}
		}

		// =============进行更新资源工作
		switch (state) {
		case -2:
			// 等待连接
			if (connection.connected) {
				manifest = new FileConfigStore();
				status.text = "连接网关服务器成功";
				state = 0;
			}
			break;
		case 99:// 收到版本信息，检查是否需要更新客户端
			status.text = "正在检测最新版本…";

			// An update is offered only when the server flags one and its version code is higher
			// than the installed one; with no download URL the client carries on to the ZIP list.
			if (versionReply.needsUpdate && versionReply.versionCode > GameActivity.versionCode) {
				if (versionReply.downloadUrl == null || versionReply.downloadUrl.length() <= 0) {
					state = 5;
				} else {
					// State stays -1 after the dialog and the session is closed, so resource
					// updating goes no further.
					state = -1;// 进入等待下载状态
					// 提示版本号
					new UpdateDialog(versionReply.downloadUrl, versionReply.versionName, versionReply.useBrowser);
					connection.disconnect();
				}
			} else {
				state = 5;
			}
			break;
		case 0:// 检查更新版本
			status.text = "正在检测更新内容，请稍后…";
			// Set to -1 before sending so later frames do not resend; VersionReply moves it to 99
			// when the answer arrives.
			state = -1;

			// 向服务器请求版本信息
			try {
				ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
				DataOutputStream d = new PrefixedDataOutput(bytesOutput);
				d.writeShort(98);
				byte[] data = bytesOutput.toByteArray();
				bytesOutput.close();
				d.close();

				connection.net.sendPacket((byte) 14, data);
			} catch (NetworkOnMainThreadException e) {
				e.printStackTrace();
				state = -1;
			} catch (Exception e) {
				e.printStackTrace();
				StackTraceElement[] stackTrace = e.getStackTrace();
				GameActivity.messages.addElement(e.toString());
				GameActivity.messages.addElement(e.getMessage());
				for (int i = 0; i < stackTrace.length; i++) {
					GameActivity.messages.addElement(stackTrace[i].toString());
				}
			}
			break;
		case 1:// 准备更新资源文件
			status.text = "正在准备更新资源文件，请稍后…";
			// =======================更新ZIP分片资源
			if (updateList.loaded) {// =======获取ZIP列表成功
				// 更新本地缓存文件列表
				Vector<CachedFile> zips = updateList.zips;
				int size = zips.size();
				for (int i = 0; i < size; i++) {
					CachedFile remote = zips.elementAt(i);
					CachedFile local = manifest.files.get(remote.fileName);
					if (local != null) {
						// A remote entry replaces a local one of the same name only when length
						// differs, e.g. local 3 against remote 4; new names are added and matching
						// ones kept with their saved size.
						if (remote.length != local.length) {
							System.out.println(remote.fileName + " 版本号不一致  " + remote.length + ","
									+ local.length);
							manifest.files.remove(local.fileName);
							manifest.files.put(remote.fileName, remote);
						}
					} else {
						manifest.files.put(remote.fileName, remote);
					}
				}
				// 将要创建更新的分片资源加入待更新列表
				for (int i = 0; i < updateList.zipNames.size(); i++) {
					pendingZips.add(updateList.zipNames.elementAt(i));
				}
				updateList.zipNames.removeAllElements();
				// 进入下一步==========更新公共的资源文件
				state = 2;

			}
			break;
		case 2:// 一步步更新文件
			String fileName = null;
			// Picks a manifest entry whose size is still 0 or less, meaning not yet saved; which
			// one comes first depends on the map's enumeration order.
			Enumeration list = manifest.files.elements();
			while (list.hasMoreElements()) {
				CachedFile cf = (CachedFile) list.nextElement();
				if (!(cf.size > 0)) {
					fileName = cf.fileName;
					break;
				}
			}

			// =========所有公共资源更新完成
			if (fileName == null) {
				// 进入下一步==========解压ZIP分片文件
				state = 3;
				return;
			}
			// =========开始一步步 更新 资源文件，每次请求一个文件
			if (fileName.indexOf(".zip") != -1) {
				boolean exist = false;
				for (int i = 0; i < pendingZips.size(); i++) {
					if (((String) pendingZips.elementAt(i)).equals(fileName)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					pendingZips.add(fileName);
				}
			}

			try {
				ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
				DataOutputStream d = new PrefixedDataOutput(bytesOutput);
				d.writeUTF(fileName);
				byte[] data = bytesOutput.toByteArray();

				// The file name goes out as command 13; state -1 then holds until FileChunkReply
				// has the whole file and returns to 2, so files are fetched one at a time.
				connection.net.sendPacket((byte) 13, data);
			} catch (IOException e) {
				e.printStackTrace();
			}

			state = -1;
			break;
		case 3: {// 开始解压资源文件
			status.text = "正在解压资源文件，请稍后…";

			if (!pendingZips.isEmpty()) {
				// 开始解压资源文件
				StringBuilder builder = new StringBuilder();
				// getFilesDir's parent plus /files/ is the private files directory with a trailing
				// slash, where openFileOutput wrote the archives; UnzipThread appends entry names
				// to it directly.
				builder.append(GameActivity.instance.getFilesDir().getParent());
				builder.append("/files/");
				final String fileDir = builder.toString();

				new UnzipThread(this, fileDir).start();
			} else {
				status.text = "资源更新完成，祝您游戏愉快！";

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 进入下一步 启动游戏
				state = 4;
			}
		}
			break;
		case 4:// 进入启动场景
			// The word list loads on its own thread while this screen is replaced by StartupScene,
			// which receives the same widgets and session.
			new WordListLoader(this).start();

			ScreenManager.removeScreen(this);
			ScreenManager.pushScreen(new StartupScene(this.canvas, this.panel, this.background, this.overlay,
					this.fade, this.connection));
			break;
		case 5:// 请求ZIP列表
			// Set to 1 before sending so state 1 starts polling for the ZIP list right away and
			// the command goes out once.
			state = 1;
			try {
				connection.net.sendCommand((byte) 12);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Centred white text over a 400 by 40 semi-transparent black box; the label takes the box's
	 * size, and the default font is restored after drawing.
	 */
	public class StatusLabel extends Widget {
		public String text = "";
		public ShapeWidget box;

		public StatusLabel(int x, int y, int anchor) {
			box = new ShapeWidget(400, 40, 0x4C000000);

			int w = box.width3;
			int h = box.height3;

			this.posX = x;
			this.posY = y;
			this.width3 = w;
			this.height3 = h;
			this.anchor = anchor;
		}

		@Override
		public void paint(BitmapGraphics g) {
			box.position(getMiddleX(), getMiddleY(), 3);
			box.paint(g);

			{
				g.setFont(UiHelper.font20Plain);
				g.setColor(0xffffff);
				g.drawString(text, box.getMiddleX(), box.getMiddleY(), 3);
				g.setFont(GameCanvas.font);
			}

		}

	}

	/**
	 * Reads a file name and an int size, stores the size on the first entry of updateList.zips
	 * matched to that name, and stops.
	 */
	public class FileSizeReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(13);
		}

		@Override
		public void readData(ByteArrayInputStream pureData) {
			try {

				DataInputStream in = new PrefixedDataInput(pureData);
				String fileName = in.readUTF();
				int size = in.readInt();

				Vector zips = updateList.zips;
				for (int i = 0; i < zips.size(); i++) {
					CachedFile temp = (CachedFile) zips.elementAt(i);
					if (temp.fileName == fileName) {
						temp.size = size;
						break;
					}
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class FileChunkReply implements NetReply {

		@Override
		public void readData(ByteArrayInputStream pureData) {
			// Each chunk resets state to -1 so state 2 stays idle while a file is still arriving.
			state = -1;

			try {
				// DataCache.load adds this chunk to its ChunkedData; the file is complete once
				// every chunk slot is loaded.
				ChunkedData item = DataCache.load(pureData);
				if (item.countLoaded() == item.chunks.length) {
					byte[] data = item.assemble();
					status.text = item.key + "    接收完成，正在保存资源...";

					FileConfigStore store = manifest;
					String key = item.key;
					CachedFile cf = store.files.get(key);
					// 仅保存尚未下载的文件
					if (cf != null && cf.size <= 0) {
						try {
							FileOutputStream fos = GameActivity.instance.openFileOutput(key, Context.MODE_PRIVATE);
							if (fos != null) {
								fos.write(data);
								fos.flush();
							}
							cf.size = data.length;
							store.save();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					status.text = item.key + "    完成！";

					// If nothing was saved, the entry keeps size 0 or less and state 2 requests
					// the same file again.
					state = 2;
				} else {
					// Progress is whole percent by integer division, e.g. 3 of 8 chunks shows 37%.
					status.text = item.key + "    " + (item.countLoaded() * 100 / item.chunks.length) + "%";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getKey() {
			return String.valueOf(8);
		}
	}

	public class VersionReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(14);
		}

		public int versionCode;// 版本号
		public String versionName;// 版本名
		public String downloadUrl;// 下载链接
		public boolean needsUpdate;// 是否需要更新
		public boolean useBrowser;// 是否通过浏览器更新

		@Override
		public void readData(ByteArrayInputStream pureData) {
			try {
				DataInputStream in = new PrefixedDataInput(pureData);

				versionCode = in.readInt();
				versionName = in.readUTF();
				downloadUrl = in.readUTF();
				needsUpdate = in.readBoolean();
				useBrowser = in.readBoolean();

				System.out.println("版本号:" + versionCode);
				System.out.println("版本名:" + versionName);
				System.out.println("下载地址:" + downloadUrl);
				System.out.println("是否更新:" + needsUpdate);
				System.out.println("是否使用浏览器更新:" + useBrowser);

				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Set even when parsing throws, so case 99 decides with whatever the fields hold; on a
			// first failed reply needsUpdate is still false and the client goes on to the ZIP
			// list.
			state = 99;
		}
	}
}
