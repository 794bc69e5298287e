/*
 * A five-star rating row built in code: five clickable image stars followed by a text label
 * showing the number. Attributes set the star size, whether taps change the rating, and the star
 * background. Every tap and every setProgress call goes through showProgress, which stores the
 * value, rewrites the label and sets each star's selected state.
 */
package com.eldero.ltcarpool.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.utils.CommonUtils;

import java.util.ArrayList;

@SuppressLint("Recycle") public class MyStarView extends LinearLayout {

    private int size = LayoutParams.WRAP_CONTENT ;
    private int resid = R.drawable.selector_rating ;
    private boolean can = true;
    private int progress = 0 ;
    private ArrayList<ImageView> images = new ArrayList<ImageView>();
    private TextView text ;

    public MyStarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }
    
	public MyStarView(Context context) {
		this(context , null);
	}
	public MyStarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyStarView);
		// Fallback star size used when the attribute is absent; getLayoutDimension also accepts
		// match_parent or wrap_content as the attribute value.
		int defsize = (int) CommonUtils.getDimension(R.dimen.starSize);
		// styleable indices: 0 = size, 1 = can, 2 = drawable
		size = array.getLayoutDimension(R.styleable.MyStarView_star_size, defsize);
		can = array.getBoolean(R.styleable.MyStarView_star_change, true);
		resid = array.getResourceId(R.styleable.MyStarView_star_background, R.drawable.selector_rating) ;
		array.recycle();
		
		// Six equal shares: the five star frames and the label each get weight 1 from param_all,
		// so each cell takes one sixth of the row width.
		setWeightSum(6);
		LayoutParams param_all = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		// One LayoutParams instance is shared by all five images, so every star is size by size.
		LayoutParams param = new LayoutParams(size, size);
		
		for (int i = 0; i < 5; i++) {
			// Copy of the loop counter for the listener: star i sets rating i + 1, so the first
			// star gives 1 and the last gives 5.
			final int index = i ;
			FrameLayout frame = new FrameLayout(context);
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(param);
			image.setBackgroundResource(resid);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With star_change false, taps are ignored, but setProgress still changes the
					// rating.
					if (can) {
						showProgress(index+1);
					}
				}
			});
			images.add(image);
			frame.addView(image);
			addView(frame, param_all);
		}
		
		LayoutParams param_t = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		text = new TextView(context);
		text.setText("0分");
		text.setLayoutParams(param_t);
		text.setTextColor(CommonUtils.getColor(R.color.main_dark));
		text.setTextSize(13);
		addView(text, param_all);
		
		// The row starts at zero, with no star selected and the label reading 0 plus the suffix.
		showProgress(0);
	}

	/**
	 * Selects the stars whose index is below rating. Zero or less selects none; above 5 selects all,
	 * while the label shows the raw number.
	 */
	protected void showProgress(int rating) {
		// The value is stored unclamped, so getProgress returns exactly what was passed in.
		progress = rating ;
		text.setText(progress+"分");
		for (int i = 0; i < images.size(); i++) {
			if (i < rating) {
				images.get(i).setSelected(true);
			}else {
				images.get(i).setSelected(false);
			}
		}
	}
	
	public void setProgress(int progress) {
		showProgress(progress);
	}
	
	public int getProgress() {
		return progress;
	}
}
