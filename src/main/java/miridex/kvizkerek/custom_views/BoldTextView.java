/*
 * Text view that sets the font asset fonts/bold.ttf, loaded through TypeFaces.getTypeFace, in
 * every constructor. It therefore works both when inflated from XML and when created in code.
 */
package miridex.kvizkerek.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import miridex.kvizkerek.util.TypeFaces;

public class BoldTextView extends AppCompatTextView
{
    public BoldTextView(Context context)
    {
        super(context);
        initCustomView();
    }

    public BoldTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initCustomView();
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initCustomView();
    }

    private void initCustomView()
    {
        Typeface typeface = TypeFaces.getTypeFace(getContext(), "fonts/bold.ttf");
        setTypeface(typeface);
    }
}
