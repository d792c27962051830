/*
 * Shrinks images for storage. decodeSampledBitmap reads only the bounds, picks a sample size that
 * brings the long side near 480 or 800 pixels, decodes, and passes the bitmap to compressBitmap,
 * which re-encodes it as quality-25 JPEG and decodes that back into memory. saveCompressedImage
 * takes this result, encodes it again at quality 40 and writes it under ImgTmp in external
 * storage, named by the current millis plus the source extension, returning that path.
 */
package com.beltevik.sdk.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	public static Bitmap compressBitmap(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		baos.reset();
		// After the reset the stream holds only this quality-25 encoding, which is decoded back,
		// so the returned bitmap carries the JPEG loss.
		bmp.compress(Bitmap.CompressFormat.JPEG, 25, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * 缩放并保存图片到本地文件系统
	 * 
	 * @param fileName
	 *            文件名
	 * @return 新文件的全路径名
	 * @throws IOException
	 */
	public static String saveCompressedImage(String fileName) throws IOException {
		Bitmap defaultBmp = decodeSampledBitmap(fileName);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is already at quality 25 from compressBitmap; this second encode produces the
		// bytes written to disk.
		defaultBmp.compress(Bitmap.CompressFormat.JPEG, 40, baos);

		// Replaces the caller's path with a bare name, e.g. "/x/photo.png" becomes "<millis>.png",
		// so repeated saves of one source do not collide unless made in the same millisecond.
		fileName = generateFileName(fileName);

		String tempDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImgTmp";

		File dir = new File(tempDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File saveFile = new File(dir, fileName);
		saveFile.createNewFile();

		FileOutputStream fos = new FileOutputStream(saveFile);
		fos.write(baos.toByteArray());
		fos.flush();
		fos.close();
		baos.close();
		// Built from the same tempDir string and name used for saveFile, so it is the path
		// actually written.
		return tempDir + "/" + fileName;
	}

	/**
	 * 根据传入的文件名生成扩展名
	 * 
	 * @param fileName
	 * @return 文件名
	 */
	private static String getFileExtension(String fileName) {
		// Returns the text from the last dot on; with no dot, or a dot as the final character, the
		// whole input comes back, so "photo" yields "<millis>photo".
		String result = fileName;
		if (fileName != null && fileName.length() > 0) {
			int i = fileName.lastIndexOf('.');
			if (i > -1 && i < fileName.length() - 1) {
				result = fileName.substring(i);
			}
		}
		return result;
	}

	/**
	 * 根据时间戳和传入的文件名称生成新的文件名
	 * 
	 * @param fileName
	 *            原文件名称
	 * @return
	 */
	private static String generateFileName(String fileName) {

		String extension = getFileExtension(fileName);
		String timestamp = "" + System.currentTimeMillis();

		return timestamp + extension;

	}

	public static Bitmap decodeSampledBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 只读取图片尺寸
		BitmapFactory.decodeFile(filePath, options);

		options.inJustDecodeBounds = false;
		int width = 480;
		int height = 800;

		int sampleSize = 1;
		// Only the dominant side is tested: landscape over 480 wide or portrait over 800 tall;
		// square images keep size 1. Truncation rounds down, e.g. 1000 wide gives 1000/480 = 2.08,
		// so 2, and 1920 gives 4.
		if (options.outWidth > options.outHeight && options.outWidth > width) {
			sampleSize = (int) (options.outWidth / (float) width);
		} else if (options.outWidth < options.outHeight && options.outHeight > height) {
			sampleSize = (int) (options.outHeight / (float) height);
		}
		// Guards against a zero sample size, which the decoder would not treat as a valid
		// downscale.
		options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
		Bitmap bm = BitmapFactory.decodeFile(filePath, options);
		return compressBitmap(bm);
	}
}
