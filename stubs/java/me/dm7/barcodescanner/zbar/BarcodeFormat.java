/*
 * Stand-in for the ZBar scanner library 1.8.4 (me.dm7.barcodescanner.zbar.BarcodeFormat), replaced because the
 * library needs native code built only for Android devices. A plain value: a ZBar symbol type id and its name.
 */
package me.dm7.barcodescanner.zbar;

public class BarcodeFormat {

    /**
     * Only QR codes are defined here; the library defines a constant for each ZBar symbol type.
     */
    public static final BarcodeFormat QRCODE = new BarcodeFormat(64, "QRCODE");

    private final int mId;
    private final String mName;

    public BarcodeFormat(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    @Override
    public String toString() {
        return mName;
    }
}
