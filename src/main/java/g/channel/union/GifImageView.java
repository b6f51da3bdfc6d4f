/*
 * Shows GIF resources as an animated image or background, and falls back to the stock ImageView
 * loading when a resource cannot be decoded as a GIF. The XML constructors and the overridden
 * resource setters all route drawable resources through loadDrawable, where a boolean chooses
 * between image and background. The play mode read from the styled attributes is kept in a field
 * and handed to each GIF drawable created later, so it is read before the src and background
 * resources are reloaded.
 */
package g.channel.union;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.android.ttcjpaysdk.gif.TTCJPayGifDrawable;

import java.io.IOException;

public class GifImageView extends AppCompatImageView {
    static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    /**
     * Stays -1 when the attribute is absent or when the view is created in code with only a
     * Context.
     */
    private int playMode = -1;

    public GifImageView(final Context context) {
        super(context);
    }

    public GifImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, getResources());
    }

    public GifImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs, getResources());
    }

    @Override
    public void setImageResource(int resId) {
        loadDrawable(true, resId, getResources());
    }

    @Override
    public void setBackgroundResource(int resId) {
        loadDrawable(false,resId,getResources());
    }

    void applyAttributes(AttributeSet attrs, Resources res) {
        // In the layout editor, or without attributes, the drawables already applied by the
        // superclass constructor are kept as they are.
        if (attrs == null || res == null || isInEditMode()) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TTCJPayGifImageView);
        //获取自定义的播放模式属性
        playMode = a.getInt(R.styleable.TTCJPayGifImageView_TTCJPay_play_mode, -1);
        a.recycle();

        // Only resource ids above zero whose type is drawable are reloaded here; -1 marks a
        // missing attribute, and values such as colors are left to the superclass.
        final int imageResourceId = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "src", -1);
        if (imageResourceId > 0) {
            final String type = res.getResourceTypeName(imageResourceId);
            if ("drawable".equals(type)) {
                loadDrawable(true,imageResourceId, res);
            }
        }
        final int bgResourceId = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "background", -1);
        if (bgResourceId > 0) {
            final String type = res.getResourceTypeName(bgResourceId);
            if ("drawable".equals(type)) {
                loadDrawable(false,bgResourceId, res);
            }
        }
    }

    /**
     * Passes playMode to V before the drawable is attached. If decoding throws IOException or
     * NotFoundException, the super setters are used, which skips this class's overrides so the
     * fallback does not loop back into loadDrawable.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void loadDrawable(boolean isImage,int resId, Resources res) {
        try {
            TTCJPayGifDrawable mGifFromResource = new TTCJPayGifDrawable(res, resId);
            mGifFromResource.V(playMode);
            if(isImage){
                setImageDrawable(mGifFromResource);
                return;
            }else{
                // setBackground exists only from API 16, so older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    setBackground(mGifFromResource);
                } else {
                    setBackgroundDrawable(mGifFromResource);
                }
            }
        } catch (IOException | Resources.NotFoundException e) {
            if(isImage){
               super.setImageResource(resId);
            }else{
               super.setBackgroundResource(resId);
            }
        }
    }

}
