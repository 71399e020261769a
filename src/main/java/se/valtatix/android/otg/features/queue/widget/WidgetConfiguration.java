/*
 * Holds the chosen display type for one statistics slot; a new instance has a null type, which the
 * fragment shows as the add placeholder.
 */
package se.valtatix.android.otg.features.queue.widget;

public class WidgetConfiguration {

    private TYPE mTypeOfWidget;

    public void setTypeOfWidget(TYPE mTypeOfWidget) {
        this.mTypeOfWidget = mTypeOfWidget;
    }

    public TYPE getTypeOfWidget() {
        return mTypeOfWidget;
    }

    public enum TYPE {
        SERVICE_LEVEL_1_MIN,
        SERVICE_LEVEL_2_MIN,
        ANSWER_RATIO,
        AVG_WAIT_TIME,
        AVG_TALK_TIME;
    }

}
