/*
 * Lists the five display types, from StandardKds to BoardMonitor.
 */
package com.solderia.kds;

public enum VideoDisplayType {
	StandardKds,
	ProductionManager,
	BinManager,
	GrillControl,
	BoardMonitor
}
