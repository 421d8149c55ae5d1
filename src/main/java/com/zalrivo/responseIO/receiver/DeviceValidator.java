package com.zalrivo.responseIO.receiver;

import Serialio.SerialPortLocal;

/**
 * Keeps the list of serial devices that can be opened.
 */
interface DeviceValidator
{
    public void setValidDeviceList(SerialPortLocal ser_port);

    public boolean isValid(String str);
}
