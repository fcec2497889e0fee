package com.solderia.kds;

/***************************************************************************
 * IntChanged holds an integer value with getValue() and setValue().
 * A listener set through setListener() is told whenever the value is set.
***************************************************************************/
public class IntChanged {
    /***********************************************************************
     * mValue is this local value.  It is set and gotten from
     * other classes by methods named setValue() and getValue().
     ***********************************************************************/
    int mValue;
    private IntValueStoreListener mListener;
    /***********************************************************************
     * The IntValueStoreListener interface lets other classes be notified
     * when the value of this object changes.
     ***********************************************************************/
    public interface IntValueStoreListener {
        ///////////////////////////////////////////////////////////////////////
        // The onValueChanged() method is a hook that gets called
        // any time the value of this object is set.
        ///////////////////////////////////////////////////////////////////////
        void onValueChanged(int newValue);
    }

    /***********************************************************************
     ********** S E T L I S T E N E R ()
     ********** DOES: Stores the passed listener, replacing any earlier one.
     ***********************************************************************/
    public void setListener(IntValueStoreListener listener) {
        mListener = listener;
    }

    /***********************************************************************
     * ********** S E T _ V A L U E ()
     * DOES: setValue() sets mValue to the newValue argument. It then
     * checks whether mListener is set and, if so, calls its
     * onValueChanged method.
     ***********************************************************************/
    public void setValue(int newValue) {
        mValue = newValue;
        if (mListener != null) {
            mListener.onValueChanged(mValue);
        }
    }

    public IntChanged(int initValue) {
        mValue = initValue;
    }

    // Use this to read the current setting of mValue.
    public int getValue() {
        return mValue;
    }

}
