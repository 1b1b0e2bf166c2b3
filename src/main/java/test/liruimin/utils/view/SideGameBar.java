/*
 * A vertical index bar that splits its height into 27 equal slots for A–Z and '#'. It draws each
 * label centred in its slot and marks the selected slot with a filled circle and a different text
 * colour. A touch maps its y coordinate to a slot, shows that label in an attached TextView,
 * reports it to the OnchangeString listener and moves the highlight. Lifting the finger or
 * cancelling hides the TextView and tells the listener to hide its text. The handler uses both the
 * TextView and the listener without a null check, so setTextView and setOnChangeLis must be called
 * before the first touch.
 */
package test.liruimin.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import test.liruimin.utils.R;

public class SideGameBar extends View {

    protected String[] letterStrings = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private Paint mPaint;//定义一个画笔
    private boolean isShow = false;//是否处于触摸状态
    /**
     * Height of one slot in pixels, rounded down by integer division. For example, a 540 px bar
     * gives 20 px slots, and 'C' (index 2) is centred at 50.
     */
    private int heght;//每个字母的高度
    private int postion;
    OnchangeString mOnchangeString;
    private Context mContext;
    private Rect rect = new Rect();
    /**
     * Index of the highlighted label. It starts at 0 ('A') and stays on the last touched letter
     * after the finger is lifted.
     */
    private int select = 0;
    private Paint paint;
    TextView mTextView;

    public SideGameBar(Context context) {
        super(context);
        init(context);
    }

    public SideGameBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideGameBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        mPaint.setAntiAlias(true);//设置画笔的锯齿效果
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setStrokeWidth(1);//设置空心的边框宽度
    }

    public void setOnChangeLis(OnchangeString onchangeString) {
        mOnchangeString = onchangeString;
    }

    public void setSelect(String i) {
        // Linear search that keeps the first match. A string not in the list leaves the selection
        // unchanged.
        for (int j = 0; j < letterStrings.length; j++) {
            if (letterStrings[j].equals(i)) {
                select = j;
                return;

            }
        }
    }

    public void setTextView(TextView tv) {
        mTextView = tv;
    }

    //重写onDraw方法
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        heght = getHeight() / letterStrings.length;

        for (int i = 0; i < letterStrings.length; i++) {
            String letter = letterStrings[i];//获取对应索引的文字
            mPaint.getTextBounds(letter, 0, letter.length(), rect);//获取文字的宽高
            mPaint.setTextAlign(Paint.Align.CENTER);//设置文字对齐方式
            // Overrides the size set in init, so every label after the first is measured and drawn
            // at the dimension resource size.
            mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_10));
            //是否被选中
            if (i == select) {
                Paint paint2 = new Paint();
                paint2.setColor(getResources().getColor(R.color.colorPrimary));
                canvas.drawCircle(getWidth() / 2, i * heght + heght / 2, getResources().getDimensionPixelOffset(R.dimen.dp_6), paint2);
                mPaint.setColor(getResources().getColor(R.color.contentBackground));
            } else {
                mPaint.setColor(getResources().getColor(R.color.textColorPrimary));
            }

            int height = rect.height();
            int width = rect.width();
            //计算文字的坐标
            int x = getWidth() / 2;
            // The baseline sits half the text height below the slot centre, which places the glyph
            // roughly in the middle of its slot.
            int y = height / 2 + i * heght + heght / 2;

            canvas.drawText(letter, x, y, mPaint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getHeight() still holds the size from the previous layout, so this value lags the
        // measurement in progress; onDraw recomputes it.
        heght = getHeight() / letterStrings.length;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float y = event.getY();//获取点击位置的y坐标
        // The cast truncates toward zero, so with 20 px slots y = -5 gives 0 ('A'), while y = -25
        // gives -1 and is ignored below.
        final int index = (int) (y / heght);//点击y坐标所占的字母index
        // ACTION_UP and ACTION_CANCEL end the touch. Every other action is handled as a press or
        // move.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The selection is left unchanged here, so the highlight stays on the last letter
            // touched.
            isShow = false;
            mTextView.setVisibility(GONE);
            mOnchangeString.setTextShow(false);
            invalidate();
            return true;
        } else {
            isShow = true;
            postion = index;
        }
        // This rejects touches past the last slot. For example, with a 550 px bar and 20 px slots,
        // y = 545 gives index 27.
        if (index < letterStrings.length && index >= 0) {//判断字母列表的长度
            mTextView.setVisibility(VISIBLE);
            mTextView.setText(letterStrings[postion] + "");
            mOnchangeString.getChangeString(letterStrings[postion]);
            mOnchangeString.setTextShow(true);

            // The labels are unique, so looking up by string sets select equal to postion.
            setSelect(letterStrings[postion] + "");
            invalidate();
        }
        return true;
    }

    /**
     * 接口的定义
     */
    public interface OnchangeString {
        void getChangeString(String s);

        void setTextShow(boolean b);
    }
}
