/*
 * Multipart upload entity that routes its output through a counting stream, so the listener gets
 * the running byte total after every write. The count restarts at 0 on each writeTo call, and the
 * listener must not be null because both writes call it.
 */
package com.elbefen.mynciclib.helper;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * multipart上传实体,写出时把已发送的字节数报给ProgressListener
 */
public class HttpSendFile extends MultipartEntity {
	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public HttpSendFile(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Forwards the whole range in one call instead of FilterOutputStream's default of
				// one byte at a time.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
