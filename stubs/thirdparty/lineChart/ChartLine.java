// Small replacement for the line chart library's line (thirdparty.lineChart.ChartLine): its points,
// one per x axis title, and how it is drawn.
package thirdparty.lineChart;

import java.util.ArrayList;
import java.util.List;

public class ChartLine {

    /** Draw model: the line alone. */
    static final int DRAW_LINE = 1;
    /** Draw model: the line with the area below it filled. */
    static final int DRAW_LINE_FILLED = 4;

    List<DataPoint> dataPoints = new ArrayList<DataPoint>();
    int lineWidth = 2;
    int lineColor;
    int fillColor;
    int drawModel = DRAW_LINE;

    public void setDataPoints(List<DataPoint> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public void setLineWidth(int px) {
        this.lineWidth = px;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setDrawModel(int drawModel) {
        this.drawModel = drawModel;
    }
}
