/*
 * Names the three check stages; toString returns a class-name format with two %s slots rather than
 * the constant name, so formatting FIRST with a and B gives ...a.PlaneB1stCheckPriceModule.
 */
package com.quavitia.plane2.module.checkprice;

public enum PriceCheckStage {

    FIRST("com.quavitia.plane2.module.checkprice.%s.Plane%s1stCheckPriceModule"),
    SECOND("com.quavitia.plane2.module.checkprice.%s.Plane%s2stCheckPriceModule"),
    THIRD("com.quavitia.plane2.module.checkprice.%s.Plane%s3stCheckPriceModule");

    private String moduleClassFormat;

    PriceCheckStage(String moduleClassFormat){
        this.moduleClassFormat=moduleClassFormat;
    }

    @Override
    public String toString() {
        return moduleClassFormat;
    }
}
