/*
 * Draws a wagon wheel: two filled ovals, a central pitch rectangle, eight spokes from the centre,
 * and a ball bitmap at the last accepted touch. Sizes come from the view height and are scaled
 * down when too wide. A touch inside either oval stores its offset from the centre in saveX and
 * saveY, divided by the outer semi-axes, and invalidate redraws the ball there. The setters let
 * callers restore a point. Both RectFs are first built in onDraw, so touch handling relies on a
 * draw having happened.
 */
package in.renroto.scorekeeper.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.utils.Utils;

public class WagonWheelView extends View {

	private static final String TAG = "WagonWheelView";
	private Context mContext;
	/**
	 * "Major" values are vertical semi-axes and "minor" values horizontal ones, as the RectFs and
	 * the oval test use them.
	 */
	private float mOuterOvalMajorAxis, mInnerOvalMajorAxis, mOuterOvalMinorAxis, mInnerOvalMinorAxis;
	private Bitmap mBallBitmap;
	private Paint mOuterOvalPaint, mInnerOvalPaint, mLinePaint, mPitchPaint;
	private int intersectingPointOfLineAndEllipse;
	private int mMaxHeight;
	private RectF mOuterRectF;
	private RectF mInnerRectF;
	/**
	 * -1 in either field means no point. Otherwise they hold fractions of the outer semi-axes, so
	 * 1 is the outer oval's right edge.
	 */
	public float saveX = -1;
	public float saveY = -1;
	private boolean drawnFlag = false;

	public WagonWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(true);
		drawnFlag = false;
		mContext = context;
		mOuterOvalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInnerOvalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPitchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(Color.WHITE);
		mOuterOvalPaint.setStyle(Paint.Style.FILL);
		mInnerOvalPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(!drawnFlag) {
			if (mBallBitmap == null)
				mBallBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wagon_wheel_ball);

			mMaxHeight = getHeight();
			// Integer arithmetic: heights 400 and 401 both give 140, since 14035/100 truncates.
			// From 140 the inner vertical is 87.5, outer horizontal 133 and inner horizontal about
			// 66.3.
			mOuterOvalMajorAxis = 35 * mMaxHeight / 100;
			mInnerOvalMajorAxis = 62.5f * mOuterOvalMajorAxis / 100;

			mOuterOvalMinorAxis = 95f * mOuterOvalMajorAxis / 100;
			mInnerOvalMinorAxis = 47.36f * mOuterOvalMajorAxis / 100;
			// If the horizontal semi-axis exceeds half the width, the sizes are rebuilt from half the width.
			// Example: width 250 gives minor 100, major about 111.1 and inner major about 69.4.
			if (mOuterOvalMinorAxis > getWidth() / 2f) {
				mOuterOvalMinorAxis = 80 * (getWidth() / 2f) / 100;
				mOuterOvalMajorAxis = 10f * mOuterOvalMinorAxis / 9f;
				mInnerOvalMajorAxis = 62.5f * mOuterOvalMajorAxis / 100;
				mInnerOvalMinorAxis = 47.36f * mOuterOvalMajorAxis / 100;
			}

			mOuterRectF = new RectF(getWidth() / 2 - mOuterOvalMinorAxis, getHeight() / 2 - mOuterOvalMajorAxis, getWidth() / 2 + mOuterOvalMinorAxis, getHeight() / 2 + mOuterOvalMajorAxis);
			mInnerRectF = new RectF(getWidth() / 2 - mInnerOvalMinorAxis, getHeight() / 2 - mInnerOvalMajorAxis, getWidth() / 2 + mInnerOvalMinorAxis, getHeight() / 2 + mInnerOvalMajorAxis);
			canvas.translate(1f, 1f);

			// Offset from the centre to where the diagonal lines meet the outer oval
			intersectingPointOfLineAndEllipse = (int) (mOuterOvalMajorAxis * mOuterOvalMinorAxis / Math.sqrt(mOuterOvalMinorAxis * mOuterOvalMinorAxis + mOuterOvalMajorAxis * mOuterOvalMajorAxis));
			mOuterOvalPaint.setColor(getResources().getColor(R.color.outer_circle_color));
			mInnerOvalPaint.setColor(getResources().getColor(R.color.inner_circle_color));
			mLinePaint.setColor(Color.BLACK);
			mPitchPaint.setColor(getResources().getColor(R.color.pitch_color));
			canvas.drawOval(mOuterRectF, mOuterOvalPaint);
			canvas.drawOval(mInnerRectF, mInnerOvalPaint);
			// The pitch is a fifth of the outer width and half its height, centred.
			canvas.drawRect(getWidth() / 2 - mOuterOvalMinorAxis / 10f, getHeight() / 2 - mOuterOvalMajorAxis / 4f, getWidth() / 2 + mOuterOvalMinorAxis / 10f, getHeight() / 2 + mOuterOvalMajorAxis / 4f, mPitchPaint);
			// Spokes run counterclockwise on screen from the right edge: the four axis ends
			// alternate with the four 45-degree points.
			canvas.drawLine(mOuterRectF.centerX(), mOuterRectF.centerY(), mOuterRectF.right, mOuterRectF.centerY(), mLinePaint);
			canvas.drawLine(mOuterRectF.centerX(), mOuterRectF.centerY(), mOuterRectF.centerX() + intersectingPointOfLineAndEllipse, mOuterRectF.centerY() - intersectingPointOfLineAndEllipse, mLinePaint);
			canvas.drawLine(mOuterRectF.centerX(), mOuterRectF.centerY(), mOuterRectF.centerX(), mOuterRectF.top, mLinePaint);
			canvas.drawLine(mOuterRectF.centerX(), mOuterRectF.centerY(), mOuterRectF.centerX() - intersectingPointOfLineAndEllipse, mOuterRectF.centerY() - intersectingPointOfLineAndEllipse, mLinePaint);
			canvas.drawLine(mOuterRectF.centerX(), mOuterRectF.centerY(), mOuterRectF.left, mOuterRectF.centerY(), mLinePaint);
			canvas.drawLine(mOuterRectF.centerX(), mOuterRectF.centerY(), mOuterRectF.centerX() - intersectingPointOfLineAndEllipse, mOuterRectF.centerY() + intersectingPointOfLineAndEllipse, mLinePaint);
			canvas.drawLine(mOuterRectF.centerX(), mOuterRectF.centerY(), mOuterRectF.centerX(), mOuterRectF.bottom, mLinePaint);
			canvas.drawLine(mOuterRectF.centerX(), mOuterRectF.centerY(), mOuterRectF.centerX() + intersectingPointOfLineAndEllipse, mOuterRectF.centerY() + intersectingPointOfLineAndEllipse, mLinePaint);

			if (saveX != -1 && saveY != -1) {
				Log.d(TAG, "onDraw:saveX: " + saveX + " saveY: " + saveY);
				// Reverses the touch scaling and subtracts half the bitmap size to centre the
				// ball. For example, saveX 0.5 with horizontal semi-axis 133 puts it 66.5 pixels
				// right of centre.
				canvas.drawBitmap(mBallBitmap, saveX * mOuterOvalMinorAxis + mOuterRectF.centerX() - mBallBitmap.getWidth() / 2, saveY * mOuterOvalMajorAxis + mOuterRectF.centerY() - mBallBitmap.getHeight() / 2, null);
			} else {
				// Without a saved point the ball sits at the top-left corner.
				canvas.drawBitmap(mBallBitmap, 0, 0, null);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs for every touch event, not only presses.
		Utils.hideSoftKeyboard(getContext(), getWindowToken());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float touchX = event.getX();
			float touchY = event.getY();

			// Both branches store the same outer-relative values; only the log differs. Touches
			// outside both ovals keep the previous point.
			if(isPointLieInOval(touchX,touchY,mInnerRectF.centerX(),mInnerRectF.centerY(),mInnerOvalMajorAxis,mInnerOvalMinorAxis)){
				Log.d(TAG, "Inner Inside");
				saveX = (touchX - mOuterRectF.centerX()) / mOuterOvalMinorAxis;
				saveY = (touchY - mOuterRectF.centerY()) / mOuterOvalMajorAxis;
				invalidate();
			}else if(isPointLieInOval(touchX,touchY,mOuterRectF.centerX(),mOuterRectF.centerY(),mOuterOvalMajorAxis,mOuterOvalMinorAxis)){
				Log.d(TAG, "Outer Inside");
				saveX = (touchX - mOuterRectF.centerX()) / mOuterOvalMinorAxis;
				saveY = (touchY - mOuterRectF.centerY()) / mOuterOvalMajorAxis;
				invalidate();
			}else {
				Log.d(TAG, "Outside");
			}

			angleBetweenTwoPointsWithFixedPoint(mOuterRectF.right, mOuterRectF.centerY(), touchX, touchY, mOuterRectF.centerX(), mOuterRectF.centerY());
		}
		return super.onTouchEvent(event);
	}

	public double angleBetweenTwoPointsWithFixedPoint(double px1, double py1,
	                                                  double px2, double py2,
	                                                  double cx, double cy) {
		// Degrees from the first point to the second around the centre, wrapped into [0, 360).
		// Screen y grows downward, so a touch straight above gives 0 - (-90) = 90, and one
		// straight below gives -90 + 360 = 270.
		double angle1 = Math.atan2(py1 - cy, px1 - cx);
		double angle2 = Math.atan2(py2 - cy, px2 - cx);
		double angleDiff = ((angle1 - angle2) * 180 / Math.PI);
		if (angleDiff < 0) {
			return (angleDiff + 360);
		}
		return angleDiff;
	}


	public float getSaveX() {
		return saveX;
	}

	public void setSaveX(float saveX) {
		this.saveX = saveX;
	}

	public float getSaveY() {
		return saveY;
	}

	public void setSaveY(float saveY) {
		this.saveY = saveY;
	}

	// Ellipse test: (x-cx)^2/minor^2 + (y-cy)^2/major^2 <= 1
	public boolean isPointLieInOval(double x,double y,double cx,double cy,double ovalMajorAxis,double ovalMinorAxis){
		// Each numerator is the expanded squared offset. A boundary point gives exactly 1 and
		// counts as inside.
		if(((x*x + cx*cx - (2*x*cx))/(ovalMinorAxis*ovalMinorAxis)) + ((y*y + cy*cy - (2*y*cy))/(ovalMajorAxis*ovalMajorAxis)) <= 1){
			return true;
		}else{
			return false;
		}
	}
}
