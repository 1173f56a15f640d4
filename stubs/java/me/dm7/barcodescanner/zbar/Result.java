/*
 * Stand-in for the ZBar scanner library 1.8.4 (me.dm7.barcodescanner.zbar.Result), replaced because the library
 * needs native code built only for Android devices. A plain value: the text read from a code and the code's format.
 */
package me.dm7.barcodescanner.zbar;

public class Result {

    private String mContents;
    private BarcodeFormat mBarcodeFormat;

    public String getContents() {
        return mContents;
    }

    public void setContents(String contents) {
        mContents = contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return mBarcodeFormat;
    }

    public void setBarcodeFormat(BarcodeFormat barcodeFormat) {
        mBarcodeFormat = barcodeFormat;
    }
}
