// Small replacement for the line chart library's view (thirdparty.lineChart.LineChartView): draws
// the lines it is given on a Canvas over titled x and y axes, with optional grid lines, a dashed
// standard line at the lines' mean value, and a touch line that marks the point under the finger
// with its title. Axis positions use the codes 0 left, 1 top, 2 right and 3 bottom.
package thirdparty.lineChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {

    /** Looks of the touch line. */
    public static class ChartAttrs {
        int touchLineColor = 0xFF888888;
        int touchLineWidth = 2;

        public void setTouchLineColor(int color) {
            touchLineColor = color;
        }

        public void setTouchLineWidth(int px) {
            touchLineWidth = px;
        }
    }

    private static final int LEFT = 0, TOP = 1;

    private final ChartAttrs attrs = new ChartAttrs();
    private final List<ChartLine> lines = new ArrayList<ChartLine>();
    private List<String> xTitles = new ArrayList<String>();
    private double yMax = 1, yAuxMax = 1;
    private int ySteps = 4;
    private boolean lineAlign, showHorGrid, showVerGrid, hideYTitles, showYAuxTitles, showStandardLine;
    private int yAxisPosition = LEFT, xAxisPosition = 3, standardLineStyle;
    private float touchX = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;

    public LineChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        textSize = 10 * getResources().getDisplayMetrics().scaledDensity;
    }

    public ChartAttrs getChartAttrs() {
        return attrs;
    }

    public void cleanOldLines() {
        lines.clear();
    }

    /** True puts the first and last points on the chart's edges, false centres each in its slot. */
    public void setAixsLineAlign(boolean align) {
        lineAlign = align;
    }

    public void setShowHorGridLine(boolean show) {
        showHorGrid = show;
    }

    public void setShowVerGridLine(boolean show) {
        showVerGrid = show;
    }

    public void setHideYAixsTitles(boolean hide) {
        hideYTitles = hide;
    }

    /** Shows the auxiliary y titles on the side opposite the y axis. */
    public void setShowYAuxAixsTitles(boolean show) {
        showYAuxTitles = show;
    }

    /** 0 puts the y axis on the left, 2 on the right. */
    public void setyAixsPostion(int position) {
        yAxisPosition = position;
    }

    /** 1 puts the x axis at the top, 3 at the bottom. */
    public void setxAixsPostion(int position) {
        xAxisPosition = position;
    }

    public void setShowStandardLine(boolean show) {
        showStandardLine = show;
    }

    /** The standard line's dash length in pixels; 0 draws it solid. */
    public void setStandardLineStyle(int style) {
        standardLineStyle = style;
    }

    /** The y axis runs from 0 to max in the given number of steps, each with its title. */
    public LineChartView updateYAixsTitles(double max, int steps) {
        yMax = max > 0 ? max : 1;
        ySteps = Math.max(1, steps);
        return this;
    }

    public LineChartView updateYAuxAixsTitles(double max) {
        yAuxMax = max > 0 ? max : 1;
        return this;
    }

    public LineChartView updateXAixsTitles(List<String> titles) {
        xTitles = titles;
        return this;
    }

    public LineChartView addChartLine(ChartLine line) {
        lines.add(line);
        return this;
    }

    public void drawToUpdate() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        touchX = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? -1 : event.getX();
        invalidate();
        return true;
    }

    private String yTitle(double max, int i) {
        return String.valueOf(Math.round(max * i / ySteps));
    }

    private int pointCount() {
        int n = xTitles.size();
        for (ChartLine line : lines) {
            n = Math.max(n, line.dataPoints.size());
        }
        return n;
    }

    private float xOf(int i, int n, float left, float right) {
        if (lineAlign) {
            return n < 2 ? left : left + (right - left) * i / (n - 1);
        }
        return left + (right - left) * (i + 0.5f) / n;
    }

    private float yOf(double value, float top, float bottom) {
        return (float) (bottom - (bottom - top) * value / yMax);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(textSize);
        float titleWidth = hideYTitles ? 0 : paint.measureText(yTitle(yMax, ySteps)) + textSize / 2;
        float auxWidth = showYAuxTitles ? paint.measureText(String.valueOf(Math.round(yAuxMax))) + textSize / 2 : 0;
        boolean yLeft = yAxisPosition == LEFT;
        boolean xTop = xAxisPosition == TOP;
        float left = getPaddingLeft() + (yLeft ? titleWidth : auxWidth) + textSize / 2;
        float right = getWidth() - getPaddingRight() - (yLeft ? auxWidth : titleWidth) - textSize / 2;
        float top = getPaddingTop() + (xTop ? textSize * 2 : textSize);
        float bottom = getHeight() - getPaddingBottom() - (xTop ? textSize : textSize * 2);
        if (right <= left || bottom <= top) {
            return;
        }
        int n = pointCount();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFCCCCCC);
        paint.setPathEffect(null);
        for (int i = 0; i <= ySteps; i++) {
            float y = bottom - (bottom - top) * i / ySteps;
            if (showHorGrid && i > 0) {
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        for (int i = 0; showVerGrid && i < n; i++) {
            float x = xOf(i, n, left, right);
            canvas.drawLine(x, top, x, bottom, paint);
        }
        paint.setColor(0xFF888888);
        float yAxisX = yLeft ? left : right;
        float xAxisY = xTop ? top : bottom;
        canvas.drawLine(yAxisX, top, yAxisX, bottom, paint);
        canvas.drawLine(left, xAxisY, right, xAxisY, paint);

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i <= ySteps; i++) {
            float y = bottom - (bottom - top) * i / ySteps + textSize / 3;
            if (!hideYTitles) {
                paint.setTextAlign(yLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(yTitle(yMax, i), yLeft ? left - textSize / 2 : right + textSize / 2, y, paint);
            }
            if (showYAuxTitles) {
                paint.setTextAlign(yLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(yTitle(yAuxMax, i), yLeft ? right + textSize / 2 : left - textSize / 2, y, paint);
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        float titleY = xTop ? top - textSize / 2 : bottom + textSize * 1.5f;
        for (int i = 0; i < xTitles.size(); i++) {
            canvas.drawText(xTitles.get(i), xOf(i, n, left, right), titleY, paint);
        }

        double sum = 0;
        int count = 0;
        for (ChartLine line : lines) {
            drawLine(canvas, line, n, left, top, right, bottom);
            for (DataPoint point : line.dataPoints) {
                sum += point.getAixsVal();
                count++;
            }
        }
        if (showStandardLine && count > 0) {
            float y = yOf(sum / count, top, bottom);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF888888);
            paint.setPathEffect(standardLineStyle > 0
                    ? new DashPathEffect(new float[] { standardLineStyle, standardLineStyle }, 0) : null);
            Path path = new Path();
            path.moveTo(left, y);
            path.lineTo(right, y);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
        if (touchX >= 0 && n > 0) {
            drawTouch(canvas, n, left, top, right, bottom);
        }
    }

    private void drawLine(Canvas canvas, ChartLine line, int n, float left, float top, float right, float bottom) {
        List<DataPoint> points = line.dataPoints;
        if (points.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = xOf(i, n, left, right);
            float y = yOf(points.get(i).getAixsVal(), top, bottom);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (line.drawModel == ChartLine.DRAW_LINE_FILLED) {
            Path area = new Path(path);
            area.lineTo(xOf(points.size() - 1, n, left, right), bottom);
            area.lineTo(xOf(0, n, left, right), bottom);
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.fillColor);
            paint.setAlpha(0x40);
            canvas.drawPath(area, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.lineWidth);
        paint.setColor(line.lineColor);
        canvas.drawPath(path, paint);
        paint.setStrokeWidth(1);
    }

    /** Marks the point nearest the finger on the first line with a vertical line and its title. */
    private void drawTouch(Canvas canvas, int n, float left, float top, float right, float bottom) {
        int nearest = 0;
        for (int i = 1; i < n; i++) {
            if (Math.abs(xOf(i, n, left, right) - touchX) < Math.abs(xOf(nearest, n, left, right) - touchX)) {
                nearest = i;
            }
        }
        float x = xOf(nearest, n, left, right);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(attrs.touchLineColor);
        paint.setStrokeWidth(attrs.touchLineWidth);
        canvas.drawLine(x, top, x, bottom, paint);
        paint.setStrokeWidth(1);
        if (!lines.isEmpty() && nearest < lines.get(0).dataPoints.size()) {
            DataPoint point = lines.get(0).dataPoints.get(nearest);
            if (point.getTitle() != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF444444);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(point.getTitle(), x, yOf(point.getAixsVal(), top, bottom) - textSize / 2, paint);
            }
        }
    }
}
