/*
 * Shows the remote session's bitmap with a screen offset and a zoom, and turns touches into remote
 * mouse events through Rdp.nativeRdpMouse. attach must run before the view draws or gets touches,
 * because onDraw and onTouchEvent use the activity, rdp and gestureHandler it sets. In fix mode,
 * each touch is sent at once as a left-button event. In the other modes, touches go to the
 * GestureHandler, and a lift that stays inside the touch slop also sends a left click. Remote
 * coordinates are always (screen - offset) / scale, which undoes the translate-then-scale used in
 * onDraw.
 */
package aldaza.rdp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import aldaza.rdp.R;
import aldaza.rdp.activity.SessionFormActivity;
import aldaza.rdp.activity.SessionMode;
import aldaza.rdp.util.GestureHandler;
import aldaza.rdp.util.GestureListener;
import aldaza.rdp.util.Rdp;

import java.util.Timer;

public class RdpView extends ImageView {
	
	@SuppressWarnings("unused")
	private final static String TAG = RdpView.class.getSimpleName();

	final static int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout() + 50;

	private GestureHandler gestureHandler;
	private GestureListener eventListener;
	TouchTask touchTask;
	SessionFormActivity activity;
	Rdp rdp;
	private Bitmap cursorBitmap;
	//表示是否移动鼠标
	boolean dragging;
    int offsetY = 0;
    float offsetX = 0;
    //消息栏等栏的偏移高度
    float contentOffsetY = 0;
    
    float touchSlopX, touchSlopY;
    // 全景时的缩放比例
    float scale = 1;
    //双指动作的中心焦点
    PointF anchorPoint = new PointF();
    //双指动作的事件,用于等待并解决事件
    MotionEvent lastEvent;
    Object lock = new Object();
    Timer timer = new Timer(true);
    
    //click的坐标点
    PointF lastClickPoint = new PointF();
    //touchPoint的坐标点
    PointF MPoint = new PointF();

    public RdpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RdpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cursorBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mouse);
    }

    /**
     * Computes the movement a tap may have and still count as a click. Each axis uses a fraction
     * of its size with a floor. For example, w=200 gives 4, raised to 5; w=480 gives 8; w=1080
     * gives 10.8.
     */
    public final void computeTouchSlop(float w, float h) {
        if (w < 320) {
            touchSlopX = w / 50;
            touchSlopX = touchSlopX < 5 ? 5 : touchSlopX;
        } else if (w < 576) {
            touchSlopX = w / 60;
            touchSlopX = touchSlopX < 8 ? 8 : touchSlopX;
        } else {
            touchSlopX = w / 100;
            touchSlopX = touchSlopX < 10 ? 10 : touchSlopX;
        }
        if (h < 320) {
            touchSlopY = h / 50;
            touchSlopY = touchSlopY < 5 ? 5 : touchSlopY;
        } else if (h < 576) {
            touchSlopY = h / 60;
            touchSlopY = touchSlopY < 8 ? 8 : touchSlopY;
        } else {
            touchSlopY = h / 100;
            touchSlopY = touchSlopY < 10 ? 10 : touchSlopY;
        }
    }

    /**
     * postInvalidate lets this be called off the UI thread.
     */
    public final void setOffsetY(int offsetY) {
    	this.offsetY = offsetY;
    	postInvalidate();
    }

    /**
     * Zooms the remote screen to the given scale from its top left corner.
     */
    public final void setScale(float scale) {
        this.scale = scale;
        this.offsetX = 0;
        this.offsetY = 0;
        postInvalidate();
    }

    /**
     * Maps the cursor point from the screen to remote pixels, cutting off fractions. For example,
     * with scale 2 and no offsets, MPoint.x 300 becomes x 150.
     */
    public final void sendMouseEvent(int action, int flags) {
        float x = (MPoint.x - offsetX) / scale;
        float y = (MPoint.y - offsetY - contentOffsetY) / scale;
        Rdp.nativeRdpMouse(action, flags, (int) x, (int) y);
    }

	/**
	 * Always returns true. The slop is sized from the activity's display metrics.
	 */
	public final boolean attach(SessionFormActivity activity, Rdp rdp) {
		this.activity = activity;
		this.rdp = rdp;
		computeTouchSlop(activity.metrics.widthPixels, activity.metrics.heightPixels);

		eventListener = new MouseEventListener(this);
		gestureHandler = new GestureHandler(activity, eventListener, ViewConfiguration.get(activity));
		
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The remote bitmap is drawn only when sessionState is 1; otherwise ImageView draws its
		// own content.
		if (1 == activity.sessionState) {
			// Drawing holds the bitmap's monitor, so it cannot overlap other code that locks the
			// same bitmap.
			synchronized (rdp.bitmap) {
				canvas.save();
				// Translating before scaling keeps the offsets in screen pixels, matching the
				// mapping in sendMouseEvent.
				canvas.translate(offsetX, offsetY + contentOffsetY);
				canvas.scale(scale, scale);
				canvas.drawBitmap(rdp.bitmap, 0, 0, null);
				canvas.restore();
				if (activity.showCursor != false) {
					//绘制鼠标
					float left = MPoint.x;
					float top = MPoint.y;
					// The cursor image is drawn at 24x24 screen pixels, not scaled, with its
					// top-left corner at the last touch point.
					RectF rectDst = new RectF(left, top, 24 + left, 24 + top);
					canvas.drawBitmap(cursorBitmap, null, rectDst, null);
				}
			}
		} else {
			super.onDraw(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		//点触屏幕,左键按下事件.Todo 点击时就会操作,因此不如能否把这段代码放到后面的Handler处理中
		if (SessionMode.FixModle == activity.mode) {
			float x = (ev.getX(0) - offsetX) / scale;
			float y = (ev.getY(0) - offsetY - contentOffsetY) / scale;
			Rdp.nativeRdpMouse(ev.getAction(), 1/* 左键 */, (int) x, (int) y);
			MPoint.set(ev.getX(0), ev.getY(0));
		} else {
			// A press starts a possible click and moves the cursor to the touch point.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				dragging = true;
				lastClickPoint.set(ev.getX(0), ev.getY(0));
				MPoint.set(ev.getX(0), ev.getY(0));
			}
			gestureHandler.handleTouch(ev);
			//如果移动鼠标的移动距离小于长短,则左键action + UP事件. Todo 需要认真思考点了两次的含义
			if (dragging && MotionEvent.ACTION_UP == ev.getAction()) {
				if (Math.abs(ev.getX(0) - lastClickPoint.x) < touchSlopX
						&& Math.abs(ev.getY(0) - lastClickPoint.y) < touchSlopY) {
					float x = (ev.getX(0) - offsetX) / scale;
					float y = (ev.getY(0) - offsetY - contentOffsetY) / scale;
					Rdp.nativeRdpMouse(MotionEvent.ACTION_DOWN, 1/* 左键 */, (int) x, (int) y);
					Rdp.nativeRdpMouse(MotionEvent.ACTION_UP, 1/* 左键 */, (int) x, (int) y);
				}
			}
		}
		// Redraws only when the cursor is shown, since its position may have moved.
		if (activity.showCursor)
			invalidate();
		// Every touch event is consumed.
		return true;
	}

}
