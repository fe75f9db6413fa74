/*
 * Backs DeviceFileSystem with bundled assets. Listings are built in memory with the current time,
 * and download streams an asset through a wrapper that checks for cancellation before each bulk
 * read.
 */
package com.ixtabex.app.fake.device;

import android.content.Context;
import android.content.res.AssetManager;

import com.ixtabex.app.flow.device.api2.DeviceFileSystem;
import com.ixtabex.app.flow.device.api2.model.RemoteFile;
import com.ixtabex.app.flow.device.api2.model.RemoteFolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Demo file system: a fixed folder and two files served from bundled assets; file and folder deletion
 * report success without doing anything.
 */
final class DemoDeviceApi implements DeviceFileSystem {

	private final AssetManager assets;

	DemoDeviceApi(Context context) {
		assets = context.getAssets();
	}

	@Override
	public List<RemoteFolder> listFolders() {
		long currentTime = new Date().getTime();
		return Collections.singletonList(new RemoteFolder("img_0000", currentTime));
	}

	@Override
	public List<RemoteFile> listFiles(final RemoteFolder ignore) {
		long currentTime = new Date().getTime();
		return Arrays.asList(
				new RemoteFile("video_001.avi", currentTime, 8882406L),
				new RemoteFile("img_002.jpg", currentTime, 181963L));
	}

	@Override
	public boolean download(final RemoteFile remoteFile, final RemoteFolder ignore,
	                        final StreamConsumer consumer,
	                        final CancelCheck checker) {
		final String file = remoteFile.getName();

		try {
			// Any name starting with "video" maps to the video asset, and every other name, e.g.
			// "img_999.png", gets the image asset.
			final String path = file.startsWith("video")
					? "video_001.avi"
					: "img_002.jpg";

			final InputStream is = assets.open("demo/" + path);
			final boolean result;
			try {
				// If the consumer throws, finally still closes the asset stream before the
				// exception reaches the catch below.
				result = consumer.consume(new DemoInputStream(checker, is));
			} finally {
				is.close();
			}

			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean deleteFile(final String current,final String destinationFileName) {
		return true;
	}

	@Override
	public boolean deleteFolder(final String file) {
		return true;
	}

	@Override
	public boolean stopOperation() {
		return false;
	}

	private static final class DemoInputStream extends InputStream {

		private final CancelCheck cancelCheck;
		private final InputStream source;

		private DemoInputStream(final CancelCheck cancelCheck, final InputStream source) {
			this.cancelCheck = cancelCheck;
			this.source = source;
		}

		@Override
		public int read() throws IOException {
			// Single-byte reads are refused, so a consumer must read through read(byte[]).
			throw new UnsupportedOperationException("Use only byte[] version");
		}

		@Override
		public int read(final byte[] b) throws IOException {
			if (cancelCheck.isCancelled()) {
				throw new InterruptedIOException();
			}
			return source.read(b);
		}
	}
}
