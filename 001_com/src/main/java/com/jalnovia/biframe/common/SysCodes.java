package com.jalnovia.biframe.common;

/**
 * Root of the code and constant classes of the framework's components. Each component keeps its
 * own keys and codes in a subclass (for example the log component's UniLogCodes).
 */
public class SysCodes {

	protected SysCodes() {
	}
}
