// Small replacement for the line chart library's point (thirdparty.lineChart.DataPoint): a value on
// the y axis and the title shown when the point is touched.
package thirdparty.lineChart;

public class DataPoint {

    private double aixsVal;
    private String title;

    public double getAixsVal() {
        return aixsVal;
    }

    public void setAixsVal(double aixsVal) {
        this.aixsVal = aixsVal;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
