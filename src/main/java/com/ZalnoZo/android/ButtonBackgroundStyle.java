/*
 * Draws a button background onto a Canvas using up to three horizontal strips cut from one sprite
 * bitmap: a fixed-width left cap, a middle strip stretched to fill the gap, and a fixed-width
 * right cap. There are two sets of source coordinates, one for the normal look used by draw and
 * one for the active look used by drawActived. Both sets share the strip height and the two cap
 * widths. All geometry comes from a 15-entry int array given to the constructor, and the setters
 * can change it later. The public static slots hold shared instances.
 */
package com.ZalnoZo.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

public class ButtonBackgroundStyle {
	private Bitmap background;
	private Paint paint;
	private int backgroundColor;
	private int activedBackgroundColor;
	/**
	 * Strip height in sprite pixels, used only for source rectangles; the drawn height always
	 * comes from the height argument of draw, so the strip is stretched vertically to fit.
	 */
	private int height;
	/**
	 * Cap widths are in sprite pixels. A width of zero skips that cap, and the middle strip then
	 * reaches that edge of the button.
	 */
	private int leftWidth;
	private int rightWidth;
	private int pavePosX;
	private int pavePosY;
	private int leftPosX;
	private int rightPosX;
	private int leftPosY;
	private int rightPosY;
	private int paveActivePosX;
	private int paveActivePosY;
	private int leftActivePosX;
	private int rightActivePosX;
	private int leftActivePosY;
	private int rightActivePosY;
	/**
	 * Scales only the destination widths of the caps. Source rectangles use the backgroundScale
	 * argument of draw instead, so sprite density and on-screen cap size are set separately.
	 */
	private float backgroundScale = 1f;

	/**
	 * These slots start null and must be given a style before any code draws with them.
	 */
	public static ButtonBackgroundStyle Small = null;
	public static ButtonBackgroundStyle Toolbar = null;
	public static ButtonBackgroundStyle FirstRadioButton = null;
	public static ButtonBackgroundStyle RadioButton = null;
	public static ButtonBackgroundStyle LastRadioButton = null;
	
	public void draw(Canvas canvas, int width, int height){
		draw(canvas,width,height,1);
	}
	public void draw(Canvas canvas, int width, int height, float backgroundScale){
		// Any nonzero value triggers this step. With PorterDuff.Mode.CLEAR the canvas is wiped to
		// transparent, and the color does not tint it.
		if(backgroundColor != 0 ){
			canvas.drawColor(backgroundColor, PorterDuff.Mode.CLEAR);
		}
		if(this.background != null){
			Rect src = new Rect();
			RectF dst = new RectF();
			// Worked example: leftPosX 10, leftWidth 20, argument scale 2 and field scale 1.5 give
			// a source of 20..60 and a destination of 0..30.
			if(leftWidth>0){
				src.left = (int) (leftPosX*backgroundScale);
				src.right = (int) ((leftPosX+leftWidth)*backgroundScale);
				src.top = (int) (leftPosY*backgroundScale);
				src.bottom = (int) ((leftPosY+this.height)*backgroundScale);
				dst.left = 0;
				dst.right = leftWidth*this.backgroundScale;
				dst.top = 0;
				dst.bottom = height;
				canvas.drawBitmap(background, src, dst, this.paint);
			}
			src.left = (int) (pavePosX*backgroundScale) ;
			// The middle source runs to the bitmap's right edge, so everything to the right of
			// pavePosX in those rows is stretched into the middle.
			src.right =  background.getWidth();
			src.top = (int) (pavePosY*backgroundScale);
			src.bottom = (int) ((pavePosY+this.height)*backgroundScale);
			dst.left = leftWidth*this.backgroundScale;
			dst.top = 0;
			// Continuing the example on a 200-wide button with rightWidth 20: the middle fills
			// 30..170 and the right cap fills 170..200.
			dst.right = width-rightWidth*this.backgroundScale;
			dst.bottom = height;
			canvas.drawBitmap(background, src, dst, this.paint);
			if(rightWidth>0){
				src.left = (int) (rightPosX*backgroundScale);
				src.right = (int) ((rightPosX+rightWidth)*backgroundScale);
				src.top = (int) (rightPosY*backgroundScale);
				src.bottom = (int) ((rightPosY+this.height)*backgroundScale);
				dst.left = width-rightWidth*this.backgroundScale;
				dst.top = 0;
				dst.right = width;
				dst.bottom = height;
				canvas.drawBitmap(background, src, dst, this.paint);
			}
		}
	}
	public void drawActived(Canvas canvas, int width, int height){
		drawActived(canvas,width,height,1);
	}
	/**
	 * Mirrors draw but reads the active coordinates and activedBackgroundColor. Height and cap
	 * widths are shared, so the active art must use the same strip sizes.
	 */
	public void drawActived(Canvas canvas, int width, int height, float backgroundScale){
		if(activedBackgroundColor != 0 ){
			canvas.drawColor(activedBackgroundColor, PorterDuff.Mode.CLEAR);
		}
		if(this.background != null){
			Rect src = new Rect();
			RectF dst = new RectF();
			if(leftWidth>0){
				src.left = (int) (leftActivePosX*backgroundScale);
				src.right = (int) ((leftActivePosX+leftWidth)*backgroundScale);
				src.top = (int) (leftActivePosY*backgroundScale);
				src.bottom = (int) ((leftActivePosY+this.height)*backgroundScale);
				dst.left = 0;
				dst.right = leftWidth*this.backgroundScale;
				dst.top = 0;
				dst.bottom = height;
				canvas.drawBitmap(background, src, dst, this.paint);
			}
			src.left = (int) (paveActivePosX*backgroundScale) ;
			src.right =  background.getWidth();
			src.top = (int) (paveActivePosY*backgroundScale);
			src.bottom = (int) ((paveActivePosY+this.height)*backgroundScale);
			dst.left = leftWidth*this.backgroundScale;
			dst.top = 0;
			dst.right = width-rightWidth*this.backgroundScale;
			dst.bottom = height;
			canvas.drawBitmap(background, src, dst, this.paint);
			if(rightWidth>0){
				src.left = (int) (rightActivePosX*backgroundScale);
				src.right = (int) ((rightActivePosX+rightWidth)*backgroundScale);
				src.top = (int) (rightActivePosY*backgroundScale);
				src.bottom = (int) ((rightActivePosY+this.height)*backgroundScale);
				dst.left = width-rightWidth*this.backgroundScale;
				dst.top = 0;
				dst.right = width;
				dst.bottom = height;
				canvas.drawBitmap(background, src, dst, this.paint);
			}
		}
	}
	/**
	 * The position array needs at least 15 entries, read in this order: height, leftWidth,
	 * rightWidth, pave X/Y, left X, right X, left Y, right Y, then active pave X/Y, active left X,
	 * active right X, active left Y, active right Y. A shorter array throws
	 * ArrayIndexOutOfBoundsException. Note that the X values come before the Y values for the
	 * caps.
	 */
	public ButtonBackgroundStyle(Bitmap background, int backgroundColor, int activedBackgroundColor, int[] position){
		this.background = background;
		this.backgroundColor = backgroundColor;
		this.activedBackgroundColor = activedBackgroundColor;

		this.paint = new Paint();
		// Every strip from both draw methods goes through this one paint.
		this.paint.setAntiAlias(false);
		this.height = position[0];
		this.leftWidth = position[1];
		this.rightWidth = position[2];
		this.pavePosX = position[3];
		this.pavePosY = position[4];
		
		this.leftPosX = position[5];
		this.rightPosX = position[6];
		this.leftPosY = position[7];
		this.rightPosY = position[8];
		
		this.paveActivePosX = position[9];
		this.paveActivePosY = position[10];
		this.leftActivePosX = position[11];
		this.rightActivePosX = position[12];
		this.leftActivePosY = position[13];
		this.rightActivePosY = position[14];

	}
	/**
	 * Uses the same color for both the normal and the active state.
	 */
	public ButtonBackgroundStyle(Bitmap background, int backgroundColor, int[] position){
		this(background,backgroundColor,backgroundColor,position);
	}
	/**
	 * With color 0, neither draw method clears the canvas before drawing the strips.
	 */
	public ButtonBackgroundStyle(Bitmap background, int[] position){
		this(background,0,position);
	}
	
	public void setHeight(int height) {
		this.height = height;
	}


	public int getHeight() {
		return height;
	}


	public void setLeftWidth(int leftWidth) {
		this.leftWidth = leftWidth;
	}


	public int getLeftWidth() {
		return leftWidth;
	}


	public void setRightWidth(int rightWidth) {
		this.rightWidth = rightWidth;
	}


	public int getRightWidth() {
		return rightWidth;
	}


	public void setPavePosX(int pavePosX) {
		this.pavePosX = pavePosX;
	}


	public int getPavePosX() {
		return pavePosX;
	}


	public void setPavePosY(int pavePosY) {
		this.pavePosY = pavePosY;
	}


	public int getPavePosY() {
		return pavePosY;
	}


	public void setLeftPosX(int leftPosX) {
		this.leftPosX = leftPosX;
	}


	public int getLeftPosX() {
		return leftPosX;
	}
	public void setRightPosX(int rightPosX) {
		this.rightPosX = rightPosX;
	}
	public int getRightPosX() {
		return rightPosX;
	}
	public void setLeftPosY(int leftPosY) {
		this.leftPosY = leftPosY;
	}
	public int getLeftPosY() {
		return leftPosY;
	}
	public void setPaveActivePosX(int paveActivePosX) {
		this.paveActivePosX = paveActivePosX;
	}
	public int getPaveActivePosX() {
		return paveActivePosX;
	}
	public void setRightPosY(int rightPosY) {
		this.rightPosY = rightPosY;
	}
	public int getRightPosY() {
		return rightPosY;
	}
	public void setPaveActivePosY(int paveActivePosY) {
		this.paveActivePosY = paveActivePosY;
	}
	public int getPaveActivePosY() {
		return paveActivePosY;
	}
	public void setRightActivePosX(int rightActivePosX) {
		this.rightActivePosX = rightActivePosX;
	}
	public int getRightActivePosX() {
		return rightActivePosX;
	}
	public void setLeftActivePosX(int leftActivePosX) {
		this.leftActivePosX = leftActivePosX;
	}
	public int getLeftActivePosX() {
		return leftActivePosX;
	}
	public void setLeftActivePosY(int leftActivePosY) {
		this.leftActivePosY = leftActivePosY;
	}
	public int getLeftActivePosY() {
		return leftActivePosY;
	}
	public void setRightActivePosY(int rightActivePosY) {
		this.rightActivePosY = rightActivePosY;
	}
	public int getRightActivePosY() {
		return rightActivePosY;
	}
	public void setBackground(Bitmap background) {
		this.background = background;
	}
	public Bitmap getBackground() {
		return background;
	}
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public int getBackgroundColor() {
		return backgroundColor;
	}
	public void setPaint(Paint paint) {
		this.paint = paint;
	}
	public Paint getPaint() {
		return paint;
	}
	public void setActivedBackgroundColor(int activedBackgroundColor) {
		this.activedBackgroundColor = activedBackgroundColor;
	}
	public int getActivedBackgroundColor() {
		return activedBackgroundColor;
	}
	/**
	 * Changes only the canvas-side cap widths. Source rectangles keep using the scale passed to
	 * draw.
	 */
	public void setBackgroundScale(float backgroundScale) {
		this.backgroundScale = backgroundScale;
	}
	public float getBackgroundScale() {
		return backgroundScale;
	}
}
