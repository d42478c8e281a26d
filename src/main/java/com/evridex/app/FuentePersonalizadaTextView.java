package com.evridex.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose typeface is chosen from a custom styleable font name plus the android:textStyle
 * attribute.
 */
public class FuentePersonalizadaTextView extends TextView {

	public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
	public FuentePersonalizadaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomFont(context, attrs);
	}	
	public FuentePersonalizadaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomFont(context, attrs);
	}
	
	private void applyCustomFont(Context context, AttributeSet attrs) {
		// getString returns null when the attribute is absent, and selectTypeface then picks no
		// typeface.
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.FuentePersonalizadaTextView);
		String fontName = attributeArray.getString(R.styleable.FuentePersonalizadaTextView_nombreFuente);
		String textStyle ="0x0";
		try {
			 textStyle = attrs.getAttributeValue(ANDROID_SCHEMA, "textStyle");
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// "0x1" maps to bold, italic "0x2" and bold italic "0x3" to italic; a missing, "0x0" or any
		// other value gives NORMAL. So the light and black cases (3) in selectTypeface are never
		// reached from here.
		int style = (textStyle == null || textStyle.equals("0x0"))?Typeface.NORMAL:(textStyle.equals("0x1"))?Typeface.BOLD:(textStyle.equals("0x2") || textStyle.equals("0x3"))?Typeface.ITALIC:Typeface.NORMAL;
		Typeface customFont = selectTypeface(context, fontName,style);
		setTypeface(customFont);
		attributeArray.recycle();
	}

	/**
	 * Returns null for no name, FontAwesome or an unknown name; setTypeface(null) then falls back
	 * to the default typeface.
	 */
	private Typeface selectTypeface(Context context, String fontName, int style) {
		Typeface typeface = null;
		if(fontName == null || fontName.contentEquals(context.getString(R.string.font_name_fontawesome))){
			// FontAwesome: no typeface is selected
		}
		else if(fontName.contentEquals(context.getString(R.string.font_name_DINNextLTPro))){
			switch (style) {
				case Typeface.BOLD: //Bold
					typeface = FontCache.getTypeface("DINNextLTPro-Bold.otf", context);
					break;
				case Typeface.ITALIC: //Italic
					typeface = FontCache.getTypeface("DINNextLTPro-Italic.otf", context);
					break;
				case 3: //Light
					typeface = FontCache.getTypeface("DINNextLTPro-Light.otf", context);
					break;
				 default:
					typeface = FontCache.getTypeface("DINNextLTPro-Regular.otf", context);
					break;
			}
		}
		else if (fontName.contentEquals(context.getString(R.string.font_name_DINNextRoundedLTPro))){
			switch (style) {
				case Typeface.BOLD: //Bold
					typeface = FontCache.getTypeface("DINNextRoundedLTPro-Medium.otf", context);
					break;
				case 2: //Light
					typeface = FontCache.getTypeface("DINNextRoundedLTPro-Light.otf", context);
					break;
				default:
					typeface = FontCache.getTypeface("DINNextRoundedLTPro-Regular.otf", context);
					break;
			}
		}
		else if (fontName.contentEquals(context.getString(R.string.font_name_DINPro))){
			switch (style) {
				case Typeface.BOLD: //Bold
					typeface = FontCache.getTypeface("DINPro-Bold.otf", context);
					break;
				case 2://medium
					typeface = FontCache.getTypeface("DINPro-Medium.otf", context);
					break;
				case 3://black
					typeface = FontCache.getTypeface("DINPro-Black.otf", context);
					break;
				default:
					typeface = FontCache.getTypeface("DINPro-Regular.otf", context);
					break;
			}
		}


		return typeface;
		
	}

}
