package com.a4a.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件操作工具
 */
public class FileOper {
	/**
	 * 新建文件夹(含上级目录)
	 * @param path
	 */
	public static void newFolder(String path) {
		// Existing folders are not an error; the result of mkdirs is not checked.
		new File(path).mkdirs();
	}

	/**
	 * 读取文件内容
	 * @param path 文件路径
	 * @return 文件数据,出错时为null
	 */
	public static byte[] readFileData(String path) {
		File file = new File(path);
		try (FileInputStream fis = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				// read may return fewer bytes than asked, so it loops until the array is full or
				// the file ends.
				int n = fis.read(data, off, data.length - off);
				// If the file ended early, the rest of the array stays zero.
				if (n < 0) break;
				off += n;
			}
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 删除文件夹下的文件
	 * @param path 文件夹路径
	 * @param deleteFolderItself true时连同文件夹本身一起删除
	 */
	public static void delFolder(String path, boolean deleteFolderItself) {
		File folder = new File(path);
		File[] files = folder.listFiles();
		// listFiles is null when the path is no folder or cannot be read; then only the folder
		// itself may be deleted.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Subfolders are always removed whole, whatever deleteFolderItself says.
					delFolder(f.getPath(), true);
				} else {
					f.delete();
				}
			}
		}
		if (deleteFolderItself) {
			folder.delete();
		}
	}
}
