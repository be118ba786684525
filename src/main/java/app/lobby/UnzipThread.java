/*
 * Extracts every archive named in the owner's pendingZips from private storage into targetDir,
 * then sets the owner's state to 4 so the update screen enters the startup scene. Entries whose
 * resolved path leaves targetDir are skipped, and a failure on one entry or archive is printed
 * before moving on.
 */
package app.lobby;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ysj.main.GameActivity;

public class UnzipThread extends Thread {
	public final ResourceUpdateScreen owner;
	public final String targetDir;

	public UnzipThread(ResourceUpdateScreen owner, String targetDir) {
		this.owner = owner;
		this.targetDir = targetDir;
	}

	@Override
	public void run() {
		for (int i = 0; i < owner.pendingZips.size(); i++) {
			String fileName = (String) owner.pendingZips.elementAt(i);
			String fileDirPath = targetDir;

			// 开始解压资源文件
			try {
				FileInputStream fis = GameActivity.instance.openFileInput(fileName);

				// 装载压缩包
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
				try {
				ZipEntry ze = null;
				while ((ze = zis.getNextEntry()) != null) {
					try {
						byte[] buffer = new byte[4096];

						int count;

						String fileName1 = ze.getName();
						// Entry names are appended to targetDir as is, which is why it must end
						// with a separator.
						File fe = new File(fileDirPath + fileName1);
						if (!isInsideDir(fileDirPath, fe)) {
							continue;
						}

						File file = new File(fe.getParent());
						if (file.exists() == false) {
							file.mkdirs();
						}

						FileOutputStream fos = new FileOutputStream(fe);
						BufferedOutputStream bos = new BufferedOutputStream(fos,
								buffer.length);

						try {
							while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
								bos.write(buffer, 0, count);
							}
							bos.flush();
						} finally {
							bos.close();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				} finally {
					zis.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Set after all archives regardless of failures.
		owner.state = 4;
	}

	private static boolean isInsideDir(String baseDir, File file) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		// Adding the separator keeps a sibling such as files2/a from passing as inside files.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
