/*
 * Receives the text that ScanQRCodeView decodes from a QR code.
 */
package com.dorvetec.ohbike.GUI;

public interface IScanQRCodeResultCallback {
    void OnScanResultCallbak(String result);
}
