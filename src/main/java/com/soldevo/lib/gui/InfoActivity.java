/*
 * Shows workout help as swipeable pages: page 0 is a general page with an unlock button, and each
 * later page shows one exercise of the workout loaded from disk. Each exercise image is drawn over
 * a background, both scaled to a square half the screen width, with its directions beside it.
 * Purchasing and the workout service binding come from PurchasingActivity, so the unlock button
 * starts its purchase flow and sounds play only while the service is bound. The pager is built
 * before the workout is loaded, so the adapter is told afterwards that its data changed, and
 * onStart then jumps to the requested exercise.
 */
package com.soldevo.lib.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevo.lib.R;
import com.soldevo.lib.model.Exercise;
import com.soldevo.lib.model.Workout;
import com.soldevo.lib.model.WorkoutLoader;
import com.soldevo.lib.service.WorkoutService;
import com.soldevo.util.FetchLogger;
import com.splunk.mint.Mint;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;

public class InfoActivity extends PurchasingActivity {

	static final FetchLogger log = new FetchLogger(InfoActivity.class);

	ViewPager pager;
	
	/**
	 * Exercise index, not page index: page 0 is the general page, so exercise n is shown on page n
	 * + 1.
	 */
	int currentExercise = 0;
	
	private PagerAdapter pageAdapter;
	
	Workout workout;
	int workoutVersion;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.logEvent(Constants.MINT_INFO_CLICKED);
		
		setContentView(R.layout.info);
		
		// Paging is set up while workout is still null, so the adapter count is 1 until
		// notifyDataSetChanged runs below.
		initialisePaging();
		
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        setTitle("Info");
        
        // A missing extra gives version 1; a version of 0 or less loads nothing, leaving workout
        // null so only the general page exists.
        workoutVersion = getIntent().getIntExtra(Constants.ACTIVITY_INTENT_EXTRA_VERSION, 1);

        if (workoutVersion > 0) {
	        workout = new WorkoutLoader().loadWorkoutFromDisk(workoutVersion, this);
	        // A missing EXERCISE extra gives -1, which onStart turns into page 0.
	        currentExercise = getIntent().getIntExtra(Constants.ACTIVITY_INTENT_EXTRA_EXERCISE, -1);
        }
        pageAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every menu item, including the home/up button, finishes this screen.
		navigateBack();
		return super.onMenuItemSelected(featureId, item);
	}
	
	void navigateBack() {
		if (mWorkoutServiceIsBound)
			mWorkoutService.playSound(WorkoutService.SoundType.Back);
		this.finish();
	}
	
	private View.OnClickListener sacrificeButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			makeSacrifice();
		}
	};
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			// The grunt sound plays each time a swipe settles, not on every page change callback.
			switch(state) {
			case ViewPager.SCROLL_STATE_IDLE:
				
				if (mWorkoutServiceIsBound) {
					mWorkoutService.playSound(WorkoutService.SoundType.Grunt);
				}
				
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int position) {}
	};

	private void initialisePaging() {
		pageAdapter = new InfoPagerAdapter();
		pager = (ViewPager)super.findViewById(R.id.infoViewPager);

		pager.setAdapter(pageAdapter);
 
		CirclePageIndicator pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		pageIndicator.setViewPager(pager);
		pageIndicator.setOnPageChangeListener(pageChangeListener);
	}
	
	@Override
	protected void onStart() {
		// Adds one to skip the general page; for example exercise 2 opens page 3, and the default
		// -1 opens page 0.
		pager.setCurrentItem(currentExercise + 1, true); 
		super.onStart();
	}

    private class InfoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per exercise plus the general page, so a null workout still gives one page.
			int count = 0;
			if (workout != null) {
				count = workout.exercises.size();
			}
			return count + 1;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View)object);
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
			
			View view;
			LayoutInflater inflater = getLayoutInflater();
			
			// Page 0 also wires the unlock button to the inherited purchase flow.
			if (position == 0) {
				view = inflater.inflate(R.layout.infomain, null);
				view.findViewById(R.id.buttonUnlock).setOnClickListener(sacrificeButtonClickListener);
			} else {
				
				Exercise exercise = workout.exercises.get(position - 1);
				
				int layout = R.layout.info;
				// Only exercises with two or three images get a layout; any other count logs an
				// error and returns null without adding a view.
				switch (exercise.images.size()) {
					case 2:
						layout = R.layout.infofragtwoup;
						break;
					case 3:
						layout = R.layout.infofragthreeup;
						break;
					default:
						log.e("Serious error - workout has no images accositated with it");
						return null;
				}
				
				view = inflater.inflate(layout, null);
				
				ImageView imgOne = (ImageView) view.findViewById(R.id.imageViewOne);
				ImageView imgTwo = (ImageView) view.findViewById(R.id.imageViewTwo);
				ImageView imgThree = (ImageView) view.findViewById(R.id.imageViewThree);
				
				TextView tvOne = (TextView) view.findViewById(R.id.infoDirectionsOne);
				TextView tvTwo = (TextView) view.findViewById(R.id.infoDirectionsTwo);
				TextView tvThree = (TextView) view.findViewById(R.id.infoDirectionsThree);
				
				TextView label = (TextView) view.findViewById(R.id.infoExerciseLabel);
				
				label.setText(exercise.Name);
				
				for (int i = 0; i < exercise.images.size(); i++) {
	
					// Each image is looked up in the workout's directory for this version; a
					// missing file or a bitmap that fails to decode leaves that slot empty.
					String absoluteImagePath = WorkoutLoader.getWorkoutDirectoryByVersion(workoutVersion, 
									InfoActivity.this) + "/" + exercise.images.get(i);
					
					File imgFile = new File(absoluteImagePath);
					
					if (imgFile.exists()){
	    	
	    			    Bitmap bmp = BitmapFactory.decodeFile(absoluteImagePath, null);

	    			    if (bmp != null) {
	    			    	
	    			    	// Directions are indexed in step with images, so an exercise needs at
	    			    	// least as many directions as images.
	    			    	String text = exercise.directions.get(i);
	
	    			    	ImageView iv;
	    			    	TextView tv;
	    			    	
	    			    	// Images 0 and 1 fill the first two slots and every later index falls
	    			    	// into the third.
	    			    	switch (i) {
		    			    	case 0:
		    			    		iv = imgOne;
		    			    		tv = tvOne;
		    			    		break;
		    			    	case 1:
		    			    		iv = imgTwo;
		    			    		tv = tvTwo;
		    			    		break;
		    			    	default:
		    			    		iv = imgThree;
		    			    		tv = tvThree;
		    			    		break;
	    			    	}
	    		            
	    			    	if (iv == null || tv == null) {
	    			    		log.e("Something is wrong inflating the information screen - check the json for consistency of the exercise data");
	    			    	}
	    			    		
	    			    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 

	    			    	display.getSize(outSize);
	    			    	    
	    			    	// Both the background and the image become squares of half the screen
	    			    	// width; on a 1080 px wide display that is 540 by 540, without keeping
	    			    	// the image's aspect ratio.
	    			    	int width = outSize.x / 2;
	    			    	    
	    			    	// The background resource is decoded and scaled again for every image
	    			    	// shown.
	    			    	Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.workout_scene_info);
	    			    	b = Bitmap.createScaledBitmap(b, width, width, false);
	    			    	BitmapDrawable bd = new BitmapDrawable(b);
	    			    	    
	    			    	iv.setBackground(bd);
	    		            
	    			    	iv.setImageBitmap(Bitmap.createScaledBitmap(bmp, width, width, false));
	    			    	tv.setText(text);
	    			    }
					}
   
				}
			}
			
			((ViewPager) collection).addView(view, 0);
			
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
    	@Override
    	public Parcelable saveState() { 
    		// Returning null means the pager keeps no saved state across recreation.
    		return null; 
    	}
    	

	}
    
    /**
     * A single Point reused by every getSize call while building pages.
     */
    Point outSize = new Point();
}
