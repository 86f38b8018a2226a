/*
 * Packs the attribute flags of a UDA into a long and offers static helpers that set, clear and
 * test them. Bits 0 and 1 form the vision pair: bit 0 marks vision data, and bit 1 means Dimension
 * when set and Measure when clear. Bits 2, 3 and 4 are the WorkList, tracking and read-only flags.
 * Each setter computes a new value from its argument and keeps no state, so callers must store the
 * result. setDimensionAttribute and setMeasureAttribute write the vision pair with the requested
 * flags, isMeasure and isDimension read it back through checkVisionAttributes, and main prints a
 * fixed set of such round trips.
 */
package com.belnonex.iflow.common;

/**
 * Has no instance fields; every method is static.
 */
public class DataAttributes {
    /*
     * UDAの属性をビットで表す。
     *   bit0 (0x01): Vision Data属性
     *   bit1 (0x02): Dimension属性 (未設定ならMeasure属性)
     *   bit2 (0x04): WorkList属性。isWorkListUDA() を使う
     *   bit3 (0x08): UDA Tracking可能属性。isUdaTrackable() を使う
     *   bit4 (0x10): 読み取り専用属性。isReadOnly() を使う
     */
    private static final long VISION_MASK = 0x00000003;
    private static final long VISIONDATA_BIT = 0x00000001;
    /**
     * Set means Dimension, clear means Measure; the bit only counts when VISIONDATA_BIT is also
     * set.
     */
    private static final long DIMENSION_BIT = 0x00000002;
    // Block 2
    private static final long WORKLIST_BIT = 0x00000004;
    /**
     * Read-only is bit 4 (0x10) and tracking below is bit 3 (0x08), so the values do not follow
     * the declaration order.
     */
    private static final long READONLY_BIT = 0x00000010;
    // Block 3
    private static final long UDATRACKING_BIT = 0x00000008;

    private static boolean bInitialized = false;

    static {
        // A static initializer runs once per class loading; the flag records that init(), whose
        // body is empty, has been called.
        if (bInitialized == false) {
            init();
            bInitialized = true;
        }
    }

    final static void init() {
    }

    private final static boolean checkVisionAttributes(long attribs, long mask) {
        boolean bResult = false;
        // The attributes are first cut down to bits 0 and 1, and the result is true only when
        // every bit of mask remains. Example: attribs 0x07 with DIMENSION_BIT gives 0x07 & 0x03 =
        // 0x03, then & 0x02 = 0x02, which equals mask, so true.
        if (((VISION_MASK & attribs) & mask) == mask) {
            bResult = true;
        }
        return bResult;
    }

    private final static boolean checkWorkListAttributes(long attribs,
            long mask) {
        boolean bResult = false;

        // The mask argument is not read; the result is whether bit 0x04 is set.
        if ((WORKLIST_BIT & attribs) == WORKLIST_BIT) {
            bResult = true;
        }
        return bResult;
    }

    private final static boolean checkReadOnlyAttributes(long attribs,
            long mask) {
        boolean bResult = false;

        // The mask argument is not read; the result is whether bit 0x10 is set.
        if ((READONLY_BIT & attribs) == READONLY_BIT) {
            bResult = true;
        }
        return bResult;
    }

    private final static boolean checkUdaTrackingAttributes(long attribs, long mask) {
        boolean bResult = false;

        // The mask argument is not read; only bit 0x08 decides the result.
        if ((UDATRACKING_BIT & attribs) == UDATRACKING_BIT) {
            bResult = true;
        }
        return bResult;
    }

    /**
     * 指定された定義が DataDefinitionの意義を有していることを確認します。
     * @param attribs 属性変数
     * @return 確認結果
     */
    public final static boolean hasVisionData(long attribs) {
        // True when bit 0 is set, whether the value is Dimension or Measure.
        return checkVisionAttributes(attribs, VISIONDATA_BIT);
    }

    /**
     * Vision属性のクリアを行ないます。この後、setDimensionAttributeまたは
     * setMeasureAttribute を行なう当に使われます。
     * 
     */
    public final static long resetVisionAttributes(long attribs) {
        // Clears bits 0 and 1 only; example: 0x17 becomes 0x14, keeping the WorkList and read-only
        // flags.
        return attribs & (~VISION_MASK);
    }

    /**
     * UDA割り当て属性に、WorkListを設定します
     * @param attribs 設定元になる属性変数
     * @return 作成された属性変数
     */
    public final static long setWorkListUDA(long attribs) {
        // Other bits are kept, and a bit already set stays set.
        return (attribs | WORKLIST_BIT);
    }

    /**
     * UDA割り当て属性に、非WorkListを設定します
     * @param attribs 設定元になる属性変数
     * @return 作成された属性変数
     */
    public final static long resetWorkListUDA(long attribs) {
        // Example: 0x07 becomes 0x03, leaving the vision pair intact.
        return attribs & (~WORKLIST_BIT);
    }

    /**
     * UDAの読み取り専用属性を設定します
     * @param attribs 設定元になる属性変数
     * @return 作成された属性変数
     */
    public final static long setReadOnly(long attribs) {
        return attribs | READONLY_BIT;
    }

    /**
     * UDAの読み取り専用属性を解除します。
     * @param attribs 設定元になる属性変数
     * @return 作成された属性変数
     */
    public final static long resetReadOnly(long attribs) {
        return attribs & ~READONLY_BIT;
    }

    /**
     * UDAの Flow Attribute Tracking可能属性を設定します。
     * @param attribs 設定元になる属性変数
     * @return 作成された属性変数
     */
    public final static long setUdaTracking(long attribs) {
        return attribs | UDATRACKING_BIT;
    }

    /**
     * UDAの Flow Attribute Tracking可能属性を設定から解除します。
     * @param attribs 設定元になる属性変数
     * @return 作成された属性変数
     */
    public final static long resetUdaTracking(long attribs) {
        return attribs & ~UDATRACKING_BIT;
    }

    /**
     * UDAの Dimension属性をセットします。 
     * @param attribs 設定元になる属性変数
     * @param workList true: UDA割り当てをWorkListにします。
     * @param readonly true: 読み取り専用にします。
     * @param udatracking true: FlowAttributeTrackingの対象にします。
     * @return 作成された属性変数
     */
    public final static long setDimensionAttribute(long attribs,
            boolean workList, boolean readonly, boolean udatracking) {
        // The requested flags are merged first, so whichever branch runs, the value returned is
        // attribs, the requested flags, VISIONDATA_BIT and DIMENSION_BIT. Bits already set in
        // attribs are never cleared, so passing false does not turn off a flag set earlier.
        // Example: attribs 0 with workList only gives 0x04 | 0x03 = 0x07.
        attribs |= (workList ? WORKLIST_BIT : 0L) | (readonly ? READONLY_BIT : 0L) | (udatracking ? UDATRACKING_BIT : 0L);
        // Example of a branch: attribs 0 with only readonly reaches the readonly branch and gives
        // 0x10 | 0x01 | 0x02 = 0x13.
        if (workList && readonly && udatracking)
            return attribs | VISIONDATA_BIT | WORKLIST_BIT | READONLY_BIT
                    | UDATRACKING_BIT | DIMENSION_BIT;
        else if (workList)
            return attribs | VISIONDATA_BIT | WORKLIST_BIT | DIMENSION_BIT;
        else if (readonly)
            return attribs | VISIONDATA_BIT | READONLY_BIT | DIMENSION_BIT;
        else if (udatracking)
            return attribs | VISIONDATA_BIT | UDATRACKING_BIT | DIMENSION_BIT;
        return attribs | VISIONDATA_BIT | DIMENSION_BIT;
    }

    /**
     * UDAの Measure属性をセットします。 
     * @param attribs 設定元になる属性変数
     * @param workList true: UDA割り当てをWorkListにします。
     * @param readonly true: 読み取り専用にします。
     * @param udatracking true: FlowAttributeTrackingの対象にします。
     * @return 作成された属性変数
     */
    public final static long setMeasureAttribute(long attribs,
            boolean workList, boolean readonly, boolean udatracking) {
        // Requested flags are merged first, as in setDimensionAttribute, and DIMENSION_BIT is
        // cleared last in every branch, so a Dimension value passed in becomes Measure. Example:
        // attribs 0x03 with all flags false gives (0x03 | 0x01) & ~0x02 = 0x01.
        attribs |= (workList ? WORKLIST_BIT : 0L) | (readonly ? READONLY_BIT : 0L) | (udatracking ? UDATRACKING_BIT : 0L);
        if (workList && readonly && udatracking)
            return (attribs | VISIONDATA_BIT | WORKLIST_BIT | READONLY_BIT | UDATRACKING_BIT)
            		& ~DIMENSION_BIT;
        else if (readonly)
            return (attribs | VISIONDATA_BIT | READONLY_BIT)
            		& ~DIMENSION_BIT;
        else if (workList)
            return (attribs | VISIONDATA_BIT | WORKLIST_BIT)
            		& ~DIMENSION_BIT;
        else if (udatracking)
            return (attribs | VISIONDATA_BIT | UDATRACKING_BIT)
            		& ~DIMENSION_BIT;
        // With attribs 0 and no flags the result is 1, the value main prints for Measure; the
        // Dimension counterpart prints 3.
        return (attribs | VISIONDATA_BIT) 
        		& ~DIMENSION_BIT;
    }

    /**
     * 指定された属性にある UDAが Measure属性が否かを取得します
     */
    public final static boolean isMeasure(long attrMeasure) {
        boolean bReturn = false;
        // Measure means bit 0 set and bit 1 clear; a value without bit 0 is neither Measure nor
        // Dimension, so 0 gives false here and in isDimension.
        if (checkVisionAttributes(attrMeasure, VISIONDATA_BIT))
            bReturn = !checkVisionAttributes(attrMeasure, DIMENSION_BIT);
        return bReturn;
    }

    /**
     * 指定された属性にある UDAが Dimension属性が否かを取得します
     */
    public final static boolean isDimension(long attrDimension) {
        boolean bReturn = false;
        // Example: 0x03 is Dimension, but 0x02 alone is not, since bit 0 is missing.
        if (checkVisionAttributes(attrDimension, VISIONDATA_BIT))
            bReturn = checkVisionAttributes(attrDimension, DIMENSION_BIT);
        return bReturn;
    }

    /**
     * 属性変数が WorkList属性を有するか否かを確認します。
     * @param attribs 属性変数
     * @return 確認結果が trueなら、WorkList属性有
     */
    public final static boolean isWorkListUDA(long attribs) {
        boolean bReturn = false;
        // The same test runs twice and the second result is kept; the outcome is whether bit 0x04
        // is set, regardless of the vision bits.
        if (checkWorkListAttributes(attribs, WORKLIST_BIT))
            bReturn = checkWorkListAttributes(attribs, WORKLIST_BIT);
        return bReturn;
    }

    /**
     * 属性変数が Read only属性を有するか否かを確認します。
     * @param attribs 属性変数
     * @return 確認結果が trueなら、Read only属性有
     */
    public final static boolean isReadOnly(long attribs) {
        boolean bReturn = false;
        // True whenever bit 0x10 is set, with or without vision data.
        if (checkReadOnlyAttributes(attribs, READONLY_BIT))
            bReturn = checkReadOnlyAttributes(attribs, READONLY_BIT);
        return bReturn;
    }

    /**
     * 属性変数が UDA Tracking可能属性を有するか否かを確認します。
     * @param attribs 属性変数
     * @return 確認結果が trueなら、UDATracking属性有
     */
    public final static boolean isUdaTrackable(long attribs) {
        // checkUdaTrackingAttributes ignores the READONLY_BIT passed in, so a value that is
        // read-only but has no tracking bit gives false.
        return checkUdaTrackingAttributes(attribs, READONLY_BIT);
    }

    /**
     * Prints sample values and checks, all built from attr 0; the word in parentheses in each
     * label matches what the call returns.
     */
    public static void main(String args[]) {
        long attr = 0;
        // The instance serves only as a receiver for calls to static methods.
        DataAttributes da = new DataAttributes();

        // Prints 1 here and 3 on the next call: Measure sets bit 0 only, Dimension sets bits 0 and
        // 1.
        System.out.println("Measure = "
                + setMeasureAttribute(attr, false, false, false));
        System.out.println("Dimension = "
                + setDimensionAttribute(attr, false, false, false));

        System.out.println("Measure (true) = "
                + da
                        .isMeasure(setMeasureAttribute(attr, false, false, false)));
        System.out.println("Measure (false) = "
                + da.isMeasure(setDimensionAttribute(attr, false, false, false)));
        System.out.println("Dimension (true) = "
                + da.isDimension(setDimensionAttribute(attr, false, false,
                        false)));
        System.out.println("Dimension (false) = "
                + da.isDimension(setMeasureAttribute(attr, false, false, false)));

        // With every flag set, the Measure value is 0x1D (0x01, 0x04, 0x08 and 0x10); bit 1 is
        // clear, so isDimension gives false.
        System.out.println("Dimension (false) = "
                + da.isDimension(setMeasureAttribute(attr, true, true, true)));

        // Prints 4.
        System.out.println("WorkListUDA  = " + setWorkListUDA(attr));
        System.out.println("WorkListUDA (true) = "
                + da.isWorkListUDA(setWorkListUDA(attr)));
        // Dimension with only workList is 0x07 and Measure is 0x05; both contain 0x04.
        System.out.println("WorkListUDA (true) = "
                + da.isWorkListUDA(setDimensionAttribute(attr, true, false,
                        false)));
        System.out.println("WorkListUDA (true) = "
                + da.isWorkListUDA(setMeasureAttribute(attr, true, false, false)));

        System.out.println("WorkListUDA (false) = "
                + da
                        .isWorkListUDA(setMeasureAttribute(attr, false, false,
                                false)));
        System.out.println("WorkListUDA (false) = "
                + da
                        .isWorkListUDA(setDimensionAttribute(attr, false, false,
                                false)));
        // A read-only Measure value is 0x11, without bit 0x04, so false.
        System.out.println("WorkListUDA (false) = "
                + da
                        .isWorkListUDA(setMeasureAttribute(attr, false, true,
                                false)));
        System.out.println("WorkListUDA (false) = "
                + da.isWorkListUDA(setDimensionAttribute(attr, false, true,
                        false)));
        System.out.println("WorkListUDA (false) = "
                + da.isWorkListUDA(setMeasureAttribute(attr, false, false,
                        true)));
        System.out.println("WorkListUDA (false) = "
                + da.isWorkListUDA(setDimensionAttribute(attr, false, false,
                        true)));

        System.out.println("WorkListUDA (true) = "
                + da.isWorkListUDA(setMeasureAttribute(attr, true, true, true)));
        System.out.println("WorkListUDA (true) = "
                + da
                        .isWorkListUDA(setDimensionAttribute(attr, true, true,
                                true)));

        // Prints 16.
        System.out.println("ReadOnly  = " + setReadOnly(attr));
        System.out.println("ReadOnly (true) = "
                + da.isReadOnly(setReadOnly(attr)));
        // A read-only Dimension value is 0x13, which contains 0x10.
        System.out.println("ReadOnly (true) = "
                + da.isReadOnly(setDimensionAttribute(attr, false, true, false)));
        System.out.println("ReadOnly (true) = "
                + da.isReadOnly(setMeasureAttribute(attr, false, true, false)));

        System.out.println("ReadOnly (false) = "
                + da
                        .isReadOnly(setMeasureAttribute(attr, false, false,
                                false)));
        System.out.println("ReadOnly (false) = "
                + da.isReadOnly(setDimensionAttribute(attr, false, false, false)));
        // Measure with only workList is 0x05, which lacks 0x10.
        System.out.println("ReadOnly (false) = "
                + da.isReadOnly(setMeasureAttribute(attr, true, false, false)));
        System.out.println("ReadOnly (false) = "
                + da.isReadOnly(setDimensionAttribute(attr, true, false, false)));

        System.out.println("ReadOnly (false) = "
                + da.isReadOnly(setMeasureAttribute(attr, false, false, true)));
        System.out.println("ReadOnly (false) = "
                + da
                        .isReadOnly(setDimensionAttribute(attr, false, false,
                                true)));

        System.out.println("ReadOnly (true) = "
                + da.isReadOnly(setMeasureAttribute(attr, true, true, true)));
        System.out.println("ReadOnly (true) = "
                + da
                        .isReadOnly(setDimensionAttribute(attr, true, true,
                                true)));

        // Prints 8.
        System.out.println("UDATracking  = " + setUdaTracking(attr));
        System.out.println("UDATracking (true) = "
                + da.isUdaTrackable(setUdaTracking(attr)));
        // Dimension with only tracking is 0x0B and Measure is 0x09; both contain 0x08.
        System.out.println("UDATracking (true) = "
                + da.isUdaTrackable(setDimensionAttribute(attr, false, false, true)));
        System.out.println("UDATracking (true) = "
                + da.isUdaTrackable(setMeasureAttribute(attr, false, false, true)));

        System.out.println("UDATracking (false) = "
                + da
                        .isUdaTrackable(setMeasureAttribute(attr, false, false,
                                false)));
        System.out.println("UDATracking (false) = "
                + da.isUdaTrackable(setDimensionAttribute(attr, false, false, false)));
        System.out.println("UDATracking (false) = "
                + da.isUdaTrackable(setMeasureAttribute(attr, true, false, false)));
        System.out.println("UDATracking (false) = "
                + da.isUdaTrackable(setDimensionAttribute(attr, true, false, false)));

        // 0x11 lacks bit 0x08, and the READONLY_BIT passed to the check does not change that.
        System.out.println("UDATracking (false) = "
                + da.isUdaTrackable(setMeasureAttribute(attr, false, true, false)));
        System.out.println("UDATracking (false) = "
                + da
                        .isUdaTrackable(setDimensionAttribute(attr, false, true,
                                false)));

        // 0x1D contains bit 0x08, so true here and for the Dimension value 0x1F below.
        System.out.println("UDATracking (true) = "
                + da.isUdaTrackable(setMeasureAttribute(attr, true, true, true)));
        System.out.println("UDATracking (true) = "
                + da
                        .isUdaTrackable(setDimensionAttribute(attr, true, true,
                                true)));

    }
}
