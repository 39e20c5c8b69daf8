/*
 * A custom view that paints a button in three layers: a background style, an optional icon bitmap
 * and optional text. It also shows a pressed look while it is touched. The XML constructor reads
 * plain, un-namespaced attributes into fields. Setters compare by reference and call invalidate
 * only once buttonCreated is set, so setup triggers no redraws. onDraw paints background, then
 * icon, then text, placing the last two through measureLocation, which scales margins by the
 * shared static Scale. Touches go through the overridable onTouchDown and onTouchUp hooks, whose
 * result decides whether status flips between Active and None.
 */
package com.ZalnoZo.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MacButton extends View implements View.OnTouchListener {
	public enum ButtonTypes {None, Normal, Small, Back, Submit, Cancel, Toolbar, 
							 FirstRadioButton, RadioButton, LastRadioButton};
	public enum ButtonStates {None, Active}
	public enum ContentLocations {TopLeft, TopCenter, TopRight,
		                          MiddleLeft, MiddleCenter, MiddleRight,
		                          BottomLeft, BottomCenter, BottomRight};
	public enum Targets {Self, Current, Main, New, Browser};
	/**
	 * Shared by every button. Text size and icon scaling read it only when the constructor or
	 * setIcon runs. Margins and the text baseline offset read it on every draw.
	 */
	public static float Scale = 1;

	protected ButtonBackgroundStyle backgroundStyle = null;
	protected String text = "";
	protected ButtonTypes type = ButtonTypes.Normal;
	protected Bitmap icon = null;
	protected ButtonStates status = ButtonStates.None;
	protected ContentLocations textLocation = ContentLocations.MiddleCenter;
	protected Rect textMargin = new Rect(0, 0, 0, 0);
	protected ContentLocations iconLocation = ContentLocations.MiddleCenter;
	protected Rect iconMargin = new Rect(0, 0, 0, 0);
	protected String value = "";
	protected Targets target = Targets.Current;
	/**
	 * Stays false until a constructor finishes, so setter calls made during construction skip
	 * invalidate.
	 */
	protected boolean buttonCreated = false;
	protected Paint textPaint = new Paint();
	/**
	 * Unscaled target icon size used by setIcon. Zero keeps that bitmap dimension as decoded.
	 */
	protected int iconWidth = 0;
	protected int iconHeight = 0;
	
	public MacButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Read before the icon attribute at the end of the constructor, so setIcon can already
		// resize the decoded bitmap.
		this.iconWidth = attrs.getAttributeIntValue(null, "iconWidth", 0);
		this.iconHeight = attrs.getAttributeIntValue(null, "iconHeight", 0);
		int intResource;

		String attrValue = attrs.getAttributeValue(null, "text");
		Resources resource = context.getResources();
		if (attrValue != null) {
			// A value like "@string/name" becomes "string/name", which getIdentifier looks up in
			// the app's package. An id of 0 leaves the text as the empty default.
			if (attrValue.startsWith("@string")) {
				intResource = resource.getIdentifier(attrValue.substring(1), null, context.getPackageName());
				if (intResource > 0) {
					attrValue =  resource.getString(intResource);
					this.setText(attrValue);
				}
			} else {
				this.setText(attrValue);
			}
		}

		attrValue = attrs.getAttributeValue(null, "type");
		if (attrValue != null && attrValue.length() > 0) {
			// valueOf throws IllegalArgumentException unless the attribute exactly matches a
			// constant name. The same holds for target, the two locations and textAlign.
			this.setType(ButtonTypes.valueOf(attrValue));
		} else {
			// The field starts as Normal, so this call passes setType's inequality check and
			// clears the background style.
			this.setType(ButtonTypes.None);
		}

		this.textPaint.setColor(attrs.getAttributeIntValue(null, "textColor", Color.BLACK));
		attrValue = attrs.getAttributeValue(null, "textSize");
		if (attrValue != null && attrValue.length() > 0) {
			// The attribute is in unscaled units: "15" with Scale 2 gives a 30 px text size.
			// Without the attribute, 13 is used.
			this.textPaint.setTextSize(Float.parseFloat(attrValue) * MacButton.Scale);
		} else {
			this.textPaint.setTextSize(13 * MacButton.Scale);
		}

		attrValue = attrs.getAttributeValue(null, "textStyle");
		Typeface typeface = Typeface.DEFAULT;
		if (attrValue != null && attrValue.length() > 0) {
			// The attribute is parsed as an integer Typeface style, for example 1 for bold.
			typeface = Typeface.create(typeface, Integer.parseInt(attrValue));
		}
		attrValue = attrs.getAttributeValue(null, "textFont");
		if (attrValue != null && attrValue.length() > 0) {
			// The family is created with the style chosen just above, so a bold textStyle survives
			// a textFont.
			typeface = Typeface.create(attrValue, typeface.getStyle());
		}
		this.textPaint.setTypeface(typeface);

		attrValue = attrs.getAttributeValue(null, "textAlign");
		if (attrValue != null && attrValue.length() > 0) {
			this.textPaint.setTextAlign(Paint.Align.valueOf(attrValue));
		} else {
			this.textPaint.setTextAlign(Paint.Align.LEFT);
		}

		this.setValue(attrs.getAttributeValue(null, "value"));

		attrValue = attrs.getAttributeValue(null, "target");
		if (attrValue != null && attrValue.length() > 0) {
			this.setTarget(Targets.valueOf(attrValue));
		} else {
			this.setTarget(Targets.Self);
		}

		attrValue = attrs.getAttributeValue(null, "textLocation");
		if (attrValue != null && attrValue.length() > 0) {
			this.setTextLocation(ContentLocations.valueOf(attrValue));
		} else {
			this.setTextLocation(ContentLocations.MiddleCenter);
		}

		attrValue = attrs.getAttributeValue(null, "iconLocation");
		if (attrValue != null && attrValue.length() > 0) {
			this.setIconLocation(ContentLocations.valueOf(attrValue));
		} else {
			this.setIconLocation(ContentLocations.MiddleCenter);
		}

		intResource = attrs.getAttributeResourceValue(null, "icon", 0);
		if (intResource > 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(resource, intResource);
			this.setIcon(bitmap);
		}

		this.textPaint.setAntiAlias(true);
		// Margins are stored unscaled; measureLocation multiplies them by Scale at draw time.
		this.textMargin.left = attrs.getAttributeIntValue(null, "textMarginLeft", 0);
		this.textMargin.top = attrs.getAttributeIntValue(null, "textMarginTop", 0);
		this.textMargin.right = attrs.getAttributeIntValue(null, "textMarginRight", 0);
		this.textMargin.bottom = attrs.getAttributeIntValue(null, "textMarginBottom", 0);
		this.iconMargin.left = attrs.getAttributeIntValue(null, "iconMarginLeft", 0);
		this.iconMargin.top = attrs.getAttributeIntValue(null, "iconMarginTop", 0);
		this.iconMargin.right = attrs.getAttributeIntValue(null, "iconMarginRight", 0);
		this.iconMargin.bottom = attrs.getAttributeIntValue(null, "iconMarginBottom", 0);
		this.setOnTouchListener(this);
		buttonCreated = true;
	}
	
	/**
	 * The text paint keeps Paint defaults (no Scale applied) and the icon size stays 0. The
	 * default type is already Normal, so setType(Normal) changes nothing and no background style
	 * is set.
	 */
	public MacButton(Context context, String text, ButtonTypes type) {
		super(context);
		this.setText(text);
		this.setType(type);
		this.setOnTouchListener(this);
		buttonCreated = true;
	}	
	
	public MacButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background goes first so the icon and text paint over it.
		this.drawBackground(canvas);
		this.drawIcon(canvas);
		this.drawText(canvas);
	}
	
	/**
	 * Nothing is drawn when no style is set. That covers type None, and types without a style case
	 * unless a style was assigned directly.
	 */
	protected void drawBackground(Canvas canvas) {
		if (this.backgroundStyle != null) {
			int width = getWidth();
			int height = getHeight();
			
			switch (this.status) {
			case None:
				this.backgroundStyle.draw(canvas, width, height, MacButton.Scale);
				break;
			case Active:
				this.backgroundStyle.drawActived(canvas, width, height, MacButton.Scale);
				break;
			}
		}
	}
	
	protected void drawText(Canvas canvas) {
		if (this.text != null && this.text.length() > 0) {
			float textHeight = this.textPaint.getTextSize();
			float textWidth = this.textPaint.measureText(this.text);

			float[] pos = measureLocation(this.textLocation, this.textMargin, this.getWidth(), this.getHeight(),
										   textWidth, textHeight);
			// measureLocation returns the top of a box textHeight tall, but drawText takes a
			// baseline, so half the height plus 3*Scale is added. Example: view height 40, size
			// 13, Scale 1, MiddleCenter, top margin 0 gives top (40-13)/2 = 13.5 and baseline
			// 13.5+3+6.5 = 23.
			canvas.drawText(text, pos[0], pos[1] + 3 * MacButton.Scale + textHeight / 2, textPaint);
		}			
	}
	
	protected void drawIcon(Canvas canvas) {
		if (this.icon != null) {
			float [] pos = measureLocation(this.iconLocation, this.iconMargin, this.getWidth(), this.getHeight(),
		                                this.icon.getWidth(), this.icon.getHeight());
			// A null Paint draws the bitmap unfiltered and fully opaque.
			canvas.drawBitmap(this.icon, pos[0], pos[1], null);
		}
	}
	
	/**
	 * Returns the top-left corner of the content. Left and centred columns add margin.left, right
	 * columns subtract margin.right; top and middle rows add margin.top, bottom rows subtract
	 * margin.bottom. Example: canvas 100, content 40, MiddleRight, right margin 5, Scale 2 gives x
	 * = 60 - 10 = 50. Content larger than the canvas yields negative positions.
	 */
	public static float[] measureLocation(ContentLocations location, Rect margin, 
			  							int canvasWidth, int canvasHeight, float contentWidth, float contentHeight) {
		float x = 0;
		float y = 0;
		
		switch (location) {
		case TopLeft:
			x = 0 + margin.left * MacButton.Scale;
			y = 0 + margin.top * MacButton.Scale;
			break;
		
		case TopCenter:
			x = (canvasWidth - contentWidth) / 2 + margin.left * MacButton.Scale;
			y = 0 + margin.top * MacButton.Scale;
			break;
			
		case TopRight:
			x = (canvasWidth - contentWidth) - margin.right * MacButton.Scale;
			y = 0 + margin.top * MacButton.Scale;
			break;
			
		case MiddleLeft:
			x = 0 + margin.left * MacButton.Scale;
			y = (canvasHeight - contentHeight) / 2 + margin.top * MacButton.Scale;
			break;
			
		case MiddleCenter:
			x = (canvasWidth - contentWidth) / 2 + margin.left * MacButton.Scale;
			y = (canvasHeight - contentHeight) / 2 + margin.top * MacButton.Scale;
			break;
			
		case MiddleRight:
			x = (canvasWidth - contentWidth) - margin.right * MacButton.Scale;
			y = (canvasHeight - contentHeight) / 2 + margin.top * MacButton.Scale;
			break;
			
		case BottomLeft:
			x = 0 + margin.left * MacButton.Scale;
			y = (canvasHeight - contentHeight) - margin.bottom * MacButton.Scale;
			break;
			
		case BottomCenter:
			x = (canvasWidth - contentWidth) / 2 + margin.left * MacButton.Scale;
			y = (canvasHeight - contentHeight) - margin.bottom * MacButton.Scale;
			break;
			
		case BottomRight:
			x = (canvasWidth - contentWidth) - margin.right * MacButton.Scale;
			y = (canvasHeight - contentHeight) - margin.bottom * MacButton.Scale;
			break;
		}
		
		return new float[]{x, y};
	}

	public String getText() {
		return this.text;
	}

	private void setText(String text) {
		// The comparison is by reference, so an equal but distinct string is still assigned and
		// redrawn.
		if (this.text != text) {
			this.text = text;
			if (buttonCreated) {
				invalidate();
			}
		}
	}
	
	/**
	 * The bitmap is stored as given, bypassing setIcon, so it is not resized to iconWidth or
	 * iconHeight.
	 */
	public void setTextAndIcon(String text, Bitmap bitmap) {
		boolean modified = (this.text != text || this.icon != bitmap);
		if (modified) {
			this.text = text;
			this.icon = bitmap;
			if (buttonCreated) {
				invalidate();
			}
		}
	}
	
	/**
	 * Assigns all three fields directly in one pass with a single invalidate. The bitmap is not
	 * resized.
	 */
	public void setTextIconAndStyle(String text, Bitmap bitmap, ButtonBackgroundStyle style) {
		boolean modified = (this.text != text || this.icon != bitmap || this.backgroundStyle != style);
		if (modified) {
			this.text = text;
			this.icon = bitmap;
			this.backgroundStyle = style;
			if (buttonCreated) {
				invalidate();
			}
		}
	}
	
	public ButtonTypes getType() {
		return this.type;
	}

	/**
	 * Normal, Back, Submit and Cancel have no case here, so they change the type but keep whatever
	 * background style is already set.
	 */
	public void setType(ButtonTypes type) {
		if (this.type != type) {
			this.type = type;
			switch (type) {
			case None:
				this.setBackgroundStyle(null);
				break;
				
			case Small:
				this.setBackgroundStyle(ButtonBackgroundStyle.Small);
				break;
				
			case Toolbar:
				this.setBackgroundStyle(ButtonBackgroundStyle.Toolbar);
				break;
				
			case FirstRadioButton:
				this.setBackgroundStyle(ButtonBackgroundStyle.FirstRadioButton);
				break;
				
			case RadioButton:
				this.setBackgroundStyle(ButtonBackgroundStyle.RadioButton);
				break;
				
			case LastRadioButton:
				this.setBackgroundStyle(ButtonBackgroundStyle.LastRadioButton);
				break;
			}
		}
	}

	public void setBackgroundStyle(ButtonBackgroundStyle backgroundStyle) {
		if (this.backgroundStyle != backgroundStyle) {
			this.backgroundStyle = backgroundStyle;
			if (buttonCreated) {
				invalidate();
			}
		}
	}

	public ButtonBackgroundStyle getBackgroundStyle() {
		return this.backgroundStyle;
	}
	
	public void setIcon(Bitmap bitmap) {
		if (this.icon != bitmap) {
			if (bitmap != null) {
				// Example: a 64x64 bitmap with iconWidth 32 and Scale 1.5 targets width 48, so the
				// matrix scales by 0.75 and createBitmap returns a filtered 48x48 copy. Height
				// stays 64 when iconHeight is 0.
				float sWidth = bitmap.getWidth();
				float sHeight = bitmap.getHeight();
				float width = (this.iconWidth > 0 ) ? this.iconWidth * MacButton.Scale : sWidth;
				float height = (this.iconHeight > 0) ? this.iconHeight * MacButton.Scale : sHeight;
				
				if(width != sWidth || height != sHeight) { 						
					Matrix matrix = new Matrix();
					matrix.postScale(width / sWidth, height / sHeight);
					this.icon = Bitmap.createBitmap(bitmap, 0, 0, (int)sWidth, (int)sHeight, matrix, true);
				} else {
					this.icon = bitmap;
				}	
			} else {
				this.icon = bitmap;
			}
			
			if (buttonCreated) {
				invalidate();
			}
		}
	}	

	public Bitmap getIcon() {
		return this.icon;
	}
	
	/**
	 * Status selects which background draw method drawBackground calls.
	 */
	public void setStatus(ButtonStates status) {
		if (this.status != status) {
			this.status = status;
			if (buttonCreated) {
				invalidate();
			}
		}
	}

	public ButtonStates getStatus() {
		return this.status;
	}
	
	/**
	 * Stored only; it is not drawn, so no redraw is requested.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
	
	public void setTarget(Targets target) {
		this.target = target;
	}

	public Targets getTarget() {
		return this.target;
	}
	
	public void setTextLocation(ContentLocations location) {
		if (this.textLocation != location) {
			this.textLocation = location;
			if (buttonCreated) {
				invalidate();
			}
		}
	}
	
	public ContentLocations getTextLocation() {
		return this.textLocation;
	}
	
	public void setIconLocation(ContentLocations location) {
		if (this.iconLocation != location) {
			this.iconLocation = location;
			if (buttonCreated) {
				invalidate();
			}
		}
	}
	
	public ContentLocations getIconLocation() {
		return this.iconLocation;
	}
	
	public void setTextMargin(Rect rect) {
		// The caller's Rect is kept unscaled, as attribute margins are; measureLocation multiplies
		// it by Scale when drawing.
		if (this.textMargin != rect) {
			this.textMargin = rect;
			if (buttonCreated) {
				invalidate();
			}
		}
	}
	
	public Rect getTextMargin() {
		return this.textMargin;
	}

	/**
	 * The Rect is kept by reference, so a caller that later mutates it changes the next draw
	 * without an invalidate.
	 */
	public void setIconMargin(Rect rect) {
		if (this.iconMargin != rect) {
			this.iconMargin = rect;
			if (buttonCreated) {
				invalidate();
			}
		}
	}
	
	public Rect getIconMargin() {
		return this.iconMargin;
	}
	
	/**
	 * Hook for subclasses. Returning false leaves the button Active and makes onTouch report the
	 * event as unhandled.
	 */
	public boolean onTouchUp(MacButton sender) {
		return true;
	}

	/**
	 * Hook for subclasses. Returning false keeps the normal look and makes onTouch report the
	 * event as unhandled.
	 */
	public boolean onTouchDown(MacButton sender) {
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs View's own touch processing first. Its return value is ignored.
		super.onTouchEvent(event);
		
		boolean handled = true;
		// Any other action, such as a move, returns true without changing status.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handled = onTouchDown(this);
			if (handled) {
				setStatus(ButtonStates.Active);
			}
			break;
			
		case MotionEvent.ACTION_UP:
		    handled = onTouchUp(this);
			if (handled) {
				setStatus(ButtonStates.None);
			}
			break;
		}
		
		return handled;
	}

	/**
	 * Takes effect only on the next setIcon call; the current icon is not rescaled.
	 */
	public void setIconWidth(int width) {
		this.iconWidth = width;
	}
	
	public int getIconWidth() {
		return this.iconWidth;
	}
	
	public void setIconHeight(int height) {
		this.iconHeight = height;
	}

	public int getIconHeight() {
		return this.iconHeight;
	}
	
}
