/*
 * A FrameLayout that measures itself to a fixed width-to-height ratio, set by the ratio XML
 * attribute or by setRatio. With reverse set, the ratio is read as height to width instead. A
 * ratio of 0 leaves normal measuring in place.
 */
package lv.synelor.cvibe.ui.shared.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import lv.synelor.cvibe.R;

public class AspectRatioFrameLayout extends FrameLayout {

  /**
   * Roughly 16 divided by 9.
   */
  public static final float RATIO_16_9 = 1.777f;
  public static final float RATIO_NONE = 0f;
  public static final float RATIO_SQUARE = 1f;

  private float mRatio = RATIO_NONE;
  private boolean mReverse;


  public AspectRatioFrameLayout(Context context) {
    super(context);
    onCreate(null, 0, 0);
  }
  public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    onCreate(attrs, 0, 0);
  }
  public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    onCreate(attrs, defStyleAttr, 0);
  }
  @SuppressLint("NewApi")
  public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    onCreate(attrs, defStyleAttr, defStyleRes);
  }

  private void onCreate(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    if (attrs != null) {
      TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout, defStyleAttr, defStyleRes);
      // A missing value gives 0, which means no ratio. A negative value makes setRatio throw.
      float ratio = ta.getFloat(R.styleable.AspectRatioFrameLayout_ratio, RATIO_NONE);
      setRatio(ratio);
      ta.recycle();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // A zero ratio, or a zero width and height together, falls back to normal measuring, since
    // deriving one side from the other would give nothing useful.
    if (mRatio == RATIO_NONE) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    int wMode = MeasureSpec.getMode(widthMeasureSpec);
    int hMode = MeasureSpec.getMode(heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    if (width == 0 && height == 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // only width is specified - alter height
    } else if (hMode == MeasureSpec.UNSPECIFIED  && mReverse) {
      height = (int) ((float) width * mRatio);
      // only height is specified - alter width
    } else if (wMode == MeasureSpec.UNSPECIFIED && !mReverse) {
      width = (int) ((float) height * mRatio);
      // height and width is specified
    } else if (mReverse) {
      width = (int) ((float) height / mRatio);
    } else {
      height = (int) ((float) width / mRatio);
    }

    // Both sides are passed to the children as EXACTLY, so the chosen ratio overrides their own
    // size requests.
    super.onMeasure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
    );
  }


  /**
   * Sets desired aspect ratio of the view. Ratio is calculated using 'w / h'
   *
   * @param ratio &gt;= 0
   * @throws IllegalArgumentException when ratio &lt; 0
   */
  public void setRatio(float ratio) {
    // Setting the current ratio again returns early, without validating or re-laying out. Any
    // other value triggers a new measure.
    if (mRatio != ratio) {
      if (ratio < 0) {
        throw new IllegalArgumentException(
            String.format("Ratio of %s is not supported", ratio));
      }

      mRatio = ratio;
      requestLayout();
    }
  }

  public void setReverse(boolean reverse) {
    if (mReverse != reverse) {
      mReverse = reverse;
      requestLayout();
    }
  }
}
