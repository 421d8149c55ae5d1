package com.zalrivo.responseIO.receiver;

import Serialio.SerialPortLocal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds the port names that passed the check in setValidDeviceList. isValid is a plain membership
 * test against that list.
 */
class DeviceValidatorImpl implements DeviceValidator {
	private Collection<String> list;
	
	protected DeviceValidatorImpl() {
		list = new ArrayList<String>();
	}

	@Override
	public void setValidDeviceList(SerialPortLocal ser_port) {
		String[] items = null;

		try {
			items = SerialPortLocal.getPortList();
		} catch (IOException ex) {
            items = null;
			System.out.println("Invalid Device List from VM arguments");
		}

		// A failed port listing leaves names from earlier calls in place. Repeated calls can add
		// the same name twice.
		if (items == null) {
			return;
		}

		// A name is kept only if its device file exists and open and close both succeed on the
		// given port set to that name. Any failure drops the name without logging.
		for (String portname: items) {
			if (new File(portname).exists()) {
				try {
					ser_port.getConfig().setPortName(portname);
					ser_port.open();
					ser_port.close();
					list.add(portname);
				} catch (Exception e)  {
				}
			}
		}
	}

	@Override
	public boolean isValid(String str) {
		return list.contains(str);
	}
}
