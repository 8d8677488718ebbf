package com.quavomex.buttonview.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quavomex.buttonview.overlays.SequenceOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class SequenceView extends ImageView{


	/**
	 * Each SequenceView has its own timer: stopTimer or autoPlay cancels playback in this view
	 * only.
	 */
	private Timer timer;

	TimerTask playtask;

	public Handler h;

	 public ArrayList<String> target_ids;

	/**
	 * play the animation automatically
	 */
	 public boolean autoPlay;
	/**
	 * play the animation in loop
	 */
	 public boolean loop;
	/**
	 * play the animation in reverse order
	 */
	 public boolean reverse;
	/**
	 * change the image by swiping left or right
	 */
	 public boolean swipeToChange;
	/**
	 * tap on the ImageView to play the animation
	 */
	 public boolean tapToPlay;
	/**
	 * time in seconds for the whole sequence to finish playing
	 */
	 public float time;
	
	 
	 public int durationPerFrame; 
	int _num_targets;
	 int _currentTarget;
	
	public SequenceView(Context context, AttributeSet attrs) {
		super (context, attrs);
		init ();
	}
	
	public SequenceView (Context context, AttributeSet attrs, int defStyle){
		super (context, attrs, defStyle);
		init ();
	}
	
	public SequenceView(Context context) {
		super(context);
		init ();
	}
	
	public void init (){
		
	}
	
	/**
	 * Copies the overlay's settings. The list is copied before it is reversed, so the overlay's
	 * own list keeps its order.
	 */
	public void setAnimationSet(SequenceOverlay s){
		
		
		
		autoPlay = s.autoPlay;
		loop = s.loop;
		reverse = s.reverse;		
		swipeToChange = s.swipeToChange;
		tapToPlay = s.tapToPlay;
		time = s.time;
		target_ids = new ArrayList<String> (s.target_ids);
		_num_targets = target_ids.size();
		
		// The play task moves the index before showing a frame, so starting one past either end
		// makes the first frame shown the last one (reverse) or index 0.
		if (reverse){
			_currentTarget = _num_targets;
		}
		else {
			_currentTarget = -1;
		}

		if (reverse) Collections.reverse(target_ids);
		
		// Milliseconds per frame. For example, time 2.0 with 8 targets gives 2000 / 8 = 250 ms.
		// Timer.schedule rejects a period of zero or less, so it is at least 1 ms.
		durationPerFrame =  Math.max(1, (int)((s.time*1000) / (float)_num_targets));

	}
	
	protected static final int MSG_CHANGE_IMAGE = 0;

    /**
     * Created on the thread that builds the view, so frame changes run there and not on the timer
     * thread.
     */
    private Handler mFrameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what ==  MSG_CHANGE_IMAGE) {
                changeImage (_currentTarget);
            }
        }
    };
	
	public synchronized void stopTimer (){
		if (timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	public synchronized void autoPlay (){
		stopTimer ();
		
		
		final Timer own = timer = new Timer();
		playtask = new TimerTask (){

			@Override
			public void run() {

				if (reverse){
					_currentTarget--;							
					if (_currentTarget < 0){
						// Without loop the timer is cancelled, but this tick still wraps the index
						// and shows that frame. A newer timer started meanwhile is left running.
						if (!loop) stopTimer (own);
						_currentTarget = _num_targets-1;
					}
				}
				else {
					_currentTarget++;
					
					if (_currentTarget > _num_targets-1){
						if (!loop) stopTimer (own);
						_currentTarget = 0;
					}
				}

                // the image must be changed on the UI thread, so post a message to the handler
                mFrameHandler.sendEmptyMessage (MSG_CHANGE_IMAGE);
			}
		};
		
		
		// A delay of 0 shows the first frame at once.
		timer.schedule(playtask, 0, durationPerFrame);
	}
	
	private synchronized void stopTimer (Timer own){
		if (timer == own) stopTimer ();
	}

	private void changeImage (int index){

        // Each entry in target_ids is read as a file path.
        setImageDrawable(Drawable.createFromPath(target_ids.get(index)));
	}
	
	public void setAutomaticPlay (SequenceOverlay o){
		if (tapToPlay){
			setOnClickListener(new View.OnClickListener (){

				@Override
				public void onClick(View v) {
					// A null timer means playback is stopped, so a tap either starts or stops it.
					if (timer == null){
						autoPlay ();
					}
					else{
						stopTimer ();
					}					
				}		
			});
		}		
	}
	
}
