/*
 * Serializable base for the model types, carrying one flag, off by default, that its getter and
 * setter read and write.
 */
package com.jalbevex.dm.model;

import java.io.Serializable;

public class BaseObject implements Serializable {
	private static final long serialVersionUID = 1242479553363581568L;

	private boolean isHideBack = false;

	public boolean isHideBack() {
		return isHideBack;
	}

	public void setHideBack(boolean isHideBack) {
		this.isHideBack = isHideBack;
	}
}
