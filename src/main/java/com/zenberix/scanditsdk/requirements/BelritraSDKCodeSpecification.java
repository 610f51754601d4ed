/*
 * Describes one acceptable code as a set of allowed symbologies; canBeSymbology reports whether a
 * type was added, and adding a duplicate has no effect.
 */
package com.zenberix.scanditsdk.requirements;

import java.util.HashSet;

public class BelritraSDKCodeSpecification {
	
	public enum Symbology {
		EAN8,
		EAN13,
		UPC12,
		UPCE,
		CODE39,
		CODE93,
		CODE128,
		GS1_128,
		ITF,
		MSI,
		GS1_DATABAR,
		GS1_DATABAR_EXPANDED,
		QR,
		GS1_QR,
		DATAMATRIX,
		GS1_DATAMATRIX,
		PDF417
	}
	
	private HashSet<Symbology> mSymbologies = new HashSet<Symbology>();
	
	public void addAllowedSymbology(Symbology symbology) {
		mSymbologies.add(symbology);
	}
	
	public boolean canBeSymbology(Symbology symbology) {
		return mSymbologies.contains(symbology);
	}
	
}
