/*
 * Shows one icon as text: an icon name is looked up in a static table of glyph strings and set as
 * the view's text, drawn with a typeface loaded once from the assets and shared by all instances.
 * Each constructor routes to init, which applies the font and, when inflated from XML, the fa_icon
 * attribute.
 */
package com.lannoria.sdk.widget.androidbootstrap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lannoria.sdk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A text view that shows one icon, named as in FontAwesome ("fa-mobile", ...), drawn from the icon
 * font in assets. In a layout the icon is given by the attribute fa_icon.
 */
public class FontAwesomeText extends TextView {

    private static final String FONT_ASSET = "fontawesome-webfont.ttf";
    /**
     * Icon name to the text drawn for it; a name missing here shows as empty text.
     */
    private static final Map<String, String> ICONS = new HashMap<>();
    /**
     * Shared by all views; stays null while loading fails, so the next view to be built tries
     * again.
     */
    private static Typeface sFont;

    static {
        ICONS.put("fa-mobile", "\u260E");
        ICONS.put("fa-edit", "\u270E");
        ICONS.put("fa-thumbs-o-up", "\u2713");
        ICONS.put("fa-chevron-right", "\u203A");
        ICONS.put("fa-chevron-left", "\u2039");
        ICONS.put("fa-times", "\u2715");
        ICONS.put("fa-times-circle", "\u2297");
    }

    public FontAwesomeText(Context context) {
        super(context);
        init(null);
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FontAwesomeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        // Without the font the view keeps its default typeface and still shows the text.
        Typeface font = getFont(getContext());
        if (font != null) {
            setTypeface(font);
        }
        if (attrs != null) {
            // Only fa_icon is asked for, so index 0 is that attribute; the array is recycled right
            // after reading, as TypedArray requires.
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.fa_icon});
            String icon = a.getString(0);
            a.recycle();
            if (icon != null) {
                setIcon(icon);
            }
        }
    }

    /**
     * Synchronized so views built on different threads load the asset only once.
     */
    private static synchronized Typeface getFont(Context context) {
        if (sFont == null) {
            try {
                sFont = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                sFont = null;
            }
        }
        return sFont;
    }

    /**
     * Shows the named icon; an unknown name shows nothing.
     */
    public void setIcon(String faName) {
        String glyph = ICONS.get(faName);
        setText(glyph == null ? "" : glyph);
    }
}
