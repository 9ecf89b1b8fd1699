package com.melsatra.arplayer;

import android.text.TextUtils;

import com.melsatra.nativeutils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LiveHttpSource implements Runnable {
    private final static String TAG = "LiveHttpSource";
    private String mFormat;
    private double mFps = 0;
    /**
     * Stays -1 until a bind succeeds, and the constructor throws if it is still -1.
     */
    private int mPort = -1;
    private ServerSocket mServerSocket;
    /**
     * These counters feed only the log messages.
     */
    private volatile int mNumClients = 0;
    private volatile int mClientIndex = 0;
    private ThreadPoolExecutor mExecutor;
    private BufferQueue mBufferQueue;
    private boolean mInputEOS;
    /**
     * Volatile because stop clears it on a caller thread while run reads it on the accept thread.
     */
    private volatile boolean mIsRunning;

    public LiveHttpSource() {
        IOException exception = null;
        // try the fixed port first, then fall back to any free port
        for (int port : new int[]{12300, 0}) {
            try {
                // Backlog 1024, bound to loopback only; port 0 asks the system for any free port,
                // and getLocalPort reports the port it gave.
                mServerSocket = new ServerSocket(port, 1024, InetAddress.getByName("127.0.0.1"));
                mPort = mServerSocket.getLocalPort();
                break;
            } catch (IOException e) {
                exception = e;
            }
        }
        if (mPort == -1) {
            // Only the last exception is kept, which is the one from the port 0 attempt.
            throw new RuntimeException("Failed create server socket: " + exception);
        }
        mBufferQueue = new BufferQueue();
        // At most five clients are served at once; with a SynchronousQueue a sixth makes execute
        // throw, and that connection is closed.
        mExecutor = new ThreadPoolExecutor(1, 5, 0, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        mIsRunning = true;
        // The accept loop starts at once, before format or fps are set; those two values affect
        // only getAddress.
        new Thread(this).start();
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public void setFps(double fps) {
        mFps = fps;
    }

    public String getAddress() {
        String address = "private://http://127.0.0.1:" + mPort + "/ " + "live=yes";
        if (mFormat != null) {
            address += " format=" + mFormat;
        }
        if (mFps != 0) {
            address += " fps=" + mFps;
        }
        return address;
    }

    public void put(byte[] bytes, int offset, int size) {
        // The array is referenced, not copied, so the caller must not reuse bytes while any client
        // may still read this chunk.
        Buffer buffer = new Buffer();
        buffer.buf = bytes;
        buffer.offset = offset;
        buffer.size = size;
        mBufferQueue.put(buffer);
    }

    public void putEOS() {
        mInputEOS = true;
        mBufferQueue.putEOS();
    }

    public void stop() {
        // Without an EOS, abort wakes waiting readers and ends their streams at once; after an
        // EOS, readers first finish the queued data.
        if (!mInputEOS) {
            Log.w(TAG, "stopping live http source, input not notified eos");
            mBufferQueue.abort();
        }
        try {
            // Cleared before the socket is closed, so the IOException that accept then throws is
            // not logged as an error.
            mIsRunning = false;
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error closing the server socket." + e);
        }
        // shutdown lets running client handlers finish and does not interrupt them.
        mExecutor.shutdown();
    }

    @Override
    protected void finalize() throws Throwable {
        if (mIsRunning) stop();
        super.finalize();
    }

    @Override
    public void run() {
        try {
            while (mIsRunning) {
                // Blocks until a client connects; closing the server socket in stop ends the wait
                // with an exception that leaves the loop.
                final Socket socket = mServerSocket.accept();
                try {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int idx = ++mClientIndex;
                        ++mNumClients;
                        Log.i(TAG, "new client: " + idx + ", total: " + mNumClients);
                        try {
                            // A SocketException, such as a peer reset, is dropped without logging;
                            // in every case the client count is decremented afterwards.
                            handle(socket, idx);
                            socket.close();
                        } catch (SocketException e) {
                        } catch (IOException e) {
                            Log.e(TAG, "Web server error." + e);
                        }
                        Log.i(TAG, "client " + idx + " end");
                        --mNumClients;
                    }
                });
                } catch (RejectedExecutionException e) {
                    Log.w(TAG, "too many clients, connection refused");
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (IOException e) {
            if (mIsRunning) {
                Log.e(TAG, "accept error: " + e);
                e.printStackTrace();
            }
        }
    }

    private void handle(Socket socket, int clientIdx) throws IOException {
        BufferedReader reader = null;
        PrintStream output = null;
        String route = null;

        try {
            // Read HTTP headers and parse out the route.
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line;
            // Reads header lines until a blank line or the end of the stream and keeps the first
            // GET line; other methods leave route null and get a 500 reply.
            while (!TextUtils.isEmpty(line = reader.readLine())) {
                if (line.startsWith("GET /")) {
                    int start = line.indexOf('/') + 1;
                    int end = line.indexOf(' ', start);
                    // For "GET /live.ts HTTP/1.1", start is 5 and end is 12, which gives the route
                    // "live.ts", served as application/octet-stream.
                    route = line.substring(start, end);
                    break;
                }
            }

            // Output stream that we send the response to
            output = new PrintStream(socket.getOutputStream());

            // Send out the content.
            if (route == null) {
                writeServerError(output);
                return;
            } else {
                Log.i(TAG, "route: " + route);
                output.println("HTTP/1.0 200 OK");
                output.println("Content-Type: " + detectMimeType(route));
                output.println();
                output.flush();
                // Each client gets its own reader that starts at the queue's sentinel, so it first
                // receives the oldest chunk still held, up to 2 MiB back.
                BufferQueue.Reader bufferReader = mBufferQueue.obtainReader();
                Buffer buffer;
                // read blocks until a new chunk arrives and returns null once the queue has ended
                // or been aborted.
                while ((buffer = bufferReader.read()) != null) {
                    output.write(buffer.buf, buffer.offset, buffer.size);
                    output.flush();
                    if (output.checkError()) {
                        // broken pipe
                        Log.i(TAG, "client " + clientIdx + " output peer closed");
                        break;
                    }
                }
                output.flush();
                Log.i(TAG, "end");
            }
        } finally {
            if (output != null) output.close();
            if (reader != null) reader.close();
        }
    }

    private void writeServerError(PrintStream output) {
        output.println("HTTP/1.0 500 Internal Server Error");
        output.flush();
    }

    /**
     * Chooses by file suffix only; an empty route returns null.
     */
    private String detectMimeType(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        } else if (file.endsWith(".html")) {
            return "text/html";
        } else if (file.endsWith(".js")) {
            return "application/javascript";
        } else if (file.endsWith(".css")) {
            return "text/css";
        } else {
            return "application/octet-stream";
        }
    }

    private static class Buffer {
        byte[] buf;
        int offset;
        int size;
    }

    /**
     * Circular doubly linked list of chunks with mQueueHead as sentinel; the list is empty when
     * the sentinel points to itself. New chunks go in just before the sentinel, and each reader
     * walks forward from the last item it read. Readers never remove items; only put evicts,
     * oldest first, to keep the byte total within mMaxSize. Every change to the list happens in a
     * synchronized method, and notifyAll wakes readers blocked in get.
     */
    private static class BufferQueue {
        private BufferItem mQueueHead;
        private boolean mEOS;
        private boolean mAbort;
        /**
         * The default is 2 MiB, which is 2,097,152 bytes.
         */
        private int mMaxSize = 2 * 1024 * 1024;
        private int mNumBytes = 0;

        BufferQueue() {
            mQueueHead = BufferItem.head();
        }

        BufferQueue(int maxSize) {
            mQueueHead = BufferItem.head();
            mMaxSize = maxSize;
        }

        @Override
        protected void finalize() throws Throwable {
            abort();
            super.finalize();
        }

        synchronized void abort() {
            mAbort = true;
            notifyAll();
        }

        synchronized BufferItem get(BufferItem head) {
            BufferItem item = null;

            // An evicted item has null links. A reader whose item was dropped, or whose next item
            // was, restarts from the oldest chunk still held and skips the data it lost.
            if (head.next == null || (head.next != mQueueHead && head.next.removed)) {
                Log.i(TAG, "read too slow");
                head = mQueueHead;
            }

            // Waits while the reader has consumed everything, and EOS or abort breaks the wait. An
            // interrupt is printed and the wait resumes.
            while (head.next == mQueueHead) {
                if (mEOS || mAbort) break;
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Abort returns null even when chunks remain, whereas after EOS the remaining chunks
            // are still returned, one per call, before null.
            if (mAbort) {
                Log.i(TAG, "Buffer queue aborted");
            } else if (head.next != mQueueHead) {
                item = head.next;
            }

            return item;
        }

        synchronized void put(Buffer data) {
            // Evicts the oldest items until the new chunk fits. With 2,000,000 bytes held and a
            // 200,000-byte chunk arriving, items go until at most 1,897,152 bytes remain. A chunk
            // larger than the limit empties the queue and is still added.
            while (mNumBytes + data.size > mMaxSize) {
                BufferItem item = removeFirst();
                if (item == null) {
                    break;
                } else {
                    // Marking and unlinking the item lets get detect readers still parked on it.
                    item.removed = true;
                    item.next = item.prev = null;
                    mNumBytes -= item.buffer.size;
                }
            }
            addLast(data);
            mNumBytes += data.size;
            notifyAll();
        }

        synchronized void putEOS() {
            mEOS = true;
            notifyAll();
        }

        Reader obtainReader() {
            return new Reader();
        }

        private void addLast(Buffer data) {
            BufferItem item = new BufferItem();
            // Links the new item between the old tail and the sentinel, which makes it the new
            // tail.
            mQueueHead.prev.next = item;
            item.buffer = data;
            item.next = mQueueHead;
            item.prev = mQueueHead.prev;
            mQueueHead.prev = item;
        }

        private BufferItem removeFirst() {
            BufferItem item;
            if (mQueueHead.next == mQueueHead) {
                item = null;
            } else {
                item = mQueueHead.next;
                mQueueHead.next = item.next;
                mQueueHead.next.prev = mQueueHead;
            }
            return item;
        }

        static class BufferItem {
            Buffer buffer;
            BufferItem next;
            BufferItem prev;
            boolean removed;

            static BufferItem head() {
                BufferItem item = new BufferItem();
                item.next = item;
                item.prev = item;
                return item;
            }
        }

        private class Reader {
            /**
             * Starts at the sentinel, so the first read returns the oldest chunk held.
             */
            private BufferItem mCur = mQueueHead;
            private boolean mEnd;

            Buffer read() {
                Buffer buffer = null;
                // Once get returns null the reader stays ended, and later reads return null
                // without waiting.
                if (!mEnd) {
                    if (mCur.next == null) {
                        mCur = mQueueHead;
                    }
                    mCur = get(mCur);
                    if (mCur == null) {
                        mEnd = true;
                    } else {
                        buffer = mCur.buffer;
                    }
                }
                return buffer;
            }
        }
    }
}
