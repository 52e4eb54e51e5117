/*
 * Names the three price-check stages; toString returns each stage's class-name pattern, whose two
 * %s placeholders sit in the package path and in the class name.
 */
package com.quavitia.plane2.module.checkprice;

public enum PlaneCheckPriceType {

    FIRST("com.quavitia.plane2.module.checkprice.%s.Plane%s1stCheckPriceModule"), SECOND("com.quavitia.plane2.module.checkprice.%s.Plane%s2stCheckPriceModule"), THIRD("com.quavitia.plane2.module.checkprice.%s.Plane%s3stCheckPriceModule");

    private String type;

    private PlaneCheckPriceType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return this.type;
    }
}
