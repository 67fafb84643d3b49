// Stand-in for the BGA QR code library (cn.bingoogolapple.qrcode.core.BarcodeType): which codes a scan view reads.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL,
    ONE_DIMENSION,
    TWO_DIMENSION
}
