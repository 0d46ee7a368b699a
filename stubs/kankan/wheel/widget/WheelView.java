// Small replacement of the wheel widget's WheelView: draws the current item and its neighbours
// as text, and moves one item up or down on a drag or a tap above or below the centre.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Draws only the text of each item view, not the views themselves, and has no fling, animation or
 * cyclic mode, unlike the kankan wheel, which lays out and draws the adapter's views and scrolls
 * smoothly.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final float DEFAULT_TEXT_SIZE_SP = 24f;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private View scratchView;
    private float downY;
    private int touchSlop;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(size > 0 ? size : DEFAULT_TEXT_SIZE_SP);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(1f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    /** Sets the adapter; null empties the wheel. The current item is kept within the new count. */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        this.scratchView = null;
        this.currentItem = clamp(currentItem);
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index, kept within 0 .. count - 1 (0 when the wheel is empty). */
    public void setCurrentItem(int index) {
        // Out-of-range indexes are clamped here; the kankan wheel ignores them when it is not
        // cyclic.
        int newItem = clamp(index);
        if (newItem != currentItem) {
            currentItem = newItem;
            invalidate();
        }
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        if (listener != null) {
            scrollingListeners.add(listener);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int clamp(int index) {
        int count = itemsCount();
        if (count <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private CharSequence itemText(int index) {
        if (viewAdapter == null || index < 0 || index >= itemsCount()) {
            return null;
        }
        View view = viewAdapter.getItem(index, scratchView, null);
        if (view == null) {
            return null;
        }
        scratchView = view;
        TextView textView = findTextView(view);
        return textView == null ? null : textView.getText();
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private float itemHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float h = (fm.descent - fm.ascent) * 1.5f;
        return h > 0 ? h : textPaint.getTextSize() * 1.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) Math.ceil(itemHeight() * visibleItems)
                + getPaddingTop() + getPaddingBottom();
        int wantedWidth = (int) Math.ceil(textPaint.getTextSize() * 4)
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsCount() == 0) {
            return;
        }
        float itemH = itemHeight();
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        int half = (visibleItems - 1) / 2;
        for (int offset = -half; offset <= half; offset++) {
            CharSequence text = itemText(currentItem + offset);
            if (text == null) {
                continue;
            }
            textPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            float y = centreY + offset * itemH + baselineShift;
            canvas.drawText(text, 0, text.length(), centreX, y, textPaint);
        }
        // Lines above and below the current item.
        canvas.drawLine(0, centreY - itemH / 2f, getWidth(), centreY - itemH / 2f, linePaint);
        canvas.drawLine(0, centreY + itemH / 2f, getWidth(), centreY + itemH / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP: {
                float dy = event.getY() - downY;
                int step;
                // Any drag beyond the touch slop moves exactly one item, however far it goes,
                // whereas the kankan wheel follows the dragged distance and flings.
                if (Math.abs(dy) > touchSlop) {
                    // Dragging up brings the next item to the centre; dragging down the previous.
                    step = dy < 0 ? 1 : -1;
                } else {
                    float centreY = getHeight() / 2f;
                    float halfItem = itemHeight() / 2f;
                    float y = event.getY();
                    step = y < centreY - halfItem ? -1 : (y > centreY + halfItem ? 1 : 0);
                }
                performClick();
                if (step != 0) {
                    moveBy(step);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Listeners hear start and finish around a single jump with nothing animated in between, and
     * there are no changing listeners here as the kankan wheel has.
     */
    private void moveBy(int step) {
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
            l.onScrollingStarted(this);
        }
        setCurrentItem(currentItem + step);
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
            l.onScrollingFinished(this);
        }
    }
}
