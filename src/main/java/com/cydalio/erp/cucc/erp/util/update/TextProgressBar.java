/*
 * A ProgressBar that draws its percentage as blue text at the edge of the fill. setProgress
 * refreshes the text and the fraction before passing the value to ProgressBar. onDraw reads text,
 * so setProgress must run before the bar is first drawn.
 */
package com.cydalio.erp.cucc.erp.util.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {
    public String text;
    public Paint paint;
    public float progress;
    public TextProgressBar(Context context) {
        super(context);
        initPaint();
    }
    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    /*
     * 设置字体内容及scale
     */
    private void setText(int progress) {
        // Scales the progress against getMax(); for example, 45 of 200 gives 0.225, and the text
        // shows "22%" because the value is truncated.
        this.progress = progress*1.0f/getMax();
        text = String.valueOf((int)(this.progress*100))+"%";
    }
    public final void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
    }
    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);//确定文字边框
        int x = (int) (getWidth() * progress);
        // Limits x so that the right edge of the text stays inside the view.
        if(x>getWidth()-rect.width())x=getWidth()-rect.width();
        // The baseline sits two pixels below the vertical centre.
        int y = getHeight()/2 +2;
        paint.setTextSize(28);
        canvas.drawText(text, x, y, paint); // 画出文字
    }
    @Override
    public synchronized void setProgress(int progress) {
        setText(progress); //这里要放在Progress前面
        super.setProgress(progress);
    }

}
