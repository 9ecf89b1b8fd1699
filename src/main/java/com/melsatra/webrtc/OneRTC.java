/*
 * Wraps an OneRTCImplement so that it is built and called only on one dedicated HandlerThread,
 * while each public method blocks its caller until the posted work has finished. The constructor
 * starts the thread and creates the implementation there. Each later call goes through
 * syncExecute, which posts a Runnable, waits on a TaskWaiter and rethrows any failure on the
 * caller's thread as a RuntimeException. The public methods are synchronized, so calls from
 * several threads run one at a time. Once release has succeeded, further calls throw "Camera
 * released".
 */
package com.melsatra.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

public class OneRTC
{
    /**
     * Created inside the constructor's posted runnable and read only inside posted runnables, so
     * it is only touched on the handler thread.
     */
    private OneRTCImplement mImpl;
    /**
     * Started in the constructor; quit, joined and set to null in release.
     */
    private HandlerThread mHandlerThread = new HandlerThread("OneRTC");
    /**
     * Passed to OneRTCImplement, which receives the same looper that mHandler posts to.
     */
    private Looper mLooper;
    private Handler mHandler;
    private boolean mRecordStarted = false;
    private static final String TAG = "OneRTC";
    /**
     * Set only at the end of a successful release; both sync helpers check it before posting
     * anything.
     */
    private boolean mReleased = false;

    /**
     * Blocks the calling thread until the runnable has run on the handler thread. An exception
     * thrown there would otherwise never reach the caller, so it is caught, stored and rethrown
     * after the wait.
     */
    private void syncExecute(Runnable runnable) {
        if (mReleased) {
            throw new RuntimeException("Camera released");
        }
        // A one-element array lets the anonymous Runnable write a result, because it may capture
        // only effectively final locals.
        final Throwable[] errRef = new Throwable[1];
        final TaskWaiter taskWaiter = new TaskWaiter();
        mHandler.post(new Runnable() {
            public void run() {
                try
                {
                    runnable.run();
                }
                catch (Throwable err)
                {
                    errRef[0] = err;
                }
                // Runs after the catch, so the waiting caller is released whether the runnable
                // returned normally or threw.
                taskWaiter.done();
            }
        });
        taskWaiter.await();

        // Wraps any Throwable, checked ones included, in an unchecked RuntimeException, so callers
        // need no throws clause.
        if (errRef[0] != null)
        {
            Log.e(TAG, "[CameraWrapper] OneRTCImplement execute error: " + errRef[0]);
            errRef[0].printStackTrace();
            throw new RuntimeException(errRef[0]);
        }
    }

    private interface Task<T> {
        T run();
    }

    /**
     * Works like syncExecute but also returns the task's value: args[0] holds a caught error and
     * args[1] the result. A task that returns null yields null.
     */
    private <T> T syncExecuteTask(Task task) {
        if (mReleased) {
            throw new RuntimeException("Camera released");
        }
        final Object[] args = new Object[2];
        final TaskWaiter taskWaiter = new TaskWaiter();
        mHandler.post(new Runnable() {
            public void run() {
                try
                {
                    args[1] = task.run();
                }
                catch (Throwable err)
                {
                    args[0] = err;
                }
                taskWaiter.done();
            }
        });
        taskWaiter.await();

        if (args[0] != null)
        {
            Log.e(TAG, "[CameraWrapper] OneRTCImplement execute error: " + args[0]);
            ((Throwable)args[0]).printStackTrace();
            throw new RuntimeException((Throwable)args[0]);
        }
        // The cast is unchecked, so a result of the wrong type fails only later, with a
        // ClassCastException where the caller assigns it.
        return (T)args[1];
    }

    /**
     * The thread must be started before getLooper, which waits until the thread's looper exists.
     * The Handler must exist before syncExecute can post to it.
     */
    public OneRTC(final Context context, final OneRTCCallbacks callbacks, final Handler callbackHandler) {

        mHandlerThread.start();
        mLooper = mHandlerThread.getLooper();
        mHandler = new Handler(mHandlerThread.getLooper());
        // The constructor blocks until the implementation is built; an exception from
        // OneRTCImplement comes out of the constructor as a RuntimeException.
        syncExecute(new Runnable() {
            public void run() {
                mImpl = new OneRTCImplement(mLooper, context, callbacks, callbackHandler);
            }
        });
    }

    public synchronized void setInfoUpdateListener(final RTCInfoListener l, final Handler handler)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.setInfoUpdateListener(handler, l);
            }
        });
    }

    public synchronized void  setFullSurface(final Surface mSurface)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.setFullSurface(mSurface);
            }
        });
    }

    public synchronized void setFullRatio(final float ratio)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.setFullRatio(ratio);
            }
        });
    }

    public synchronized void setFullMirror(final boolean bMirror)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.setFullMirror(bMirror);
            }
        });
    }

    public synchronized void  setPipSurface(final Surface mSurface)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.setPipSurface(mSurface);
            }
        });
    }

    public synchronized void  setPipMirror(final boolean bMirror)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.setPipMirror(bMirror);
            }
        });
    }

    public synchronized void  setPipRatio(final float ratio)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.setPipRatio(ratio);
            }
        });
    }

    public synchronized void  setSwappFeed(final boolean bState)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.setSwappFeed(bState);
            }
        });
    }

    public synchronized void switchCamera() {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.switchCamera();
            }
        });
    }

    public synchronized void connect(final RTCConnectInfo mConnectInfo)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.connect(mConnectInfo);
            }
        });
    }

    public synchronized void disconnect()
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.disconnect();
            }
        });
    }

    public synchronized void resume()
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.resume();
            }
        });
    }

    public synchronized void stop()
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.stop();
            }
        });
    }

    public synchronized void setMicEnable(final boolean bEnable)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.setMicEnabled(bEnable);
            }
        });
    }

    /**
     * Forwards to a separate implementation method from setCaptureFormat below; both pass the
     * width, height and frame rate unchanged.
     */
    public synchronized void  changeCaptureFormat(final int width, final int height, final int framerate)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.changeCaptureFormat(width, height, framerate);
            }
        });
    }

    public synchronized void  setCaptureFormat(final int width, final int height, final int framerate)
    {
        syncExecute(new Runnable() {
            public void run() {
                mImpl.setCaptureFormat(width, height, framerate);
            }
        });
    }

    /**
     * Puts one frame on each line, each ending with a newline; an empty array gives an empty
     * string.
     */
    private static String stackTraceToString(StackTraceElement[] stackTraces)
    {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement traceElement : stackTraces)
        {
            sb.append(traceElement.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * A second call only logs. If mImpl.release throws, the exception leaves before the thread is
     * quit, so mReleased stays false and the thread keeps running.
     */
    public synchronized void release()
    {
        // Logs the full current call stack, so the code that triggered release shows up in the
        // log.
        Log.i(TAG,"release OneRTC: \n" + stackTraceToString(Thread.currentThread().getStackTrace()));
        if (!this.mReleased) {
            syncExecute(new Runnable() {
                public void run() {
                    mImpl.release();
                }
            });
            mHandlerThread.quit();
            try {
                // Waits for the looper thread to exit. If the wait is interrupted, the trace is
                // printed and the instance is still marked released.
                mHandlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mHandlerThread = null;
            // Set last, so later calls fail at the mReleased check instead of posting to a handler
            // whose looper has quit.
            this.mReleased = true;
        }
    }

    /**
     * Releases the instance when it is collected without an explicit release; the finalizer thread
     * then blocks until the handler thread has finished.
     */
    @Override
    protected void finalize() throws Throwable
    {
        if(!this.mReleased) {
            release();
        }
        super.finalize();
    }
}
