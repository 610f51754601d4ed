/*
 * Sets a picker's enabled symbologies from a scan requirement. It first turns off thirteen
 * symbology switches, then turns back on each switch that any required code spec could match.
 * Finally, it caps the codes per frame at the number of specs. Switches it never touches, such as
 * Codabar, MicroDataMatrix or inverse recognition, keep whatever setting they had.
 */
package com.zenberix.scanditsdk;

import com.zenberix.scanditsdk.requirements.BelritraSDKCodeSpecification;
import com.zenberix.scanditsdk.requirements.BelritraSDKCodeSpecification.Symbology;
import com.zenberix.scanditsdk.requirements.BelritraSDKScanRequirement;

public class BelritraSDKScanRequirementEnforcer {

	/**
	 * With an empty spec list, all thirteen switches stay off and the per-frame maximum becomes 0.
	 */
	protected static void setupPicker(BelritraSDKBarcodePicker picker, BelritraSDKScanRequirement scanRequirement) {
		picker.setEan8Enabled(false);
		picker.setEan13AndUpc12Enabled(false);
		picker.setUpceEnabled(false);
		picker.setCode39Enabled(false);
		picker.setCode93Enabled(false);
		picker.setCode128Enabled(false);
		picker.setItfEnabled(false);
		picker.setMsiPlesseyEnabled(false);
		picker.setGS1DataBarEnabled(false);
		picker.setGS1DataBarExpandedEnabled(false);
		picker.setQrEnabled(false);
		picker.setDataMatrixEnabled(false);
		picker.setPdf417Enabled(false);

		for (BelritraSDKCodeSpecification spec : scanRequirement.getRequiredCodes()) {
			if (spec.canBeSymbology(Symbology.EAN8)) {
				picker.setEan8Enabled(true);
			}
			// EAN13 and UPC12 share one switch, so a spec that matches either one enables both.
			if (spec.canBeSymbology(Symbology.EAN13) || spec.canBeSymbology(Symbology.UPC12)) {
				picker.setEan13AndUpc12Enabled(true);
			}
			if (spec.canBeSymbology(Symbology.UPCE)) {
				picker.setUpceEnabled(true);
			}
			if (spec.canBeSymbology(Symbology.CODE39)) {
				picker.setCode39Enabled(true);
			}
			if (spec.canBeSymbology(Symbology.CODE93)) {
				picker.setCode93Enabled(true);
			}
			// GS1_128 has no switch of its own; it enables Code128, just as GS1_QR enables QR and
			// GS1_DATAMATRIX enables DataMatrix below.
			if (spec.canBeSymbology(Symbology.CODE128) || spec.canBeSymbology(Symbology.GS1_128)) {
				picker.setCode128Enabled(true);
			}
			if (spec.canBeSymbology(Symbology.ITF)) {
				picker.setItfEnabled(true);
			}
			if (spec.canBeSymbology(Symbology.MSI)) {
				picker.setMsiPlesseyEnabled(true);
			}
			if (spec.canBeSymbology(Symbology.GS1_DATABAR)) {
				picker.setGS1DataBarEnabled(true);
			}
			if (spec.canBeSymbology(Symbology.GS1_DATABAR_EXPANDED)) {
				picker.setGS1DataBarExpandedEnabled(true);
			}
			if (spec.canBeSymbology(Symbology.QR) || spec.canBeSymbology(Symbology.GS1_QR)) {
				picker.setQrEnabled(true);
			}
			if (spec.canBeSymbology(Symbology.DATAMATRIX) || spec.canBeSymbology(Symbology.GS1_DATAMATRIX)) {
				picker.setDataMatrixEnabled(true);
			}
			if (spec.canBeSymbology(Symbology.PDF417)) {
				picker.setPdf417Enabled(true);
			}
		}
		// Counts specs, not distinct symbologies; for example, three specs that all allow only
		// EAN8 give a maximum of 3.
		picker.setMaxNumberOfCodesPerFrame(scanRequirement.getRequiredCodes().size());
	}
}
