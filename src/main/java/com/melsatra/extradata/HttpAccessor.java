/*
 * Serves reads of a remote file from a ByteBuffer holding its last bufferLength bytes, aligned so
 * buffer index capacity - (fileSize - position) maps to file offset position. open issues one GET
 * only to learn the length. read calls fillBuffer when the request or the seek position is not
 * covered; fillBuffer fetches just the missing range in front of the cached tail and copies the
 * old tail behind it. seek only moves the buffer position when the tail already covers it.
 */
package com.melsatra.extradata;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Read only HTTP accessor that caches a tail of the file, so reads near the end avoid new
 * requests. open must run first to learn the size.
 */
final class HttpAccessor implements DataAccessor {
    private String url;
    private long fileSize;
    /**
     * File offset set by seek; read advances only the buffer's position, not this field.
     */
    private long position = 0;
    private InputStream stream;
    private Call call;
    private ResponseBody body;
    private ByteBuffer buffer;
    /**
     * Count of valid bytes ending at the buffer's capacity.
     */
    private int bufferLength = 0;

    public HttpAccessor(String url) {
        this.url = url;
    }

    @Override
    public final long getSize() {
        return fileSize;
    }

    @Override
    public final void writeByte(int oneByte) {
        Log.w("HttpAccessor", "can't writeByte!!");
    }

    /**
     * Moves the buffer position only when the cached tail reaches pos; otherwise the next read
     * refetches.
     */
    @Override
    public final void seek(long pos) {
        position = pos;
        // Example: fileSize 10000 and pos 9000 give tailSize 1000, so any bufferLength of at least
        // 1000 avoids a refetch.
        int tailSize = (int) (fileSize - position);
        if (buffer != null && bufferLength >= tailSize) {
            updateBufferPosition();
        } else if (buffer != null) {
            Log.i("HttpAccessor", "buffer data length:" + bufferLength + ";tailSize:" + tailSize);
        }
        Log.i("HttpAccessor", "seek:" + pos);
    }

    @Override
    public final void open(String mode) throws IOException {
        Request request = new okhttp3.Request.Builder().url(url).build();
        Call openCall = new okhttp3.OkHttpClient().newCall(request);
        // The mode is ignored. This full GET is used only for its content length, and the body is
        // closed unread; OkHttp reports -1 when the length is unknown.
        Response response = openCall.execute();
        if (response != null && response.isSuccessful()) {
            ResponseBody body = response.body();
            fileSize = body.contentLength();
            body.close();
        } else {
            Log.e("wwww", "http open error:" + response.code());
            response.close();
            throw new IOException("http open error:" + response.code());
        }
        if (openCall != null) {
            openCall.cancel();
        }
    }

    @Override
    public final void writeBytes(byte[] src) {
        Log.w("HttpAccessor", "can't writeBytes!!");
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        // The caller's array shadows the field here; this.buffer is the cache.
        int remaining = this.buffer == null ? 0 : this.buffer.remaining();
        Log.i("HttpAccessor", "read buffer,remaining:" + remaining + ";length:" + buffer.length);
        // Size example: fileSize 10485760, position 40 bytes before the end and no buffer give
        // max(40, 2097152), so the last 2 MB; a later seek 3 MB from the end gives max(3145728,
        // 4194304) = 4 MB.
        if (remaining < buffer.length || fileSize - position > bufferLength) {
            // 至少再多读 2MB
            fillBuffer((int) Math.min(fileSize, Math.max(fileSize - position, 2097152 + bufferLength)));
        }
        Log.i("HttpAccessor", "contentBuffer;pos:" + this.buffer.position() + ";capacity:" + this.buffer.capacity());
        return readFromBuffer(buffer);
    }

    @Override
    public final void close() throws IOException {
        closeStreams();
        if (buffer != null) {
            // clear only resets position and limit; the bytes, bufferLength and the buffer itself
            // stay, so a later seek can reuse the tail.
            buffer.clear();
        }
    }

    @Override
    public final void truncate(long newLength) {
        Log.w("HttpAccessor", "can't truncate!!");
    }

    @Override
    public final void writeString(String src) {
        Log.w("HttpAccessor", "can't writeBytes!!");
    }


    private void fillBuffer(int readLength) throws IOException {
        Log.i("HttpAccessor", "read bunch buffer,size:" + readLength);
        // Releases any earlier response before a new request.
        closeStreams();
        ByteBuffer currentBuffer = ByteBuffer.allocate(readLength);
        int bufferToRead = readLength;
        if (this.buffer != null) {
            // Example: readLength 4194304 with 2097152 cached gives bufferToRead 2097152; the old
            // tail, taken from its first valid byte, is copied into the second half of the new
            // buffer.
            bufferToRead = readLength - bufferLength;
            currentBuffer.position(bufferToRead);
            this.buffer.position(this.buffer.capacity() - bufferLength);
            currentBuffer.put(this.buffer);
            this.buffer.clear();
            this.buffer = null;
        }
        Log.i("HttpAccessor", "copy orignal data:currentbuffer:" + currentBuffer.capacity() + ";pos:" + currentBuffer.position() + ";bufferToread:" + bufferToRead);
        //截取文件尾部
        long pos = fileSize - readLength;
        Log.i("HttpAccessor", "open;pos:" + pos + ";size:" + bufferToRead);
        // The Range is inclusive: with fileSize 10000000 and readLength 4194304 it asks for bytes
        // 5805696 to 7902847, exactly the span in front of the old tail.
        Request request = new okhttp3.Request.Builder().addHeader("RANGE", "bytes=" + pos + "-" + (pos + bufferToRead - 1)).url(url).build();
        Log.i("wwww", "position:" + pos + " mFileSize:" + fileSize);
        call = new okhttp3.OkHttpClient().newCall(request);
        Response response = call.execute();
        if (response != null && response.isSuccessful()) {
            body = response.body();
            stream = body.byteStream();
        } else {
            Log.e("wwww", "http open error:" + response.code());
            response.close();
            throw new IOException("http open error:" + response.code());
        }
        byte[] content = new byte[bufferToRead];
        int readedLength = 0;
        if (stream != null) {
            while (readedLength < content.length) {
                int l = stream.read(content, readedLength, content.length - readedLength);
                if (l < 0) {
                    break;
                }
                readedLength += l;
            }
        }
        // A short response holds the front of the range only, which does not reach the tail.
        if (readedLength < bufferToRead) {
            throw new IOException("http read " + readedLength + " of " + bufferToRead + " bytes at " + pos);
        }
        // After the length check readedLength equals bufferToRead, so content lands at index 0 and
        // bufferLength becomes the full capacity.
        currentBuffer.position(bufferToRead - readedLength);
        currentBuffer.put(content, 0, readedLength);
        bufferLength = currentBuffer.capacity() - (bufferToRead - readedLength);
        buffer = currentBuffer;
        updateBufferPosition();
        Log.i("HttpAccessor", "bufferToRead:" + bufferToRead + ";read length:" + readedLength + ";datalength:" + bufferLength + ";pos:" + buffer.position());
    }


    private int readFromBuffer(byte[] buffer) {
        int readedLength = 0;
        try {
            // ByteBuffer.get with an array either copies all requested bytes or throws
            // BufferUnderflowException copying none, so the result is buffer.length or 0.
            this.buffer.get(buffer, 0, buffer.length);
            readedLength = buffer.length;
        } catch (BufferUnderflowException exception) {
            //这个异常不需要处理
        }
        return readedLength;
    }

    private void updateBufferPosition() {
        // Precondition: the cached tail covers position, else the index is negative and
        // ByteBuffer.position throws. Example: capacity 2097152 and 1000 bytes from the end give
        // 2096152.
        int currentPosition = (int) (buffer.capacity() - (fileSize - position));
        Log.i("HttpAccessor", "currentPosition:" + position + ";file size:" + fileSize + ";" + "datalength:" + bufferLength + ";pos:" + buffer.position() + ";proposedPos:" + currentPosition);
        buffer.position(currentPosition);
    }


    private void closeStreams() throws IOException {
        // Each handle is nulled after release, so repeat calls do nothing.
        if (stream != null) {
            stream.close();
            stream = null;
        }
        if (body != null) {
            body.close();
            body = null;
        }
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
