package com.obbenix.ywt;

public class YWTConsts {
    /**
     * Values 3 customer, 1 government, 5 Rz.
     */
    public static final int APP_TYPE_TO_CUS = 3;//1-政府 3-客户
    public static final int APP_TYPE_TO_GOV = 1;//1-政府 3-客户
    public static final int APP_TYPE_TO_RZ = 5;
}
