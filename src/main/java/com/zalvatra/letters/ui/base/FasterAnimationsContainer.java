/*
 * Plays a looping frame-by-frame animation in an ImageView and decodes each frame's resource on a
 * background thread when it is shown. start posts a runnable to a Handler. Each run picks the next
 * frame, starts an AsyncTask to decode it, and schedules itself again after that frame's duration.
 * stop only clears a flag, so the loop ends on its next run and notifies the stopped listener.
 * After the last frame it wraps to the first, and each decode reuses the previous frame's bitmap
 * memory.
 */
package com.zalvatra.letters.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class FasterAnimationsContainer {

	private Handler mHandler;
	private int mIndex;
	private boolean mIsRunning;
	private boolean mShouldRun;
	private ArrayList<AnimationFrame> mAnimationFrames;
	/**
	 * A soft reference, so the container does not hold the view alive; when it is cleared, the
	 * loop stops on its next run.
	 */
	private SoftReference<ImageView> mSoftReferenceImageView;
	private OnAnimationStoppedListener mOnAnimationStoppedListener;
	private OnAnimationFrameChangedListener mOnAnimationFrameChangedListener;
	/**
	 * The last decoded bitmap, passed to the decoder as inBitmap so the next frame reuses its
	 * memory.
	 */
	private Bitmap mRecycleBitmap;
    private Context ctx;


    public FasterAnimationsContainer(ImageView imageView, Context ctx) {
		init(imageView);
        this.ctx = ctx;
	}

	/**
	 * Calling this again for a new view discards every frame added so far.
	 */
	public void init(ImageView imageView) {
		mAnimationFrames = new ArrayList<AnimationFrame>();
		mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
		mHandler = new Handler();
		
		if (mIsRunning) {
			stop();
		}
		
		mShouldRun = false;
		mIsRunning = false;
		// Starts at -1 so that the first getNext returns frame 0.
		mIndex = -1;
	}
	
	public void addFrame(int index, int resourceId, int duration) {
		mAnimationFrames.add(index, new AnimationFrame(resourceId, duration));
	}
	
	public void addFrame(int resourceId, int duration) {
		mAnimationFrames.add(new AnimationFrame(resourceId, duration));
	}
	
	public void addAllFrames(int[] resourceIds, int duration) {
		for (int i = 0; i < resourceIds.length; i++) {
			mAnimationFrames.add(new AnimationFrame(resourceIds[i], duration));
		}
	}

	public void removeFrame(int position) {
		mAnimationFrames.remove(position);
	}
	
	public void removeAllFrames() {
		mAnimationFrames.clear();
	}

	public void replaceFrame(int index, int resourceId, int duration) {
		mAnimationFrames.set(index, new AnimationFrame(resourceId, duration));
	}
	
	private AnimationFrame getNext() {
		mIndex++;
		
		// Wraps around, so with 3 frames the index runs 0, 1, 2, 0. An empty frame list throws
		// IndexOutOfBoundsException here.
		if (mIndex >= mAnimationFrames.size()) {
			mIndex = 0;
		}
		
		return mAnimationFrames.get(mIndex);
	}
	
	public void setOnAnimationStoppedListener(OnAnimationStoppedListener listener) {
		mOnAnimationStoppedListener = listener;
	}
	
	public void setOnAnimationFrameChangedListener(OnAnimationFrameChangedListener listener) {
		mOnAnimationFrameChangedListener = listener;
	}
	
	public synchronized void start() {
		mShouldRun = true;
		
		// Setting mShouldRun first means a stop that is still pending gets cancelled, and no
		// second loop is posted.
		if (mIsRunning) {
			return;
		}
		
		mHandler.post(new FramesSequenceAnimation());
	}
	
	public synchronized void stop() {
		mShouldRun = false;
	}
	
	private class FramesSequenceAnimation implements Runnable {

		@Override
		public void run() {
			ImageView imageView = mSoftReferenceImageView.get();
			if (!mShouldRun || imageView == null) {
				// Clearing mIsRunning lets a later start post a fresh loop.
				mIsRunning = false;
				if (mOnAnimationStoppedListener != null) {
					mOnAnimationStoppedListener.onAnimationStopped();
				}
				return;
			}
			
			// If the view is not shown, the loop ends without rescheduling and without calling the
			// stopped listener.
			mIsRunning = imageView.isShown();
			if(mIsRunning){
				AnimationFrame animationFrame = getNext();
				new GetImageDrawableTask(imageView).execute(animationFrame.getResourceId());
				// The delay is counted from when decoding starts, not from when the frame appears.
				mHandler.postDelayed(this, animationFrame.getDuration());		
			}
		}
	}
	
	private class GetImageDrawableTask extends AsyncTask<Integer, Void, Drawable> {

		private ImageView mImageView;
		
		public GetImageDrawableTask(ImageView imageView) {
			mImageView = imageView;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected Drawable doInBackground(Integer... params) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inMutable = true;
	        // reuse the previous frame's bitmap memory when decoding
	        if(mRecycleBitmap!=null){
	        	opts.inBitmap = mRecycleBitmap;
	        }
	        // Replaces the shared bitmap, so the next decode writes over this one.
	        mRecycleBitmap = BitmapFactory.decodeResource(ctx.getResources(), params[0], opts);            
	        return new BitmapDrawable(ctx.getResources(), mRecycleBitmap);
		}
		
		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			
			if (result != null) {
				mImageView.setImageDrawable(result);
			}
			
			if (mOnAnimationFrameChangedListener != null) {
				mOnAnimationFrameChangedListener.onAnimationFrameChanged(mIndex);
			}
		}
	}
	
	private class AnimationFrame {
		
		private int mResourceId;
		private int mDuration;
		
		AnimationFrame(int resourceId, int duration) {
			mResourceId = resourceId;
			mDuration = duration;
		}

		public int getResourceId() {
			return mResourceId;
		}

		public int getDuration() {
			return mDuration;
		}
	}		
	
	public interface OnAnimationStoppedListener {
		
		public void onAnimationStopped();
	}
	
	public interface OnAnimationFrameChangedListener {
		
		public void onAnimationFrameChanged(int index);
	}
	
}
