/*
 * Lays out its children in a row and shows one at a time by scrolling horizontally to
 * currentScreen times the container width; onMeasure requires exact width and height and gives
 * every child those same specs. Once a horizontal drag passes the system touch slop, touches are
 * intercepted, and onTouchEvent moves the content with the finger. On release, a fast fling or a
 * long enough drag moves one screen left or right, and otherwise the view snaps back.
 * slideToScreen animates through the Scroller, which computeScroll steps frame by frame, while
 * setCurrentScreen jumps at once; both report a SlidingState to the optional listener.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;

// 可通过手势左右滑动切换子视图的水平容器。
public class NavigationControl extends ViewGroup {
    private int currentScreen; // 当前屏幕
    private Context context;
    private float downX; // 手指按下的位置
    private float lastX; // 最后手指划过的位置
    private Scroller scroller;
    private int touchSlop; // 判定为拖动的最小距离
    private VelocityTracker velocityTracker; // 手指移动时速度
    private SlidingStateListener slidingListener;
    private boolean circular; // 到达首尾时是否循环切换

    private int touchState; // 是否处于手指拖动状态（1 为拖动）

    public NavigationControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchState = 0; // 状态为0
        slidingListener = null;
        circular = false; // 初始化
        this.context = context;
        scroller = new Scroller(context);
        currentScreen = 0; // 当前页数为0，就是第一页。
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // 通过传入方向判断 是前滑还是后退
    private void slideByDirection(int direction) {
        // Direction 0 means the previous screen (a rightward swipe), and any other value means the
        // next. At an end that does not wrap, the screen stays put and LeftOver or RightOver is
        // reported; for example, direction 0 on screen 0 calls setCurrentScreen(0, LeftOver).
        if (direction == 0) {
            if (currentScreen > 0) {
                slideToScreen(currentScreen - 1, SlidingState.LeftSliding);
            } else if (circular) {
                setCurrentScreen(getChildCount() - 1, SlidingState.LeftSliding);
            } else {
                setCurrentScreen(currentScreen, SlidingState.LeftOver);
            }
        } else if (currentScreen < getChildCount() - 1) {
            slideToScreen(currentScreen + 1, SlidingState.RightSlidging);
        } else if (circular) {
            setCurrentScreen(0, SlidingState.RightSlidging);
        } else {
            setCurrentScreen(currentScreen, SlidingState.RightOver);
        }
    }

    // 定位到哪一屏幕
    private void slideToScreen(int i, SlidingState state) {
        // Clamps the target to 0..childCount-1 and turns it into a scroll delta. With width 720,
        // scrollX 800 and target 2, the delta is 1440-800=640 px and the animation lasts 1280 ms,
        // twice the distance.
        int targetDir = Math.max(0, Math.min(i, getChildCount() - 1));
        int targetPos = targetDir * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, targetPos, 0, Math.abs(targetPos) * 2);
        // currentScreen is set to the target before the animation ends, so a swipe made during the
        // animation steps on from the target.
        currentScreen = targetDir; // 设置当前页数
        if (slidingListener != null) {
            slidingListener.onSlidingStateChanged(state);
        }
        // The redraw makes the framework call computeScroll, which advances the Scroller.
        invalidate();
    }

    public final void setCurrentScreen(int i, SlidingState state) {
        // Uses the same clamp as slideToScreen but moves without animation; with no children, min
        // gives -1 and max raises it to 0.
        currentScreen = Math.max(0, Math.min(i, getChildCount() - 1));
        scrollTo(currentScreen * getWidth(), 0);
        if (slidingListener != null) {
            slidingListener.onSlidingStateChanged(state);
        }
    }

    public final void setSlidingListener(SlidingStateListener listener) {
        slidingListener = listener;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while an animation runs. Each frame scrolls to the
        // interpolated position and posts another redraw to keep going, unless the last finger
        // position lies within 5 px of the press point.
        if (scroller.computeScrollOffset()) {
            if (Math.abs(lastX - downX) <= 5F) {
                return;
            }
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        int action = ev.getAction();
        // Action 2 is ACTION_MOVE, so once a drag is recognised, further moves skip the switch and
        // stay intercepted.
        if (action != 2 || touchState != 1) {
            float x = ev.getX();
            switch (action) {
                case MotionEvent.ACTION_DOWN: // 手指按下事件
                    downX = x;
                    lastX = x;
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    // abortAnimation leaves the scroller finished, so a fresh press sets
                    // touchState to 0 and is not intercepted.
                    touchState = scroller.isFinished() ? 0 : 1;
                    break;
                case MotionEvent.ACTION_CANCEL: // 取消事件
                case MotionEvent.ACTION_UP: // 抬起事件
                    touchState = 0;
                    break;
                case MotionEvent.ACTION_MOVE: // 移动事件
                    int xDistance = (int) Math.abs(downX - x);
                    // A horizontal move of at least the touch slop from the press point counts as
                    // a drag; returning true then hands the gesture to onTouchEvent instead of the
                    // child.
                    if (xDistance >= touchSlop) {
                        touchState = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        if (touchState != 0) {
            result = true;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean flag, int i, int j, int k, int l) {
        // Visible children are placed left to right from x=0 at their measured widths, and GONE
        // children take no space, so screen i starts at i times the width only while every child
        // is as wide as the container.
        int leftOffset = 0;
        int count = getChildCount();// 得到子视图的数量
        for (int j0 = 0; j0 < count; j0++) {
            View child = getChildAt(j0);
            if (child.getVisibility() != View.GONE) {
                int childW = child.getMeasuredWidth();
                child.layout(leftOffset, 0, leftOffset + childW, child.getMeasuredHeight());
                leftOffset += childW;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int j) {
        super.onMeasure(widthMeasureSpec, j);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Exact specs are required because each child is measured with the container's own specs
        // and scroll offsets are multiples of that width.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("NavigationView only canmCurScreen run at EXACTLY mode!");
        }
        if (MeasureSpec.getMode(j) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("NavigationView only can run at EXACTLY mode!");
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(widthMeasureSpec, j);
        }
        // Re-applies the offset so the current screen stays in view after a size change.
        scrollTo(currentScreen * size, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily and recycled after a release that is handled as a swipe.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within the slop of the press point counts as a tap and changes no
                // screen.
                if (Math.abs(lastX - downX) < touchSlop) {
                    break;
                }
                VelocityTracker vt = velocityTracker;
                // Velocity is measured in pixels per second, and a positive value means the finger
                // moved right. A rightward fling above 400 px/s, or a rightward drag of at least a
                // third of ScreenUtil.getScreenWidth(), goes back one screen; with a width of 1080
                // that drag is 360 px.
                vt.computeCurrentVelocity(1000);
                int veVTX = (int) vt.getXVelocity();
                int flag = ScreenUtil.getScreenWidth() / 3;
                if (veVTX > 400 || lastX - downX >= flag) {
                    slideByDirection(0);
                } else if (veVTX < -400 || downX - lastX >= flag) {
                    slideByDirection(1);
                } else {
                    // When neither threshold is met, the view returns to the current screen and
                    // reports NoSliding.
                    setCurrentScreen(currentScreen, SlidingState.NoSliding);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is taken from the previous event so the content tracks the finger: a
                // 20 px move left gives i=20, and scrollBy(20, 0) reveals more of the next screen.
                int i = (int) (lastX - x);
                lastX = x;
                if (Math.abs(lastX - downX) < touchSlop) {
                    break;
                }
                scrollBy(i, 0);
        }
        super.onTouchEvent(event);
        // Always returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
