/*
 * Describes points awarded for one action: an integer type code and a points value kept as text. A
 * shared table, filled once when the class first loads, maps each known code to a localized
 * confirmation message, and getReason looks up the message for this award's code. Instances are
 * Serializable, but the static table is not part of the serialized state.
 */
package me.welretor.model;

import android.util.SparseArray;

import java.io.Serializable;

import me.welretor.WelreTorApplication;
import me.welretor.R;

public class PointAward implements Serializable {
    /**
     * Keyed by award type code. Fifteen codes are registered, with gaps (4 to 6, 8, 10 and 14)
     * that have no message.
     */
    public static final SparseArray<String> TYPE_TO_STRING = new SparseArray<>();

    static {
        // Strings are resolved through the application instance during class initialization, so
        // that instance must already exist. The text stays in whatever language was active at that
        // moment.
        TYPE_TO_STRING.put(1, WelreTorApplication.getInstance().getString(R.string.confirmation_checkininnewlocation));
        TYPE_TO_STRING.put(2, WelreTorApplication.getInstance().getString(R.string.confirmation_checkinpreviouslocation));
        TYPE_TO_STRING.put(3, WelreTorApplication.getInstance().getString(R.string.confirmation_addnewvenue));
        TYPE_TO_STRING.put(7, WelreTorApplication.getInstance().getString(R.string.confirmation_newreview));
        TYPE_TO_STRING.put(9, WelreTorApplication.getInstance().getString(R.string.confirmation_addprofilephoto));
        TYPE_TO_STRING.put(11, WelreTorApplication.getInstance().getString(R.string.confirmation_addcheckinphoto));
        TYPE_TO_STRING.put(12, WelreTorApplication.getInstance().getString(R.string.confirmation_addcheckinnotes));
        TYPE_TO_STRING.put(13, WelreTorApplication.getInstance().getString(R.string.confirmation_addnewnonvenue));
        TYPE_TO_STRING.put(15, WelreTorApplication.getInstance().getString(R.string.confirmation_likecheckin));
        TYPE_TO_STRING.put(16, WelreTorApplication.getInstance().getString(R.string.confirmation_associateitem));
        TYPE_TO_STRING.put(17, WelreTorApplication.getInstance().getString(R.string.confirmation_commentoncheckin));
        TYPE_TO_STRING.put(18, WelreTorApplication.getInstance().getString(R.string.confirmation_bonusforcheckinownercomments));
        TYPE_TO_STRING.put(19, WelreTorApplication.getInstance().getString(R.string.confirmation_surveyquestionresponse));
        TYPE_TO_STRING.put(20, WelreTorApplication.getInstance().getString(R.string.confirmation_showup));
        TYPE_TO_STRING.put(21, WelreTorApplication.getInstance().getString(R.string.confirmation_poll));
    }

    private static final long serialVersionUID = 1L;
    /**
     * Held as text exactly as set; no numeric parsing happens here.
     */
    private String points;
    private int type;

    /**
     * @return the points
     */
    public String getPoints() {
        return points;
    }

    /**
     * @param points the points to set
     */
    public void setPoints(String points) {
        this.points = points;
    }

    /**
     * @return the transactionType
     */
    public int getType() {
        return type;
    }

    /**
     * @param transactionType the transactionType to set
     */
    public void setType(int transactionType) {
        this.type = transactionType;
    }

    public String getReason() {
        // Returns null for any code not in the table, such as 4 or the default 0.
        return TYPE_TO_STRING.get(type);
    }

    @Override
    public String toString() {
        return "PointAward [points=" + points + ", type=" + type + "]";
    }


}
