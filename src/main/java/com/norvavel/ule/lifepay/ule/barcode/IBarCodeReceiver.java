/*
 * Callback contract for a component that is handed the text of a scanned barcode.
 */
package com.norvavel.ule.lifepay.ule.barcode;

public interface IBarCodeReceiver
{
	void setBarCode(String text);
}
