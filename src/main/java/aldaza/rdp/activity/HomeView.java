/*
 * Draws one bitmap scaled to fill the view while keeping its aspect ratio, centred on the axis
 * that overflows. setBackgroundBitmap computes the scale and offsets, and onDraw applies them.
 * Both lock the view, so a drawing pass never sees a new bitmap with old offsets.
 */
package aldaza.rdp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

//HomeActivity背景视图，按屏幕缩放绘制背景图
class HomeView extends ImageView {
    private Bitmap background;
    /**
     * Offsets are in bitmap pixels and are zero or negative; scale is screen pixels per bitmap
     * pixel.
     */
    private int offsetX;
    private int offsetY;
    private float scale;

    public HomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public final void setBackgroundBitmap(Bitmap bg, int WidthPixels,
            int HeightPixels) {
        synchronized(this) {
            this.background = bg;
            try {
                //等待位图尺寸有效
                while (this.background.getWidth() <= 0 || this.background.getHeight() <= 0) {
                    Thread.sleep(500);//延迟
                }
            } catch (Exception e) {
            }
            float srcWidth = this.background.getWidth();
            float srcHeight = this.background.getHeight();
            float ratioWidth = (float) WidthPixels/srcWidth;
            float ratioHeight = (float) HeightPixels/srcHeight;
            // The larger ratio is used so that both sides cover the screen, e.g. a 480x800 screen
            // with a 400x400 image: ratios 1.2 and 2.0, so the scale is 2.0 and offsetX =
            // -(400-480/2.0)/2 = -80. The offsets are in bitmap pixels, because drawBitmap runs
            // after canvas.scale.
            if (ratioWidth > ratioHeight) {
                this.scale = ratioWidth;
                this.offsetX = 0;
                this.offsetY = 0 - (int)(srcHeight - HeightPixels/this.scale)/2;
            } else {
                this.scale = ratioHeight;
                this.offsetX = 0 - (int)(srcWidth - WidthPixels/this.scale)/2;
                this.offsetY = 0;
            }
        }
    }

    @Override
        protected void onDraw(Canvas canvas) {
            synchronized(this) {
                // With no bitmap set, ImageView draws as usual.
                if (this.background == null) {
                    super.onDraw(canvas);
                } else {
                    // The save and restore calls keep the scale from affecting anything drawn
                    // after this call.
                    canvas.save();
                    canvas.scale(this.scale,this.scale);
                    canvas.drawBitmap(this.background,this.offsetX,
                            this.offsetY,null);
                    canvas.restore();
                }
            }
        }
}
