/*
 * Button that, once attached to a Toolbar, hands its taps to that bar's selection instead of
 * acting alone, and draws its icon blue-tinted while active. Without a bar it behaves as a plain
 * MacButton.
 */
package com.ZalnoZo.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ToolbarButton extends MacButton {
	public ToolbarButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		//当默认类型为未定义时，将该按钮设定为工具条用按钮类型
		if (this.getType() == ButtonTypes.None) {
			this.setType(ButtonTypes.Toolbar);
		}
	}

	public ToolbarButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	//工具条对象
	private Toolbar toolbar = null;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result;
		if (toolbar != null) {
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:{//按下
				// Pressing shows the active look at once; on release the bar decides, which may
				// deactivate the previous button.
				this.setStatus(ButtonStates.Active);
			};break;
			case MotionEvent.ACTION_UP:{//抬起
				//在toolbar中选择自己的子索引
				toolbar.select(this);
			};break;
			}
			// Every event is consumed while the button is in a bar, including moves and cancels,
			// which change nothing.
			result = true;
		}else {
			result = super.onTouch(v, event);
		}
		
		return result;
	}
	
	
	private static final float
		FILTER_R = .2f,
		FILTER_G = .6f,
		FILTER_B = 1f;
	/**
	 * Multiplies red by 0.2 and green by 0.6 and keeps blue and alpha, so a white pixel
	 * 255,255,255 becomes 51,153,255.
	 */
	private static ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
			new float[]{
					FILTER_R,0,0,0,0,
					0,FILTER_G,0,0,0,
					0,0,FILTER_B,0,0,
					0,0,0,1,0,
					0,0,0,0,1
			});
	/**
	 * Shared by all instances. drawIcon sets the filter on it before each active draw, so a paint
	 * passed to setActivedIconPaint gets the filter too.
	 */
	private static Paint activedIconPaint = new Paint();
	
	@Override
	protected void drawIcon(Canvas canvas) {
		if (icon != null) {
			float[] pos = MacButton.measureLocation(iconLocation, iconMargin, this.getWidth(), this.getHeight(), icon.getWidth(), icon.getHeight());
			if (status == ButtonStates.Active){
				activedIconPaint.setColorFilter(ToolbarButton.filter);
				canvas.drawBitmap(icon, pos[0], pos[1], activedIconPaint);
			}else {
				canvas.drawBitmap(icon, pos[0], pos[1], null);
			}
		}
	}

	/**
	 * 设置所属工具条
	 */
	public void setToolbar(Toolbar toolbar) {
		if (this.toolbar != toolbar) {
			this.toolbar = toolbar;
		}
	}
	/**
	 * 获取所属工具条
	 */
	public Toolbar getToolbar() {
		return this.toolbar;
	}
	
	public static void setActivedIconPaint(Paint activedIconPaint) {
		ToolbarButton.activedIconPaint = activedIconPaint;
	}
	public static Paint getActivedIconPaint() {
		return activedIconPaint;
	}
	
	
	public int getIndex(){
		// -1 when the button is in no bar.
		return toolbar != null ? toolbar.indexOfChild(this) : -1;
	}
}
